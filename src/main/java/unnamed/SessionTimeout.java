/*
 * Runs a session countdown across activity visits. onStop charges the time since the last start
 * against the remaining budget and schedules a timer for the rest; when the budget runs out, the
 * ad chain is stopped and the budget resets. The public callbacks and the timer task hold the
 * instance lock.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import com.solvito.util.Logger;

import net.brasaro.android.ads.AdChain;
import net.brasaro.android.api.AppConfiguration;

public class SessionTimeout extends EmptyActivityCallbacks {

	private final int timeoutMillis;
	private final AdChain adsManager;
	private long lastStart;
	private Timer timer;
	private long remainingMillis;

	/**
	 * Passes 30 minutes (1,800,000 ms), or 30 seconds when AppConfiguration.debug is set.
	 */
	public SessionTimeout(AdChain adsManager) {
		// if we are debugging use 1s instead of a minute
		this(adsManager, (AppConfiguration.debug ? 1000 : 1000 * 60) * 30);
	}

	private SessionTimeout(AdChain adsManager, int timeoutMillis) {
		final String logMessage = String.format("initialised with timeout of %d secs", timeoutMillis / 1000);
		this.adsManager = adsManager;
		this.lastStart = 0L;
		this.timeoutMillis = timeoutMillis;
		this.remainingMillis = timeoutMillis;
	}

	@Override
	public final synchronized void onStop() {
		final long elapsed = elapsedMillis();
		// Example: with 1,800,000 ms left, a 100,000 ms visit leaves 1,700,000; a visit longer
		// than what is left ends the session.
		if (elapsed > remainingMillis) {
			// session over: stop and go back to the full timeout.
			adsManager.stop();
			remainingMillis = timeoutMillis;
		} else {
			// make sure there was at least 10ms at the activity
			if (elapsed > 10L) {
				// lose this session time.
				remainingMillis -= elapsed;
			}
		}
		cancelTimer();
		// schedule the session timeout
		timer = new Timer();
		scheduleTimeout();
	}

	@Override
	public final synchronized void onBackPressed() {
		final long elapsed = elapsedMillis();
		// Only the elapsed time beyond whole timeouts is charged, and no new timer is scheduled
		// here.
		final long excess = elapsed % timeoutMillis;
		remainingMillis -= excess;
		cancelTimer();
		lastStart = System.currentTimeMillis();
	}

	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private long elapsedMillis() {
		long elapsed = 0;
		if (lastStart > 0) {
			elapsed = System.currentTimeMillis() - lastStart;
			// A clock that moved backwards gives 0 rather than a negative charge, and a lastStart
			// of 0 means no start has been recorded yet.
			if (elapsed < 0) {
				// use default.
				elapsed = 0;
			}
		}
		return elapsed;
	}

	private void scheduleTimeout() {
		lastStart = System.currentTimeMillis();
		if (timer != null) {
			final Timer owner = timer;
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					synchronized (SessionTimeout.this) {
						// A task whose timer was replaced in the meantime does nothing; otherwise
						// it resets the budget and reschedules itself for a full timeout.
						if (SessionTimeout.this.timer != owner) {
							return;
						}
						adsManager.stop();
						remainingMillis = timeoutMillis;
						scheduleTimeout();
					}
				}
			}, remainingMillis);
		}

	}

	private static String TAG = Logger.buildTag("Skyscanner", SessionTimeout.class);

}
