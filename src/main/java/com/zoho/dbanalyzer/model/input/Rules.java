/*
 * Gson-mapped comparison flags. Each Boolean maps from a hyphenated key and is null when that key
 * is absent, which gives three states rather than two.
 */
package com.zoho.dbanalyzer.model.input;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class Rules {

	/**
	 * A null result must be checked before it is used in a condition, since auto-unboxing null
	 * throws NullPointerException.
	 */
	@SerializedName("case-sensitive")
	private Boolean caseSensitive;

	@SerializedName("ignore-leading-trailing-spaces")
	private Boolean ignoreLeadingTrailingSpaces;

	@SerializedName("include-mickey-tables")
	private Boolean includeMickeyTables;

	@SerializedName("null-to-empty-mapping")
	private Boolean nullToEmptyMapping;

	/**
	 * Stays empty unless the JSON has a key named additionalProperties; setAdditionalProperty
	 * replaces any entry already stored under the same name.
	 */
	private Map<String, Object> additionalProperties = new HashMap<String, Object>();

	public Boolean getCaseSensitive() {
		return caseSensitive;
	}

	public void setCaseSensitive(Boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}

	public Boolean getIgnoreLeadingTrailingSpaces() {
		return ignoreLeadingTrailingSpaces;
	}

	public void setIgnoreLeadingTrailingSpaces(Boolean ignoreLeadingTrailingSpaces) {
		this.ignoreLeadingTrailingSpaces = ignoreLeadingTrailingSpaces;
	}

	public Boolean getIncludeMickeyTables() {
		return includeMickeyTables;
	}

	public void setIncludeMickeyTables(Boolean includeMickeyTables) {
		this.includeMickeyTables = includeMickeyTables;
	}

	public Boolean getNullToEmptyMapping() {
		return nullToEmptyMapping;
	}

	public void setNullToEmptyMapping(Boolean nullToEmptyMapping) {
		this.nullToEmptyMapping = nullToEmptyMapping;
	}

	public Map<String, Object> getAdditionalProperties() {
		return this.additionalProperties;
	}

	public void setAdditionalProperty(String name, Object value) {
		this.additionalProperties.put(name, value);
	}

}
