/*
 * Contract for turning a price into display text and reporting its currency code.
 */
package net.brasaro.android;

import android.content.Context;

public interface PriceFormatter {
    public String formatPrice(final float price, Context context);

    public String getCurrencyCode();
}
