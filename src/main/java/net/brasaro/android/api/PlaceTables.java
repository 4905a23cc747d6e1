/*
 * Turns locale strings into the suffix form used by per-locale place tables and makes sure a
 * Place_<locale> table of place names exists in the external SQLite database. ensurePlaceTable
 * normalises the locale and checks for the table through hasPlaceTable. If the table is missing,
 * it builds it in one batch under a shared lock. A failed build is dropped so that a later call
 * can try again.
 */
package net.brasaro.android.api;

import com.solvito.android.kksqlite.Database;
import com.solvito.android.sqlite3database.Sqlite3DatabaseAndroidConfiguration;
import com.solvito.android.sqlite3database.Sqlite3DatabaseBaseEntity;
import com.solvito.android.sqlite3database.Sqlite3DatabaseUtils;

public final class PlaceTables
{
    /**
     * Serialises the check-then-create in ensurePlaceTable so two threads cannot both build the
     * same table.
     */
    private static Object lock = new Object();

    public static String getDefaultLocale()
    {
        String locale = AppSettings.getLocale();
        return normalizeLocale(locale);
    }

    /**
     * Examples: "zh-hans" and "zh-CN" both become "zh_Hans", "zh-TW" becomes "zh_Hant", "in"
     * becomes "id", and "en-US" only becomes "en_US". The exact zh checks run first; the suffix
     * checks then replace any trailing CN or TW. A null locale throws NullPointerException.
     */
    public static String normalizeLocale(String locale)
    {
        locale = locale.replaceAll("-", "_");
        if (locale.equals("zh_hans"))
        {
            locale = "zh_Hans";
        }
        else if (locale.equals("zh_hant"))
        {
            locale = "zh_Hant";
        }
        else if (locale.endsWith("CN"))
        {
            locale = locale.substring(0, locale.length() - 2) + "Hans";
        }
        else if (locale.endsWith("TW"))
        {
            locale = locale.substring(0, locale.length() - 2) + "Hant";
        }
        else if (locale.equals("in"))
        {
            locale = "id"; // i.e. Indonesian, Android reports the locale as in for some reason
        }
        return locale;
    }

    public static boolean ensurePlaceTable(String locale)
    {
        // Without the external database there is nothing to build from, so it returns false before
        // taking the lock.
        if (!((Sqlite3DatabaseAndroidConfiguration) Sqlite3DatabaseAndroidConfiguration.getInstance()).isExternalDatabasePresent())
        {
            return false;
        }
        synchronized (lock)
        {
            locale = normalizeLocale(locale);
            // The check runs on the normalised name, so "zh-CN" and "zh_Hans" share one table.
            if (hasPlaceTable(locale))
            {
                return true;
            }
            else
            {
                // Each place gets its name from Place_<locale>_names when one exists, else its
                // Place_en name, and a place in neither gets no row.
                Sqlite3DatabaseUtils.TransactionStatus status = Sqlite3DatabaseUtils.executeCommands(new String[]{
                        String.format("CREATE TABLE Place_%s " +
                                "(oid BIGINT PRIMARY KEY, name VARCHAR);", locale),
                        String.format("INSERT INTO " +
                                "Place_%s (oid,name) " +
                                "SELECT Place.oid ," +
                                "Place_%s_names.name " +
                                "FROM Place " +
                                "INNER JOIN Place_%s_names " +
                                "ON Place.oid=Place_%s_names.oid " +
                                "UNION SELECT Place.oid, Place_en.name FROM Place " +
                                "INNER JOIN Place_en " +
                                "ON Place.oid=Place_en.oid " +
                                "WHERE Place.oid NOT IN (SELECT oid FROM Place_%s_names);", locale, locale, locale, locale, locale
                        ),
                        String.format("CREATE INDEX IF NOT EXISTS Place_%s_name_index ON Place_%s (name);", locale, locale)
                });

                // A partial table would make hasPlaceTable report success on the next call, so
                // anything left behind is dropped.
                if (status != Sqlite3DatabaseUtils.TransactionStatus.COMPLETE)
                {
                    Sqlite3DatabaseUtils.executeCommands(new String[]{
                            String.format("DROP TABLE IF EXISTS Place_%s;", locale),
                            String.format("DROP INDEX IF EXISTS Place_%s_name_index;", locale, locale)
                    });
                }

                return status == Sqlite3DatabaseUtils.TransactionStatus.COMPLETE;
            }
        }
    }

    private static boolean hasPlaceTable(String locale)
    {
        boolean result = false;
        String tableName = "Place_" + locale;
        Database db = null;
        try
        {
            // Any database error is printed and reported as false, which makes ensurePlaceTable
            // attempt the build.
            db = Sqlite3DatabaseBaseEntity.getConnectionProvider().open();
            result = db.tableExists(tableName);
        }
        catch (com.solvito.android.kksqlite.Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            if (db != null && db.isOpen())
            {
                try
                {
                    Sqlite3DatabaseBaseEntity.getConnectionProvider().close(db);
                }
                catch (com.solvito.android.kksqlite.Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }
        return result;
    }
}
