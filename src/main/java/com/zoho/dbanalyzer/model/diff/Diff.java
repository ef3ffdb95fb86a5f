package com.zoho.dbanalyzer.model.diff;

/**
 * Base of every diff: the module and the table it belongs to.
 */
public class Diff {

	private String module;

	private String table;

	public Diff() {
	}

	public Diff(String table) {
		this.table = table;
	}

	public Diff(String module, String table) {
		this.module = module;
		this.table = table;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
	}

}
