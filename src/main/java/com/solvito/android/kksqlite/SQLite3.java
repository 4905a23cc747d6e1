/*
 * Holds the connection handle and busy timeout shared by Database and the cursors and statements
 * it creates, and declares the native SQLite calls they make.
 */
package com.solvito.android.kksqlite;

public final class SQLite3 {

	static {
		System.loadLibrary("kksqlite3_jni");
	}
	
	/**
	 * A value of 0 means no open connection, and checkOpen throws in that case.
	 */
	protected long handle = 0;
	/**
	 * In milliseconds, so 60000 waits up to 60 seconds on a locked database. Database.open applies
	 * it.
	 */
	protected int  busyTimeout = 60000;
	
	protected native static void _init_sqlite3();
	
	protected final native int _sqlite3_open_v2(String fileName, long[] ref, int flags, String zVfs);
	protected final native void _sqlite3_busy_timeout(long handle, int ms);
	protected final native int _sqlite3_close(long handle);
	protected final native int _sqlite3_finalize(long handle);
	protected final native int _sqlite3_exec(long handle, String statement, String[] error);
	protected final native int _sqlite3_prepare(long handle, String sql, int nBytes, long[] ref, int[] tail); 
	protected final native int _sqlite3_step(long handle);
	protected final native int _sqlite3_reset(long handle);
	protected final native int _sqlite3_column_count(long handle);
	protected final native int _sqlite3_column_type(long handle, int col);
	protected final native String _sqlite3_column_name(long handle, int col);
	protected final native String _sqlite3_column_text(long handle, int col);
	protected final native int _sqlite3_changes(long handle);
	protected final native String _sqlite_printf(String sql, String text);
	protected final native String _sqlite3_errmsg(long handle);
	
	public final void checkOpen() throws Exception {
		if (this.handle == 0) {
			throw new Exception ("Database not open");
		}
	}
	
	static {
    	// Static initializers run in source order, so this native init runs after the library load
    	// above.
    	SQLite3._init_sqlite3();
	}	
}
