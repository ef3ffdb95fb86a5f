/*
 * Gson-mapped table filter holding an exclude object and an include list of Column entries; either
 * one stays null when its key is absent.
 */
package com.zoho.dbanalyzer.model.input;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Table {

	private Exclude exclude = null;

	/**
	 * null means the include key was missing, while an empty array gives an empty list, so callers
	 * must handle both.
	 */
	private List<Column> include = null;

	private Map<String, Object> additionalProperties = new HashMap<String, Object>();

	public Exclude getExclude() {
		return exclude;
	}

	public void setExclude(Exclude exclude) {
		this.exclude = exclude;
	}

	public List<Column> getInclude() {
		return include;
	}

	public void setInclude(List<Column> include) {
		this.include = include;
	}

	public Map<String, Object> getAdditionalProperties() {
		return this.additionalProperties;
	}

	public void setAdditionalProperty(String name, Object value) {
		this.additionalProperties.put(name, value);
	}

}
