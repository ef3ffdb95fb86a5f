/*
 * Records one row-level data mismatch. The table name is passed to Diff, while this class keeps
 * the mismatch kind plus the primary key, column and the two side values, all as untyped Objects,
 * so callers must know what each holds.
 */
package com.zoho.dbanalyzer.model.diff;

import com.zoho.dbanalyzer.model.DataDiffType;

public class DataDiff extends Diff {
    private Object primaryKey;
    private DataDiffType diffType;
    private Object column;
    private Object sourceValue;
    private Object destValue;

    /**
     * Package-private, so only classes in this package can build an empty instance and fill it
     * through the setters.
     */
    DataDiff() {
    }

    /**
     * Leaves primaryKey, column and both values null, so only the table and the kind are set.
     */
    public DataDiff(String table, DataDiffType diffType) {
    	super(table);
        this.diffType = diffType;
    }

	public DataDiff(String table, Object primaryKey, DataDiffType diffType, Object column, Object sourceValue,
			Object destValue) {
		super(table);
		this.primaryKey = primaryKey;
		this.diffType = diffType;
		this.column = column;
		this.sourceValue = sourceValue;
		this.destValue = destValue;
	}

    public Object getPrimaryKey() {
        return this.primaryKey;
    }

    public void setPrimaryKey(Object primaryKey) {
        this.primaryKey = primaryKey;
    }

    public DataDiffType getDiffType() {
        return this.diffType;
    }

    public void setDiffType(DataDiffType diffType) {
        this.diffType = diffType;
    }

    public Object getColumn() {
        return this.column;
    }

    public void setColumn(Object column) {
        this.column = column;
    }

    public Object getSourceValue() {
        return this.sourceValue;
    }

    public void setSourceValue(Object sourceValue) {
        this.sourceValue = sourceValue;
    }

    public Object getDestValue() {
        return this.destValue;
    }

    public void setDestValue(Object destValue) {
        this.destValue = destValue;
    }

    /**
     * The table name held by Diff is not printed.
     */
    @Override
    public String toString() {
        return "DataDiff{primaryKey=" + this.primaryKey + ", diffType=" + this.diffType + ", column=" + this.column + ", sourceValue=" + this.sourceValue + ", destValue=" + this.destValue + '}';
    }

}
