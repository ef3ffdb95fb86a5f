/*
 * Counts schema and data diffs per table and, once both compare phases report completion, appends
 * a fixed-width text table to a summary file. writeDiffToFile routes each diff to a getDiff
 * overload that adds one to a counter. Whole-table differences go into two name lists held by this
 * class, which are printed after the rows. writeSummary is synchronized and guarded by
 * summaryWritten, so the summary is written at most once per instance.
 */
package com.zoho.dbanalyzer.io;

import com.zoho.dbanalyzer.config.DBAnalyzerConfig;
import com.zoho.dbanalyzer.model.DataDiffType;
import com.zoho.dbanalyzer.model.diff.DataDiff;
import com.zoho.dbanalyzer.model.diff.Diff;
import com.zoho.dbanalyzer.model.diff.SchemaDiff;
import com.zoho.dbanalyzer.model.diff.TableSummaryDiff;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SummaryTextDiffWriterImpl  implements DiffWriter {
	private static final Logger LOGGER = Logger.getLogger(SummaryTextDiffWriterImpl.class.getName());
	/**
	 * Per-table counters keyed by the table name exactly as given, so names differing only in case
	 * get separate rows.
	 */
	Map<String, TableSummaryDiff> map = new HashMap<>();
	/**
	 * Whole-table results, filled by both getDiff overloads; a table reported by several diffs is
	 * added once per report.
	 */
	List<String> tableMissingInSource = new ArrayList<>();
	List<String> tableMissingInDest = new ArrayList<>();
	/**
	 * True once the schema phase has finished or when schema compare is off; the summary is
	 * written only when both flags are true.
	 */
	public boolean schemaWritten;
	public boolean dataWritten;
	private final boolean compareOnlyData;
	public boolean summaryWritten = false;
	private final String summaryFileName;

	@Deprecated //use FileOutputProperties
	public SummaryTextDiffWriterImpl(String diffFileDirPath){
		this(new FileOutputProperties(diffFileDirPath, null, null));
	}

	public SummaryTextDiffWriterImpl(FileOutputProperties properties) {
		String diffFileDirPath = properties.getOutputDirectory();
		// With one compare type disabled its flag starts true, so completion of the other phase
		// alone triggers the write.
		schemaWritten = !DBAnalyzerConfig.isSchemaCompare();
		dataWritten = !DBAnalyzerConfig.isDataCompare();
		//when only data compare is requested, column and table diffs are counted from the data diffs
		compareOnlyData = DBAnalyzerConfig.isDataCompare() && !DBAnalyzerConfig.isSchemaCompare();

		File parent = new File(diffFileDirPath);
		parent.mkdirs();

		summaryFileName = diffFileDirPath + File.separator + "diff-summary-" + getCurrentDateAsString() + ".txt";
	}

	@Override
	public synchronized void writeDiffToFile(Diff diff) {
		String tableName = diff.getTable();
		TableSummaryDiff sm = map.get(tableName);
		if (sm == null) {
			sm = new TableSummaryDiff(tableName);
		}
		if(diff instanceof SchemaDiff) {
			sm = getDiff((SchemaDiff) diff, sm);
			if(sm != null) {
				map.put(tableName, sm);
			}
		}else if(diff instanceof DataDiff) {
			sm = getDiff((DataDiff) diff, sm);
			if(sm != null) {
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
		// Eight left-aligned columns of widths 35, 16, 16, 14, 20, 20, 25 and 20; a longer value
		// is not cut, e.g. a 40-character table name pushes the rest of its row to the right.
		String format = "%-35s %-16s %-16s %-14s %-20s %-20s %-25s %-20s \n"; //formatter
		if (!summaryWritten) {
			if (schemaWritten && dataWritten) {
				File diffFile = new File(summaryFileName);
				try {
					if (!diffFile.exists()) {
						diffFile.createNewFile();
					}
					LOGGER.log(Level.INFO, "Going to write diff in the location:: {0}", summaryFileName);
					// Append mode keeps any earlier content in the file and adds this summary
					// after it; try-with-resources flushes and closes the writer.
					try(BufferedWriter buf = new BufferedWriter(new FileWriter(diffFile, true))){
						buf.write("\n"); //new line
						buf.write(String.format(format, "Table", "Column Diff", "Primarykey Diff", "Index Diff", "Uniquekey Diff",
								  		        "Foreignkey Diff", "Primarykey Value Diff", "Value Diff"));//write headers
						buf.newLine();
						// Rows follow HashMap iteration order, not table-name order.
						for (Map.Entry<String, TableSummaryDiff> difference : map.entrySet()) {
							TableSummaryDiff sm = difference.getValue(); //get the previous stored value
							buf.write(String.format(format, difference.getKey(), sm.getColumnDiff(), sm.getPkDiff(), sm.getIndexDiff(),
													sm.getUniqueKeyDiff(), sm.getForeignKeyDiff(), sm.getPkValueDiff(), sm.getValueDiff()));
							buf.newLine();
						}
						// The list prints as bracketed, comma-separated names, e.g. [orders,
						// users], or [] when empty.
						buf.write("Tables missing in source = " + tableMissingInSource); //adding table that are missing in source
						buf.newLine();
						buf.write("Tables missing in Destination = " + tableMissingInDest);//add table that are missing in destination
						buf.newLine();
					}
				}catch (IOException ioe){
					LOGGER.log(Level.SEVERE, "Exception occurred while writing diff to file", ioe);
				}
				summaryWritten = true;
			}
		}
	}


	/**
	 * Adds one to the counter for the schema diff type's group and returns the same object. Any
	 * unlisted type is a whole-table diff: it is added to a missing list and null is returned, so
	 * no row is kept.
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
					tableMissingInDest.add(sd.getTable()); //added to the destination missing list if its true
				} else {
					tableMissingInSource.add(sd.getTable());//added to the source missing list
				}
				return null;
			}
		}
		return sm;
	}

	
	/**
	 * Value and primary-key mismatches are always counted. Column and table data diffs count only
	 * when compareOnlyData is set; otherwise null is returned. Types matched by no branch return
	 * sm unchanged, so they can still create a row of zeros.
	 */
	public TableSummaryDiff getDiff(DataDiff dataDiff, TableSummaryDiff sm) {
		DataDiffType diffType = dataDiff.getDiffType();
		if(diffType == DataDiffType.VALUE_NOT_EQUAL || diffType == DataDiffType.VALUE_NOT_PRESENT_IN_DESTINATION || diffType == DataDiffType.VALUE_NOT_PRESENT_IN_SOURCE){
			//Value diff
			sm.setValueDiff(sm.getValueDiff() + 1);
		}else if(diffType == DataDiffType.PRIMARY_KEYS_DIFFERENT) {
			//Pk value diff
			sm.setPkValueDiff(sm.getPkValueDiff() + 1);
		}
		else {
			if(!compareOnlyData) {
				return null;
			}
            if(diffType == DataDiffType.COLUMN_NOT_PRESENT_IN_SOURCE || diffType == DataDiffType.COLUMN_NOT_PRESENT_IN_DESTINATION){
				//Column diff
				sm.setColumnDiff(sm.getColumnDiff() + 1);
			}else if(diffType == DataDiffType.TABLE_NOT_PRESENT_IN_DESTINATION) {
				tableMissingInDest.add(dataDiff.getTable());
				return null;
			}else if(diffType == DataDiffType.TABLE_NOT_PRESENT_IN_SOURCE) {
				tableMissingInSource.add(dataDiff.getTable());
				return null;
			}
		}
		return sm;
	}

}
