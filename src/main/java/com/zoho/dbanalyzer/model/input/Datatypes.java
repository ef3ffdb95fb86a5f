package com.zoho.dbanalyzer.model.input;

import java.util.List;

/**
 * JDBC type names to include in, or exclude from, the data compare.
 */
public class Datatypes {

	private List<String> include;

	private List<String> exclude;

	public List<String> getInclude() {
		return include;
	}

	public List<String> getExclude() {
		return exclude;
	}

}
