package com.zoho.dbanalyzer.model.input;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Tables left out of a compare, by name or by pattern.
 */
public class Exclude {

	private List<String> tables;

	@SerializedName("table-pattern")
	private List<String> tablePattern;

	public List<String> getTables() {
		return tables;
	}

	public List<String> getTablePattern() {
		return tablePattern;
	}

}
