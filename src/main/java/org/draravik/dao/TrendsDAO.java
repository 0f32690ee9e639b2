/*
 * Reads a SQLite database of rank tables for subjects (entities), predicates (properties) and
 * classes, plus a table of subject ranks tied to a creation date. Static helpers open connections.
 * Instance methods take a Connection from the caller, bind parameters into prepared SQL and turn
 * each result row into an Entity, Property or org.draravik.Class. Queries check whether a URI
 * exists, fetch one record, page through filtered and sorted lists, fetch records by a set of
 * URIs, or run full-text searches by joining a rank table with its "_fts4" companion. The class
 * has no fields of its own, so calls share nothing and the caller owns the connection's lifetime.
 */
package org.draravik.dao;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.draravik.Entity;
import org.draravik.Property;
import org.draravik.SortOption;
import org.draravik.utils.IteratorUtil;
import org.sqlite.SQLiteConfig;

public class TrendsDAO{

	public static final String TABLE_NAME = "trends";

	/**
	 * Table names are joined straight into SQL text rather than bound. The subject, predicate and
	 * class tables also need a full-text companion table named with the "_fts4" suffix for the
	 * term searches and occurrence counts.
	 */
	public static final String ENTITY_STATIC_RANK_TABLE = "subject_static_trends";
	public static final String SUBJECT_TEMPORAL_RANK_TABLE = "subject_temporal_trends";
	public static final String SUBJECT_TEMPORAL_REGIONAL_RANK_TABLE = "subject_temporal_regional_trends";
	public static final String PROPERTY_STATIC_RANK_TABLE = "predicate_static_trends";
	public static final String CLASS_STATIC_RANK_TABLE = "class_static_trends";
	public static final String  DB_NAME = "trends.db";
	
	/**
	 * These match the column names the row mappers below read as literals: prank is read as a
	 * Double, the other entity columns as Integer, and instances as Integer in the class and
	 * property tables.
	 */
	public static final String PAGE_RANK = "prank";
	public static final String DBIN_RANK = "dbinrank";
	public static final String DBOUT_RANK = "dboutrank";
	public static final String WIKIIN_RANK = "pageinrank";
	public static final String WIKIOUT_RANK = "pageoutrank";
	public static final String INSTANCES_RANK = "instances";
	
	
	public static final String STATIC_TYPE = "STATIC_TYPE";
	public static final String TEMPORAL_TYPE = "TEMPORAL_TYPE";
	
	
	/**
	 * Finds trends.db on the classpath. getResource returns null when the resource is missing, and
	 * getFile then throws NullPointerException, so the database must be on the classpath as a real
	 * file path that SQLite can open.
	 */
	public static Connection getNewConnection(boolean readOnly) throws Exception{
		
		// Loads the SQLite driver class so DriverManager can resolve the "jdbc:sqlite:" URL.
		Class.forName("org.sqlite.JDBC");
		SQLiteConfig config = new SQLiteConfig();
		config.setReadOnly(readOnly);
		String file = TrendsDAO.class.getResource("/"+ DB_NAME).getFile();
		return DriverManager.getConnection("jdbc:sqlite:"+ file , config.toProperties());
	}

	/**
	 * Opens the database at filePath for fast bulk access. With journal mode and synchronous both
	 * OFF, SQLite keeps no rollback journal and does not wait for disk syncs. Read-uncommitted is
	 * also enabled on this connection.
	 */
	public static Connection getAsyncConnection(String filePath) throws Exception{
		
		Class.forName("org.sqlite.JDBC");
		SQLiteConfig config = new SQLiteConfig();
		config.setJournalMode(SQLiteConfig.JournalMode.OFF);
		config.setSynchronous(SQLiteConfig.SynchronousMode.OFF);
		config.setReadUncommited(true);
		return DriverManager.getConnection("jdbc:sqlite:" + filePath, config.toProperties());
	}

	/**
	 * Same as the classpath variant, but the caller gives the database file path directly.
	 */
	public static Connection getNewConnection(String filePath, boolean readOnly) throws Exception{
		
		Class.forName("org.sqlite.JDBC");
		SQLiteConfig config = new SQLiteConfig();
		config.setReadOnly(readOnly);
		return DriverManager.getConnection("jdbc:sqlite:" + filePath, config.toProperties());
	}

    /**
     * Runs any query text as given and prints every row to standard output. Each column is printed
     * as "name= value, ", so a row with label X and prank 0.5 prints "label= X, prank= 0.5, " and
     * then a newline.
     */
    public  void sysout(String query, Connection connection) throws SQLException
    {
    	
    	Statement statement = connection.createStatement();
    	try {
		ResultSet rs = statement.executeQuery(query);
		
	    ResultSetMetaData rsmd = rs.getMetaData();
	    int columnsNumber = rsmd.getColumnCount();
	    while (rs.next()) {
	        for (int i = 1; i <= columnsNumber; i++) {
                System.out.print(rsmd.getColumnName(i) + "= "+ rs.getString(i) + ", ");
	        }
	        System.out.println("");
	    }
    	} finally {
    		// Closing the Statement also closes the ResultSet it produced, so rs needs no close of
    		// its own.
    		statement.close();
    	}
    }
    
    /**
     * Returns an open ResultSet of the whole subject table ordered by resourceURI. The caller
     * reads it and closes it; no reference to the Statement is kept here.
     */
    public ResultSet listAllSubjectStaticResources(Connection connection) throws SQLException {
    	
    	return connection.createStatement().executeQuery("Select *  from "+  ENTITY_STATIC_RANK_TABLE + " order by " + "resourceURI ");
	}


	/**
	 * Each row pairs a resourceURI with its pageURI, limited to the given dblabel and dbversion.
	 * The ResultSet is returned open for the caller to read and close.
	 */
	public  ResultSet listAllSubjectStaticPages(String database, String dbversion, Connection connection) throws SQLException
	{
		PreparedStatement statement = connection.prepareStatement("Select distinct(resourceURI), pageURI from " + ENTITY_STATIC_RANK_TABLE + " where dblabel=? and dbversion=?");
		
		statement.setString(1, database);
		statement.setString(2, dbversion);
		
		return statement.executeQuery();
	}

	
	/**
	 * True when at least one row matches all three keys: dblabel, resourceURI and dbversion. Only
	 * the first row is fetched.
	 */
	public  boolean existSubjectStaticRanks(String resourceURI, String database, String dbVersion, Connection connection) throws Exception {

		PreparedStatement statement = connection.prepareStatement(
			"Select * from " +	ENTITY_STATIC_RANK_TABLE +
			" where dblabel=? and resourceURI=? and dbversion=?" );
		statement.setString(1, database);
		statement.setString(2, resourceURI);
		statement.setString(3, dbVersion);
		
		ResultSet rs = statement.executeQuery();				
		// A single next() is enough, because the query only needs to find out whether any row
		// exists.
		boolean exist = rs.next();
		
		statement.close();
		
		return exist;
	}
	
	/**
	 * Converts the java.util.Date to java.sql.Date through its millisecond value so it can be
	 * bound. The check is true only if a stored creation value equals the bound date.
	 */
	public  boolean existSubjectTemporalRanks(String resourceURI, Date creation, Connection connection)  throws Exception {
		
		PreparedStatement statement = connection.prepareStatement("Select * from " +
												SUBJECT_TEMPORAL_RANK_TABLE +
												" where resourceURI=? and creation=?" );
		statement.setString(1, resourceURI);
		statement.setDate(2, new java.sql.Date(creation.getTime()));

		ResultSet rs = statement.executeQuery();				
		
		boolean exist = rs.next();
		
		statement.close();
		
		return exist;
	}
	
	/**
	 * Looks in the predicate table by resourceURI only, and is true if any row matches.
	 */
	public  boolean existPredicateStaticRanks(String resourceURI, String database, String dbVersion, Connection connection) throws Exception {
		
		PreparedStatement statement = connection.prepareStatement("Select * from " + PROPERTY_STATIC_RANK_TABLE + " where resourceURI=?" );
		statement.setString(1, resourceURI);

		ResultSet rs = statement.executeQuery();
				
		boolean exist = rs.next();
		
		statement.close();
		
		return exist;
	}


	
	/**
	 * Looks in the class table by resourceURI only, and is true if any row matches.
	 */
	public  boolean existClassStaticRanks(String resourceURI, String database, String dbVersion, Connection connection) throws Exception {
		PreparedStatement statement = connection.prepareStatement("Select * from " + CLASS_STATIC_RANK_TABLE + " where resourceURI=?" );
		statement.setString(1, resourceURI);
		
		ResultSet rs = statement.executeQuery();		
		boolean exist = rs.next();
		statement.close();
		
		return exist;
	}

	
	
	/**
	 * Returns the first subject row whose resourceURI matches, as an Entity, or null if there is
	 * none. The finally block closes the ResultSet and Statement on every path, including the
	 * early return.
	 */
	public  Entity getEntity(String database, String dbVersion, String resourceURI, Connection connection) throws SQLException {

	 
		PreparedStatement statement = connection.prepareStatement("Select * from " + ENTITY_STATIC_RANK_TABLE + " where"
				+ "  resourceURI=? ");
		
		statement.setString(1, resourceURI);
		ResultSet rs = statement.executeQuery();
		
		try {

			if (rs.next()) {
				
				String label = rs.getString("label");
				
				// The URI is taken again from the row, so the returned Entity holds the stored
				// value.
				resourceURI = rs.getString("resourceURI");
				String pageURI = rs.getString("pageURI");
				
		        // getObject with a cast keeps SQL NULL as null, where getInt would return 0. The
		        // cast throws ClassCastException if the driver returns some other boxed type for
		        // the column.
		        Integer dbinrank = (Integer) rs.getObject("dbinrank");
		        Integer dboutrank = (Integer) rs.getObject("dboutrank");
		        Integer pageinrank = (Integer) rs.getObject("pageinrank");
		        Integer pageoutrank = (Integer) rs.getObject("pageoutrank");
		        Double dbRank = (Double) rs.getObject("prank");
								
		        Entity entity = new Entity();
		        entity.setResourceInDegree(dbinrank);
		        entity.setResourceOutDegree(dboutrank);
		        entity.setLabel(label);
		        entity.setURI(resourceURI);
		        entity.setPage(pageURI);
		        entity.setPageInDegree(pageinrank);
		        entity.setPageOutDegree(pageoutrank);
		        entity.setDatabaseRank(dbRank);
				return entity;    
			}
		} finally {
			if (rs != null && rs.isClosed() == false) {
				rs.close();
			}
			if (statement != null && statement.isClosed() == false) {
				statement.close();
			}
		}
		return null ;
	}


	/**
	 * Returns the first class row for resourceURI with its label and instance count, or null if
	 * nothing matches. Both JDBC objects are closed in finally.
	 */
	public org.draravik.Class getClass(String database, String dbVersion, String resourceURI, Connection connection)
			throws SQLException {

		
		PreparedStatement statement = connection.prepareStatement("Select * from " + CLASS_STATIC_RANK_TABLE + " where"
				+ "  resourceURI=? ");
		statement.setString(1, resourceURI);

		ResultSet rs = statement.executeQuery();			

		try {
			if (rs.next()) {

				String label = rs.getString("label");
				resourceURI = rs.getString("resourceURI");

				Integer instances = (Integer) rs.getObject("instances");

				org.draravik.Class clazz = new org.draravik.Class();
				clazz.setLabel(label);
				clazz.setURI(resourceURI);
				clazz.setInstances(instances);

				return clazz;
			}

		} finally {
			if (rs != null && rs.isClosed() == false) {
				rs.close();
			}
			if (statement != null && statement.isClosed() == false) {
				statement.close();
			}
		}

		return null;
	}

	


	/**
	 * Returns the first predicate row for resourceURI as a Property, or null. Both JDBC objects
	 * are closed in finally.
	 */
	public  Property getProperty(String resourceURI, Connection connection) throws SQLException {
		PreparedStatement statement = connection
				.prepareStatement("Select * from " + PROPERTY_STATIC_RANK_TABLE + " where" + "  resourceURI=? ");

		statement.setString(1, resourceURI);

		ResultSet rs = statement.executeQuery();

		try {
			if (rs.next()) {

				String label = rs.getString("label");
				resourceURI = rs.getString("resourceURI");

				Integer instances = (Integer) rs.getObject("instances");

				Property predicate = new Property();
				predicate.setLabel(label);
				predicate.setURI(resourceURI);
				predicate.setInstances(instances);
				return predicate;
			}

		} finally {
			if (rs != null && rs.isClosed() == false) {
				rs.close();
			}
			if (statement != null && statement.isClosed() == false) {
				statement.close();
			}
		}

		return null;
	}


	/**
	 * Returns one page of subject rows. When filter is non-empty, only rows whose resourceURI
	 * appears in the full-text MATCH result are kept. Whatever text sortOption.toQuery() returns
	 * is placed between the FROM/JOIN part and the limit clause, so it must be valid SQL there.
	 */
	public  List<Entity> getEntities(String filter, int first, int pageSize, SortOption sortOption,
			Connection connection) throws Exception {

		String query = "Select * from " + ENTITY_STATIC_RANK_TABLE;
		
		// A null or empty filter leaves out both the join and its placeholder, so every row counts
		// toward paging.
		boolean hasFilter = filter != null && !filter.isEmpty();
		if (hasFilter) {
            // The subquery picks the resourceURIs whose full-text row matches the bound terms.
            // JOIN ... using(resourceURI) then cuts the main table down to those rows.
            query += " JOIN  (Select resourceURI from " + ENTITY_STATIC_RANK_TABLE + "_fts4" + " where " + ENTITY_STATIC_RANK_TABLE + "_fts4" + " MATCH ?) as matchedResources using (resourceURI)";
		}

		PreparedStatement statement = connection.prepareStatement(query + sortOption.toQuery() + " limit ? offset ? ");

		// Placeholders are numbered by how many came before. With a filter, 1 is the terms, 2 is
		// the limit and 3 is the offset. Without one, 1 is the limit and 2 is the offset.
		int parameterIndex = 1;
		if (hasFilter) {
			statement.setString(parameterIndex++, filter);
		}
		// limit is the page size and offset is the index of the first row. first=40 and
		// pageSize=20 return the 41st through 60th rows in sort order.
		statement.setInt(parameterIndex++, pageSize);
		statement.setInt(parameterIndex, first);
		
		// The anonymous iterator's next(ResultSet) maps the current row into an Entity.
		// IteratorUtil.toList then collects all of them, so the whole page is read before this
		// method returns.
		Iterator<Entity> entityIt = new AbstractTrendsIterator<Entity>(statement) {

			@Override
			public Entity next(ResultSet rs) throws Exception {
				String label = rs.getString("label");
				String resourceURI = rs.getString("resourceURI");
				String pageURI = rs.getString("pageURI");

				Integer dbinrank = (Integer) rs.getObject("dbinrank");
				Integer dboutrank = (Integer) rs.getObject("dboutrank");
				Integer pageinrank = (Integer) rs.getObject("pageinrank");
				Integer pageoutrank = (Integer) rs.getObject("pageoutrank");
				Double dbRank = (Double) rs.getObject("prank");

				Entity entity = new Entity();
				entity.setResourceInDegree(dbinrank);
				entity.setResourceOutDegree(dboutrank);
				entity.setLabel(label);
				entity.setURI(resourceURI);
				entity.setPage(pageURI);
				entity.setPageInDegree(pageinrank);
				entity.setPageOutDegree(pageoutrank);
				entity.setDatabaseRank(dbRank);

				return entity;
			}

		
		};
		
		return IteratorUtil.toList(entityIt);
		
	}
	
	/**
	 * Full-text search over subjects with no paging or ordering. Every matching row is collected
	 * into a list and returned as an Iterable.
	 */
	public  Iterable<Entity> listEntitiesWithTerms(String terms, Connection connection)
			throws Exception {

		// The terms string is bound to MATCH, so full-text query syntax in it reaches the SQLite
		// full-text engine as written.
		String query = "Select * from " + ENTITY_STATIC_RANK_TABLE + 
				" JOIN " + " (Select resourceURI from " + ENTITY_STATIC_RANK_TABLE + "_fts4" + " where " + ENTITY_STATIC_RANK_TABLE + "_fts4" + " MATCH ?)" +
				" as matchedResources using (resourceURI) " ;
				

		PreparedStatement statement = connection.prepareStatement(query);
		statement.setString(1, terms);

		Iterator<Entity> entityIt = new AbstractTrendsIterator<Entity>(statement) {

			@Override
			public Entity next(ResultSet rs) throws Exception {
				String label = rs.getString("label");
				String resourceURI = rs.getString("resourceURI");
				String pageURI = rs.getString("pageURI");

				Integer dbinrank = (Integer) rs.getObject("dbinrank");
				Integer dboutrank = (Integer) rs.getObject("dboutrank");
				Integer pageinrank = (Integer) rs.getObject("pageinrank");
				Integer pageoutrank = (Integer) rs.getObject("pageoutrank");
				Double dbRank = (Double) rs.getObject("prank");

				Entity entity = new Entity();
				entity.setResourceInDegree(dbinrank);
				entity.setResourceOutDegree(dboutrank);
				entity.setLabel(label);
				entity.setURI(resourceURI);
				entity.setPage(pageURI);
				entity.setPageInDegree(pageinrank);
				entity.setPageOutDegree(pageoutrank);
				entity.setDatabaseRank(dbRank);

				return entity;
			}

		
		};
		
		return IteratorUtil.toList(entityIt);

	}



	/**
	 * Counts rows in the named table whose label or resourceURI contains filter anywhere, with
	 * LIKE wildcards on both sides. For example, filter "Berlin" becomes "%Berlin%". table is
	 * joined into the SQL as text.
	 */
	public int getRowNumber(String filter, String table, Connection connection) throws SQLException {
		String query = "Select count(*) from " + table + " where " + "label like ? or "
				+ "resourceURI like ?";

		PreparedStatement statement = connection.prepareStatement(query);
		try {
			statement.setString(1, "%" + filter + "%");
			statement.setString(2, "%" + filter + "%");

			ResultSet rs = statement.executeQuery();
			if (rs.next()) {
				// count(*) with no GROUP BY yields a single row, and its first column is the
				// count.
				return rs.getInt(1);
			} else {
				return 0;
			}
		} finally {
			statement.close();
		}
	}


	/**
	 * Returns one page of properties whose label or resourceURI contains filter. Placeholders are
	 * fixed: 1 and 2 are the LIKE patterns, 3 is the limit and 4 is the offset.
	 */
	public List<Property> getProperties(String filter, int first, int pageSize, 
			SortOption sortOption, Connection connection) throws SQLException {

		String query =  "Select * from " + PROPERTY_STATIC_RANK_TABLE + " where " +
						" " + "label like ?"
						+ " or resourceURI like ? ";
		
		PreparedStatement statement = connection.prepareStatement(query + sortOption.toQuery() + " limit ? offset ? ");
		
		statement.setString(1, "%" + filter + "%");
		statement.setString(2, "%" + filter + "%");
		statement.setInt(3, pageSize);
		statement.setInt(4, first);
		
		// Each row becomes a Property holding label, URI and the nullable instance count, and the
		// whole page is collected into a list.
		Iterator<Property> propertyIt = new AbstractTrendsIterator<Property>(statement) {

			@Override
			public Property next(ResultSet rs) throws Exception {
				
				String label = rs.getString("label");
				String resourceURI = rs.getString("resourceURI");
				Integer instances = (Integer) rs.getObject("instances");
				
				Property property = new Property();
				property.setLabel(label);
				property.setURI(resourceURI);
				property.setInstances(instances);
				
				return property;
			}
		};
		
		return IteratorUtil.toList(propertyIt);
		
	}



	/**
	 * Pages through classes whose label or resourceURI contains stringFilter. The sort clause goes
	 * before limit and offset, so sorting is applied before the page is cut.
	 */
	public List<org.draravik.Class> getClasses(String stringFilter, int first, int pageSize, String database,
			String dbVersion, SortOption sortOption, Connection connection) throws SQLException {

		String query =  "Select * from " + CLASS_STATIC_RANK_TABLE + " where " +
						" label like ?"
						+ " or resourceURI like ? ";
		
		PreparedStatement statement = connection.prepareStatement(query + sortOption.toQuery() + " limit ? offset ? ");
		statement.setString(1, "%" + stringFilter + "%");
		statement.setString(2, "%" + stringFilter + "%");
		statement.setInt(3, pageSize);
		statement.setInt(4, first);

		
		
		Iterator<org.draravik.Class> classIt = new AbstractTrendsIterator<org.draravik.Class>(statement) {

			@Override
			public org.draravik.Class next(ResultSet rs) throws Exception {
				String label = rs.getString("label");
				String resourceURI = rs.getString("resourceURI");
				Integer instances = (Integer) rs.getObject("instances");

				org.draravik.Class clazz = new org.draravik.Class();
				clazz.setLabel(label);
				clazz.setURI(resourceURI);
				clazz.setInstances(instances);
				
				return clazz;
			}
			
			
		};
		
		return IteratorUtil.toList(classIt);		
		
	}


	/**
	 * Returns an open ResultSet of distinct resourceURI and pageURI pairs from the predicate
	 * table, for the caller to read and close.
	 */
	public ResultSet listAllPredicateStaticResources(Connection connection, String database, String dbversion)
			throws SQLException {

		PreparedStatement statement = connection.prepareStatement("Select distinct(resourceURI), pageURI from " + PROPERTY_STATIC_RANK_TABLE);
		
		return statement.executeQuery();
	}


	/**
	 * Fetches every subject row whose URI is in entitiesURIs. Rows come back in whatever order
	 * SQLite returns them, not in array order, and a URI with no row is simply absent.
	 */
	public List<Entity> getEntities(String database, String dbVersion, String[] entitiesURIs,
			Connection connection) throws SQLException {

		// one placeholder per URI, trailing comma removed
		String query = "Select * from " + ENTITY_STATIC_RANK_TABLE + " where"
				+ "  resourceURI in (";
		// For three URIs, repeat gives "?,?,?,", substring cuts the last comma and the clause
		// becomes "in (?,?,?) ".
		query += StringUtils.repeat("?,", entitiesURIs.length);
		query = query.substring(0, query.length() - 1);
		query += ") ";
		PreparedStatement statement = connection.prepareStatement(query);
		// JDBC placeholders start at 1, so placeholder i takes array element i-1.
		for (int i = 1; i < entitiesURIs.length+1; i++) {
			statement.setString(i, entitiesURIs[i - 1]);
		}
		
		Iterator<Entity> entityIt = new AbstractTrendsIterator<Entity>(statement) {

			@Override
			public Entity next(ResultSet rs) throws Exception {
				String label = rs.getString("label");
				String resourceURI = rs.getString("resourceURI");
				String pageURI = rs.getString("pageURI");

				Integer dbinrank = (Integer) rs.getObject("dbinrank");
				Integer dboutrank = (Integer) rs.getObject("dboutrank");
				Integer pageinrank = (Integer) rs.getObject("pageinrank");
				Integer pageoutrank = (Integer) rs.getObject("pageoutrank");
				Double dbRank = (Double) rs.getObject("prank");

				Entity entity = new Entity();
				entity.setResourceInDegree(dbinrank);
				entity.setResourceOutDegree(dboutrank);
				entity.setLabel(label);
				entity.setURI(resourceURI);
				entity.setPage(pageURI);
				entity.setPageInDegree(pageinrank);
				entity.setPageOutDegree(pageoutrank);
				entity.setDatabaseRank(dbRank);

				return entity;
			}

		
		};
		
		return IteratorUtil.toList(entityIt);
	
	}


	/**
	 * Fetches properties for a set of URIs, using the same one-placeholder-per-URI IN clause as
	 * the entity lookup. Each row becomes a Property.
	 */
	public List<Property> getProperties(String[] propertiesURIs, Connection connection) throws SQLException {

		String query = "Select * from " + PROPERTY_STATIC_RANK_TABLE + " where"
				+ "  resourceURI in (";
		query += StringUtils.repeat("?,", propertiesURIs.length);
		query = query.substring(0, query.length() - 1);
		query += ") ";
		PreparedStatement statement = connection.prepareStatement(query);
		for (int i = 1; i < propertiesURIs.length+1; i++) {
			statement.setString(i, propertiesURIs[i - 1]);
		}
		
		Iterator<Property> propertyIt = new AbstractTrendsIterator<Property>(statement) {

			@Override
			public Property next(ResultSet rs) throws Exception {
				String label = rs.getString("label");
				String resourceURI = rs.getString("resourceURI");
				Integer instances = (Integer) rs.getObject("instances");
				Property predicate = new Property();
				predicate.setLabel(label);
				predicate.setURI(resourceURI);
				predicate.setInstances(instances);
				return predicate;
			}
		};
		
		return IteratorUtil.toList(propertyIt);
				
	}


	/**
	 * Fetches classes for a set of URIs with an IN clause built the same way, one placeholder per
	 * URI, and maps each row to label, URI and instance count.
	 */
	public List<org.draravik.Class> getClasses(String database, String dbVersion, String[] classesURIs,
			Connection connection) throws Exception {

		String query = "Select * from " + CLASS_STATIC_RANK_TABLE + " where"
				+ "  resourceURI in (";
		query += StringUtils.repeat("?,", classesURIs.length);
		query = query.substring(0, query.length() - 1);
		query += ") ";
		PreparedStatement statement = connection.prepareStatement(query);
		for (int i = 1; i < classesURIs.length+1; i++) {
			statement.setString(i, classesURIs[i - 1]);
		}
		
		Iterator<org.draravik.Class> classIt = new AbstractTrendsIterator<org.draravik.Class>(statement) {

			@Override
			public org.draravik.Class next(ResultSet rs) throws Exception {
				String label = rs.getString("label");
				String resourceURI = rs.getString("resourceURI");
				Integer instances = (Integer) rs.getObject("instances");
				
				org.draravik.Class clazz = new org.draravik.Class();
				clazz.setLabel(label);
				clazz.setURI(resourceURI);
				clazz.setInstances(instances); 				
				return clazz;
			}

		
		};
		
		return IteratorUtil.toList(classIt);
	}


	/**
	 * Full-text search over classes. Unlike the list-returning methods, the row iterator is
	 * wrapped in a TrendsIterable here rather than collected into a list.
	 */
	public Iterable<org.draravik.Class> listClassesWithTerms(String stringTerms, String database, String dbVersion,
			Connection connection) throws Exception {


		PreparedStatement statement = connection.prepareStatement("Select * from " +
				CLASS_STATIC_RANK_TABLE +
				" JOIN " +
				 " (Select resourceURI from " + CLASS_STATIC_RANK_TABLE + "_fts4" + " where "+ CLASS_STATIC_RANK_TABLE + "_fts4" + " MATCH ?)" +
				" as matchResources using(resourceURI)"
				
				);
		statement.setString(1, stringTerms);
		
		Iterator<org.draravik.Class> classIt = new AbstractTrendsIterator<org.draravik.Class>(statement) {

			@Override
			public org.draravik.Class next(ResultSet rs) throws Exception {
				String label = rs.getString("label");
				String resourceURI = rs.getString("resourceURI");
				Integer instances = (Integer) rs.getObject("instances");
				
				org.draravik.Class clazz = new org.draravik.Class();
				clazz.setLabel(label);
				clazz.setURI(resourceURI);
				clazz.setInstances(instances); 				
				return clazz;
			}
		};

		return new TrendsIterable<org.draravik.Class>(classIt);
	}

	/**
	 * Full-text search over properties. As with classes, the iterator is returned wrapped in
	 * TrendsIterable instead of being drained into a list.
	 */
	public Iterable<Property> listPropertiesWithTerms(String stringTerms, String database, String dbVersion,
			Connection connection) throws Exception {

		PreparedStatement statement = connection.prepareStatement("Select * from " +

				PROPERTY_STATIC_RANK_TABLE + " JOIN " + 
				" (Select resourceURI from " + PROPERTY_STATIC_RANK_TABLE + "_fts4" + 
					" where " +  PROPERTY_STATIC_RANK_TABLE + "_fts4" + " MATCH ?) as matchResources using(resourceURI) "
				);
		statement.setString(1, stringTerms);
		
		Iterator<Property> propertyIt = new AbstractTrendsIterator<Property>(statement) {

			@Override
			public Property next(ResultSet rs) throws Exception {
				String label = rs.getString("label");
				String resourceURI = rs.getString("resourceURI");
				Integer instances = (Integer) rs.getObject("instances");
				Property predicate = new Property();
				predicate.setLabel(label);
				predicate.setURI(resourceURI);
				predicate.setInstances(instances);
				return predicate;
			}
		};
		
		return new TrendsIterable<Property>(propertyIt);
		
	}


	/**
	 * Class matches are weighted by instances, so countInstances is true.
	 */
	public Integer getClassTermOccurrences(String terms, Connection connection) throws Exception{
		return getTermOccurrences(CLASS_STATIC_RANK_TABLE, terms, true, connection);
	}


	/**
	 * Subject rows carry no instances column, so their matches are counted plainly.
	 */
	public Integer getEntityTermOccurrences(String terms, Connection connection) throws Exception{
		return getTermOccurrences(ENTITY_STATIC_RANK_TABLE, terms, false, connection);
	}

	public Integer getPropertyTermOccurrences(String terms, Connection connection) throws Exception{
		return getTermOccurrences(PROPERTY_STATIC_RANK_TABLE, terms, true, connection);
	}
	

	/**
	 * Adds the three per-table counts. For example, 2 property, 5 class and 7 entity occurrences
	 * give 14. Each call runs its own query on the same connection.
	 */
	public Integer getTermOccurrences(String terms, Connection connection) throws Exception {
		return getPropertyTermOccurrences(terms, connection) + getClassTermOccurrences(terms, connection) + 
				getEntityTermOccurrences(terms, connection);
	}

	/**
	 * Builds a single aggregate query over table joined with its "_fts4" matches. With
	 * countInstances the select becomes "(count(resourceURI)*instances) as occurrence"; without
	 * it, only the count.
	 */
	private Integer getTermOccurrences(String table, String terms, boolean countInstances, Connection connection)throws Exception {
		
		// classes and properties weight each match by their number of instances
		String query = 	"Select (count(resourceURI)";
		if(countInstances){
			query += "*instances";
		}
		query +=		") as occurrence from " + table + " JOIN" + 
						" ( " + " " + 
						"Select resourceURI from " + table + "_fts4" + " where " + table + "_fts4" + " match ?" +
						") as matchResource using(resourceURI) ";
		
		PreparedStatement statement = connection.prepareStatement(query);
		statement.setString(1, terms);
		// The aggregate has no GROUP BY, so it yields exactly one row. Only that first row is read
		// through next().
		Iterator<Integer> it = new AbstractTrendsIterator<Integer>(statement) {			
			@Override
			public Integer next(ResultSet rs) throws Exception {
				return rs.getInt("occurrence");
			}
		};
		
		try {
			return it.next();
		} finally {
			// The statement is closed after the single value has been read, whether or not reading
			// it threw.
			statement.close();
		}
		
	}

	
	
	
}
