/*
 * Checks that a whole string matches Android's built-in email address pattern; a null string
 * throws rather than returning false.
 */
package net.brasaro.android.activity.social;

import android.util.Patterns;

import net.brasaro.android.api.delegates.Func1;

final class EmailPatternValidator implements Func1<String, Boolean> {
    @Override
    public Boolean call(String providedEmail) {
        return Patterns.EMAIL_ADDRESS.matcher(providedEmail).matches();
    }
}
