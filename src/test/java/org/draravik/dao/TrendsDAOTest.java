/*
 * Gives each test a fresh database file in a temporary folder, writable through one connection.
 * The file is built from the schema in /trends.sql and holds three subjects, one temporal row, two
 * classes and two properties. The class and property full-text tables are copied from their base
 * tables. Tests call TrendsDAO on that data and compare URIs, counts or printed text. The
 * connection is closed after each test, and the folder rule removes the file.
 */
package org.draravik.dao;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import org.apache.commons.lang3.StringUtils;
import org.draravik.Entity;
import org.draravik.Property;
import org.draravik.SortOption;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TrendsDAOTest {

	private static final String RES = "http://dbpedia.org/resource/";
	private static final String ONT = "http://dbpedia.org/ontology/";
	/**
	 * The same instant is stored in the temporal row and later passed to
	 * existSubjectTemporalRanks, so the two must stay equal.
	 */
	private static final Date CREATION = new Date(1450000000000L);

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final TrendsDAO dao = new TrendsDAO();
	private String path;
	private Connection connection;

	@Before
	public void createDatabase() throws Exception {
		// Passing false opens the file writable; the fixture inserts below depend on that.
		path = folder.newFile("trends.db").getPath();
		connection = TrendsDAO.getNewConnection(path, false);
		// Splitting on every semicolon assumes no statement in the script contains one. Blank
		// pieces, such as the text after the last semicolon, are skipped.
		Scanner sql = new Scanner(TrendsDAO.class.getResourceAsStream("/trends.sql"), "UTF-8").useDelimiter(";");
		while (sql.hasNext()) {
			String statement = sql.next();
			if (!statement.trim().isEmpty()) {
				connection.createStatement().execute(statement);
			}
		}
		// Page ranks 0.9, 0.5 and 0.1 make the descending order Paris, Berlin, Rome. Only Berlin
		// and Rome carry version 2016, which is the version the filtered tests ask for.
		entity("Berlin", "2016", 1, 0.5);
		entity("Paris", "2015", 5, 0.9);
		entity("Rome", "2016", 9, 0.1);
		// Converting to java.sql.Date lets setObject bind a date value rather than an arbitrary
		// object.
		insert("subject_temporal_trends", RES + "Berlin", new java.sql.Date(CREATION.getTime()));
		insert("class_static_trends", ONT + "City", "City", 5);
		insert("class_static_trends", ONT + "Person", "Person", 7);
		insert("predicate_static_trends", ONT + "capital", "http://en.wikipedia.org/wiki/Capital", "capital", 3);
		insert("predicate_static_trends", ONT + "birthPlace", "http://en.wikipedia.org/wiki/Birth", "birth place", 4);
		// The URI is indexed along with the label. That is why a filter like "ontology" matches
		// rows whose label does not contain it.
		for (String table : new String[] { "class_static_trends", "predicate_static_trends" }) {
			connection.createStatement().execute("insert into " + table + "_fts4 select resourceURI, label from " + table);
		}
	}

	/**
	 * The values go in this column order: URI, page, label, dataset, version, the four degrees
	 * from rank to rank+3, then page rank.
	 */
	private void entity(String name, String dbversion, int rank, double prank) throws SQLException {
		insert("subject_static_trends", RES + name, "http://en.wikipedia.org/wiki/" + name, name, "dbpedia", dbversion,
				rank, rank + 1, rank + 2, rank + 3, prank);
		insert("subject_static_trends_fts4", RES + name, name);
	}

	/**
	 * Builds one placeholder per value, for example "?,?,?" for three values. The caller must
	 * therefore pass exactly the table's columns, in order.
	 */
	private void insert(String table, Object... values) throws SQLException {
		PreparedStatement statement = connection.prepareStatement("insert into " + table + " values ("
				+ StringUtils.repeat("?", ",", values.length) + ")");
		for (int i = 0; i < values.length; i++) {
			statement.setObject(i + 1, values[i]);
		}
		statement.executeUpdate();
		statement.close();
	}

	@After
	public void close() throws SQLException {
		connection.close();
	}

	/**
	 * Reads the result set to its end, so it cannot be read again afterwards.
	 */
	private static List<String> column(ResultSet rs, String column) throws SQLException {
		List<String> values = new ArrayList<String>();
		while (rs.next()) {
			values.add(rs.getString(column));
		}
		return values;
	}

	/**
	 * Anything that is neither an Entity nor a Property is cast to Class, so another type would
	 * throw ClassCastException. The full name avoids java.lang.Class.
	 */
	private static <T> List<String> uris(Iterable<T> rows) {
		List<String> uris = new ArrayList<String>();
		for (T row : rows) {
			uris.add(row instanceof Entity ? ((Entity) row).getURI()
					: row instanceof Property ? ((Property) row).getURI() : ((org.draravik.Class) row).getURI());
		}
		return uris;
	}

	@Test
	public void opensTheClasspathDatabaseAndAnAsyncConnection() throws Exception {
		// Without a path, the connection opens the classpath database, whose subject table is
		// expected to be empty.
		Connection shipped = TrendsDAO.getNewConnection(true);
		assertEquals(0, shipped.createStatement().executeQuery("select count(*) from subject_static_trends").getInt(1));
		shipped.close();
		Connection async = TrendsDAO.getAsyncConnection(path);
		assertEquals("off", async.createStatement().executeQuery("pragma journal_mode").getString(1));
		// The count is 3 because the async connection opens the same fixture file.
		assertEquals(3, async.createStatement().executeQuery("select count(*) from subject_static_trends").getInt(1));
		async.close();
	}

	@Test
	public void readOnlyConnectionRefusesWrites() throws Exception {
		// Passing true must make any write throw SQLException; the empty catch treats that as
		// success.
		Connection readOnly = TrendsDAO.getNewConnection(path, true);
		try {
			readOnly.createStatement().executeUpdate("delete from class_static_trends");
			fail("a read-only connection wrote");
		} catch (SQLException expected) {
		} finally {
			readOnly.close();
		}
	}

	@Test
	public void printsEachRowOnOneLine() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Output is captured by swapping System.out. The finally block restores it even if sysout
		// throws.
		System.setOut(new PrintStream(printed, true));
		try {
			dao.sysout("select label, instances from class_static_trends order by label", connection);
		} finally {
			System.setOut(out);
		}
		// Each column prints as "name= value, " and each row ends with a line separator, which is
		// normalised here so the check holds on every platform.
		assertEquals("label= City, instances= 5, \nlabel= Person, instances= 7, \n",
				printed.toString().replace(System.lineSeparator(), "\n"));
	}

	@Test
	public void listsEntitiesAndPages() throws Exception {
		assertEquals(java.util.Arrays.asList(RES + "Berlin", RES + "Paris", RES + "Rome"),
				column(dao.listAllSubjectStaticResources(connection), "resourceURI"));
		ResultSet pages = dao.listAllSubjectStaticPages("dbpedia", "2016", connection);
		assertEquals(java.util.Arrays.asList("http://en.wikipedia.org/wiki/Berlin", "http://en.wikipedia.org/wiki/Rome"),
				column(pages, "pageURI"));
	}

	@Test
	public void listsPropertyPages() throws Exception {
		ResultSet rs = dao.listAllPredicateStaticResources(connection, "dbpedia", "2016");
		List<String> rows = new ArrayList<String>();
		while (rs.next()) {
			rows.add(rs.getString("resourceURI") + " " + rs.getString("pageURI"));
		}
		// Sorting makes the check independent of the order in which rows come back.
		java.util.Collections.sort(rows);
		assertEquals(java.util.Arrays.asList(ONT + "birthPlace http://en.wikipedia.org/wiki/Birth",
				ONT + "capital http://en.wikipedia.org/wiki/Capital"), rows);
	}

	@Test
	public void tellsWhetherRanksExist() throws Exception {
		assertTrue(dao.existSubjectStaticRanks(RES + "Berlin", "dbpedia", "2016", connection));
		// Paris exists, but only under version 2015, so the check for 2016 is false.
		assertFalse(dao.existSubjectStaticRanks(RES + "Paris", "dbpedia", "2016", connection));
		assertTrue(dao.existSubjectTemporalRanks(RES + "Berlin", CREATION, connection));
		// The class and property rows were inserted without any dataset or version, yet these
		// checks still return true.
		assertTrue(dao.existPredicateStaticRanks(ONT + "capital", "dbpedia", "2016", connection));
		assertTrue(dao.existClassStaticRanks(ONT + "City", "dbpedia", "2016", connection));
	}

	@Test
	public void looksUpOneResource() throws Exception {
		Entity berlin = dao.getEntity("dbpedia", "2016", RES + "Berlin", connection);
		assertEquals("Berlin", berlin.getLabel());
		assertEquals("http://en.wikipedia.org/wiki/Berlin", berlin.getPage());
		assertEquals(Integer.valueOf(1), berlin.getResourceInDegree());
		assertEquals(Integer.valueOf(2), berlin.getResourceOutDegree());
		assertEquals(Integer.valueOf(3), berlin.getPageInDegree());
		assertEquals(Integer.valueOf(4), berlin.getPageOutDegree());
		assertEquals(0.5, berlin.getDatabaseRank(), 0);
		// This getClass is TrendsDAO's lookup by dataset, version and URI, not Object.getClass.
		assertEquals(Integer.valueOf(5), dao.getClass("dbpedia", "2016", ONT + "City", connection).getInstances());
		assertEquals("capital", dao.getProperty(ONT + "capital", connection).getLabel());
	}

	@Test
	public void unknownUriLooksUpNull() throws Exception {
		// An unknown URI gives null rather than an exception.
		assertNull(dao.getEntity("dbpedia", "2016", RES + "Tokyo", connection));
		assertNull(dao.getClass("dbpedia", "2016", ONT + "Town", connection));
		assertNull(dao.getProperty(ONT + "mayor", connection));
	}

	@Test
	public void pagesThroughMatchingEntities() throws Exception {
		// Rome does not match the query. Sorting by descending page rank puts Paris (0.9) before
		// Berlin (0.5).
		assertEquals(java.util.Arrays.asList(RES + "Paris", RES + "Berlin"), uris(dao.getEntities("berlin OR paris", 0, 10,
				new SortOption(TrendsDAO.PAGE_RANK, false), connection)));
	}

	@Test
	public void emptyFilterPagesTheWholeTableFromFirst() throws Exception {
		// An empty filter matches every row. Offset 1 skips Paris, and count 2 returns Berlin and
		// Rome.
		assertEquals(java.util.Arrays.asList(RES + "Berlin", RES + "Rome"), uris(dao.getEntities("", 1, 2,
				new SortOption(TrendsDAO.PAGE_RANK, false), connection)));
	}

	@Test
	public void pagesThroughPropertiesAndClasses() throws Exception {
		SortOption byLabel = new SortOption("label", true);
		// A partial word still finds capital.
		assertEquals(java.util.Arrays.asList(ONT + "capital"), uris(dao.getProperties("capit", 0, 10, byLabel, connection)));
		// Both class URIs match "ontology". Ascending by label gives City, then Person, and offset
		// 1 with count 1 keeps only Person.
		assertEquals(java.util.Arrays.asList(ONT + "Person"),
				uris(dao.getClasses("ontology", 1, 1, "dbpedia", "2016", byLabel, connection)));
	}

	@Test
	public void countsRowsContainingTheFilter() throws Exception {
		assertEquals(1, dao.getRowNumber("Cit", TrendsDAO.CLASS_STATIC_RANK_TABLE, connection));
		// This counts matching rows in the named table: "Cit" hits City only, while both property
		// URIs contain "ontology".
		assertEquals(2, dao.getRowNumber("ontology", TrendsDAO.PROPERTY_STATIC_RANK_TABLE, connection));
		Connection writer = TrendsDAO.getNewConnection(path, false);
		// Deleting through a separate writable connection returns 2, which confirms the table held
		// two rows and the count of 1 above was filtered.
		assertEquals(2, writer.createStatement().executeUpdate("delete from class_static_trends"));
		writer.close();
	}

	@Test
	public void fetchesByUris() throws Exception {
		assertEquals(java.util.Arrays.asList(RES + "Berlin", RES + "Rome"),
				uris(dao.getEntities("dbpedia", "2016", new String[] { RES + "Berlin", RES + "Rome" }, connection)));
		assertEquals(java.util.Arrays.asList(ONT + "capital"), uris(dao.getProperties(new String[] { ONT + "capital" }, connection)));
		// Only the size is checked, so the order of returned classes is not pinned.
		assertEquals(2, dao.getClasses("dbpedia", "2016", new String[] { ONT + "City", ONT + "Person" }, connection).size());
	}

	@Test
	public void searchesFullText() throws Exception {
		// The lower-case term still finds the Rome row.
		assertEquals(java.util.Arrays.asList(RES + "Rome"), uris(dao.listEntitiesWithTerms("rome", connection)));
		assertEquals(java.util.Arrays.asList(ONT + "City"), uris(dao.listClassesWithTerms("city", "dbpedia", "2016", connection)));
		assertEquals(java.util.Arrays.asList(ONT + "birthPlace"),
				uris(dao.listPropertiesWithTerms("birth", "dbpedia", "2016", connection)));
	}

	@Test
	public void countsTermOccurrences() throws Exception {
		String terms = "berlin OR city OR capital";
		assertEquals(Integer.valueOf(1), dao.getEntityTermOccurrences(terms, connection));
		// Each class and property count equals that row's instances: City gives 5 and capital
		// gives 3.
		assertEquals(Integer.valueOf(5), dao.getClassTermOccurrences(terms, connection));
		assertEquals(Integer.valueOf(3), dao.getPropertyTermOccurrences(terms, connection));
		// The total is the sum of the three kinds, 1 + 5 + 3 = 9.
		assertEquals(Integer.valueOf(9), dao.getTermOccurrences(terms, connection));
		Connection writer = TrendsDAO.getNewConnection(path, false);
		// The subject table holds three rows, so the entity count of 1 is not just the table size.
		assertEquals(3, writer.createStatement().executeUpdate("delete from subject_static_trends"));
		writer.close();
	}

	@Test
	public void noMatchingTermCountsZero() throws Exception {
		// When no row matches, the total is 0 rather than null.
		assertEquals(Integer.valueOf(0), dao.getTermOccurrences("tokyo", connection));
	}
}
