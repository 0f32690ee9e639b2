/*
 * Opens the database file read-only and prints four groups of results for one search string. The
 * groups are the first ten matching entities by descending page rank, the matching classes, the
 * matching properties, and the total occurrence count. All of them go through one TrendsDAO and
 * one connection.
 */
package org.draravik;

import java.sql.Connection;

import org.draravik.dao.TrendsDAO;

/**
 * Prints what a trends database holds for some search terms. args[0] is the database file, args[1]
 * the terms.
 */
public class TrendsExample {

	public static void main(String[] args) throws Exception {
		// Both arguments are required; with none, the array access throws before any connection is
		// made.
		Connection connection = TrendsDAO.getNewConnection(args[0], true);
		TrendsDAO dao = new TrendsDAO();
		String terms = args[1];

		// Offset 0 and count 10 give the first page. Passing false sorts by descending rank,
		// highest first.
		for (Entity entity : dao.getEntities(terms, 0, 10, new SortOption(TrendsDAO.PAGE_RANK, false), connection)) {
			System.out.println("entity " + entity.getURI() + " " + entity.getLabel() + " " + entity.getDatabaseRank());
		}
		// The two nulls go where the tests pass a dataset name and a version.
		for (Class clazz : dao.listClassesWithTerms(terms, null, null, connection)) {
			System.out.println("class " + clazz.getURI() + " " + clazz.getLabel() + " " + clazz.getInstances());
		}
		for (Property property : dao.listPropertiesWithTerms(terms, null, null, connection)) {
			System.out.println("property " + property.getURI() + " " + property.getLabel() + " " + property.getInstances());
		}
		// This is the sum of the entity, class and property counts, as countsTermOccurrences shows
		// with 1 + 5 + 3 = 9.
		System.out.println("occurrences " + dao.getTermOccurrences(terms, connection));
		connection.close();
	}
}
