package com.solrinix.dbvisit;

import java.io.Serializable;

/**
 * A paged query: the SQL and the page wanted go to the server, which sends back the page it sends
 * and the page and row counts. pageRows 0 means unpaged; pages count from 0.
 */
public class PageData implements Serializable {
	private static final long serialVersionUID = 1L;

	private String sqlQuery;
	private int pageRows;
	private int currentPage;
	private int nextPage;
	private int pageCount;
	private int rowCount;

	public String getSqlQuery() {
		return sqlQuery;
	}

	public void setSqlQuery(String sqlQuery) {
		this.sqlQuery = sqlQuery;
	}

	public int getPageRows() {
		return pageRows;
	}

	public void setPageRows(int pageRows) {
		this.pageRows = pageRows;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getNextPage() {
		return nextPage;
	}

	public void setNextPage(int nextPage) {
		this.nextPage = nextPage;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public int getRowCount() {
		return rowCount;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}
}
