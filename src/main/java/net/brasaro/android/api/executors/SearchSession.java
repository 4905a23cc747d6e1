package net.brasaro.android.api.executors;

/**
 * A session that can be ended or given a timeout.
 */
public interface SearchSession {

    /**
     * Ends the session.
     */
    void end();

    /**
     * Sets the timeout of the session.
     *
     * @param timeout the timeout
     */
    void setTimeout(long timeout);

    /**
     * Return an id for the session.
     *
     * @return an id for the session.
     */
    long getId();
}
