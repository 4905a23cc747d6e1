/*
 * Uppercases text by the case rules of the app's language code from LocaleAwareFormatter, not the
 * device default locale. uppercaseText rewrites a TextView's text in place and ignores a null
 * view; toUpperCaseLocale returns a new string.
 */
package net.brasaro.android.utility;

import android.widget.TextView;

import java.util.Locale;

import net.brasaro.android.LocaleAwareFormatter;

public final class UpperCaseUtils {
    public static void uppercaseText(TextView input) {
        if (input != null) {

            CharSequence text = input.getText();
            //get the current locale
            Locale locale = new Locale(LocaleAwareFormatter.getLanguageCode());
            //store the uppercase string
            String temp = text.toString().toUpperCase(locale);

            input.setText(temp.subSequence(0, temp.length()));
        }
    }

    public static String toUpperCaseLocale(String input) {
        Locale locale = new Locale(LocaleAwareFormatter.getLanguageCode());
        //store the uppercase string
        return input.toUpperCase(locale);
    }

}
