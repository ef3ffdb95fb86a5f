/*
 * Gson-mapped root of the analyzer configuration: the hyphenated JSON keys bind through
 * SerializedName, and any key left out of the file leaves its field null.
 */
package com.zoho.dbanalyzer.model.input;

import com.google.gson.annotations.SerializedName;

/**
 * Root of db_analyzer.conf.
 */
public class Input {

	@SerializedName("common-table-input")
	private Boolean commonTableInput;

	@SerializedName("diff-file-path")
	private String diffFilePath;

	private Common common;

	private Schema schema;

	private Data data;

	public Boolean getCommonTableInput() {
		return commonTableInput;
	}

	public String getDiffFilePath() {
		return diffFilePath;
	}

	public Common getCommon() {
		return common;
	}

	public Schema getSchema() {
		return schema;
	}

	public Data getData() {
		return data;
	}

}
