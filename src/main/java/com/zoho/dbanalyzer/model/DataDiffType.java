/*
 * Kinds of data mismatch a DataDiff records, from missing tables or columns to unequal values.
 */
package com.zoho.dbanalyzer.model;

public enum DataDiffType {
    TABLE_NOT_PRESENT_IN_DESTINATION,

    TABLE_NOT_PRESENT_IN_SOURCE,

    VALUE_NOT_EQUAL,

    VALUE_NOT_PRESENT_IN_DESTINATION,

    VALUE_NOT_PRESENT_IN_SOURCE,

    COLUMN_NOT_PRESENT_IN_DESTINATION,

    COLUMN_NOT_PRESENT_IN_SOURCE,
    
    PRIMARY_KEYS_DIFFERENT,
}
