/*
 * Carries a filter string from a query source to its listener, along with a flag asking that it be
 * appended to the previous filter; extra conditions can be joined on with AND.
 */
package com.solrinix.swing.query;

public final class QueryEvent {

	private Object source;
	private boolean appendent;
	private String filter;
	
	public QueryEvent(Object source, String filter, boolean appendent) {
		this.source = source;
		setFilter(filter);
		this.appendent = appendent;
	}
	
	public QueryEvent(Object source, String filter) {
		this(source, filter, false);
	}
	
	public QueryEvent(String filter) {
		this.setFilter(filter);
	}

	public boolean isAppendent() {
		return appendent;
	}

	public Object getSource() {
		return source;
	}

	public String getFilter() {
		return filter;
	}
	
	@Override
	public String toString() {
		return new StringBuilder("filter: ").append(filter).append(", appendent: ").append(appendent).toString();
	}

	public void setFilter(String filter) {
		// Keeps filter non-null, so appendFilter can test it against "".
		this.filter = filter != null ? filter : "";
	}
	
	public void appendFilter(String another) {
		if(another == null || another.length() <= 0) return;
		// Joins with AND, so a='1' followed by b='2' gives a='1' AND b='2'; an empty current
		// filter is simply replaced.
		if (!"".equals(this.filter)) {
			String filter = this.filter;
	    	this.filter = new StringBuilder(filter).append(" AND ").append(another).toString();
		} else {
			this.filter = another;
		}
	}

}
