/*
 * Opens a SQLite connection through a shared SQLite3 wrapper and hands out cursors and compiled
 * statements. It keeps each one in a set so close can finalize them before closing the connection.
 * query prepares and steps once, choosing RowCursor or EmptyCursor from that first result.
 * Transactions do not nest: the depth is only ever 0 or 1.
 */
package com.solvito.android.kksqlite;

import java.util.HashSet;
import java.util.Set;

public final class Database {

	private SQLite3 sqlite;
	/**
	 * Protected so the cursor and statement subclasses can remove themselves on close. Additions
	 * and removals synchronize on the set itself.
	 */
	protected Set<Cursor> cursors = new HashSet<Cursor>();
	protected Set<Statement> statements = new HashSet<Statement>();
	private int transactionDepth = 0;

	public Database() {
		this.sqlite = new SQLite3();
	}

	public final boolean isOpen() {
		return (this.sqlite.handle != 0);
	}

	public final void open(String fileName, int flags) throws Exception {
		if (isOpen()) {
			this.close();
		}
		long[] ref = new long[]{0};
		// A null VFS name selects SQLite's default VFS.
		int rc = this.sqlite._sqlite3_open_v2(fileName, ref, flags, null);
		if (rc != 0) {
			// The message is read from the new handle before that handle is closed, and
			// sqlite.handle stays 0 on failure.
			String msg = this.sqlite._sqlite3_errmsg(ref[0]);
			this.sqlite._sqlite3_close(ref[0]);
			throw new Exception(msg);
		}
		this.sqlite.handle = ref[0];
		this.sqlite.busyTimeout = this.sqlite.busyTimeout;
		this.sqlite._sqlite3_busy_timeout(this.sqlite.handle, this.sqlite.busyTimeout);
	}

	public final void close() throws Exception {
		//close cursors first
		for (Cursor c: (new HashSet<Cursor>(cursors))) {
			c.close();
		}

		//close statements
		for (Statement s: (new HashSet<Statement>(statements))) {
			s.close();
		}

		if (this.sqlite.handle != 0) {
			int rc = this.sqlite._sqlite3_close(this.sqlite.handle);
			if (rc != 0) {
				throw new Exception(this.sqlite._sqlite3_errmsg(this.sqlite.handle));
			}
			// The handle is cleared only after a successful close.
			this.sqlite.handle = 0;
		}
	}

	public final boolean tableExists(String tableName) {
		int count = 0;
		try {
			Cursor c = this.query(String.format("select count(*) from sqlite_master where type='table' and name=%s", this.sqlite._sqlite_printf("%Q", tableName)));
			// A count query always yields one row, and a RowCursor starts with isAfterLast() false, so
			// this branch reads the count.
			try {
				if (!c.isAfterLast() && c.getColumnCount() > 0) {
					count = c.getInt(0);
				} else {
					throw new Exception("Invalid scalar query");
				}
			} finally {
				c.close();
			}
		} catch (Exception e) {
		}
		return (count>0);
	}

	private int executeSql(String sql) throws Exception {
		this.sqlite.checkOpen();
		String[] err = {null};
		int ret = sqlite._sqlite3_exec(this.sqlite.handle, sql, err);
		// The native call fills err[0] with SQLite's message on failure. On success the number of
		// changed rows is returned.
		if (ret != 0) {throw new Exception (err[0]);}
		return sqlite._sqlite3_changes(this.sqlite.handle);
	}

	private long prepareHandle(String sql) throws Exception {
		this.sqlite.checkOpen();
		final long[] ref = {0};
		final int[] nextSql = {0};
		// A length of -1 makes SQLite read to the string's end. The tail in nextSql is ignored, so
		// only the first statement in sql is compiled.
		int rc = sqlite._sqlite3_prepare(this.sqlite.handle, sql, -1, ref, nextSql);
		if (rc != 0) {
			throw new Exception(this.sqlite._sqlite3_errmsg(this.sqlite.handle));
		}
		return ref[0];
	}

	public final Statement compileStatement(String sql) throws Exception {
		long handle = prepareHandle(sql);
		Statement s = new TrackedStatement(this, this.sqlite, handle);
		synchronized(statements) {
			statements.add(s);	
		}
		return s;
	}

	public final Cursor query(String sql) throws Exception {
		this.sqlite.checkOpen();
		long handle = prepareHandle(sql);
		int ret = sqlite._sqlite3_step(handle);

		Cursor cursor;
		// 100 is SQLITE_ROW
		if (ret == 100) {
			cursor = new RowCursor(this, this.sqlite, handle);
			synchronized(cursors) {
				cursors.add(cursor);
			}
		}
		// 101 is SQLITE_DONE
		else if (ret == 101) {
			cursor = new EmptyCursor(this, this.sqlite, handle);
			synchronized(cursors) {
				cursors.add(cursor);
			}
		}
		else {
			sqlite._sqlite3_finalize(handle);
			throw new Exception (sqlite._sqlite3_errmsg(this.sqlite.handle));
		}

		return cursor;
	}

	public final boolean inTransaction() {
		return (transactionDepth > 0); 
	}

	public final boolean beginTransaction() throws Exception {
		if (this.transactionDepth > 0) {
			throw new Exception ("Database is already in a transaction !");
		}
		executeSql("begin transaction;");
		this.transactionDepth ++;
		return true;
	}

	public final boolean commitTransaction() throws Exception {
		if (this.transactionDepth <= 0) {
			throw new Exception ("Database is not in a transaction !");
		}
		executeSql("commit transaction;");
		// The depth drops only after the commit succeeds, so a failed commit leaves the
		// transaction open.
		this.transactionDepth --;
		return true;
	}

	public final boolean rollbackTransaction() throws Exception {
		if (this.transactionDepth <= 0) {
			throw new Exception ("Database is not in a transaction !");
		}
		executeSql("rollback transaction;");
		this.transactionDepth = 0;
		return true;
	}
}
