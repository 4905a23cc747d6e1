package com.solvito.android.sqlite3database;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
* <p>Provides the means to find certain rows in a table based on some criteria</p>
*/
public class Sqlite3DatabaseFilter implements Serializable
{
	/**
	* UID.
	*/
	private static final long serialVersionUID = 4874176683937454391L;

	/** The Sqlite3DatabaseFilter representing a left operand in a binary expression*/
	private Sqlite3DatabaseFilter leftFilter;
	/** The Sqlite3DatabaseFilter representing a right operand in a binary expression*/
	private Sqlite3DatabaseFilter rightFilter;
	/** The connector joining the left and right operands of this Sqlite3DatabaseFilter.*/
	private Sqlite3DatabaseFilter.Connector connector;

	/**The property to set the filtering on */
	private String property;
	/** The comparator for the property to filter on */
	private String comparator;
	/** The value to compare against*/
	private Object value;
	
	/**
	* Create a new Sqlite3DatabaseFilter based on a table.property (e.g. Listing.oid) a comparator (e.g. "=", "<", ">" ...)
	* and a value.
	*/
	public Sqlite3DatabaseFilter(String property, String comparator, Object value) 
	{
		this.property = property;
		this.comparator = comparator;
		
		// Dates become their millisecond count and numbers and booleans their toString() form, all
		// unquoted. Anything else is quoted. A null value throws NullPointerException.
		if(value instanceof Date)
		{
			this.value = String.valueOf(((Date)value).getTime());
		}
		else if(value instanceof Number || value instanceof Boolean)
		{
			this.value = value.toString();
		}
		else
		{
			this.value = Sqlite3DatabaseFilter.quoteLiteral(value.toString());
		}
	}

	/**
	* Renders the supplied text as an SQL string literal.
	*/
	private static String quoteLiteral(String text)
	{
		// Single quotes are doubled, e.g. it's becomes 'it''s'.
		return "'" + text.replace("'", "''") + "'";
	}

	/**
	* Create a new Sqlite3DatabaseFilter based on two other Sqlite3DatabaseFilter instances and a connector (e.g. AND or OR)
	* The combined Sqlite3DatabaseFilters now look like a normal binary expression.
	*/
	public Sqlite3DatabaseFilter(Sqlite3DatabaseFilter leftOperand, Sqlite3DatabaseFilter rightOperand, Connector connector)
	{
		this.rightFilter = rightOperand;
		this.leftFilter = leftOperand;
		this.connector = connector;
	}

	/**
	* Transforms this Sqlite3DatabaseFilter to the corresponding SQL string as needed by the actual database
	* queries done in a {@link Sqlite3DatabaseBaseEntity}. If this Sqlite3DatabaseFilter consists of two operands
	* connected by a connector, the first operand will be returned, followed by a connector keyword, followed
	* by the 2nd operand.
	*/
	public final String toSqlString()
	{
		StringBuilder queryBuilder = new StringBuilder(" (");
		
		// The filter renders as a composite only when both operands are set. Each level wraps
		// itself in parentheses, e.g. " ( (a = 1)  AND  (b = 2) ) ".
		if(null != this.rightFilter && null != this.leftFilter)//this is a binary expression
		{ 
			queryBuilder.append(this.leftFilter.toSqlString());
			//convert the keyword connector to it's string version
			String connectorStr;
			// The connector must not be null here, because switching on a null enum throws
			// NullPointerException.
			switch(this.connector)
			{
				case AND: connectorStr = " AND "; break;
				case OR:  connectorStr = " OR "; break;
				default:  connectorStr = " "; break;
			}
			
			queryBuilder.append(connectorStr);
			queryBuilder.append(this.rightFilter.toSqlString());
		}
		else
		{
			queryBuilder.append(this.property);
			queryBuilder.append(" ");
			queryBuilder.append(this.comparator);
			queryBuilder.append(" ");
			queryBuilder.append(this.value);
		}
		queryBuilder.append(") ");
		
		return queryBuilder.toString();
	}

	
	/**
	* Returns a {@link Set} of all Tables involved in this Sqlite3DatabaseFilter. This may return an empty
	* set if no table prefixes are used.
	*/
	public final Set<String> getTables()
	{
		Set<String> result = new HashSet<String>();
		
		if ( this.rightFilter != null )
		{
			result.addAll(this.rightFilter.getTables());
		}
		if ( this.leftFilter != null )
		{
			result.addAll(this.leftFilter.getTables());
		}
		
		if ( this.property != null )
		{
			// The table is the text before the first dot, e.g. "Listing.oid" gives "Listing". A
			// property without a dot contributes no table.
			int i = this.property.indexOf(".");
			if ( i != -1 )
			{
				result.add(this.property.substring(0, i) );
			}
		}
		
		return result;
	}
	
	
	//describes the keyword connector that will be used when combining two Sqlite3DatabaseFilters
	public enum Connector 
	{
		AND, OR
	}
	

}
