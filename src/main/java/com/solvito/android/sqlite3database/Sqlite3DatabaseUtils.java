/*
 * Decides whether the bundled database is newer than the installed one and reinstalls it if so,
 * and runs lists of SQL commands. checkAndUpdate walks the tables section of the local config and
 * passes the flagged tables to updateIfOutdated. updateIfOutdated reads the installed version from
 * lastUpdated columns through queryLastUpdated and compares it with the installer's configured
 * version. Connections come from the provider of Sqlite3DatabaseBaseEntity and are closed directly
 * on Database, not through a strategy's close. The static update callback fires just before an
 * outdated file is deleted.
 */
package com.solvito.android.sqlite3database;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.solvito.android.kksqlite.Cursor;
import com.solvito.android.kksqlite.Database;
import com.solvito.android.kksqlite.Exception;
import com.solvito.android.kksqlite.Statement;
import com.solvito.util.Logger;

import unnamed.ConfigDocument;

/**
 * Static utility methods that support SQLite databases.
 */
public class Sqlite3DatabaseUtils {

    private static final String LOG_TAG = Logger.buildTag("KKSqlite3Database", Sqlite3DatabaseUtils.class);

    public enum TransactionStatus {
        COMPLETE,
        FAILED;
    }
    
    /**
     * Null means no notification; set it before checkAndUpdate to learn which version is being
     * replaced.
     */
    private static UpdateCallback updateCallback;
    
    public interface UpdateCallback {
        /**
         * Receives the installed version about to be replaced, which is -1 when reading it failed.
         */
        public void onUpdate(long oldVersion);
    }
    
    public static void setUpdateCallback(final UpdateCallback callback) {
        updateCallback = callback;
    }

    /**
     * Returns the largest value of the lastUpdated field across the selected tables, 0 when no
     * table is selected, or -1 as soon as one MAX query fails. Example: two tables whose maxima
     * are 1500 and 1700 give 1700.
     */
    private static long queryLastUpdated(Database db, List<String> tableNamesGiven, String tableLastUpdatedEndswith, String tableLastUpdatedFieldName) throws Sqlite3DatabaseException {

        Cursor cursor = null;

        List<String> tableNames = tableNamesGiven;

        boolean failed = false;
        long maxLastUpdated = 0l;

        // A list with exactly one name is matched as a name pattern against sqlite_master; longer
        // or empty lists are used as they stand.
        boolean particularTables = (tableNames != null && tableNames.size() == 1);

        // An ending can be combined only with no list or with a single name; any other list with
        // an ending is rejected.
        if (tableNames != null && !particularTables && tableLastUpdatedEndswith != null) {
            throw new Sqlite3DatabaseException("Multiple particular tables with particular endings currently not supported. Add code if required");
        }

        String sql1 = "SELECT name FROM sqlite_master WHERE type='table'";
        String sql2;
        // get all table names
        if (tableNames == null) {
            if (tableLastUpdatedEndswith == null) {
                sql2 = sql1;
            }
            else {
                sql2 = sql1 + " AND name LIKE '%%" + tableLastUpdatedEndswith + "'";
            }
        }
        else {
            if (particularTables) {
                if (tableLastUpdatedEndswith == null) {
                    sql2 = sql1 + " AND name LIKE '" + tableNames.get(0) + "'";
                }
                else {
                    // Selects tables whose names start with the given name and end with the given
                    // ending.
                    sql2 = sql1 + " AND name LIKE '" + tableNames.get(0) + "%%" + tableLastUpdatedEndswith + "'";
                }
            }
            else {
                // no matches in other cases (none passed or multiple particular tables specified)
                sql2 = null;
            }
        }

        if (sql2 != null) {
            try {
                cursor = db.query(sql2);
                // The matched names replace the given list, so the loop below only sees tables
                // that exist.
                tableNames = new ArrayList<String>();

                while (!cursor.isAfterLast()) {
                    tableNames.add(cursor.getString(0));
                    cursor.step();
                }
            }
            catch (Exception e) {
                try {
                    // On a listing failure the connection is closed before the exception reaches
                    // the caller, who must not reuse it.
                    db.close(); // close connection
                }
                catch (Exception e1) {
                    // well, we tried
                }

                throw new Sqlite3DatabaseException("Could not prepare statement: " + sql2, e);
            }
            finally {
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                catch (Exception e) { /* meh, we tried */
                }
            }
        }

        String lastUpdatedFieldname = "lastUpdated";
        if (tableLastUpdatedFieldName != null) {
            lastUpdatedFieldname = tableLastUpdatedFieldName;
        }

        for (String tableName : tableNames) {
            String queryMaxInTableSql = String.format("SELECT MAX(%s) FROM %s", lastUpdatedFieldname, tableName);
            String queryMaxInTableLog = String.format("Checking field %s for table %s", lastUpdatedFieldname, tableName);

            cursor = null;
            try {
                cursor = db.query(queryMaxInTableSql);
                long localMaxLastUpdated = cursor.getLong(0);
                maxLastUpdated = Math.max(maxLastUpdated, localMaxLastUpdated);
            }
            catch (Exception e) {
                failed = true;
                break;
            }
            finally {
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                catch (Exception e) { /* meh, we tried */
                }
            }
        }

        return failed ? -1 : maxLastUpdated;
    }

    /**
     * Returns true only when the installed file existed and was replaced; a missing file is simply
     * installed through ensureInstalled and yields false.
     */
    private static boolean updateIfOutdated(List<String> tableNames, String tableLastUpdatedEndswith, String tableLastUpdatedFieldName) throws Sqlite3DatabaseException, IOException {
        DatabaseInstaller installer = DatabaseInstaller.getInstance();
        String pathName = installer.getPath();
        File installedDB = new File(pathName);
        
        if (installedDB.exists()) {
            long lastUpdated;
            Database db;
    
            try {
                db = Sqlite3DatabaseBaseEntity.getConnectionProvider().open();
            }
            catch (Exception e) {
                throw new Sqlite3DatabaseException("Could not open database", e);
            }
    
            // This is 0 when the config holds no usable version, and such a bundle replaces the
            // installed file only when its version could not be read.
            long newVersionAvailable = installer.getLastUpdated();
            lastUpdated = queryLastUpdated(db, tableNames, tableLastUpdatedEndswith, tableLastUpdatedFieldName);
    
            try {
                db.close();
            }
            catch (Exception e) {
                throw new Sqlite3DatabaseException("Failed to close database connection", e);
            }
    
            // Only a strictly newer bundle wins: bundle 1700 against installed 1500 reinstalls,
            // while equal versions keep the file. A failed read (-1) loses to any bundle version
            // of 0 or more and so forces a reinstall.
            if (newVersionAvailable > lastUpdated) {
                String logString = "Updating local database version " + lastUpdated + " with newer bundle version " + newVersionAvailable;
                
                if (updateCallback != null) {
                    updateCallback.onUpdate(lastUpdated);
                }
                
                installedDB.delete();
                // The same choice as in ensureInstalled: the plain stream if one is available,
                // otherwise the compressed one.
                final InputStream plainStream = installer.openPlainStream();
                if (plainStream != null) {
                    plainStream.close();
                    installer.installFromPlain();
                }
                else {
                    installer.installFromCompressed();
                }
    
                return true;
            }

            String logString2 = "Not Updating local database version " + lastUpdated + " with older or equal bundle version " + newVersionAvailable;
        }
        else {
            installer.ensureInstalled();

            return false;
        }

        return false;
    }

    /*
     * Checks whether the new database's lastUpdated property is later than the
     * previous version and updates the local database if it is.
     */
    public static boolean checkAndUpdate() throws Sqlite3DatabaseException, IOException {

        // Tables flagged for a virtual check are checked one at a time with their own ending and
        // field, and the first reinstall ends the method with true. The remaining flagged tables
        // are then checked together against the default lastUpdated field.
        final DatabaseInstaller installer = DatabaseInstaller.getInstance();

        ConfigDocument configDoc = installer.getLocalConfig();
        Map<String, Object> tablesMap = configDoc.getMap("tables");

        boolean updated = false;

        for (String tableName : tablesMap.keySet()) {
            String key = "tables." + tableName + ".options.";

            Boolean checkLastUpdatedVirtual = installer.getConfigBoolean(key + "checkVirtualLastUpdated");
            if (checkLastUpdatedVirtual != null && checkLastUpdatedVirtual.equals(Boolean.TRUE)) {
                List<String> tableNames = new ArrayList<String>();
                tableNames.add(tableName);

                String tableLastUpdatedEndswith = installer.getConfigString(key + "virtualLastUpdatedEnding");
                String tableLastUpdatedFieldName = installer.getConfigString(key + "virtualLastUpdatedField");

                // Replacing the file affects every table, so checking further tables is pointless
                // once this is true.
                boolean updateReturnSize = updateIfOutdated(tableNames, tableLastUpdatedEndswith, tableLastUpdatedFieldName);
                if (updateReturnSize) {
                    return true;
                }
            }

        }

        // check config specified tables for updates
        List<String> tableNames2 = getTablesToCheck();
        // Several names skip the sqlite_master lookup and are queried directly; a single name goes
        // through the LIKE lookup first.
        if (tableNames2.size() > 0) {
            updated = updateIfOutdated(tableNames2, null, null);
        }

        return updated;
    }


    /**
     * Collects the names under tables whose options.checkLastUpdated is true, in the map's key
     * order.
     */
    private static List<String> getTablesToCheck() {
        DatabaseInstaller installer = DatabaseInstaller.getInstance();
        ConfigDocument configDoc = installer.getLocalConfig();
        Map<String, Object> tablesMap = configDoc.getMap("tables");
        List<String> tableNames = new ArrayList<String>();

        for (String tableName : tablesMap.keySet()) {
            Boolean checkLastUpdated = installer.getConfigBoolean("tables." + tableName + ".options.checkLastUpdated");
            if (checkLastUpdated != null) {
                if (checkLastUpdated.equals(Boolean.TRUE)) {
                    tableNames.add(tableName);
                }
            }
        }

        return tableNames;
    }

    
    /**
     * Executes the given commands in order. Blocking call.
     * 
     * @param commands Commands to execute in order
     * @return COMPLETE if every command ran, FAILED otherwise
     */
    public static TransactionStatus executeCommands(String[] commands) {

        // Stays FAILED unless the loop finishes without an exception.
        TransactionStatus status = TransactionStatus.FAILED;
        Database connection = null;

        try {
            connection = Sqlite3DatabaseBaseEntity.getConnectionProvider().open();

            for (String command : commands) {
                // A transaction begins whenever none is open, and the finally block below commits
                // after every command, so each command runs in its own transaction.
                if (!connection.inTransaction()) {
                    connection.beginTransaction();
                }

                String logString = "command START --  " + command;

                Statement statement = null;

                try {
                    statement = connection.compileStatement(command);
                    statement.executeUpdate();
                }
                catch (Exception e) {
                    e.printStackTrace();

                    try {
                        // On failure the current command's transaction is rolled back and the
                        // exception goes to the outer catch, so later commands do not run.
                        // Example: of three commands where the second fails, commitTransaction has
                        // already run for the first, the third never runs, and FAILED is returned.
                        connection.rollbackTransaction();
                    }
                    catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    throw e;
                }
                finally {

                    try {
                        connection.commitTransaction();
                    }
                    catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    if (statement != null) {
                        try {
                            statement.close();
                        }
                        catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }

            }

            if (connection.inTransaction()) {
                try {
                    connection.commitTransaction();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            status = TransactionStatus.COMPLETE;
        }
        catch (Exception e) {
            e.printStackTrace();
            status = TransactionStatus.FAILED;
        }
        finally {
            // The connection is closed here on every path, with any open transaction rolled back
            // first.
            if (connection != null) {
                if (connection.isOpen()) {
                    try {
                        if (connection.inTransaction()) {
                            connection.rollbackTransaction();
                        }

                        connection.close();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return status;
    }

}
