/*
 * Wraps a possibly null session: a null session counts as not opened, and closing it does nothing.
 */
package unnamed;

import com.facebook.Session;

public final class SessionHolder {

	private final Session session;

	public SessionHolder(Session session) {
		this.session = session;
	}

	public final boolean isOpened() {
		return session != null && session.isOpened();
	}

	public final void closeSession() {
		if (session != null) {
			session.closeAndClearTokenInformation();
		}
	}
}
