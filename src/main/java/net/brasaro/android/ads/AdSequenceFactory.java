/*
 * Each call builds a new AdSequenceRunner for the given activity and user context, so no chain is
 * shared.
 */
package net.brasaro.android.ads;

import android.app.Activity;

import net.brasaro.android.analytics.UserContext;
import net.brasaro.android.api.delegates.Func2;

final class AdSequenceFactory implements Func2<Activity,UserContext,AdChain> {
    public AdChain call(Activity arg1, UserContext arg2) {
        return new AdSequenceRunner(arg1, arg2);
    }
}
