/*
 * Names the two pairs that a schema comparison can set against each other.
 */
package com.zoho.dbanalyzer.schema;

public enum SchemaComparatorType {
	
	DATABASE_VS_DATABASE,
	
	METADATA_VS_DATABASE;

}
