/*
 * Opens a fresh connection at the installer's path on every open call and closes it on close, so
 * each caller owns its own connection.
 */
package com.solvito.android.sqlite3database;

import com.solvito.android.kksqlite.Database;
import com.solvito.android.kksqlite.Exception;

public final class DefaultConnectionStrategy extends ConnectionStrategy {

    public DefaultConnectionStrategy() {
        super();
    }
    
    @Override
    public Database open() throws Exception {
        final Database connectionToOpen = new Database();
        connectionToOpen.open(DatabaseInstaller.getInstance().getPath(), openFlags);

        if (!useJournal) {
            // With journaling disabled in config, each new connection takes an exclusive lock and
            // turns the rollback journal off.
            connectionToOpen.query("PRAGMA locking_mode = EXCLUSIVE; PRAGMA journal_mode = OFF");
        }

        return connectionToOpen;
    }


    @Override
    public void close(final Database connection) throws Exception {
        if (connection != null) {
            connection.close();
        }
    }

}
