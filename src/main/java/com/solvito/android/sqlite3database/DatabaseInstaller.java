/*
 * Installs a SQLite database file at a given path by copying it from a plain or gzip-compressed
 * stream that a subclass supplies, and serves values from the local config. A subclass assigns the
 * static instance, which the connection strategies and Sqlite3DatabaseUtils read. initialize must
 * run first, since it sets the path that the other file methods use. ensureInstalled copies only
 * when no file exists at that path. The installed flag turns true once a file is found there or
 * fully copied.
 */
package com.solvito.android.sqlite3database;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

import com.solvito.util.Logger;

import unnamed.ConfigDocument;

public abstract class DatabaseInstaller
{

	private final static String LOG_TAG = Logger.buildTag("KKSqlite3Database", DatabaseInstaller.class);

	/**
	 * Null until a subclass assigns it; getInstance returns it as it is.
	 */
	protected static DatabaseInstaller instance;

	public static DatabaseInstaller getInstance()
	{
		return instance;
	}

	private String path;
	private boolean installed = false;
	private ConfigDocument localConfig;
	private ConfigDocument bundleConfig;

	protected DatabaseInstaller(ConfigDocument localConfig, ConfigDocument bundleConfig)
	{
		this.localConfig = localConfig;
		this.bundleConfig = bundleConfig;
	}

	/**
	 * Errors from ensureInstalled are swallowed, so callers must check isInstalled afterwards to
	 * know whether a database is in place.
	 */
	public final void initialize(String path)
	{
		this.path = path;
		String logString = "DB_PATH = " + path;

		try
		{
			ensureInstalled();
		}
		catch (Exception e)
		{
			// installation failures are ignored here
		}
	}

	public abstract InputStream openPlainStream();

	public abstract InputStream openCompressedStream();

	/**
	 * An existing file counts as installed without being checked or copied. Otherwise the plain
	 * stream is preferred, and the compressed one is used only when openPlainStream returns null.
	 */
	public final void ensureInstalled() throws IOException
	{
		File databaseFile = new File(path);

		if (!databaseFile.exists())
		{
			// Only tested for null, then closed. installFromPlain opens the stream again.
			InputStream inputStream = openPlainStream();

			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch (IOException ignored)
				{
					// ignored
				}
				installFromPlain();
			}
			else
			{
				installFromCompressed();
			}
		}
		else
		{
			installed = true;
		}
	}

	public final boolean isInstalled()
	{
		return installed;
	}

	protected final void installFromPlain() throws IOException
	{
		writeDatabase(openPlainStream());
	}

	/**
	 * writeDatabase closes the GZIP stream when it is done, which also closes the wrapped buffered
	 * and source streams.
	 */
	protected final void installFromCompressed() throws IOException
	{
		InputStream in = openCompressedStream();

		GZIPInputStream dbIn = new GZIPInputStream(new BufferedInputStream(in));

		writeDatabase(dbIn);
	}

	/**
	 * Copies at most 1024 bytes per read until read returns 0 or less. On an IOException the
	 * partial file is deleted and the exception is rethrown, so installed keeps its old value.
	 * Both streams are closed in every case.
	 */
	protected void writeDatabase(InputStream in) throws IOException
	{
		OutputStream myOutput = null;

		try
		{
			File databaseFile = new File(path);

			// Creates missing parent directories so that the FileOutputStream can be opened.
			if (!databaseFile.getParentFile().exists())
				databaseFile.getParentFile().mkdirs();

			myOutput = new FileOutputStream(databaseFile);

			// transfer bytes from the resource to the outputfile
			byte[] buffer = new byte[1024];
			int length;

			while ((length = in.read(buffer)) > 0)
			{
				myOutput.write(buffer, 0, length);
			}

			// Set only after the whole stream has been copied.
			installed = true;
		}
		catch (IOException e)
		{
			String logString = "CRITICAL - unable to install DB to \"" + path + "\"";

			if (myOutput != null)
			{
				try
				{
					myOutput.flush();
					myOutput.close();
				}
				catch (IOException e2)
				{
					// ignored
				}
			}

			File databaseFile = new File(path);
			databaseFile.delete();

			throw e;
		}
		finally
		{
			if (myOutput != null)
			{
				try
				{
					myOutput.flush();
					myOutput.close();
				}
				catch (IOException e)
				{
					// ignored
				}
			}

			try
			{
				in.close();
			}
			catch (IOException ignored)
			{
				// ignored
			}
		}
	}

	public final ConfigDocument getLocalConfig()
	{
		return localConfig;
	}

	public final ConfigDocument getBundleConfig()
	{
		return bundleConfig;
	}

	/**
	 * Null when there is no local config; otherwise whatever getString returns for the key.
	 */
	public final String getConfigString(String path)
	{
		return this.localConfig == null ? null : this.localConfig.getString(path);
	}

	/**
	 * Falls back to false when there is no local config or getBoolean returns null; getConfigInt
	 * below does the same with 0.
	 */
	public final boolean getConfigBoolean(String path)
	{
		boolean result = false;

		if (this.localConfig != null)
		{
			Boolean nullableResult = this.localConfig.getBoolean(path);
			if (nullableResult != null)
			{
				result = nullableResult.booleanValue();
			}
		}

		return result;
	}

	public final int getConfigInt(String path)
	{
		int result = 0;

		if (this.localConfig != null)
		{
			Integer nullableResult = this.localConfig.getInteger(path);
			if (nullableResult != null)
			{
				result = nullableResult.intValue();
			}
		}

		return result;
	}

	public final String getPath()
	{
		return path;
	}

	/**
	 * Deletes the file and clears the flag, so the next ensureInstalled call copies the database
	 * again.
	 */
	public final void reset()
	{
		if (this.path != null)
		{
			File databaseFile = new File(this.path);

			if (databaseFile.exists())
				databaseFile.delete();
		}

		installed = false;
	}

	/**
	 * A missing or unparseable value gives 0, so "1500" yields 1500 and "abc" yields 0.
	 */
	public final long getLastUpdated()
	{
		long valueToReturn = 0l;

		String lastUpdatedStr = getConfigString("configuration.database_lastUpdated");
		if (lastUpdatedStr != null)
		{
			try
			{
				valueToReturn = Long.parseLong(lastUpdatedStr);
			}
			catch (NumberFormatException e)
			{
				valueToReturn = 0l;
			}
		}

		return valueToReturn;
	}

}
