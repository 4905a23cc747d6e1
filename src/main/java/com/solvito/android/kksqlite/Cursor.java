/*
 * Walks the rows of one prepared SQLite statement: Database.query steps once before building it,
 * callers read columns, then call step until isAfterLast. Every value is fetched as text and
 * parsed in Java. The column count is read at construction and the names on first use. A zero
 * handle marks the cursor dead, so checkHandle makes later calls throw.
 */
package com.solvito.android.kksqlite;

/**
 * afterLast is true once stepping has reached SQLITE_DONE and false while on a row. isAfterLast()
 * returns it unchanged.
 */
public class Cursor {

	private SQLite3 sqlite;
	private boolean finalizable;
	private long handle;
	private boolean afterLast;
	private int columnCount;
	private String[]columnNames;

	public Cursor(SQLite3 sqlite, long vm, boolean afterLast) {
		this.sqlite = sqlite;
		this.handle = vm;
		this.afterLast = afterLast;
		this.finalizable = true;
		this.columnCount = sqlite._sqlite3_column_count(this.handle);
		this.columnNames = null;
	}

	/**
	 * Setting the handle to 0 makes a second close a no-op. An error from finalize is reported
	 * with the connection's message.
	 */
	public void close() throws Exception {
		if (this.handle!=0 && finalizable)
		{
			int rc = sqlite._sqlite3_finalize(this.handle);
			this.handle = 0;
			if (rc != 0) {
				throw new Exception (sqlite._sqlite3_errmsg(this.sqlite.handle));
			}
		}
	}

	private void checkHandle() throws Exception {
		if (this.handle == 0) {
			throw new Exception ("Null Virtual Machine");
		}
	}

	public final boolean isAfterLast() throws Exception {
		checkHandle();
		return this.afterLast;
	}

	public final void step() throws Exception {
		checkHandle();
		int ret = sqlite._sqlite3_step(this.handle);
		// 101 is SQLITE_DONE
		if (ret == 101) {
			this.afterLast = true;
		}
		// 100 is SQLITE_ROW
		else if (ret == 100) {
			/* nothing todo */
		}
		else {
			// Any other result finalizes the statement at once, so later calls fail in checkHandle
			// instead of stepping again.
			sqlite._sqlite3_finalize(this.handle);
			this.handle = 0;
			throw new Exception (sqlite._sqlite3_errmsg(this.sqlite.handle));
		}
	}

	private void checkColumn(int idx) throws Exception {
		checkHandle();
		// Valid indexes run from 0 to columnCount-1: with 3 columns, 0, 1 and 2 pass and 3 throws.
		if (idx < 0 || idx > this.columnCount-1) {
			throw new Exception ("Invalid field index requested");
		}
	}

	private boolean isNullColumn(int idx) throws Exception {
		checkColumn(idx);
		// 5 is SQLITE_NULL
		return (sqlite._sqlite3_column_type(this.handle, idx) == 5);
	}

	public final boolean isNull(String field) throws Exception {
		return isNullColumn(columnIndex(field));
	}

	private int columnIndex(String field) throws Exception {
		int idx = -1;
		// The do/while(false) block lets break skip the search when the handle is gone or the name
		// is empty, leaving idx at -1. Matching is exact and case-sensitive, and the first equal
		// name wins.
		do {
			if (this.handle == 0 || field.length()<=0) {break;}
			String[] cols = this.getColumnNames();
			for (int i = 0, j = cols.length; i < j; i++) {
				if (field.equals(cols[i])) {
					idx = i;
					break;
				}
			}
		}
		while (false);
		if (idx < 0) {
			throw new Exception ("Invalid field name requested");
		}
		return idx;
	}

	public final String[] getColumnNames() {
		if (this.columnNames == null) {
			int count = 0;
			try
			{
				// On a dead cursor getColumnCount throws, the count stays 0, and an empty array is
				// cached.
				count = this.getColumnCount();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			this.columnNames = new String[count];

			for (int i=0; i<count; i++)
			{
				this.columnNames[i] = this.sqlite._sqlite3_column_name(this.handle, i);
			}
		}
		return this.columnNames;
	}

	public final int getColumnCount() throws Exception {
		checkHandle();
		return this.columnCount;
	}
	
	private String getText(int idx) throws Exception {
		checkColumn(idx);
		return this.sqlite._sqlite3_column_text(this.handle, idx);
	}

	public final String getString(int idx) throws Exception {
		// By index a NULL column reads as an empty string, while the name overload returns null.
		return (!isNullColumn(idx) ? getText(idx) : "");
	}

	public final String getString(String field) throws Exception {
		return (isNull(field) ? null : getText(columnIndex(field)));
	}

	public final int getInt(int idx) throws Exception {
		checkColumn(idx);
		// NULL gives 0, and text such as 3.5 makes Integer.parseInt throw NumberFormatException.
		return (isNullColumn(idx) ? 0 : Integer.parseInt(getText(idx)));
	}

	public final int getInt(String field) throws Exception {
		return getInt(columnIndex(field));
	}

	private long getLongColumn(int idx) throws Exception {
		checkColumn(idx);
		return (isNullColumn(idx) ? 0 : Long.parseLong(getText(idx)));
	}

	public final long getLong(int idx) throws Exception {
		return getLongColumn(idx);
	}

	public final long getLong(String field) throws Exception {
		return getLongColumn(columnIndex(field));
	}

	public final double getDouble(String field) throws Exception {
		int idx = columnIndex(field);
		checkColumn(idx);
		return (isNullColumn(idx) ? 0 : Double.parseDouble(getText(idx)));
	}
}
