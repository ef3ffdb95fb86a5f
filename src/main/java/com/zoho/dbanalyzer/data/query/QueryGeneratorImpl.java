package com.zoho.dbanalyzer.data.query;

import com.zoho.dbanalyzer.model.DBType;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Selects the given columns of a table, ordered by the source table's primary key columns, with
 * every identifier quoted for its side's database type.
 */
public class QueryGeneratorImpl implements QueryGenerator {

  private final DBType sourceDBType;

  private final DBType destinationDBType;

  private final List<String> orderByColumns;

  public QueryGeneratorImpl(DBType sourceDBType, DBType destinationDBType, List<String> orderByColumns) {
    this.sourceDBType = sourceDBType;
    this.destinationDBType = destinationDBType;
    this.orderByColumns = orderByColumns;
  }

  @Override
  public String getSourceTableQuery(String sourceTable, Collection<String> columnNames) throws Exception {
    return getQuery(sourceDBType, sourceTable, columnNames);
  }

  @Override
  public String getDestinationTableQuery(String destinationTable, Collection<String> columnNames) throws Exception {
    return getQuery(destinationDBType, destinationTable, columnNames);
  }

  private String getQuery(DBType dbType, String table, Collection<String> columnNames) throws Exception {
    DBType.validateDbType(dbType);
    return "SELECT " + quoteAll(dbType, columnNames) + " FROM " + quote(dbType, table) + " ORDER BY " + quoteAll(dbType, orderByColumns);
  }

  private static String quoteAll(DBType dbType, Collection<String> identifiers) {
    return identifiers.stream().map(identifier -> quote(dbType, identifier)).collect(Collectors.joining(", "));
  }

  /**
   * Backticks for MySQL, brackets for SQL Server and double quotes for PostgreSQL; a closing quote
   * inside the name is doubled.
   */
  private static String quote(DBType dbType, String identifier) {
    switch (dbType) {
      case MYSQL:
        return "`" + identifier.replace("`", "``") + "`";
      case MSSQL:
        return "[" + identifier.replace("]", "]]") + "]";
      default:
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }
  }
}
