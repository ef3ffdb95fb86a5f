// Stand-in for the database model library's Table, which no registry serves: one table as read
// through JDBC DatabaseMetaData. Lookups by column name ignore case.
package com.zoho.database.model;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

public class Table {

    private final String name;
    private final Map<String, Column> columns = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final List<Column> columnList;
    private final PrimaryKey primaryKey;
    private final List<Index> indexes;
    private final List<ForeignKey> foreignKeys;
    private final List<CheckConstraint> checkConstraints;

    Table(String name, List<Column> columnList, PrimaryKey primaryKey, List<Index> indexes, List<ForeignKey> foreignKeys,
          List<CheckConstraint> checkConstraints) {
        this.name = name;
        this.columnList = columnList;
        columnList.forEach(column -> columns.put(column.name(), column));
        this.primaryKey = primaryKey;
        this.indexes = indexes;
        this.foreignKeys = foreignKeys;
        this.checkConstraints = checkConstraints;
    }

    public String name() {
        return name;
    }

    /**
     * The columns in their table order.
     */
    public List<Column> columns() {
        return Collections.unmodifiableList(columnList);
    }

    public Optional<Column> column(String columnName) {
        return Optional.ofNullable(columns.get(columnName));
    }

    /**
     * A set whose contains ignores case.
     */
    public Set<String> columnNames() {
        return Collections.unmodifiableSet(columns.keySet());
    }

    public Optional<PrimaryKey> primaryKey() {
        return Optional.ofNullable(primaryKey);
    }

    public List<Index> indexes() {
        return indexes;
    }

    public List<ForeignKey> foreignKeys() {
        return foreignKeys;
    }

    /**
     * Empty unless the database was built with enableCheckConstraints.
     */
    public List<CheckConstraint> checkConstraints() {
        return checkConstraints;
    }
}
