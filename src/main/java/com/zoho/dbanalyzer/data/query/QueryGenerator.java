/*
 * Declares how query text is built from a table name and column names, separately for the source
 * and destination sides.
 */
package com.zoho.dbanalyzer.data.query;

import java.util.Collection;

public interface QueryGenerator {

  String getSourceTableQuery(String sourceTable, Collection<String> columnNames) throws Exception;

  String getDestinationTableQuery(String destinationTable, Collection<String> columnNames) throws Exception;
}
