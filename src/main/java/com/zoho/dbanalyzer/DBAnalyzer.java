/*
 * Reads the command line options, builds a DBAnalyzerConfig from them and runs one compare of a
 * source database against a destination database. run opens both data sources, lets DBPrePopulate
 * read both sides and create the diff writer, and then runs the schema compare and the data
 * compare that the config switches on. The writer's pending diffs are flushed after each compare.
 * Both data sources are closed in finally blocks, destination first, even when a step throws. Any
 * failure in main is logged and ends the process with exit status 1.
 */
package com.zoho.dbanalyzer;

import com.zoho.dbanalyzer.config.DBAnalyzerConfig;
import com.zoho.dbanalyzer.config.DBComparatorObject;
import com.zoho.dbanalyzer.config.DBPrePopulate;
import com.zoho.dbanalyzer.data.DataComparator;
import com.zoho.dbanalyzer.ds.DataSourceHandler;
import com.zoho.dbanalyzer.io.ConsoleOut;
import com.zoho.dbanalyzer.progress.ProgressNotifierMode;
import com.zoho.dbanalyzer.schema.DatabaseSchemaComparator;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * The command line start: compares a source database with a destination database and writes the
 * differences to the diff folder.
 */
public class DBAnalyzer {

    private static final Logger LOGGER = Logger.getLogger(DBAnalyzer.class.getName());

    private static final String USAGE = String.join(System.lineSeparator(),
            "Usage: java -jar dbanalyzer.jar --source-db <mysql|postgres|mssql> --source-params <file>",
            "           --dest-db <mysql|postgres|mssql> --dest-params <file> [options]",
            "  --compare <schema|data>              default: both",
            "  --console-mode <silent|summary|verbose>  default: summary",
            "  --format <default|table|summary|serialize|sql>  default: default",
            "  --extension <txt|json>               default: txt",
            "  --base-dir <dir>                     default: .");

    public static void main(String[] args) {
        // Option names are stored without their dashes, and a repeated option keeps the last value
        // given.
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i < args.length; i++) {
            String name = args[i];
            String value = null;
            // Handles the "--name=value" form, split at the first '='. For example,
            // "--compare=data" gives the name "--compare" and the value "data".
            if (name.startsWith("--") && name.contains("=")) {
                value = name.substring(name.indexOf('=') + 1);
                name = name.substring(0, name.indexOf('='));
            } else if (i + 1 < args.length) {
                value = args[++i];
            }
            // A token that does not start with "--", or a last option that has no value after it,
            // prints the usage text and exits.
            if (!name.startsWith("--") || value == null) {
                exit(USAGE);
            }
            options.put(name.substring(2), value);
        }
        // Only these four options are required. Each of the others reaches the builder as null
        // when it is left out, except base-dir, which falls back to the current directory.
        if (!options.containsKey("source-db") || !options.containsKey("source-params") || !options.containsKey("dest-db")
                || !options.containsKey("dest-params")) {
            exit(USAGE);
        }
        try {
            DBAnalyzerConfig config = new DBAnalyzerConfig.ConfigBuilder()
                    .setSourceDB(options.get("source-db"))
                    .setSourceDBParamsPath(options.get("source-params"))
                    .setDestDB(options.get("dest-db"))
                    .setDestDBParamsPath(options.get("dest-params"))
                    .setConsoleMode(options.get("console-mode"))
                    .setCompare(options.get("compare"))
                    .setFileWriterFormat(options.get("format"))
                    .setFileExtension(options.get("extension"))
                    .setBaseDir(options.getOrDefault("base-dir", "."))
                    .build();
            run(config);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Compare failed", e);
            // Prints the exception's message, or its toString when the message is null, and then
            // exits with status 1.
            exit(e.getMessage() != null ? e.getMessage() : e.toString());
        }
    }

    /**
     * Runs the pre-population and the compares that the config asks for, and returns the filled
     * comparator object; its writer has written, or for serialize holds, the diffs.
     */
    public static DBComparatorObject run(DBAnalyzerConfig config) throws Exception {
        DataSource sourceDataSource = DataSourceHandler.createDataSource(config.getSourceDBProperties());
        try {
            // The destination is created inside the source's try block, so if creating it fails,
            // the source is still closed.
            DataSource destinationDataSource = DataSourceHandler.createDataSource(config.getDestDBProperties());
            try {
                DBPrePopulate prePopulate = new DBPrePopulate();
                // This has to run before both compares: it reads both database models and creates
                // the writer that they write to.
                DBComparatorObject comparatorObj = prePopulate.prePopulate(config, sourceDataSource, destinationDataSource);
                // When the source database model is null, the column include list is passed as
                // null instead of being computed from the models.
                if (DBAnalyzerConfig.isSchemaCompare()) {
                    // A source without tables has no columns to list, and no table in common to use them.
                    new DatabaseSchemaComparator(comparatorObj, prePopulate.getRulesToApply(comparatorObj, true), comparatorObj.getSourceDatabase() == null ? null
                            : prePopulate.getColumnsToCompare(config.getInputConf(), true, comparatorObj.getSourceDatabase(), comparatorObj.getDestinationDatabase()))
                            .compareSchemas();
                    // Schema diffs still held by the writer are flushed here, before the data
                    // compare starts.
                    comparatorObj.getDbFileWriter().addPendingSchemaDiffsToFile();
                }
                if (DBAnalyzerConfig.isDataCompare()) {
                    new DataComparator(comparatorObj, prePopulate).compareData();
                    comparatorObj.getDbFileWriter().addPendingDataDiffsToFile();
                }
                config.getProgressNotifier().printMessage(ProgressNotifierMode.SUMMARY, "Diff files are written to " + config.getDiffDirPath());
                return comparatorObj;
            } finally {
                close(destinationDataSource);
            }
        } finally {
            close(sourceDataSource);
        }
    }

    /**
     * Only a data source that implements AutoCloseable is closed. Any other kind is left as it is.
     */
    private static void close(DataSource dataSource) throws Exception {
        if (dataSource instanceof AutoCloseable) {
            ((AutoCloseable) dataSource).close();
        }
    }

    /**
     * Never returns normally, so the code after each exit call in main runs only when there was no
     * error.
     */
    private static void exit(String message) {
        ConsoleOut.println(message);
        System.exit(1);
    }
}
