/*
 * Builds a DataBase model for a set of tables. buildAndAnalyzeDatabase opens one short-lived
 * connection only to read the current schema, then populateDB gives a DataBase builder that
 * schema, the DataSource and the table list. PostgreSQL also gets check constraints turned on.
 */
package com.zoho.dbanalyzer.database;

import com.zoho.database.model.DataBase;
import com.zoho.dbanalyzer.model.DBType;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Set;

import javax.sql.DataSource;

public class DatabaseHandlerImpl implements DatabaseHandler {

    public DataBase buildAndAnalyzeDatabase(DBType dbType, DataSource dataSource, int workerPoolSize, Set<String> tableNames) throws Exception {
        String schema;
        // The connection is closed as soon as the schema is read, and the builder receives the
        // DataSource rather than this connection.
        try (Connection connection = dataSource.getConnection()) {
            if (dbType == DBType.MYSQL) {           // For mysql, there is no need to fetch schema, hence keeping the value as null
                schema = null;
            }
            else {
                schema = connection.getSchema();
            }
        }
        return populateDB(dbType, schema, dataSource, workerPoolSize, tableNames);
    }

    private DataBase populateDB(DBType dbType, String schema, DataSource dataSource, int workerPoolSize, Set<String> tableNames) throws Exception {
        // A null or empty table set yields null instead of a model, so callers must handle a null
        // result.
        if (tableNames != null && !tableNames.isEmpty()) {
            DataBase.Builder builder;
            try {
                builder = DataBase.builder().schema(schema).dataSource(dataSource).workerPoolSize(workerPoolSize);
                // The set is copied into a new list, so later changes to the caller's set do not
                // reach the builder.
                builder.tableNames(new ArrayList<>(tableNames));
            } catch (NoSuchMethodError e) {
                builder = DataBase.builder().schema(schema).dataSource(dataSource);
            }
            if (dbType == DBType.POSTGRES) {
                builder.enableCheckConstraints();
            }
            return builder.build();
        } else {
            return null;
        }
    }
}
