/*
 * Statement that, under the lock on its database's statement set, removes itself from that set and
 * then finalizes.
 */
package com.solvito.android.kksqlite;

final class TrackedStatement extends Statement {
	
	private Database database;
	
	TrackedStatement(Database database, SQLite3 sqlite, long stmt) {
		super(sqlite, stmt);
		this.database = database;
	}
 	
	@Override
	public final void close() throws Exception {
		synchronized(database.statements) {
			database.statements.remove(this);
			super.close();
		}
	}
}
