/*
 * Holds everything a comparison run needs: the data sources, the loaded DataBase models, the
 * database types, the source and destination table sets for schema and data, the diff writer and
 * the run configuration. It does no checks and computes nothing; each field is null until its
 * setter is called, usually through DBComparatorBuilderBase. BasePrePopulate.getRulesToApply reads
 * the configuration's input and the source and destination databases from it.
 */
package com.zoho.dbanalyzer.config;

import com.zoho.database.model.DataBase;
import com.zoho.dbanalyzer.io.DiffWriter;
import com.zoho.dbanalyzer.model.DBType;

import java.util.Set;

import javax.sql.DataSource;

public class DBComparatorObject {
    /**
     * Setter and getter names mix short and long prefixes, e.g. setSrcDBType and getSourceDBType
     * or setDestDatabase and getDestinationDatabase, but each pair reaches the same field.
     */
    private DataSource srcDataSource, destDataSource;
    private DataBase srcDatabase, destDatabase;
    private DBType srcDBType, destDBType;

    /**
     * When these come from processInput under common table input, a side's schema and data sets
     * can be one and the same Set object.
     */
    private Set<String> sourceSchemaTables, destinationSchemaTables;
    private Set<String> sourceDataTables, destinationDataTables;
    private DiffWriter dbFileWriter;

    private DBAnalyzerConfig configObj;

    public Set<String> getSourceSchemaTables() {
        return sourceSchemaTables;
    }

    public void setSourceSchemaTables(Set<String> sourceSchemaTables) {
        this.sourceSchemaTables = sourceSchemaTables;
    }

    public Set<String> getDestinationSchemaTables() {
        return destinationSchemaTables;
    }

    public void setDestinationSchemaTables(Set<String> destinationSchemaTables) {
        this.destinationSchemaTables = destinationSchemaTables;
    }
    
    public Set<String> getSourceDataTables() {
        return sourceDataTables;
    }

    public void setSourceDataTables(Set<String> sourceDataTables) {
        this.sourceDataTables = sourceDataTables;
    }

    public Set<String> getDestinationDataTables() {
        return destinationDataTables;
    }

    public void setDestinationDataTables(Set<String> destinationDataTables) {
        this.destinationDataTables = destinationDataTables;
    }

    public DBAnalyzerConfig getConfigObj() {
        return configObj;
    }

    public void setConfigObj(DBAnalyzerConfig configObj) {
        this.configObj = configObj;
    }
    
    public void setSourceDataSource(DataSource ds) {
        srcDataSource = ds;
    }

    public void setDestDataSource(DataSource ds) {
        destDataSource = ds;
    }

    public DataSource getSourceDataSource() {
        return srcDataSource;
    }

    public DataSource getDestinationDataSource() {
        return destDataSource;
    }

    public void setSrcDBType(DBType type) {
        srcDBType = type;
    }

    public void setDestDBType(DBType type) {
        destDBType = type;
    }

    public DBType getSourceDBType() {
        return srcDBType;
    }

    public DBType getDestDBType() {
        return destDBType;
    }

    public DiffWriter getDbFileWriter() {
        return dbFileWriter;
    }

    public void setDbFileWriter(DiffWriter dbFileWriter) {
        this.dbFileWriter = dbFileWriter;
    }

    public DataBase getDestinationDatabase() {
        return destDatabase;
    }

    public void setDestDatabase(DataBase destDatabase) {
        this.destDatabase = destDatabase;
    }

    public DataBase getSourceDatabase() {
        return srcDatabase;
    }

    public void setSrcDatabase(DataBase srcDatabase) {
        this.srcDatabase = srcDatabase;
    }
    
}
