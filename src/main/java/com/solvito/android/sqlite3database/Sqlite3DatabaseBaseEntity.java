package com.solvito.android.sqlite3database;

import com.solvito.android.kksqlite.Cursor;
import com.solvito.android.kksqlite.Database;
import com.solvito.util.Logger;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
* <p>Base class from which all entities stored in the database should extend.</p>
* <p>Provides support for retrieving entities from the database using simple find methods.</p>
* <p>This class defines a basic object identifier field (typically representing the identifier
* of the entity in the database) {@link #getOid()}
* and provides support for defining typed fields which exist on the database stored in the object.
* Fields on the current object that exist on the database must be declared using the
* {@link FieldAnnotation} annotation, and are loaded from the database as required.</p>
* <p>The database table with a name equal to the entities implementing subclass must be defined,
* with one column defined for each those fields.</p>
*/
public class Sqlite3DatabaseBaseEntity implements Serializable
{
	/**
	* UID.
	*/
	private static final long serialVersionUID = -1237475039483147600L;

	private static final String logTag = Logger.buildTag("KKSqlite3Database", Sqlite3DatabaseBaseEntity.class);


	/**
	 * Global cache for storing complete entity objects. The entity class is 
	 * used as key. The map-value is itself another map where the id of
	 * the required object can be used to retrieve the object from within
	 * this inner map. In this inner map the id is used as key and the
	 * object itself as value.
	 */
	private static Map<Class<? extends Sqlite3DatabaseBaseEntity>, Map<Long, Sqlite3DatabaseBaseEntity>> entityCache = new HashMap<Class<? extends Sqlite3DatabaseBaseEntity>, Map<Long,Sqlite3DatabaseBaseEntity>>();


	/**
	* Set the strategy the will be used to control opening database connections.
	* @param connectionProvider New policy for opening database connections. If null, resets back to the default strategy.
	*/
	public static void setConnectionProvider(ConnectionStrategy connectionProvider)
	{
		// A null argument restores the default. queryEntities reads the strategy on every query,
		// so a change affects later queries only.
		StrategyHolder.strategy = (connectionProvider != null) ? connectionProvider : new DefaultConnectionStrategy();
	}
	/**
	* @see {@link #setConnectionProvider(ConnectionStrategy)}
	*/
	public static ConnectionStrategy getConnectionProvider()
	{
		return StrategyHolder.strategy;
	}
	
	/**
	* The oid for the entity instance.
	* By convention this should represent the oid of the entity in the database.
	*/
	@FieldAnnotation
	public long oid;

	/**
	* Returns the oid of this entity.
	*/
	public final long getOid()
	{
		return this.oid;
	}

	/**
	* Protected constructor, allows inheriting classes to setup entity on load.
	*/
	protected Sqlite3DatabaseBaseEntity()
	{
	}
	
	/**
	* Overrides and delegates to {@link Sqlite3DatabaseBaseEntity#isSameEntity(Sqlite3DatabaseBaseEntity)}.
	*/
	@Override
	public boolean equals(final Object o)
	{
		boolean result = true;
		
		if (this == o)
		{
			// do nothing. They are the same, object references.
		}
		else if ((null != o) && (this.getClass() == o.getClass()))
		{
			// The classes must match exactly, so a subclass instance with the same oid is not
			// equal. This stays consistent with hashCode(), which uses only the oid.
			result = this.isSameEntity((Sqlite3DatabaseBaseEntity) o);
		}
		else
		{
			result = false;
		}
		
		return result;
	}

	/**
	* Test if this entity instance represents the same entity as that being compared.
	* Two entities are the same if they are of the same class and have the same oid.
	*/
	public final boolean isSameEntity(final Sqlite3DatabaseBaseEntity other)
	{
		boolean result = true;
		
		if (this == other)
		{
			// do nothing. They are the same, object references.
		}
		else if ((null != other) && (this.getClass() == other.getClass()))
		{
			result = this.oid == other.oid;
		}
		else
		{
			result = false;
		}
		
		return result;
	}
	
	
	/**
	* Utility method, returning the simple class name (without full package information)
	* for the supplied entity class.
	*/
	private static String getClassSimpleName(final Class<? extends Object> entityClass)
	{
		final String fullClassName = entityClass.getName();
		// Keeps the text after the last dot, e.g. "a.b.Listing" gives "Listing" and
		// "a.b.Outer$Inner" gives "Outer$Inner". With no package, lastIndexOf returns -1, so the
		// whole name is kept.
		return (fullClassName.substring(1 + fullClassName.lastIndexOf(".")));
	}
	
	/**
	* Builds a FROM clause fragment incorporating all tables relevant to the query.
	* Relation names should directly correspond to names of tables (and their fields). If
	* an error occurs then a {@link Sqlite3DatabaseException} is thrown.
	*/
	@SuppressWarnings("unchecked")
	private static String buildFromClause(Set<String> relationsInFilter) throws Sqlite3DatabaseException
	{
		String result = null;
		
		// With exactly one relation, no join lookup is needed. An empty set falls through to the
		// join search, where every join set qualifies and the smallest one wins.
		if (1 == relationsInFilter.size())
		{
			result = " FROM " + relationsInFilter.iterator().next();
		}
		else
		{
			/* This algorithim takes the smallest join set which contains all of the relations. */
			String bestJoinSet = null;
			// Sentinel size: any covering join set with fewer than 99999 members replaces it, and
			// larger sets are never chosen.
			int bestMatchCount = 99999;
			
			/* If no join group mapping present then no join query can be built. Throw exception */
			if (null == DatabaseInstaller.getInstance().getBundleConfig())
			{
				throw new Sqlite3DatabaseException("Unable to find join definition file for tables: " + relationsInFilter);
			}
			
			/* Scan every join set for one that covers all relations */
			Map<String, Object> joinGroups = DatabaseInstaller.getInstance().getBundleConfig().getDictionary("join_sets");

			// Only a strictly smaller set replaces the best one. Among covering sets of equal
			// size, whichever the map iterates first is used.
			for (String joinSetName : joinGroups.keySet())
			{
				/* Determine the current candidates */
                List<String> group = ((List<String>) joinGroups.get(joinSetName));

				/* Check whether all relations in the filter can be joined to using the current join group */
				boolean joinTableInitialized = true;
				for (String currentRelation : relationsInFilter)
				{
					if (!group.contains(currentRelation))
					{
						joinTableInitialized = false;
						break;
					}
				}
				
				/* If the current join group can represent all relations for the filter and it has less members than the current known best join group then remember it */
				if (joinTableInitialized && bestMatchCount > group.size())
				{
					bestMatchCount = group.size();
					bestJoinSet = joinSetName;
				}
			}
			
			/* If we never found out what tables to use for the join then we cannot construct the join query. Throw an exception */
			if (null == bestJoinSet)
			{
				throw new Sqlite3DatabaseException("Could not construct a JOIN query for tables: " + relationsInFilter);
			}
			else
			{
				/* If a join set was found then use its join string in the query. */
				result = " FROM " + DatabaseInstaller.getInstance().getBundleConfig().getString("join_strings." + bestJoinSet);
			}
		}
		
		return result;
	}
	
	
	/**
	* Find all records for this entity identified by the supplied filter.
	* @param entityClass The class of the entity about which the finder method was invoked
	* @param filter Filter used to select the set of record entities (optional, may be null).
	* @param order Defines the order and limit constraints (if any) when retrieving sets of data to be transferred into entity objects
	* @param orderingColumn Aliased column (optional, may be null) which is added to the selected columns.
	*/
	
	public static List<? extends Sqlite3DatabaseBaseEntity> findAll(Class<? extends Sqlite3DatabaseBaseEntity> entityClass, Sqlite3DatabaseFilter filter, Sqlite3DatabaseOrder order, AliasedColumn orderingColumn) throws Sqlite3DatabaseException
	{
		// Builds SELECT from the annotated fields up the class hierarchy, then adds FROM from the
		// collected tables, then WHERE, ORDER BY and LIMIT.
		StringBuffer query = new StringBuffer("SELECT");
		
		//initialize a set containing all tables having attributes in the query
		//the fact that this is a set is very important. JOIN construction will fail if duplicate entries are present
		Set<String> relationsInFilter = new HashSet<String>();
		//initialize a flag used to determine whether we are adding the first column
		boolean firstField = true;
		
		//walk up the class hierarchy until the java Object class, collecting the database fields of each class
		Class<?> recurseClass = entityClass;
		while (!recurseClass.equals(Object.class))
		{
			// loop through the declared fields
			for (Field field : recurseClass.getDeclaredFields())
			{
				// gather up the fields previously marked by annotations as being present in the database.
				if (Sqlite3DatabaseBaseEntity.hasAnnotation(field, FieldAnnotation.class))
				{
					if (!firstField)
					{
						query.append(",");
					}
					query.append(" ");
					
					// Fields declared on this base class, such as oid, are qualified with the
					// queried entity's table. They do not add that table to the relation set; only
					// subclass fields, the ordering column, the order string or the filter do.
					if(recurseClass.equals(Sqlite3DatabaseBaseEntity.class))
					{
						query.append(Sqlite3DatabaseBaseEntity.getClassSimpleName(entityClass));
					}
					else
					{
						query.append(Sqlite3DatabaseBaseEntity.getClassSimpleName(recurseClass));
						//this field lives in the table of the declaring class. Add it to the set of relevant relations (used in JOIN query times)
						relationsInFilter.add(Sqlite3DatabaseBaseEntity.getClassSimpleName(recurseClass));
					}
					query.append(".");
					query.append(field.getName());
					
					firstField = false;
				}
			}
	
			recurseClass = recurseClass.getSuperclass();
		}
		if(null != orderingColumn)
		{
			if(!firstField)
			{
				query.append(",");
			}
			
			query.append(" ");
			query.append(orderingColumn.toSqlExpression());
			
			relationsInFilter.add(orderingColumn.getTable());
		}
		
		/* Append the distance field if appropriate */
		if (null != order && order.isDistanceOrder())
		{
			// E.g. an origin of (51.5, -0.1) appends ", distance(latitude,longitude,51.5,-0.1) AS
			// distance". The latitude and longitude columns are not table-qualified.
			query.append(", ");
			query.append("distance(");
			query.append("latitude");
			query.append(",");
			query.append("longitude");
			query.append(",");
			query.append(order.getDistanceFrom().getLatitude());
			query.append(",");
			query.append(order.getDistanceFrom().getLongitude());
			query.append(")");
			query.append(" AS distance");
		}
		
		/* Determine if we need to add the order string to the set of relations. If the usual TABLE.FIELD order string is present then add TABLE to the set of relations.  */
		if (null != order && null != order.getOrder())
		{
			//need to find the location of the first space character AND the location of the first dot in the string 
			final int FIRST_SPACE = order.getOrder().indexOf(" ");
			// For "Listing.name DESC" the dot comes before the space, so "Listing" is taken from
			// the start. For "x Listing.name" the table is taken between the space and the dot. A
			// string with no dot, such as "distance", adds nothing.
			final int FIRST_DOT = order.getOrder().indexOf(".");
			//must make sure the first space occurs before the first dot
			if(FIRST_SPACE != -1 && FIRST_DOT != -1 && FIRST_SPACE < FIRST_DOT)
			{
				//add the order to the list of relations
				relationsInFilter.add(order.getOrder().substring(FIRST_SPACE + 1, FIRST_DOT));
			}
			//if spaces are not found in the first part of the ORDER BY clause then use the standard approach
			else if(FIRST_DOT != -1)
			{
				relationsInFilter.add(order.getOrder().substring(0, FIRST_DOT));
			}
		}
		
		/* If a filter is provided then determine the relations it references and incorporate them into the relation set */
		if(null != filter)
		{
			relationsInFilter.addAll(filter.getTables());
		}
		
		/* Add the FROM clause built from the collected relations to the query. */
		query.append(buildFromClause(relationsInFilter));
		
		/*only append the filter string if it is not set to null. It is considered optional*/
		if(null != filter)
		{
			query.append(" WHERE ");
			query.append(filter.toSqlString());
		}
		
		/* If we have some ordering information then append the result */
		if (null != order)
		{
			// Appended last because it may carry ORDER BY, LIMIT and OFFSET, which must follow
			// WHERE.
			query.append(order.buildOrderClause());
		}

		return Sqlite3DatabaseBaseEntity.queryEntities(query.toString(), entityClass);
	}


	/**
	* Find the first instance of the object of this type in the database. This can be passed
	* an order object to support order on search results.
	* Returns the first entity found, or null if there is none. A {@link Sqlite3DatabaseException}
	* is thrown if the query cannot be built.
	* @param entityClass The class of the entity about which the finder method was invoked
	* @param filter Filter used to select the set of record entities (optional, may be null).
	* @param order Defines the order and limit constraints (if any) when retrieving sets of data to be transferred into entity objects
	* @param orderingColumn Aliased column (optional, may be null) which is added to the selected columns.
	*/
	public static Sqlite3DatabaseBaseEntity findFirst(Class<? extends Sqlite3DatabaseBaseEntity> entityClass, Sqlite3DatabaseFilter filter, Sqlite3DatabaseOrder order, AliasedColumn orderingColumn) throws Sqlite3DatabaseException
	{
		Sqlite3DatabaseOrder constructedOrder;
		/*If an order object  is provided then use it, otherwise construct a simple default order object which will limit
		results to 1. (Thus the first call to findAll returns a list of 1)*/
		if(null != order)
		{
			constructedOrder = order;
		}
		else
		{
			// The default order has limit 1 and no ORDER BY, so at most one row is fetched.
			constructedOrder = new Sqlite3DatabaseOrder();
		}
		
		/*Try to resolve the entity based on the specified order object. Because the order object may be a default object which specifies it can have at most 1 result, the result list may have
		length 1 or it may have length 0, or it may even have length > 1 if a custom order object is provided which specifies a limit other than 1.*/
		final List<? extends Sqlite3DatabaseBaseEntity> resolvedEntities = findAll(entityClass, filter, constructedOrder, orderingColumn);
		
		/*If the resolved entities have length 0 then return null, otherwise return the first entity in the list of entities. The order has been constrained.*/
		return resolvedEntities == null || resolvedEntities.size() == 0 ? null : resolvedEntities.get(0);
	}

	/**
	* Run the query and build one entity per returned row. Newly loaded entities
	* are added to the cache. Results are returned into a list, which will be empty
	* if no values were found or the query failed.
	*/
	@SuppressWarnings("unchecked")
	private static List<? extends Sqlite3DatabaseBaseEntity> queryEntities(String query, Class<? extends Sqlite3DatabaseBaseEntity> resultType)
	{
		String sqlMessage = "sql = " + query;
		// The list stays empty if the connection or the query fails, because those exceptions are
		// caught below.
		final List<Sqlite3DatabaseBaseEntity> result = new ArrayList<Sqlite3DatabaseBaseEntity>();
		
		/* Null initialize the database connection so we can cope with connection opening failures */
		Database db = null;
		try
		{
			/* Open a connection through the current strategy. */
			db = StrategyHolder.strategy.open();

			Cursor s = db.query(query);
			try
			{
				while (!s.isAfterLast())
				{
					try
					{
						// create a new instance of the entity class.
						final Sqlite3DatabaseBaseEntity dbk = resultType.newInstance();
						
						// read the cursor data into the entity instance.
						dbk.loadFromCursor(s, db, resultType);
						result.add(dbk);
						// Only an absent oid is cached, so the first instance loaded for an oid stays
						// in the cache. The list returned here still holds the newly built instance.
						if (null == Sqlite3DatabaseBaseEntity.getCachedEntity(dbk.oid, (Class<Sqlite3DatabaseBaseEntity>)dbk.getClass())) Sqlite3DatabaseBaseEntity.addCachedEntity(dbk.oid, dbk);
					}
					catch (InstantiationException e)
					{
						// A row whose entity cannot be instantiated is skipped. step() still runs
						// afterwards, so the loop moves on to the next row.
						e.printStackTrace();
					}
					catch (IllegalAccessException e)
					{
						e.printStackTrace();
					}
					s.step();
				}
			}
			finally
			{
				s.close();
			}
		}
		catch (com.solvito.android.kksqlite.Exception e)
		{
			String errorMessage = "Error executing query: " + query;
			Logger.log(logTag, errorMessage);
			e.printStackTrace();
		}
		finally
		{
			/* Close the database connection */
			try
			{
				if(null != db)
				{
					// The connection goes back through the strategy rather than being closed
					// directly, so each strategy controls its own connection lifecycle.
					StrategyHolder.strategy.close(db);
				}
			}
			catch (com.solvito.android.kksqlite.Exception ex) { /* Don't care if closure fails */ }
		}
		
		return result;
	}
	
	
	/**
	 * Try to find an object of type klasse having a
	 * property "oid" with a value of "id". This method first checks
	 * a local cache for the object and only sends a request to the 
	 * database if the object could not be found in the cache.
	 * Using this method should be preffered over directly calling
	 * findFirst with appropriate filters.
	 */
	public static Sqlite3DatabaseBaseEntity findById(long id, Class<? extends Sqlite3DatabaseBaseEntity> klasse, AliasedColumn orderingColumn)
	{
		// The cache is keyed by exact runtime class, so looking up a superclass never hits entries
		// stored for a subclass.
		Sqlite3DatabaseBaseEntity entity = Sqlite3DatabaseBaseEntity.getCachedEntity(id, klasse);
		if (null == entity)
		{
			try
			{
				// Query failures are printed and turned into a null result instead of being
				// thrown.
				entity = Sqlite3DatabaseBaseEntity.findFirst(klasse, new Sqlite3DatabaseFilter(klasse.getSimpleName() + ".oid", "=", id), null, orderingColumn);
			}
			catch (Sqlite3DatabaseException e)
			{
				e.printStackTrace();
				entity = null;
			}
		}
		
		return entity;
	}
	
	
	/**
	 * Searches the local cache for an object of type <klasse>
	 * with a property "oid" of value id. If no such object exists 
	 * then null is returned.
	 */
	private static Sqlite3DatabaseBaseEntity getCachedEntity(long id, Class<? extends Sqlite3DatabaseBaseEntity> klasse)
	{
		// Null either when the class has no map yet or when the id is absent from it.
		Map<Long, Sqlite3DatabaseBaseEntity> map = Sqlite3DatabaseBaseEntity.entityCache.get(klasse);
		Sqlite3DatabaseBaseEntity result = map != null ? map.get(id) : null;
		
		if ( result == null )
		{
			String message = "No object of class " + klasse.toString() + " and id (" + id + ") found in cache";
		}
		else
		{
			String message = "Retrieved object of class " + klasse.toString() + " and id (" + id + ") from cache";
		}
		return result;
	}
	
	
	/**
	 * Adds entry to cache. If objectCache for entry.getClass()
	 * does not exist yet, create and add the new map first.
	 */
	private static void addCachedEntity(long id, Sqlite3DatabaseBaseEntity entry)
	{
		if ( entry != null )
		{
			// Keyed by the entry's runtime class, matching the lookup in queryEntities.
			Map<Long, Sqlite3DatabaseBaseEntity> objectCache = Sqlite3DatabaseBaseEntity.entityCache.get(entry.getClass());
			
			if( objectCache == null )
			{
				objectCache = new HashMap<Long, Sqlite3DatabaseBaseEntity>();
				Sqlite3DatabaseBaseEntity.entityCache.put(entry.getClass(), objectCache);
			}
			// Replaces any entry already stored for this id.
			objectCache.put(id, entry);
			String message = "Added object of class " + entry.getClass().toString() + " and id (" + id + ") to cache";
		}
	}
	
	
	/**
	 * Clears all entries in the cache.
	 */
	public static void clearCache()
	{
		Sqlite3DatabaseBaseEntity.entityCache.clear();
	}
	
	
	/**
	 * Clears all entries in the cache related to class klasse.
	 */
	public static void clearCacheFor(Class<? extends Sqlite3DatabaseBaseEntity> klasse)
	{
		if ( klasse != null )
		{
			// Removes only the exact class. Maps for its subclasses stay cached.
			Sqlite3DatabaseBaseEntity.entityCache.remove(klasse);
		}
	}
	

	/**
	 * Read an object from a database Cursor. All fields that aren't directly in
	 * the containing class but in some super class as well as the oid field must
	 * be loaded as well. Columns configured for eager loading also load the
	 * referenced entity.
	 */
	@SuppressWarnings("unchecked")
	private void loadFromCursor(Cursor cursor, Database db, Class<? extends Sqlite3DatabaseBaseEntity> klasse) throws com.solvito.android.kksqlite.Exception
	{
		this.oid = cursor.getLong("oid");
		
		DatabaseInstaller config = DatabaseInstaller.getInstance();
		
		String[] columnNames = cursor.getColumnNames();
		for( int i = 0; i < columnNames.length; i++ )
		{
			String currentColumn = columnNames[i];
			// E.g. the key "configuration.eager_load.Listing.category" names the class to load for
			// that column. A null result means no eager load.
			String entityClass = config.getConfigString("configuration.eager_load." + Sqlite3DatabaseBaseEntity.getClassSimpleName(klasse) + "." + currentColumn);
			Class<? extends Sqlite3DatabaseBaseEntity> sourceClass = null;
			
			try
			{
				/* If we provide an eager load then try to resolve the object eagerly. */
				if (null != entityClass)
				{
					try
					{
						sourceClass = (Class<? extends Sqlite3DatabaseBaseEntity>) Class.forName(entityClass);
						
						/* Relies on .eager_load existing in the plist and being correctly configured. */
						Sqlite3DatabaseBaseEntity.findById(cursor.getLong(i), sourceClass, null);
					}
					catch (Exception e){ /* Cannot resolve the provided class. Stay calm and just let normal execution move forward */ };
				}
				
				
				/* Find the declared field on this object or one of its supers */
				Field field = null;
				Class<?> current = this.getClass();
				
				// Searches from the runtime class towards Object. The first declaration found
				// wins, so a subclass field shadows a superclass field of the same name.
				while(null == field && !current.equals(Object.class))
				{
					try
					{
						field = current.getDeclaredField(currentColumn);
					}
					catch(NoSuchFieldException exception)
					{
						field = null;
						current = current.getSuperclass();
					}
				}
				
				/* If we were able to resolve the field then set the value of the field from the row instance. */
				if(null != field)
				{
					// getDeclaredField also returns private fields, which need this before they
					// can be set.
					field.setAccessible(true);
					// Dates are stored as millisecond longs. Only this type maps a NULL column to
					// null; field types not listed below are left untouched.
					if (field.getType().equals(Date.class))
					{
						if (cursor.isNull(currentColumn))
						{
							field.set(this, null);
						}
						else
						{
							field.set(this, new Date(cursor.getLong(currentColumn)));
						}
					}
					else if (field.getType().equals(Integer.class) || field.getType().equals(int.class))
					{
						field.set(this, cursor.getInt(currentColumn));
					}
					else if (field.getType().equals(Long.class) || field.getType().equals(long.class))
					{
						field.set(this, cursor.getLong(currentColumn));
					}
					else if (field.getType().equals(Double.class) || field.getType().equals(double.class))
					{
						field.set(this, cursor.getDouble(currentColumn));
					}
					else if (field.getType().equals(String.class))
					{
						field.set(this, cursor.getString(currentColumn));
					}
				}
			}
			catch( IllegalAccessException e )
			{
				e.printStackTrace();
			}
		}

		/* If we are supposed to load extra details then go ahead and do so. */
		if (this.loadExtra)
		{
			this.loadExtraProperties(db);
		}
	}
	
	
	/**
	 * Extra (non schema defined) property names and their string values from the database.
	*/
	private Map<String, String> extraProperties;
	
	private long created;
	private long lastUpdated;
	
	/** Define whether this entity should gather all of the extra database entries linked to it */
	private boolean loadExtra = false;
	
	/**
	 * Load any extra (non schema defined) properties associated with this entity.
	 * @param db The current database being used.
	*/
	private Map<String, String> loadExtraProperties(Database db)
	{
		/* Gather up the extra listing properties and add them to the container */
		String extraQ = "SELECT property_name ,property_value FROM ListingStringProperty WHERE listing=" + this.oid;
		
		try
		{
			Cursor extraCursor = db.query(extraQ);
			
			// A fresh map replaces any earlier one on each call. It stays null if the query throws
			// before this line.
			this.extraProperties = new HashMap<String, String>();
			while (!extraCursor.isAfterLast())
			{
				this.extraProperties.put(extraCursor.getString(0), extraCursor.getString(1));
				
				extraCursor.step();
			}
		}
		catch (com.solvito.android.kksqlite.Exception ex)
		{
			String errorMessage = "Error executing query: " + extraQ;
			try
			{
				db.close();
			}
			catch(com.solvito.android.kksqlite.Exception ex2) {}
		}
		
		return this.extraProperties;
	}
	

	@Override
	public int hashCode()
	{
		// Keeps the low 32 bits, e.g. oid 4294967297 and oid 1 both hash to 1. Equal oids still
		// give equal hashes, as equals() requires.
		int result = (int) this.oid;
		return result;
	}
	
	/**
	* Determines if the specified annotation class is present on the supplied field.
	*/
    private static boolean hasAnnotation(Field field, Class<?> annotation)
    {
		// Only annotations visible through reflection at runtime are found, and the type must
		// match exactly.
		boolean result = false;
		
		for (Annotation fieldAnnotation : field.getAnnotations())
		{
			if (fieldAnnotation.annotationType().equals(annotation))
			{
				result = true;
				break;
			}
		}
		
		return result;
	}
}
