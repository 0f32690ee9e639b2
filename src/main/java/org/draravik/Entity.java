/*
 * Holds one ranked subject as plain mutable values: a label, a URI, a page, four degree counts and
 * a database rank. It has no logic or validation. The wrapper types can hold null, so each getter
 * returns null until its setter has been called.
 */
package org.draravik;

/**
 * A ranked entity (subject) of a trends database, as TrendsDAO maps it from subject_static_trends.
 */
public class Entity {

	private String label;
	private String URI;
	private String page;
	/**
	 * The four degrees are filled together. In the test fixture, rank r fills them as r, r+1, r+2
	 * and r+3, so Berlin at rank 1 reads back as 1, 2, 3 and 4.
	 */
	private Integer resourceInDegree;
	private Integer resourceOutDegree;
	private Integer pageInDegree;
	private Integer pageOutDegree;
	/**
	 * This is the value that PAGE_RANK sorting orders by in the tests: Paris at 0.9 comes before
	 * Berlin at 0.5.
	 */
	private Double databaseRank;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getURI() {
		return URI;
	}

	public void setURI(String URI) {
		this.URI = URI;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public Integer getResourceInDegree() {
		return resourceInDegree;
	}

	public void setResourceInDegree(Integer resourceInDegree) {
		this.resourceInDegree = resourceInDegree;
	}

	public Integer getResourceOutDegree() {
		return resourceOutDegree;
	}

	public void setResourceOutDegree(Integer resourceOutDegree) {
		this.resourceOutDegree = resourceOutDegree;
	}

	public Integer getPageInDegree() {
		return pageInDegree;
	}

	public void setPageInDegree(Integer pageInDegree) {
		this.pageInDegree = pageInDegree;
	}

	public Integer getPageOutDegree() {
		return pageOutDegree;
	}

	public void setPageOutDegree(Integer pageOutDegree) {
		this.pageOutDegree = pageOutDegree;
	}

	public Double getDatabaseRank() {
		return databaseRank;
	}

	public void setDatabaseRank(Double databaseRank) {
		this.databaseRank = databaseRank;
	}
}
