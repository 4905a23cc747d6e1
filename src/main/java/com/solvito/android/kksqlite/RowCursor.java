package com.solvito.android.kksqlite;

/**
 * Cursor positioned on its first row, so isAfterLast() stays false until step reaches the end.
 */
final class RowCursor extends Cursor {
	
	private Database database;
	
    RowCursor(Database database, SQLite3 sqlite, long vm) {
		super(sqlite, vm, false);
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
