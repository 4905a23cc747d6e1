/*
 * Checks the database setup that the Application's onCreate performs. hasTable opens a connection
 * from the Sqlite3DatabaseBaseEntity provider and closes it whatever happens. One test plants a
 * marker table and reruns onCreate to show the database is not reinstalled. The other switches the
 * language to Spanish, reruns onCreate and reads place names, then restores English.
 */
package net.brasaro.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.solvito.android.kksqlite.Database;
import com.solvito.android.sqlite3database.DatabaseInstaller;
import com.solvito.android.sqlite3database.Sqlite3DatabaseBaseEntity;
import com.solvito.android.sqlite3database.Sqlite3DatabaseUtils;

import net.brasaro.android.api.model.Place;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The database part of the Application's start: installer, update check, Place probe, the locale's place table. */
@RunWith(RobolectricTestRunner.class)
public class PlaceTablesTest {

    private static boolean hasTable(String name) throws Exception {
        Database db = Sqlite3DatabaseBaseEntity.getConnectionProvider().open();
        // The close sits in finally so the connection goes back even if tableExists throws.
        try {
            return db.tableExists(name);
        } finally {
            Sqlite3DatabaseBaseEntity.getConnectionProvider().close(db);
        }
    }

    @Test
    public void theFirstStartInstallsTheDatabaseAndASecondStartKeepsIt() throws Exception {
        assertTrue(DatabaseInstaller.getInstance().isInstalled());
        assertTrue(hasTable("Place_en"));
        // The name comes from the normalized locale code, so under an English locale this checks
        // Place_en again.
        assertTrue(hasTable("Place_" + PlaceTables.normalizeLocale(LocaleSettings.getLanguageCode())));

        // The marker table survives only if the second onCreate leaves the installed database in
        // place.
        Sqlite3DatabaseUtils.executeCommands(new String[]{"CREATE TABLE IF NOT EXISTS StartMarker (oid BIGINT);"});
        RuntimeEnvironment.getApplication().onCreate();
        assertTrue(DatabaseInstaller.getInstance().isInstalled());
        assertTrue("a second start must not reinstall the database", hasTable("StartMarker"));
        Sqlite3DatabaseUtils.executeCommands(new String[]{"DROP TABLE StartMarker;"});
    }

    @Test
    public void aStartInSpanishBuildsTheSpanishPlaceTableWithEnglishForMissingNames() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocaleSettings.setLanguageCode("es");
        app.onCreate();
        // Cleared after the rebuild so findById reads Place_es instead of names cached from the
        // English table.
        Place.clearCache2();
        try {
            assertTrue(hasTable("Place_es"));
            assertEquals("Londres", Place.findById(101).name);
            // Place 1006 has no Spanish name, so its English name is expected.
            assertEquals("Barcelona El Prat", Place.findById(1006).name);
        } finally {
            // Restores English and rebuilds, so tests run later in the same process see English
            // names.
            LocaleSettings.setLanguageCode("en");
            app.onCreate();
            Place.clearCache2();
        }
    }
}
