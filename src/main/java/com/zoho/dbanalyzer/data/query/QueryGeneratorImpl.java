package com.zoho.dbanalyzer.data.query;

import com.zoho.database.model.Table;
import com.zoho.dbanalyzer.model.DBType;

import java.sql.Types;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Selects the given columns of a table, ordered by the source table's primary key columns, with
 * every identifier quoted for its side's database type. Key columns of a character type, as each
 * side's table model reports them, are ordered in binary, code-point order: DataCompareHandler's
 * merge compares text keys that way, and a database's own collation may not.
 */
public class QueryGeneratorImpl implements QueryGenerator {

  private final DBType sourceDBType;

  private final DBType destinationDBType;

  private final List<String> orderByColumns;

  private final Table sourceTableModel;

  private final Table destinationTableModel;

  public static final List<Integer> CHARACTER_TYPES = List.of(Types.CHAR, Types.VARCHAR, Types.LONGVARCHAR, Types.NCHAR,
      Types.NVARCHAR, Types.LONGNVARCHAR);

  public QueryGeneratorImpl(DBType sourceDBType, DBType destinationDBType, List<String> orderByColumns, Table sourceTableModel,
      Table destinationTableModel) {
    this.sourceDBType = sourceDBType;
    this.destinationDBType = destinationDBType;
    this.orderByColumns = orderByColumns;
    this.sourceTableModel = sourceTableModel;
    this.destinationTableModel = destinationTableModel;
  }

  @Override
  public String getSourceTableQuery(String sourceTable, Collection<String> columnNames) throws Exception {
    return getQuery(sourceDBType, sourceTable, columnNames, sourceTableModel);
  }

  @Override
  public String getDestinationTableQuery(String destinationTable, Collection<String> columnNames) throws Exception {
    return getQuery(destinationDBType, destinationTable, columnNames, destinationTableModel);
  }

  private String getQuery(DBType dbType, String table, Collection<String> columnNames, Table tableModel) throws Exception {
    DBType.validateDbType(dbType);
    return "SELECT " + quoteAll(dbType, columnNames) + " FROM " + quote(dbType, table) + " ORDER BY "
        + orderByColumns.stream().map(column -> orderBy(dbType, tableModel, column)).collect(Collectors.joining(", "));
  }

  private static String orderBy(DBType dbType, Table tableModel, String column) {
    String quoted = quote(dbType, column);
    if (!CHARACTER_TYPES.contains(tableModel.column(column).get().sqlType())) {
      return quoted;
    }
    switch (dbType) {
      case MYSQL:
        return "CAST(" + quoted + " AS BINARY)";
      case MSSQL:
        return quoted + " COLLATE Latin1_General_BIN2";
      default:
        return quoted + " COLLATE \"C\"";
    }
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
