// Stand-in for the database model library's SchemaScanner, which no registry serves: only the
// members that this project calls, read through JDBC DatabaseMetaData.
package com.zoho.database.scanner;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SchemaScanner {

    /**
     * The names of the base tables (no views) in the catalog and schema; a null catalog or schema
     * is not used to narrow the search.
     */
    public static List<String> getAllTableNames(String catalog, String schema, Connection connection) throws SQLException {
        List<String> tableNames = new ArrayList<>();
        try (ResultSet tables = connection.getMetaData().getTables(catalog, schema, "%", new String[] {"TABLE"})) {
            while (tables.next()) {
                tableNames.add(tables.getString("TABLE_NAME"));
            }
        }
        return tableNames;
    }
}
