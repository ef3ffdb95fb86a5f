/*
 * Holds per-table mismatch counts for a summary, one int per category, keyed by table name.
 * Setters replace a count rather than adding to it, so callers must total their findings before
 * setting them.
 */
package com.zoho.dbanalyzer.model.diff;

public class TableSummaryDiff {

	private String tableName;
	private int pkDiff;
	private int columnDiff;
	private int indexDiff;
	private int foreignKeyDiff;
	private int uniqueKeyDiff;
	private int pkValueDiff;
	private int valueDiff;

	/**
	 * Every count is still 0 through Java's int default, but tableName stays null.
	 */
	public TableSummaryDiff() {
	}

	public TableSummaryDiff(String tableName) {
		this.tableName = tableName;
		// Every counter starts at 0; these assignments make that start state explicit.
		pkDiff = 0;
		columnDiff = 0;
		indexDiff = 0;
		foreignKeyDiff = 0;
		uniqueKeyDiff = 0;
		valueDiff = 0;
		pkValueDiff = 0;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public int getPkValueDiff() {
		return pkValueDiff;
	}

	public void setPkValueDiff(int pkValueDiff) {
		this.pkValueDiff = pkValueDiff;
	}

	public int getPkDiff() {
		return pkDiff;
	}

	/**
	 * Overwrites the count: setPkDiff(2) followed by setPkDiff(3) leaves 3, not 5.
	 */
	public void setPkDiff(int pkDiff) {
		this.pkDiff = pkDiff;
	}

	public int getColumnDiff() {
		return columnDiff;
	}

	public void setColumnDiff(int columnDiff) {
		this.columnDiff = columnDiff;
	}

	public int getIndexDiff() {
		return indexDiff;
	}

	public void setIndexDiff(int indexDiff) {
		this.indexDiff = indexDiff;
	}

	public int getForeignKeyDiff() {
		return foreignKeyDiff;
	}

	public void setForeignKeyDiff(int foreignKeyDiff) {
		this.foreignKeyDiff = foreignKeyDiff;
	}

	public int getUniqueKeyDiff() {
		return uniqueKeyDiff;
	}

	public void setUniqueKeyDiff(int uniqueKeyDiff) {
		this.uniqueKeyDiff = uniqueKeyDiff;
	}

	public int getValueDiff() {
		return valueDiff;
	}

	public void setValueDiff(int valueDiff) {
		this.valueDiff = valueDiff;
	}

	@Override
	public String toString() {
		return "TableSummaryDiff [tableName=" + tableName + ", pkDiff=" + pkDiff + ", columnDiff=" + columnDiff
				+ ", indexDiff=" + indexDiff + ", foreignKeyDiff=" + foreignKeyDiff + ", uniqueKeyDiff="
				+ uniqueKeyDiff + ", pkValueDiff=" + pkValueDiff + ", valueDiff=" + valueDiff + "]";
	}

}
