/*
 * Static list of three ad display conditions, filled once in a fixed order at class load and
 * handed out only as a read-only view.
 */
package net.brasaro.android.ads;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public final class AdProviders {
    private static final ArrayList<AdDisplayCondition> adProviders = new ArrayList<AdDisplayCondition>();

    static {
        adProviders.add(new ActivityAdCondition());
        adProviders.add(new ActivityAdPolicy());
        adProviders.add(new UserNotOptedOutCondition());
    }

    public static Collection<AdDisplayCondition> getAdProviders() {
        return Collections.unmodifiableCollection(adProviders);
    }
}
