/*
 * Counts schema and data diffs per table and writes the totals once, as JSON, after both compare
 * phases report completion. writeDiffToFile sends each diff to a getDiff overload that adds one to
 * a counter. A null result means the diff concerned a whole missing table, which goes onto the
 * DBSummaryDiff lists instead of the map. writeSummary is synchronized and guarded by
 * summaryWritten, so at most one file is produced.
 */
package com.zoho.dbanalyzer.io;

import com.zoho.dbanalyzer.config.DBAnalyzerConfig;
import com.zoho.dbanalyzer.model.DataDiffType;
import com.zoho.dbanalyzer.model.diff.DBSummaryDiff;
import com.zoho.dbanalyzer.model.diff.DataDiff;
import com.zoho.dbanalyzer.model.diff.Diff;
import com.zoho.dbanalyzer.model.diff.SchemaDiff;
import com.zoho.dbanalyzer.model.diff.TableSummaryDiff;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SummaryJsonDiffWriterImpl implements DiffWriter {
    private static final Logger LOGGER = Logger.getLogger(SummaryJsonDiffWriterImpl.class.getName());
    /**
     * Per-table counters keyed by lower-cased table name; a table gets an entry only once getDiff
     * returns a non-null counter for it.
     */
    Map<String, TableSummaryDiff> map = new HashMap<>();
    /**
     * Set when the schema phase has finished or when schema compare is off; writeSummary proceeds
     * only when this and dataWritten are both true.
     */
    public boolean schemaWritten;
    public boolean dataWritten;
    private final boolean compareOnlyData;
    /**
     * Guards writeSummary so the summary is produced at most once per instance.
     */
    public boolean summaryWritten = false;
    private final String summaryFileName;
    /**
     * Holds the lists of tables missing on either side and receives the per-table list just before
     * writing.
     */
    private final DBSummaryDiff summaryDiff;
    private final JsonDiffWriter summaryFileWriter;

    @Deprecated //use FileOutputProperties
    public SummaryJsonDiffWriterImpl(String diffFileDirPath) {
        this(new FileOutputProperties(diffFileDirPath, null, null));
    }

    public SummaryJsonDiffWriterImpl(FileOutputProperties properties) {
        // With schema compare off the schema phase counts as already done, so
        // addPendingDataDiffsToFile alone triggers the write; dataWritten works the same way for
        // data compare.
        schemaWritten = !DBAnalyzerConfig.isSchemaCompare();
        dataWritten = !DBAnalyzerConfig.isDataCompare();
        //when only data compare is requested, column and table diffs are counted from the data diffs
        compareOnlyData = DBAnalyzerConfig.isDataCompare() && !DBAnalyzerConfig.isSchemaCompare();

        new File(properties.getOutputDirectory()).mkdirs();
        summaryFileName = properties.getOutputDirectory() + File.separator + "diff-summary-" + getCurrentDateAsString() + ".json";
        summaryFileWriter = new JsonDiffWriter();
        summaryDiff = new DBSummaryDiff();
    }

    @Override
    public synchronized void writeDiffToFile(Diff diff) {
        // Lower-casing makes "Users" and "USERS" share one counter.
        String tableName = diff.getTable().toLowerCase();
        TableSummaryDiff sm = map.get(tableName);
        // A new counter is kept only if getDiff returns it, so diffs about a whole missing table
        // leave no row in the map.
        if (sm == null) {
            sm = new TableSummaryDiff(tableName);
        }
        // Diff subtypes other than SchemaDiff and DataDiff are ignored.
        if (diff instanceof SchemaDiff) {
            sm = getDiff((SchemaDiff) diff, sm);
            if (sm != null) {
                map.put(tableName, sm);
            }
        } else if (diff instanceof DataDiff) {
            sm = getDiff((DataDiff) diff, sm);
            if (sm != null) {
                map.put(tableName, sm);
            }
        }
    }

    @Override
    public void addPendingSchemaDiffsToFile() {
        schemaWritten = true;
        writeSummary();
    }

    @Override
    public void addPendingDataDiffsToFile() {
        dataWritten = true;
        writeSummary();
    }

    private synchronized void writeSummary() {
        if (!summaryWritten) {
            if (schemaWritten && dataWritten) {
                // The map values are copied into a new list, giving every table counted so far in
                // HashMap order.
                summaryDiff.setTableDiff(new ArrayList<>(map.values()));

                File diffFile = new File(summaryFileName);
                try {
                    diffFile.createNewFile();
                    LOGGER.info("Going to write diff in the location:: " + summaryFileName);
                    summaryFileWriter.write(diffFile.getAbsolutePath(), summaryDiff);
                } catch (Exception ioe) {
                    LOGGER.log(Level.SEVERE, "Exception occurred while writing differences to file", ioe);
                }
                summaryWritten = true;
                try {
                    // The writer is closed after this single use; it is final, so the instance
                    // cannot write a second summary.
                    summaryFileWriter.close();
                } catch (IOException ioe) {
                    LOGGER.log(Level.SEVERE, "Exception occurred while closing writer", ioe);
                }
            }
        }
    }


    /**
     * Adds one to the counter for the group the schema diff type belongs to and returns the same
     * object. Any type not listed falls to default and is treated as a whole-table diff. A source
     * value of "true" records the table as missing in the destination, and any other value records
     * it as missing in the source. Null is then returned, so no map entry is made. getSource must
     * be non-null on that path.
     */
    public TableSummaryDiff getDiff(SchemaDiff sd, TableSummaryDiff sm) {
        switch (sd.getDiffType()) {
            //primary key diff type
            case IS_PK_EXISTS:
            case PRIMARY_KEY_NAME:
            case PRIMARY_KEY_COLUMNS: {
                sm.setPkDiff(sm.getPkDiff() + 1);
                break;
            }
            //unique key diff type
            case IS_UNIQUE_KEY_EXISTS:
            case EXTRA_UNIQUEKEY:
            case MISSING_UNIQUEKEY:
            case UK_COLUMNS: {
                sm.setUniqueKeyDiff(sm.getUniqueKeyDiff() + 1);
                break;
            }
            //index diff type
            case INDEX_COLUMNS:
            case IS_INDEX_EXISTS:
            case EXTRA_INDEXKEY:
            case MISSING_INDEXKEY:
            case FK_INTERNAL_INDEX_COLUMNS:
            case MISSING_FK_INTERNAL_INDEXKEY:
            case FK_INTERNAL_INDEX_EXISTS: {
                sm.setIndexDiff(sm.getIndexDiff() + 1);
                break;
            }
            //foreignKey diff type
            case EXTRA_FOREIGNKEY:
            case MISSING_FOREIGNKEY:
            case FK_COLUMNS:
            case FK_DELETE_RULE:
            case FK_LOCAL_COLUMNS_DIFFER:
            case FK_PARENT_TABLE:
            case FK_REFERENCE_COLUMNS_DIFFER:
            case IS_FK_EXISTS: {
                sm.setForeignKeyDiff(sm.getForeignKeyDiff() + 1);
                break;
            }
            //Column diff type
            case COLUMN_DATA_TYPE:
            case COLUMN_DEFAULT_VALUE:
            case COLUMN_MAX_SIZE:
            case COLUMN_NULLABLE:
            case COLUMN_PRECISION:
            case COLUMN_POSITION:
            case EXTRA_COLUMN:
            case IS_COLUMN_EXISTS:
            case MISSING_COLUMN: {
                sm.setColumnDiff(sm.getColumnDiff() + 1);
                break;
            }
            default: {
                if (sd.getSource().equalsIgnoreCase("true")) {
                    summaryDiff.addTablesNotInDestination(sd.getTable());
                } else {
                    summaryDiff.addTablesNotInSource(sd.getTable());
                }
                return null;
            }
        }
        return sm;
    }


    /**
     * Value mismatches and primary-key differences are always counted. Column and table data diffs
     * are used only when compareOnlyData is set; otherwise null is returned and those differences
     * come from the schema diffs. A missing table is recorded on summaryDiff and null is returned.
     * A type matched by no branch returns sm unchanged, so a first such diff for a table still
     * creates a row of zeros.
     */
    public TableSummaryDiff getDiff(DataDiff dataDiff, TableSummaryDiff sm) {
        DataDiffType diffType = dataDiff.getDiffType();
        if (diffType == DataDiffType.VALUE_NOT_EQUAL || diffType == DataDiffType.VALUE_NOT_PRESENT_IN_DESTINATION || diffType == DataDiffType.VALUE_NOT_PRESENT_IN_SOURCE) {
            sm.setValueDiff(sm.getValueDiff() + 1);
        } else if (diffType == DataDiffType.PRIMARY_KEYS_DIFFERENT) {
            sm.setPkValueDiff(sm.getPkValueDiff() + 1);
        } else {
            if (!compareOnlyData) {
                return null;
            }
            if (diffType == DataDiffType.COLUMN_NOT_PRESENT_IN_SOURCE || diffType == DataDiffType.COLUMN_NOT_PRESENT_IN_DESTINATION) {
                sm.setColumnDiff(sm.getColumnDiff() + 1);
            } else if (diffType == DataDiffType.TABLE_NOT_PRESENT_IN_DESTINATION) {
                summaryDiff.addTablesNotInDestination(dataDiff.getTable());
                return null;
            } else if (diffType == DataDiffType.TABLE_NOT_PRESENT_IN_SOURCE) {
                summaryDiff.addTablesNotInSource(dataDiff.getTable());
                return null;
            }
        }
        return sm;
    }

}
