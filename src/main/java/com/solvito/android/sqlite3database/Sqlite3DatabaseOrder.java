package com.solvito.android.sqlite3database;

import java.io.Serializable;

/**
* The order class. Specifies the order of a set of results as well as any limit in the number of results.
* 
* A limit of 0 or less indicates no limit.
* An offset of 0 or less indicates no offset.
*/
public class Sqlite3DatabaseOrder implements Serializable
{
	/**
	* UID.
	*/
	private static final long serialVersionUID = 1373374303605455664L;

	private static Point defaultDistanceFrom = new Point(-1001.0, -1001.0);
	
	private int limit;
	private int offset;
	private boolean ignoreCase;

	/* The Order String.*/
	/** Represents the order colum and order of the query. If <code>null</code> no ORDER BY clause is added. */
	private String order;
	private Point distanceFrom;
	
	public Sqlite3DatabaseOrder()
	{
		// The default has limit 1, no ORDER BY, and the shared default origin.
		this(1, null, Sqlite3DatabaseOrder.defaultDistanceFrom);
	}
	
	public Sqlite3DatabaseOrder(int limit, Point from)
	{
		// The order string "distance" makes findAll add the computed distance column and sort by
		// it.
		this(limit, "distance", from);
	}
	
	private Sqlite3DatabaseOrder(int limit, String order, Point distanceFrom)
	{
		this.limit = limit;
		this.offset = 0;
		this.order = order;
		this.distanceFrom = distanceFrom;
		this.ignoreCase = false;
	}
	
	final boolean isDistanceOrder()
	{
		// This is a prefix test, so "distance DESC" also counts as a distance order.
		return null != this.order && this.order.length() >= "distance".length() && this.order.substring(0, "distance".length()).equals("distance");
	}
	
	public final String getOrder()
	{
		return this.order;
	}
	
	public final Point getDistanceFrom()
	{
		return this.distanceFrom;
	}
	
	public final String buildOrderClause()
	{
		StringBuilder orderClause = new StringBuilder();
		
		if(null != this.order)
		{
			orderClause.append(" ORDER BY ");
			orderClause.append(this.order);
			orderClause.append(" ");
			if(this.ignoreCase)
			{
				orderClause.append("COLLATE NOCASE ");
			}
		}
		
		// E.g. limit 10 and offset 0 with order "distance" give " ORDER BY distance  LIMIT 10".
		if(this.limit > 0)
		{
			orderClause.append(" LIMIT ");
			orderClause.append(this.limit);
		}
		
		if(this.offset > 0)
		{
			orderClause.append(" OFFSET ");
			orderClause.append(this.offset);
		}
		
		return orderClause.toString();
	}
}
