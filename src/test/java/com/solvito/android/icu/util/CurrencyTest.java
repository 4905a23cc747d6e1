package com.solvito.android.icu.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import java.util.Locale;

import net.brasaro.android.LocaleAwareFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Currency codes for locales (the settings' default currency) and the names the settings' currency list shows. */
@RunWith(RobolectricTestRunner.class)
public class CurrencyTest {

    @Test
    public void givesTheCurrencyOfALocale() {
        Context context = RuntimeEnvironment.getApplication();
        // The start stored the currency of the system locale (en-US under the host).
        assertEquals("USD", LocaleAwareFormatter.getCurrencyCode());
        assertEquals("EUR", Currency.forLocale(Locale.GERMANY, context).getCode());
        // The form AppSettings.getLocale gives for Chinese.
        assertEquals("CNY", Currency.forLocale(new Locale("zh-hans", "CN"), context).getCode());
        assertEquals("PEN", Currency.forLocale(new Locale("es", "PE"), context).getCode());
    }

    @Test
    public void namesEveryCurrencyOfTheSettingsList() {
        Context context = RuntimeEnvironment.getApplication();
        Locale locale = LocaleAwareFormatter.getLocale();
        for (String code : LocaleAwareFormatter.getCurrencyCodes()) {
            assertFalse(code, Currency.forCode(code, context).getDisplayName(locale).isEmpty());
            assertFalse(code, Currency.forCode(code, context).getSymbol(locale).isEmpty());
        }
        assertEquals("Euro", Currency.forCode("EUR", context).getDisplayName(locale));
        assertEquals("Afghan Afghani", Currency.forCode("AFN", context).getDisplayName(locale));
        assertEquals("euro", Currency.forCode("EUR", context).getDisplayName(new Locale("es", "ES")));
        assertEquals("£", Currency.forCode("GBP", context).getSymbol(locale));
    }
}
