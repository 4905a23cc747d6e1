/*
 * Delegates price formatting and the currency code to the static LocaleAwareFormatter, passing
 * false for both of its boolean options.
 */
package net.brasaro.android;

import android.content.Context;

/**
 * The price formatter
 */
public final class NumberFormatter implements PriceFormatter {
    @Override
    public final String formatPrice(float price, Context c) {
        return LocaleAwareFormatter.formatPrice(price, false, false, c);
    }

    @Override
    public final String getCurrencyCode() {
        return LocaleAwareFormatter.getCurrencyCode();
    }
}
