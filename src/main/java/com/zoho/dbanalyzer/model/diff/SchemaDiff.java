/*
 * Describes one schema mismatch: a named element, its SchemaDiffType, and the source and
 * destination values as strings, with module and table stored in Diff. The shorter constructors
 * chain into the six-argument one, which alone calls the Diff constructor.
 */
package com.zoho.dbanalyzer.model.diff;

import com.zoho.dbanalyzer.model.SchemaDiffType;

public class SchemaDiff extends Diff {

	/**
	 * The name of the differing element
	 */
	private String name;

	/**
	 * The diff type.
	 * 
	 */
	private SchemaDiffType diffType;

	/**
	 * The source value
	 * 
	 */
	private String source;

	/**
	 * The destination value
	 * 
	 */
	private String destination;

	/**
	 * Leaves every field null, to be filled through the setters.
	 */
	public SchemaDiff() {
	}

	public SchemaDiff(String name, SchemaDiffType diffType, String source, String destination) {
		// Chains with module "" and table null; for example new SchemaDiff("idx_a",
		// MISSING_INDEXKEY, null, "idx_a") carries no table.
		this("", null, name, diffType, source, destination);
	}

	public SchemaDiff(String module, String table, String name, SchemaDiffType diffType, String source,
			String destination) {
		super(module, table);
		this.name = name;
		this.diffType = diffType;
		this.source = source;
		this.destination = destination;
	}

	public SchemaDiff(String table, String name, SchemaDiffType diffType, String source, String destination) {
		// Chains with module ""; for example new SchemaDiff("orders", "id", COLUMN_DATA_TYPE,
		// "INT", "BIGINT") gives module "" and table "orders".
		this("", table, name, diffType, source, destination);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public SchemaDiffType getDiffType() {
		return diffType;
	}

	public void setDiffType(SchemaDiffType diffType) {
		this.diffType = diffType;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	@Override
	public String toString() {
		// Table and module are read through Diff's getters.
		return "SchemaDiff [Table=" + getTable() + ", name=" + name + ", difftype=" + diffType + ", source=" + source
				+ ", destination=" + destination + ", Module=" + getModule() + "]";
	}

}
