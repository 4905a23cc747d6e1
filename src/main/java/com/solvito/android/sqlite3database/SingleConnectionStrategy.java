/*
 * Hands every caller the same static connection, created on first use and reopened whenever it has
 * been closed. close does nothing, so the connection stays open for the next open call.
 */
package com.solvito.android.sqlite3database;

import com.solvito.android.kksqlite.Database;
import com.solvito.android.kksqlite.Exception;

public final class SingleConnectionStrategy extends ConnectionStrategy {

    private static Database sharedConnection;
    
    @Override
    public synchronized Database open() throws Exception {
        if (sharedConnection == null) {
            sharedConnection = new  Database();
        }
        
        if (!sharedConnection.isOpen()) {
            sharedConnection.open(DatabaseInstaller.getInstance().getPath(), openFlags);

            if (!useJournal) {
                sharedConnection.query("PRAGMA locking_mode = EXCLUSIVE; PRAGMA journal_mode = OFF");
            }      
        }
        
        return sharedConnection;
    }
    
    @Override
    public void close(final Database connection) throws Exception {
    }
}
