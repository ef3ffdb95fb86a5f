/*
 * Declares a single no-argument, no-result action that runs one schema comparison and may throw.
 */
package com.zoho.dbanalyzer.schema;

@FunctionalInterface
public interface SchemaComparator {
	
	public void compareSchemas() throws Exception;

}
