package com.solvito.android.kksqlite;

/**
 * Cursor for a query that finished without rows, so isAfterLast() starts true. It drops itself from the
 * database's set before finalizing.
 */
final class EmptyCursor extends Cursor {
	
	private Database database;
	
    EmptyCursor(Database database, SQLite3 sqlite, long vm) {
		super(sqlite, vm, true);
		this.database = database;
	}
	
	@Override
	public final void close() throws Exception {
		synchronized(database.cursors) {
			database.cursors.remove(this);	
		}
		super.close();
	}
}
