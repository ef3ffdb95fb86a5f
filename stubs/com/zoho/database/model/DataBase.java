// Stand-in for the database model library's DataBase, which no registry serves: the tables of one
// catalog or schema, read through JDBC DatabaseMetaData. Lookups by table name ignore case.
package com.zoho.database.model;

import com.zoho.database.scanner.SchemaScanner;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.sql.DataSource;

public class DataBase {

    private static final String CHECK_CONSTRAINTS_QUERY = "SELECT con.conname, att.attname, pg_get_constraintdef(con.oid)"
            + " FROM pg_constraint con JOIN pg_class rel ON rel.oid = con.conrelid"
            + " JOIN pg_namespace nsp ON nsp.oid = rel.relnamespace"
            + " LEFT JOIN pg_attribute att ON att.attrelid = con.conrelid AND att.attnum = con.conkey[1]"
            + " WHERE con.contype = 'c' AND nsp.nspname = ? AND rel.relname = ?";

    private final Map<String, Table> tables = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    private DataBase() {
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * A set whose contains ignores case.
     */
    public Set<String> tableNames() {
        return Collections.unmodifiableSet(tables.keySet());
    }

    public Optional<Table> table(String tableName) {
        return Optional.ofNullable(tableName == null ? null : tables.get(tableName));
    }

    public static class Builder {

        private String schema;
        private DataSource dataSource;
        private int workerPoolSize = 1;
        private List<String> tableNames;
        private boolean checkConstraints;

        public Builder schema(String schema) {
            this.schema = schema;
            return this;
        }

        public Builder dataSource(DataSource dataSource) {
            this.dataSource = dataSource;
            return this;
        }

        /**
         * How many tables are read at once, each on a connection of its own.
         */
        public Builder workerPoolSize(int workerPoolSize) {
            this.workerPoolSize = Math.max(1, workerPoolSize);
            return this;
        }

        /**
         * Without it every table of the catalog or schema is read.
         */
        public Builder tableNames(List<String> tableNames) {
            this.tableNames = tableNames;
            return this;
        }

        /**
         * Reads each table's check constraints too, from the PostgreSQL catalog.
         */
        public Builder enableCheckConstraints() {
            this.checkConstraints = true;
            return this;
        }

        public DataBase build() throws SQLException {
            String catalog;
            List<String> names = tableNames;
            try (Connection connection = dataSource.getConnection()) {
                catalog = connection.getCatalog();
                if (names == null) {
                    names = SchemaScanner.getAllTableNames(catalog, schema, connection);
                }
            }
            DataBase dataBase = new DataBase();
            ExecutorService workers = Executors.newFixedThreadPool(workerPoolSize);
            try {
                List<Future<Table>> futures = new ArrayList<>();
                for (String name : names) {
                    futures.add(workers.submit(() -> readTable(catalog, name)));
                }
                for (Future<Table> future : futures) {
                    Table table = future.get();
                    dataBase.tables.put(table.name(), table);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new SQLException("Reading the tables was interrupted", e);
            } catch (ExecutionException e) {
                throw e.getCause() instanceof SQLException ? (SQLException) e.getCause() : new SQLException(e.getCause());
            } finally {
                workers.shutdown();
            }
            return dataBase;
        }

        private Table readTable(String catalog, String name) throws SQLException {
            try (Connection connection = dataSource.getConnection()) {
                DatabaseMetaData metaData = connection.getMetaData();
                return new Table(name, readColumns(metaData, catalog, name), readPrimaryKey(metaData, catalog, name),
                        readIndexes(metaData, catalog, name), readForeignKeys(metaData, catalog, name),
                        checkConstraints ? readCheckConstraints(connection, name) : Collections.emptyList());
            }
        }

        private List<Column> readColumns(DatabaseMetaData metaData, String catalog, String name) throws SQLException {
            List<Column> columns = new ArrayList<>();
            String escape = metaData.getSearchStringEscape();
            String pattern = escape == null ? name : name.replace(escape, escape + escape).replace("_", escape + "_").replace("%", escape + "%");
            try (ResultSet rs = metaData.getColumns(catalog, schema, pattern, "%")) {
                while (rs.next()) {
                    if (name.equals(rs.getString("TABLE_NAME"))) {
                        columns.add(new Column(rs.getString("COLUMN_NAME"), rs.getInt("DATA_TYPE"), rs.getString("TYPE_NAME"),
                                rs.getInt("COLUMN_SIZE"), rs.getInt("DECIMAL_DIGITS"), rs.getInt("NULLABLE") != DatabaseMetaData.columnNoNulls,
                                rs.getString("COLUMN_DEF"), rs.getInt("ORDINAL_POSITION")));
                    }
                }
            }
            columns.sort((first, second) -> Integer.compare(first.position(), second.position()));
            return columns;
        }

        private PrimaryKey readPrimaryKey(DatabaseMetaData metaData, String catalog, String name) throws SQLException {
            Map<Integer, String> columns = new TreeMap<>();
            String pkName = null;
            try (ResultSet rs = metaData.getPrimaryKeys(catalog, schema, name)) {
                while (rs.next()) {
                    pkName = rs.getString("PK_NAME");
                    columns.put(rs.getInt("KEY_SEQ"), rs.getString("COLUMN_NAME"));
                }
            }
            return columns.isEmpty() ? null : new PrimaryKey(pkName, new ArrayList<>(columns.values()));
        }

        private List<Index> readIndexes(DatabaseMetaData metaData, String catalog, String name) throws SQLException {
            Map<String, Map<Integer, String>> columns = new LinkedHashMap<>();
            Map<String, Boolean> unique = new LinkedHashMap<>();
            try (ResultSet rs = metaData.getIndexInfo(catalog, schema, name, false, false)) {
                while (rs.next()) {
                    String indexName = rs.getString("INDEX_NAME");
                    if (indexName == null || rs.getShort("TYPE") == DatabaseMetaData.tableIndexStatistic) {
                        continue;
                    }
                    unique.put(indexName, !rs.getBoolean("NON_UNIQUE"));
                    columns.computeIfAbsent(indexName, key -> new TreeMap<>()).put(rs.getInt("ORDINAL_POSITION"), rs.getString("COLUMN_NAME"));
                }
            }
            List<Index> indexes = new ArrayList<>();
            columns.forEach((indexName, indexColumns) -> indexes.add(new Index(indexName, unique.get(indexName), new ArrayList<>(indexColumns.values()))));
            return indexes;
        }

        private List<ForeignKey> readForeignKeys(DatabaseMetaData metaData, String catalog, String name) throws SQLException {
            Map<String, Map<Integer, String[]>> keys = new LinkedHashMap<>();
            Map<String, String[]> parents = new LinkedHashMap<>();
            try (ResultSet rs = metaData.getImportedKeys(catalog, schema, name)) {
                while (rs.next()) {
                    String fkName = rs.getString("FK_NAME");
                    parents.put(fkName, new String[] {rs.getString("PKTABLE_NAME"), deleteRule(rs.getShort("DELETE_RULE"))});
                    keys.computeIfAbsent(fkName, key -> new TreeMap<>()).put(rs.getInt("KEY_SEQ"),
                            new String[] {rs.getString("FKCOLUMN_NAME"), rs.getString("PKCOLUMN_NAME")});
                }
            }
            List<ForeignKey> foreignKeys = new ArrayList<>();
            keys.forEach((fkName, pairs) -> {
                List<String> local = new ArrayList<>();
                List<String> referenced = new ArrayList<>();
                pairs.values().forEach(pair -> {
                    local.add(pair[0]);
                    referenced.add(pair[1]);
                });
                foreignKeys.add(new ForeignKey(fkName, local, parents.get(fkName)[0], referenced, parents.get(fkName)[1]));
            });
            return foreignKeys;
        }

        private static String deleteRule(short rule) {
            switch (rule) {
                case DatabaseMetaData.importedKeyCascade:
                    return "CASCADE";
                case DatabaseMetaData.importedKeySetNull:
                    return "SET NULL";
                case DatabaseMetaData.importedKeySetDefault:
                    return "SET DEFAULT";
                case DatabaseMetaData.importedKeyRestrict:
                    return "RESTRICT";
                default:
                    return "NO ACTION";
            }
        }

        private List<CheckConstraint> readCheckConstraints(Connection connection, String name) throws SQLException {
            List<CheckConstraint> constraints = new ArrayList<>();
            try (PreparedStatement statement = connection.prepareStatement(CHECK_CONSTRAINTS_QUERY)) {
                statement.setString(1, schema != null ? schema : connection.getSchema());
                statement.setString(2, name);
                try (ResultSet rs = statement.executeQuery()) {
                    while (rs.next()) {
                        constraints.add(new CheckConstraint(rs.getString(1), rs.getString(2), rs.getString(3)));
                    }
                }
            }
            return constraints;
        }
    }
}
