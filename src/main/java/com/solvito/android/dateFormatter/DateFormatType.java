package com.solvito.android.dateFormatter;

/**
 * The date layouts the app shows: D day, M month, Y year, N day name, and the named patterns.
 */
public enum DateFormatType {
    DateFormatTypeDM,
    DateFormatTypeDMY,
    DateFormatTypeMY,
    DateFormatTypeMMY,
    DateFormatTypeY,
    DateFormatTypeND,
    DateFormatTypeNDMY,
    DateFormatTypeddMMMyyyy,
    DateFormatTypeEEEddMMMyyyy,
    DateFormatTypeEEEddMMMyyyyHHmm
}
