package com.zoho.dbanalyzer.model.input;

import java.util.List;

/**
 * The columns of one table to include or to exclude.
 */
public class Columns {

	private List<String> include;

	private List<String> exclude;

	public List<String> getInclude() {
		return include;
	}

	public List<String> getExclude() {
		return exclude;
	}

}
