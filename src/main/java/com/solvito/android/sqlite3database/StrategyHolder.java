package com.solvito.android.sqlite3database;

/**
 * Holds the connection strategy in use; it starts with the default one.
 */
public final class StrategyHolder {
    /**
     * Created at class load, which runs ConnectionStrategy's constructor, so
     * DatabaseInstaller.instance must exist by then.
     */
    public static ConnectionStrategy strategy = new DefaultConnectionStrategy();    
}
