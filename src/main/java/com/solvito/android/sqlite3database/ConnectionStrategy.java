/*
 * Base for strategies that open and close database connections. Its constructor reads the journal
 * option from the installer's local config, so DatabaseInstaller.getInstance() must be non-null
 * before any strategy is built, including the one StrategyHolder creates when it loads.
 */
package com.solvito.android.sqlite3database;

import com.solvito.android.kksqlite.Database;
import com.solvito.android.kksqlite.Exception;

import unnamed.ConfigDocument;

public abstract class ConnectionStrategy {

    protected int openFlags;
    protected boolean useJournal;
    
    public ConnectionStrategy() {
        final ConfigDocument configDoc = DatabaseInstaller.getInstance()
            .getLocalConfig();

        // SQLITE_OPEN_READWRITE | SQLITE_OPEN_CREATE | SQLITE_OPEN_SHAREDCACHE
        openFlags = 131078;
        // A missing key leaves journaling on.
        useJournal = configDoc.getBooleanOrDefault("configuration.use_journal", true);
    }
    
    public abstract Database open() throws Exception;
    public abstract void close(Database connection) throws Exception;
}
