package com.solvito.android.sqlite3database;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.solvito.util.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import unnamed.PlistDictionary;
import unnamed.StorageUtils;

/**
* A platform specific extension of the database installation configuration.
* This class provides support on android specific file locations for the
* database, as well as support for handling access to the database and
* intialization (including determining the location of installed database
* files).
* <p>
* If the configuration asks for external storage and the external storage is
* mounted, the database is placed on the external storage device (SDCard),
* otherwise on the internal storage.
* <p>
* If internal storage is desired then call {@link #enableInternalStorage()} first.
*/
public class Sqlite3DatabaseAndroidConfiguration extends DatabaseInstaller
{
	private static final String logTag = Logger.buildTag("KKSqlite3Database", Sqlite3DatabaseAndroidConfiguration.class);

	/**
	* Are we allowed to use the internal storage device if we determine that this
	* will be the best location to define the database?
	*/
	private boolean allowInternalStorage = false;
	
	/**
	* Should we attempt to install the database on external storage?
	*/
	private boolean useExternalStorage;
	
	/**
	* Represents where the database can be found at.
	*/
	private DatabaseLocation location;
	
	private Context context;
	private String databaseFile;
	private static double requiredSpace;
	
	/**
	* Lock under which all modifications to the install state of this database are performed.
	*/
	private Object lock = new Object();
	

	/**
	 * Reads the configured file name, the external-storage flag and the required space, then
	 * places the database. allowInternalStorage is restored from shared preferences, so a choice
	 * made through enableInternalStorage() persists across process restarts.
	 */
	private Sqlite3DatabaseAndroidConfiguration(Context context, PlistDictionary config, PlistDictionary boundleConfig)
	{
		super(config, boundleConfig);
		
		this.context = context;
		this.databaseFile = getConfigString("configuration.database_file");
		this.useExternalStorage = getConfigBoolean("configuration.use_external_storage");
		// requiredSpace is static, so every construction overwrites the value that
		// getRequiredSpace() and writeDatabase() see. The config integer is widened to double
		// here.
		Sqlite3DatabaseAndroidConfiguration.requiredSpace = getConfigInt("configuration.space_required_for_db");
		
		// The preference file name and the "allowStorageInternal" key must match the ones written
		// in enableInternalStorage().
		this.allowInternalStorage = context.getSharedPreferences(Sqlite3DatabaseAndroidConfiguration.class.getSimpleName(), Context.MODE_PRIVATE).getBoolean("allowStorageInternal", false);
		
		// Passing false lets the external-storage flag and the mount state decide. This picks
		// external storage only when it is configured and mounted, and internal storage otherwise.
		this.location = this.createLocation(context, this.databaseFile, false);
		this.initialize(this.location.path);
	}
	
	
	/**
	* Permit the installation of this database to the internal storage device.
	* This should be called if the default external storage location is unacceptable.
	* <p>
	* <b>WARNING:</b><br>
	* Calling this method may copy the database file to the internal storage.
	* <p>
	* This method should be called before any other operations after the configuration
	* has been built successfully (assuming that is desired).
	*/
	public final void enableInternalStorage()
	{
		this.allowInternalStorage = true;		
		// commit() runs before the install logic, so the permission is stored even if the steps
		// below throw. Exceptions from those steps are swallowed.
		context.getSharedPreferences(Sqlite3DatabaseAndroidConfiguration.class.getSimpleName(), Context.MODE_PRIVATE).edit().putBoolean("allowStorageInternal", true).commit();
		
		
		try
		{
			// Holding the lock keeps concurrent callers of this method from interleaving the
			// location swap with the isInstalled() checks.
			synchronized (this.lock)
			{
				/* If we are already installed then bail out */
				if (this.isInstalled()) return;
				
				/* Clear out any stored info about where the external database lives. */
				this.location = null;
				
				/* If we cannot use an external database then this step is easy: set the install location to NULL */
				if (this.useExternalStorage)
				{
					/* Create the location based on the default logic.. this will fallback to internal if external not available */
					this.location = this.createLocation(this.context, this.databaseFile, false);
					/* Initialize using this step so we create the newly defined installation location */
					this.initialize(this.location.path);
				}
	
	            /* If an external database is still not found then try for an internal one */
				if(false == this.isInstalled())
				{
	                /* If our location is present and the right type then this will not copy anything */
					boolean requireReCopy =  (null != this.location && InstallLocation.INTERNAL == this.location.location) == false;
	                /* If we are still missing the database and we can migrate to internal by copying a file, then do so */
	               if(this.allowInternalStorage && requireReCopy)
	               {
	                    // Passing true always yields the internal path, whatever the external
	                    // storage state.
	                    this.location = this.createLocation(this.context, this.databaseFile, true);
	                    this.initialize(this.location.path);
	               
	               }
	                /* If still no database then bail, forget its' location */
				   if (!this.isInstalled())
				   {
		                // This leaves no stale path behind when neither location holds the
		                // database.
		                this.location = null;
				   }
				}
			}
		}
		catch (Exception e)
		{
		}
	}
	
	public final boolean isAllowInternalStorage()
	{
		return this.allowInternalStorage;
	}
	
	public static double getRequiredSpace()
	{
		return Sqlite3DatabaseAndroidConfiguration.requiredSpace;
	}
	
	/**
	 * True when the database file exists at its install location (outside the app's assets).
	 */
	public final boolean isExternalDatabasePresent()
	{
		return this.location != null && new File(this.location.path).exists();
	}
	
	public final DatabaseLocation getLocation()
	{
		// Returns null until the database is installed, so callers never get a path to a file that
		// is not there.
		return this.isInstalled() ? this.location : null;
	}
	
	/**
	 * The first call loads db_conf.plist from the assets. Later calls return the same instance and
	 * do not use the supplied context.
	 */
	public static DatabaseInstaller getInstance(Context context)
	{
		if (Sqlite3DatabaseAndroidConfiguration.instance == null)
		{
			Sqlite3DatabaseAndroidConfiguration.instance = Sqlite3DatabaseAndroidConfiguration.loadConfiguration(context, "db_conf.plist");
		}
		
		return Sqlite3DatabaseAndroidConfiguration.instance;
	}
	
	/**
	* Load the database configuration from the apps assets directory.
	*/
	private static DatabaseInstaller loadConfiguration(Context context, String databaseFileConfigFile)
	{
		// Checking again lets this method be called directly without replacing an existing
		// instance.
		if (Sqlite3DatabaseAndroidConfiguration.instance == null)
		{
			PlistDictionary config = new PlistDictionary();
			try
			{
				config.load(context.getAssets().open(databaseFileConfigFile));
			}
			catch (Exception e)
			{
				// If the asset cannot be read, construction still proceeds with an empty
				// dictionary.
				String message = "Error loading Sqlite3Database configuration file \"" + databaseFileConfigFile + "\"";
			}
			
			Sqlite3DatabaseAndroidConfiguration.instance = new Sqlite3DatabaseAndroidConfiguration(context, config, Sqlite3DatabaseAndroidConfiguration.loadJoinConfiguration(context));
		}
		
		return Sqlite3DatabaseAndroidConfiguration.instance;
	}
	
	/**
	 * When allowedToReturnNull is true, the internal path is always chosen. The method itself
	 * never returns null.
	 */
	private DatabaseLocation createLocation(Context context, String databaseFile, boolean allowedToReturnNull)
	{
		DatabaseLocation event;
		
		/* Determine the location to install at. */
		if (allowedToReturnNull || !this.useExternalStorage || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			// With a data directory of /data and package p, this gives
			// /data/data/p/<databaseFile>.
			event = new DatabaseLocation(InstallLocation.INTERNAL, new File(Environment.getDataDirectory(), "/data/" + context.getPackageName() + "/" + databaseFile).getAbsolutePath());
		}
		else
		{
			// getExternalFilesDir() is available from API level 8. Older builds spell out the same
			// Android/data/<package>/files layout by hand.
			if (android.os.Build.VERSION.SDK_INT >= 8)
			{
				event = new DatabaseLocation(InstallLocation.EXTERNAL, new File(context.getExternalFilesDir(null), databaseFile).getAbsolutePath());
			}
			else
			{
				event = new DatabaseLocation(InstallLocation.EXTERNAL, new File(Environment.getExternalStorageDirectory(), "/Android/data/" + context.getPackageName() + "/files/" + databaseFile).getAbsolutePath());
			}
		}
		
		return event;
	}
	
	/**
	* Load the join configuration from the apps assets directory.
	*/
	private static PlistDictionary loadJoinConfiguration(Context context)
	{
		PlistDictionary config = new PlistDictionary();
		try
		{
			// If joins.plist is missing, an empty dictionary is returned. Queries that need a join
			// then depend on what getBundleConfig() yields for it.
			config.load(context.getAssets().open("joins.plist"));
		}
		catch (Exception e)
		{
		}
		
		return config;
	}
	
	/**
	* Open a stream to load the uncompressed database from.
	*/
	@Override
	public final InputStream openPlainStream()
	{
		String databaseFile = this.getConfigString("configuration.database_file");
		
		InputStream result = null;
		try
		{
			// Returns null when the asset does not exist.
			result = this.context.getAssets().open(databaseFile);
		}
		catch (IOException e)
		{
		}
		
		return result;
	}
	
	/**
	* Open a stream to load the compressed database from.
	*/
	@Override
	public final InputStream openCompressedStream()
	{
		String databaseFile = this.getConfigString("configuration.database_file");
		
		InputStream result = null;
		try
		{
			// The compressed asset name is the file name with "gz" appended and no dot, e.g.
			// "db.sqlite" becomes "db.sqlitegz". Returns null when that asset does not exist.
			result = this.context.getAssets().open(databaseFile + "gz");
		}
		catch (IOException e)
		{
		}
		
		return result;
	}
	
	/**
	* Write an uncompressed database file to a valid location on the device.
	*/
	@Override
	protected final void writeDatabase(InputStream is) throws IOException
	{
		// Strips the file name to get the directory, e.g. "/a/b/db.sqlite" minus "db.sqlite" gives
		// "/a/b/". This relies on createLocation building every path so that it ends in
		// databaseFile.
		String dbPath = this.location.path.substring(0, this.location.path.length() - this.databaseFile.length());
		File dbDir = new File(dbPath);
		if (!dbDir.exists() && !dbDir.mkdirs()) throw new IOException("Unable to create database directory " + dbDir);
		if (!dbDir.canWrite()) throw new IOException("Unable to write to database directory " + dbDir);
                
		/* Verify there's enough space before we write the database */
		if(StorageUtils.getAvailableBytes(dbPath) > Sqlite3DatabaseAndroidConfiguration.requiredSpace)
		{
			super.writeDatabase(is);
            
			/* After installing on external storage, remove any copy left on the internal storage */
			if (this.location.location == InstallLocation.EXTERNAL)
			{
				// After a successful external write, any internal copy is deleted so the device
				// does not hold two copies. Failures to delete are ignored.
				DatabaseLocation l = this.createLocation(this.context, this.databaseFile, true);
				try
				{
					File file = new File(l.path);
					if (file.exists())
					{
						file.delete();
					}
				}
				catch (Exception e)
				{
				}
			}
		}
		else
		{
			is.close();
			throw new IOException("Not enough free space to write database in " + dbDir);
		}
	}

	
	/**
	* The possible locations where the database can live, and the installation code uses to try and detect if the database is present.
	*/
	public static enum InstallLocation
	{
		/** Database is installed on the internal storage device. */
		INTERNAL,
		
		/** Database is installed on the external storage device. */
		EXTERNAL
	}
	
	/**
	* Container used to remember the database location.
	*/
	public static final class DatabaseLocation
	{
		/**
		 * Immutable pairing of the storage kind and the absolute path of the database file.
		 */
		public final InstallLocation location;
		public final String path;

		DatabaseLocation(InstallLocation location, String path)
		{
			this.location = location;
			this.path = path;
		}
	}
}
