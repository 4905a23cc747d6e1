/*
 * Holds a table, column and alias and renders them as one SQL select item.
 */
package com.solvito.android.sqlite3database;

public final class AliasedColumn
{

	private String table;
	private String column;
	private String alias;

	public AliasedColumn(String table, String column, String alias)
	{
		this.table = table;
		this.column = column;
		this.alias = alias;
	}

	public String getTable()
	{
		return this.table;
	}

	/**
	 * Example: table "users", column "id" and alias "uid" give "users.id AS uid".
	 */
	public String toSqlExpression()
	{
		return this.table + "." + this.column + " AS " + alias;
	}

}
