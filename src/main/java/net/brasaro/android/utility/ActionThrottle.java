/*
 * Lets an action through at most once per two seconds. The first call always passes; later calls
 * pass only when more than 2000 ms separate them from the last call that passed.
 */
package net.brasaro.android.utility;

import com.solvito.util.Logger;

import net.brasaro.android.api.delegates.Func1;

import java.util.Date;

public class ActionThrottle {
    private static final String log = Logger.buildTag("skyscanner", ActionThrottle.class);

    long lastActionTime = 0L;

    private final Func1<Date, Boolean> deltaCheck = new Func1<Date, Boolean>() {
        @Override
        public final Boolean call(Date now) {
            long delta = now.getTime() - lastActionTime;
            boolean allowNext = Math.abs(delta) > 2000L;
            String.format("allowed=%b, delta=%d", allowNext, delta);
            return allowNext;
        }
    };

    public final boolean tryAcquire() {
        Date now = new Date();
        boolean allowNext = lastActionTime == 0 || deltaCheck.call(now);
        // Only passing calls update the timestamp, so denied calls do not extend the wait.
        if (allowNext) lastActionTime = now.getTime();
        return allowNext;
    }
}
