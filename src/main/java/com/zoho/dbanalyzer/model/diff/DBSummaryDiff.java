/*
 * Holds one database-level comparison result: names of tables found on only one side, plus
 * per-table counts kept as TableSummaryDiff entries.
 */
package com.zoho.dbanalyzer.model.diff;

import java.util.ArrayList;
import java.util.List;

public class DBSummaryDiff {

	/**
	 * Both name lists start empty and grow only through the add methods, which keep duplicates;
	 * the getters return the live lists.
	 */
	List<String> tablesNotInSource = new ArrayList<String>();
	List<String> tablesNotInDestination = new ArrayList<String>();
	/**
	 * Stays null until setTableDiff is called, so toString then prints tableDiff=null.
	 */
	List<TableSummaryDiff> tableDiff;

	public List<String> getTablesNotInSource() {
		return tablesNotInSource;
	}

	public void addTablesNotInSource(String tableNotInSource) {
		this.tablesNotInSource.add(tableNotInSource);
	}

	public List<String> getTablesNotInDestination() {
		return tablesNotInDestination;
	}

	public void addTablesNotInDestination(String tableNotInDestination) {
		this.tablesNotInDestination.add(tableNotInDestination);
	}

	public List<TableSummaryDiff> getTableDiff() {
		return tableDiff;
	}

	public void setTableDiff(List<TableSummaryDiff> tableDiff) {
		this.tableDiff = tableDiff;
	}

	@Override
	public String toString() {
		return "DBSummaryDiff [tablesNotInSource=" + tablesNotInSource + ", tablesNotInDestination="
				+ tablesNotInDestination + ", tableDiff=" + tableDiff + "]";
	}

}
