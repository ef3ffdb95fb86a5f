package com.zoho.dbanalyzer.model.input;

/**
 * One entry of a table include list: the table's name and its column include or exclude list.
 */
public class Column {

	private String name;

	private Columns columns;

	public String getName() {
		return name;
	}

	public Columns getColumns() {
		return columns;
	}

}
