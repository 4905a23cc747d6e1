/*
 * Picks the ad chain for an activity. When no condition suppresses ads, a fresh chain comes from
 * the factory and is passed, wrapped in a SessionTimeout, to the state listener's onComplete.
 * Otherwise the shared default chain is returned and the listener is not called.
 */
package net.brasaro.android.ads;

import android.app.Activity;

import net.brasaro.android.analytics.UserContext;
import net.brasaro.android.api.delegates.Func2;

import unnamed.SessionTimeout;
import unnamed.StateListener;

public final class AdLoaderSelector {
    private final AdChain defaultChain;
    private final Func2<Activity, UserContext,AdChain> chainFactory;
    private final AdConditionSet conditions;

    public AdLoaderSelector(AdConditionSet conditions, AdChain defaultChain, Func2<Activity,UserContext,AdChain> chainFactory) {
        this.defaultChain = defaultChain;
        this.chainFactory = chainFactory;
        this.conditions = conditions;
    }

    public AdChain select(StateListener stateListener, Activity activity, UserContext context) {
        AdChain selected;
        if(!conditions.shouldSuppress(activity, context)) {
            selected = chainFactory.call(activity, context);
            stateListener. onComplete(new SessionTimeout(selected));
        } else {
            selected = defaultChain;
        }

        return selected;
    }
}
