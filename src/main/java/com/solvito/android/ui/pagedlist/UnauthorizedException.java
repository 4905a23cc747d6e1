package com.solvito.android.ui.pagedlist;

/**
 * Thrown when a page cannot be fetched because the user is not (or no longer) authorised.
 */
public class UnauthorizedException extends Exception {
    private static final long serialVersionUID = 1L;
}
