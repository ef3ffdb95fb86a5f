/*
 * Works out which tables a source and a destination database include for schema and data
 * comparison, and resolves per-table include columns and rule groups from the parsed Input.
 * processSourceTables and processDestinationTables each open a connection, call processInput and
 * keep the two resulting sets in protected fields for subclasses to read afterwards. Which sets
 * get filled depends on static flags in DBAnalyzerConfig, so a DBAnalyzerConfig must be built
 * first. getTablesToInitializeDB merges the schema and data exclude lists into one list that
 * decides which tables to load.
 */
package com.zoho.dbanalyzer.config;

import com.zoho.database.model.DataBase;
import com.zoho.dbanalyzer.io.DiffWriter;
import com.zoho.dbanalyzer.io.DiffWriterFactory;
import com.zoho.dbanalyzer.io.FileOutputProperties;
import com.zoho.dbanalyzer.model.input.Column;
import com.zoho.dbanalyzer.model.input.Input;
import com.zoho.dbanalyzer.model.input.TableRule;
import com.zoho.dbanalyzer.utils.ColumnsIncludeUtil;
import com.zoho.dbanalyzer.utils.InputTableUtil;
import com.zoho.dbanalyzer.utils.RuleGroupUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

public abstract class BasePrePopulate {
    private static final Logger LOGGER = Logger.getLogger(BasePrePopulate.class.getName());

    /**
     * The four include sets stay null until the matching process method runs; each pair comes from
     * one processInput result, index 0 for schema and index 1 for data.
     */
    protected Set<String> sourceSchemaTablesToInclude = null;
    protected Set<String> sourceDataTablesToInclude = null;
    
    protected Set<String> destinationSchemaTablesToInclude = null;
    protected Set<String> destinationDataTablesToInclude = null;

    protected void processSourceTables(DataSource sourceDataSource, Input inputConf, Set<String> metadataTables) throws SQLException  {
        LOGGER.log(Level.INFO, "Processing source tables");
        try(Connection sourceConnection = sourceDataSource.getConnection()) {
            // The source side passes the metadata tables to processInput; the destination side
            // passes null in that slot.
            Set<String>[] sourceTables = processInput(sourceConnection, metadataTables, inputConf);
            sourceSchemaTablesToInclude = sourceTables[0];
            sourceDataTablesToInclude = sourceTables[1];
        }
    }

    protected void processDestinationTables(DataSource destinationDataSource, Input inputConf ) throws SQLException {
        LOGGER.log(Level.INFO, "Processing destination tables");
        try(Connection destinationConnection = destinationDataSource.getConnection()) {
            // Passes null where the source side passes metadataTables.
            Set<String>[] destinationTables = processInput(destinationConnection, null, inputConf);
            destinationSchemaTablesToInclude = destinationTables[0];
            destinationDataTablesToInclude = destinationTables[1];
        }
    }


    /**
     * Opens and closes a connection only to test it; a failure is logged with the side's name and
     * then rethrown, so the caller still gets the SQLException.
     */
    protected void checkIfConnectionCanBeEstablished(DataSource dataSource, boolean isSource) throws SQLException {
        try (Connection ignored = dataSource.getConnection()) {
            LOGGER.log(Level.INFO, "Connection is established for {0} database", isSource ? "SOURCE" :"DESTINATION");
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "Connection cannot be established for " + (isSource ? "SOURCE" : "DESTINATION") + " database", e);
            throw e;
        }
    }

     /**
      * Both sets start empty, so a set the flags leave alone comes back empty, not null. The
      * schema set uses the schema excludes (true) when common input or schema compare is on. Under
      * common input the data set is the very same Set object as the schema set, so changing one
      * changes the other; otherwise data compare fills it from the data excludes (false). Example:
      * compare "schema" with common input off gives a filled schema set and an empty data set.
      */
     protected Set<String>[] processInput(Connection connection, Set<String> metadataTables, Input inputConf) throws SQLException {
        
       
        Set<String> dataTablesToInclude = new HashSet<>();
        Set<String> schemaTablesToInclude = new HashSet<>();

        List<String> schemaExcludeTables = InputTableUtil.getExcludeTables(inputConf, true);
        List<String> schemaExcludeTablePatterns = InputTableUtil.getExcludeTablePatterns(inputConf, true);

        if(DBAnalyzerConfig.isCommonTableInput() || DBAnalyzerConfig.isSchemaCompare()) {
            schemaTablesToInclude = InputTableUtil.getTableNamesToInclude(metadataTables, schemaExcludeTables, schemaExcludeTablePatterns, connection);
        }
        if(DBAnalyzerConfig.isCommonTableInput()) {
            dataTablesToInclude = schemaTablesToInclude;
        }
        else if(DBAnalyzerConfig.isDataCompare()) {
            List<String> dataExcludeTables = InputTableUtil.getExcludeTables(inputConf, false);
            List<String> dataExcludeTablePatterns = InputTableUtil.getExcludeTablePatterns(inputConf, false);
            dataTablesToInclude = InputTableUtil.getTableNamesToInclude(metadataTables, dataExcludeTables, dataExcludeTablePatterns, connection);
        }
        // Generic arrays cannot be created, so a raw Set array is built; callers rely on the order
        // schema then data.
        return new Set[] {schemaTablesToInclude, dataTablesToInclude}; 
    }


    protected DiffWriter initializeDiffWriter(FileOutputProperties properties, DBAnalyzerConfig configObj) {
        LOGGER.log(Level.INFO, "Processing diff file writer");
        return new DiffWriterFactory().getFileWriter(properties, configObj);
    }

    public Map<String, Set<String>> getColumnsToCompare(Input inputConf, boolean forSchema, DataBase sourceDatabase, DataBase destinationDatabase) {
        LOGGER.log(Level.INFO, "Processing columns to compare for :: {0}",   forSchema ? "schema" : "data");
        // The include list may be null when the config lacks that section; it is passed on as is.
        return ColumnsIncludeUtil.getColumnsToCompareForTables(getIncludeListOfAllTables(inputConf, forSchema), sourceDatabase, destinationDatabase);
    }

    /**
     * Schema rule groups are matched against the source database's table names and data rule
     * groups against the destination's; a null database gives a null table set.
     */
    public Map<String, List<TableRule>> getRulesToApply(DBComparatorObject comparatorObj, boolean forSchema) {
        LOGGER.log(Level.INFO, "Processing rule groups for :: {0}", forSchema ? "schema"  : "data");
        if(forSchema) {
            return RuleGroupUtil.getRuleInclusionExclusionForTable(comparatorObj.getConfigObj().getInputConf().getSchema().getRuleGroup(), getAllTablesFromDB(comparatorObj.getSourceDatabase()));
        }
        else {
            return RuleGroupUtil.getRuleInclusionExclusionForTable(comparatorObj.getConfigObj().getInputConf().getData().getRuleGroup(), getAllTablesFromDB(comparatorObj.getDestinationDatabase()));
        }
    }

    private Set<String> getAllTablesFromDB(DataBase database) {
        if(database != null) {
            return database.tableNames();
        }
        return null;
    }


    /**
     * With common table input the common section is used whatever forSchema says. A null anywhere
     * in the getter chain is caught as NullPointerException and becomes a null result.
     */
    protected List<Column> getIncludeListOfAllTables(Input inputConf, boolean forSchema) {
        try{
            if(inputConf.getCommonTableInput()) {
                return inputConf.getCommon().getTable().getInclude();
            }
            else if(forSchema) {
                return inputConf.getSchema().getTable().getInclude();
            }
            return inputConf.getData().getTable().getInclude();
        }
        catch(NullPointerException exception) {
            return null;
        }
    }

    /**
     * A table is skipped only when an exclusion in force covers it. With common input, or schema
     * compare alone, the schema excludes apply; with data compare alone, the data excludes apply.
     * With both compares only exclusions shared by the two lists are kept: schema [A, B] and data
     * [B, C] leave [B], so A and C still load. Patterns are intersected as plain strings. With
     * neither flag set both lists stay empty and nothing is excluded.
     */
    protected static Set<String> getTablesToInitializeDB(DBAnalyzerConfig configObj, Set<String> metaDataTables, Connection connection) throws SQLException {
        List<String> excludeTables = new ArrayList<>();
        List<String> excludeTablePatterns = new ArrayList<>();

        if (DBAnalyzerConfig.isCommonTableInput()) {
            addAll(excludeTables, InputTableUtil.getExcludeTables(configObj.getInputConf(), true));
            addAll(excludeTablePatterns, InputTableUtil.getExcludeTablePatterns(configObj.getInputConf(), true));
        } else {
            if (DBAnalyzerConfig.isSchemaCompare()) {
                addAll(excludeTables, InputTableUtil.getExcludeTables(configObj.getInputConf(), true));
                addAll(excludeTablePatterns, InputTableUtil.getExcludeTablePatterns(configObj.getInputConf(), true));
            }
            if (DBAnalyzerConfig.isSchemaCompare() && DBAnalyzerConfig.isDataCompare()) {
                retainAll(excludeTables, InputTableUtil.getExcludeTables(configObj.getInputConf(), false));
                retainAll(excludeTablePatterns, InputTableUtil.getExcludeTablePatterns(configObj.getInputConf(), false));
            } else if (DBAnalyzerConfig.isDataCompare()) {
                addAll(excludeTables, InputTableUtil.getExcludeTables(configObj.getInputConf(), false));
                addAll(excludeTablePatterns, InputTableUtil.getExcludeTablePatterns(configObj.getInputConf(), false));
            }
        }
        return InputTableUtil.getTableNamesToInclude(metaDataTables, excludeTables, excludeTablePatterns, connection);
    }

    /**
     * A null list adds nothing, so a missing exclude section acts like an empty one.
     */
    private static void addAll(List<String> list1, List<String> list2) {
        if (list2 != null) {
            list1.addAll(list2);
        }
    }

    /**
     * A null filter list excludes nothing, so nothing is excluded by both and list1 is cleared:
     * missing data excludes load the tables that only schema excludes.
     */
    private static void retainAll(List<String> list1, List<String> list2) {
        if (list2 != null) {
            list1.retainAll(list2);
        } else {
            list1.clear();
        }
    }


}
