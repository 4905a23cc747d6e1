package net.brasaro.android.activity.social;

import android.util.Patterns;

import net.brasaro.android.api.delegates.Func1;

/**
 * Email validator: true only when the entire string matches Patterns.EMAIL_ADDRESS. A null input
 * throws NullPointerException from matcher.
 */
final class EmailRegistrationSubmitter$1 implements Func1 {

    public final Object call(Object obj) {
        String s = (String)obj;
        boolean flag;
        if (Patterns.EMAIL_ADDRESS.matcher(s).matches())
            flag = true;
        else
            flag = false;
        return Boolean.valueOf(flag);
    }
}
