/*
 * Gson-mapped settings for schema comparison. It holds rule groups, a list of rule names, datatype
 * comparison and alias settings, a max-length setting, a script-writer name and output file names.
 * Absent keys leave fields null, and nothing here validates or defaults them.
 */
package com.zoho.dbanalyzer.model.input;

import com.google.gson.annotations.SerializedName;
import com.zoho.dbanalyzer.model.schema.Aliase;
import com.zoho.dbanalyzer.model.schema.DatatypeComparison;
import com.zoho.dbanalyzer.model.schema.MaxlengthComparable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Schema {

	@SerializedName("rule-group")
	private List<RuleGroup> ruleGroup = null;

	/**
	 * Plain strings here, whereas Data maps the same rules key to a Rules object, so the two
	 * sections are not interchangeable.
	 */
	private List<String> rules;

	@SerializedName("maxlength-comparable")
	private MaxlengthComparable maxlengthComparable;

	/**
	 * Held as a raw string; nothing here checks its value.
	 */
	@SerializedName("sql-script-writer")
	private String sqlScriptWriter;

	private Table table;

	private Map<String, Object> additionalProperties = new HashMap<String, Object>();

	private DatatypeComparison datatypeComparison = null;

	private Aliase datatypeAliase = null;

	/**
	 * Both file names are null when absent, and no fallback name is supplied here.
	 */
	@SerializedName("diff-file-name")
	private String diffFileName;

	@SerializedName("script-file-name")
	private String scriptFileName;

	public String getDiffFileName() {
		return diffFileName;
	}

	public void setDiffFileName(String diffFileName) {
		this.diffFileName = diffFileName;
	}

	public String getScriptFileName() {
		return scriptFileName;
	}

	public void setScriptFileName(String scriptFileName) {
		this.scriptFileName = scriptFileName;
	}

	public DatatypeComparison getDatatypeComparison() {
		return datatypeComparison;
	}

	public void setDatatypeComparison(DatatypeComparison datatypeComparison) {
		this.datatypeComparison = datatypeComparison;
	}

	public Aliase getDatatypeAliase() {
		return datatypeAliase;
	}

	public void setDatatypeAliase(Aliase datatypeAliase) {
		this.datatypeAliase = datatypeAliase;
	}

	public MaxlengthComparable getMaxlengthComparable() {
		return maxlengthComparable;
	}

	public void setMaxlengthComparable(MaxlengthComparable maxlengthComparable) {
		this.maxlengthComparable = maxlengthComparable;
	}

	public Table getTable() {
		return table;
	}

	public void setTable(Table table) {
		this.table = table;
	}

	public Map<String, Object> getAdditionalProperties() {
		return this.additionalProperties;
	}

	/**
	 * HashMap.put replaces any entry already stored under name.
	 */
	public void setAdditionalProperty(String name, Object value) {
		this.additionalProperties.put(name, value);
	}

	public List<RuleGroup> getRuleGroup() {
		return ruleGroup;
	}

	public void setRuleGroup(List<RuleGroup> ruleGroup) {
		this.ruleGroup = ruleGroup;
	}

	public List<String> getRules() {
		return rules;
	}

	public String getSqlScriptWriter() {
		return sqlScriptWriter;
	}

	public void setSqlScriptWriter(String sqlScriptWriter) {
		this.sqlScriptWriter = sqlScriptWriter;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show through getRules.
	 */
	public void setRules(List<String> rules) {
		this.rules = rules;
	}

}
