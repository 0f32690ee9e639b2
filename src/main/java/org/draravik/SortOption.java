package org.draravik;

/**
 * The order of a page of results: a column (one of TrendsDAO's rank columns, label or resourceURI)
 * and a direction.
 */
public class SortOption {

	private final String column;
	private final boolean ascending;

	public SortOption(String column, boolean ascending) {
		this.column = column;
		this.ascending = ascending;
	}

	/**
	 * The ORDER BY clause, with a leading space, that TrendsDAO appends before " limit".
	 */
	public String toQuery() {
		return " order by " + column + (ascending ? " asc" : " desc");
	}
}
