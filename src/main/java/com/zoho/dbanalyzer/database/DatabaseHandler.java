/*
 * Declares the one operation that turns a data source and a set of table names into an analyzed
 * database model.
 */
package com.zoho.dbanalyzer.database;

import com.zoho.database.model.DataBase;
import com.zoho.dbanalyzer.model.DBType;

import java.util.Set;

import javax.sql.DataSource;

public interface DatabaseHandler {

    DataBase buildAndAnalyzeDatabase(DBType dbType, DataSource ds, int workerPoolSize, Set<String> tableNames) throws Exception;
}
