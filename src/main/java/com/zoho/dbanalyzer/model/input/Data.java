/*
 * Gson-mapped settings for data comparison. Datatypes, rules and table map by field name, and the
 * other fields by hyphenated keys. A field stays null when its key is missing, and nothing here
 * checks ranges or supplies defaults.
 */
package com.zoho.dbanalyzer.model.input;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Data {

	private Datatypes datatypes;

	/**
	 * Integer rather than int, so an absent key yields null, and unboxing that value into an int
	 * throws NullPointerException.
	 */
	@SerializedName("in-memory-row-size")
	private Integer inMemoryRowSize;

	/**
	 * The explicit null is Java's default anyway; an absent key leaves the list null, while an
	 * empty JSON array gives an empty list.
	 */
	@SerializedName("rule-group")
	private List<RuleGroup> ruleGroup = null;
	/**
	 * A Rules object here, whereas Schema maps the same rules key to a plain string list.
	 */
	private Rules rules;

	private Table table;

	@SerializedName("float-precision")
	private Integer floatPrecision;

	@SerializedName("timestamp-diff-in-seconds")
	private Integer timestampDiffInSeconds;

	/**
	 * Starts empty and is not filled from unknown JSON keys; entries come from
	 * setAdditionalProperty.
	 */
	private Map<String, Object> additionalProperties = new HashMap<String, Object>();

	@SerializedName("diff-file-name")
	private String diffFileName;

	public String getDiffFileName() {
		return diffFileName;
	}

	public void setDiffFileName(String diffFileName) {
		this.diffFileName = diffFileName;
	}

	public Datatypes getDatatypes() {
		return datatypes;
	}

	public void setDatatypes(Datatypes datatypes) {
		this.datatypes = datatypes;
	}

	public Integer getInMemoryRowSize() {
		return inMemoryRowSize;
	}

	public void setInMemoryRowSize(Integer inMemoryRowSize) {
		this.inMemoryRowSize = inMemoryRowSize;
	}

	public List<RuleGroup> getRuleGroup() {
		return ruleGroup;
	}

	public void setRuleGroup(List<RuleGroup> ruleGroup) {
		this.ruleGroup = ruleGroup;
	}

	public Rules getRules() {
		return rules;
	}

	public void setRules(Rules rules) {
		this.rules = rules;
	}

	public Table getTable() {
		return table;
	}

	public void setTable(Table table) {
		this.table = table;
	}

	public Integer getFloatPrecision() {
		return floatPrecision;
	}

	public void setFloatPrecision(Integer floatPrecision) {
		this.floatPrecision = floatPrecision;
	}

	public Integer getTimestampDiffInSeconds() {
		return timestampDiffInSeconds;
	}

	public void setTimestampDiffInSeconds(Integer timestampDiffInSeconds) {
		this.timestampDiffInSeconds = timestampDiffInSeconds;
	}

	public Map<String, Object> getAdditionalProperties() {
		return this.additionalProperties;
	}

	public void setAdditionalProperty(String name, Object value) {
		this.additionalProperties.put(name, value);
	}

}
