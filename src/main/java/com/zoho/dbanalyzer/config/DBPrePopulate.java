/*
 * Prepares a database-against-database run. It checks a connection to each side, works out each
 * side's schema and data tables, builds each side's database model, creates the diff writer, and
 * packs all of it into a DBComparatorObject. The two process calls fill the inherited table sets
 * that build() reads at the end, so they must run before the object is assembled. Each database
 * model is built with DBAnalyzerConfig's worker pool size and only over the tables that
 * getTablesToInitializeDB returns for that side.
 */
package com.zoho.dbanalyzer.config;

import com.zoho.database.model.DataBase;
import com.zoho.dbanalyzer.database.DatabaseHandler;
import com.zoho.dbanalyzer.database.DatabaseHandlerImpl;
import com.zoho.dbanalyzer.io.DiffWriter;
import com.zoho.dbanalyzer.io.FileOutputProperties;
import com.zoho.dbanalyzer.model.input.Input;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Set;

import javax.sql.DataSource;

/**
 * The pre-population of a database against database run: checks both connections, picks the
 * tables of each side, reads both databases and sets up the diff writer.
 */
public class DBPrePopulate extends BasePrePopulate {

    public DBComparatorObject prePopulate(DBAnalyzerConfig configObj, DataSource sourceDataSource, DataSource destinationDataSource) throws Exception {
        Input inputConf = configObj.getInputConf();
        // The source is checked before the destination, and both checks come before any table is
        // read.
        checkIfConnectionCanBeEstablished(sourceDataSource, true);
        checkIfConnectionCanBeEstablished(destinationDataSource, false);

        // This and the next call fill the inherited sourceSchemaTablesToInclude,
        // sourceDataTablesToInclude and destination sets that are passed to the builder below.
        processSourceTables(sourceDataSource, inputConf, null);
        processDestinationTables(destinationDataSource, inputConf);

        DatabaseHandler databaseHandler = new DatabaseHandlerImpl();
        // Each side's model is built from that side's own database type and data source, so the
        // source and destination can be different kinds of database.
        DataBase sourceDatabase = databaseHandler.buildAndAnalyzeDatabase(configObj.getSrcDbType(), sourceDataSource,
                DBAnalyzerConfig.getWorkerPoolSize(), getTablesToInitializeDB(configObj, sourceDataSource));
        DataBase destinationDatabase = databaseHandler.buildAndAnalyzeDatabase(configObj.getDestDbType(), destinationDataSource,
                DBAnalyzerConfig.getWorkerPoolSize(), getTablesToInitializeDB(configObj, destinationDataSource));

        // The output folder comes from the config. The schema diff, data diff and schema script
        // file names come from the schema and data sections of the input config.
        DiffWriter diffWriter = initializeDiffWriter(new FileOutputProperties(configObj.getDiffDirPath(), inputConf.getSchema().getDiffFileName(),
                inputConf.getData().getDiffFileName(), inputConf.getSchema().getScriptFileName()), configObj);

        return DBComparatorBuilder.config()
                .setSrcDataSource(sourceDataSource)
                .setDestDataSource(destinationDataSource)
                .withSrcDBType(configObj.getSrcDbType())
                .withDestDBType(configObj.getDestDbType())
                .withSrcDatabase(sourceDatabase)
                .withDestDatabase(destinationDatabase)
                .WithFileWriter(diffWriter)
                .WithConfigObject(configObj)
                .withSourceSchemaTables(sourceSchemaTablesToInclude)
                .withSourceDataTables(sourceDataTablesToInclude)
                .withDestinationSchemaTables(destinationSchemaTablesToInclude)
                .withDestinationDataTables(destinationDataTablesToInclude)
                .build();
    }

    /**
     * Opens a connection only for this lookup; try-with-resources closes it even when the lookup
     * throws. The second argument passed on is null.
     */
    private static Set<String> getTablesToInitializeDB(DBAnalyzerConfig configObj, DataSource dataSource) throws SQLException {
        try (Connection connection = dataSource.getConnection()) {
            return getTablesToInitializeDB(configObj, null, connection);
        }
    }
}
