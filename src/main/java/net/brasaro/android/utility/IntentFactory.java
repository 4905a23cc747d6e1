/*
 * Adapts Intent creation to the raw Func0 and Func2 delegates. call() returns an empty Intent, and
 * call(context, type) casts its arguments to Context and Class to build an explicit Intent for
 * that class. Wrong argument types throw ClassCastException.
 */
package net.brasaro.android.utility;

import android.content.Context;
import android.content.Intent;

import net.brasaro.android.api.delegates.Func0;
import net.brasaro.android.api.delegates.Func2;

public final class IntentFactory implements Func2, Func0 {
    @Override
    public final Object call() {
        return new Intent();
    }

    @Override
    public final Object call(Object context, Object type) {
        return createIntent((Context) context, (Class<?>) type);
    }

    public static Intent createIntent(Context context, Class<?> clazz) {
        return new Intent(context, clazz);
    }
}
