package com.solvito.android.sqlite3database;

/**
* Exception thrown while building or running database queries.
* These are higher level exceptions detected while processing queries
* to the SQLite database.
*/
public class Sqlite3DatabaseException extends java.lang.Exception
{
	/**
	* UID.
	*/
	private static final long serialVersionUID = 8068853067585163243L;

	/**
	 * Thrown while building queries, e.g. when no join set covers every table a query needs.
	 */
	public Sqlite3DatabaseException()
	{
	}

	public Sqlite3DatabaseException(String message)
	{
		super(message);
	}

	public Sqlite3DatabaseException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
