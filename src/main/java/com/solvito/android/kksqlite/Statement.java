/*
 * Wraps one compiled SQLite statement so a write can be run repeatedly with executeUpdate. close
 * finalizes it once, and later closes do nothing.
 */
package com.solvito.android.kksqlite;

import java.util.HashSet;
import java.util.Set;

public class Statement {

	private SQLite3 sqlite;
	private long handle;
	private Set<Cursor> cursors = new HashSet<Cursor>();
	
	public Statement() {
		this.handle = 0;
		this.sqlite = null;
	}
	
	public Statement(SQLite3 sqlite, long stmt) {
		this.sqlite = sqlite;
		this.handle = stmt;
    }
	
	public void close() throws Exception
	{
		for (Cursor cursor: (new HashSet<Cursor>(cursors))) {
			cursor.close();	
		}
	
		if (this.handle!=0)
		{
			sqlite._sqlite3_finalize(this.handle);
			this.handle = 0;
			this.sqlite = null;
		}
	}
	
	public final int executeUpdate() throws Exception {
		this.sqlite.checkOpen();
			
		if (this.handle == 0) {
			throw new Exception ("Database not open");
			}
			
			// 101 is SQLITE_DONE
			if (this.sqlite._sqlite3_step(handle) != 101) {
				// Resetting after a failed step lets the statement be run again.
				this.sqlite._sqlite3_reset(handle);
				throw new Exception (this.sqlite._sqlite3_errmsg(this.sqlite.handle));
			}
			
			// Changes are read before the reset: an UPDATE touching 3 rows returns 3.
			int ret = this.sqlite._sqlite3_changes(this.sqlite.handle);
			
			// Resetting leaves the statement ready for the next executeUpdate call.
			if (this.sqlite._sqlite3_reset(handle) != 0) {
				throw new Exception(this.sqlite._sqlite3_errmsg(this.sqlite.handle));
			}

			return ret;
		}
}
