package com.zoho.dbanalyzer.model.input;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Rule names switched on or off (exclude) for the named tables and the tables matching the
 * patterns.
 */
public class RuleGroup {

	private List<String> group;

	private List<String> tables;

	@SerializedName("table-pattern")
	private List<String> tablePattern;

	private boolean exclude;

	public List<String> getGroup() {
		return group;
	}

	public List<String> getTables() {
		return tables;
	}

	public List<String> getTablePattern() {
		return tablePattern;
	}

	public boolean isExclude() {
		return exclude;
	}

}
