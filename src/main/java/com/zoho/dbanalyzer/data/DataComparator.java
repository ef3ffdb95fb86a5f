/*
 * Compares the rows of the data tables. First, a TABLE_NOT_PRESENT diff is written for each table
 * found on only one side. Then each common table becomes a compareTable task on a
 * DataExecutorPool, and compareData waits for every task. A task queries both sides ordered by the
 * source primary key and hands both result sets to DataCompareHandler. All tasks share
 * comparatorObj's writer and progress notifier, so these are used from several threads at once. A
 * table that fails is logged and reported, and is never thrown to the caller. Progress is counted
 * once per common table, whether that table was compared, skipped or failed.
 */
package com.zoho.dbanalyzer.data;

import com.zoho.database.model.Table;
import com.zoho.dbanalyzer.config.BasePrePopulate;
import com.zoho.dbanalyzer.config.DBAnalyzerConfig;
import com.zoho.dbanalyzer.config.DBComparatorObject;
import com.zoho.dbanalyzer.data.query.QueryGenerator;
import com.zoho.dbanalyzer.data.query.QueryGeneratorImpl;
import com.zoho.dbanalyzer.data.utils.DataCompareHandler;
import com.zoho.dbanalyzer.data.utils.DatabaseUtil;
import com.zoho.dbanalyzer.model.DataDiffType;
import com.zoho.dbanalyzer.model.diff.DataDiff;
import com.zoho.dbanalyzer.model.input.TableRule;
import com.zoho.dbanalyzer.pool.DataExecutorPool;
import com.zoho.dbanalyzer.progress.ProgressNotifier;
import com.zoho.dbanalyzer.progress.ProgressNotifierMode;
import com.zoho.dbanalyzer.utils.CollectionUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.sql.DataSource;

/**
 * Compares the rows of the data tables of both sides, one table a task on a DataExecutorPool.
 */
public class DataComparator {

  private static final Logger LOGGER = Logger.getLogger(DataComparator.class.getName());

  private final DBComparatorObject comparatorObj;

  private final BasePrePopulate prePopulate;

  public DataComparator(DBComparatorObject comparatorObj, BasePrePopulate prePopulate) {
    this.comparatorObj = comparatorObj;
    this.prePopulate = prePopulate;
  }

  /**
   * Returns once every table's task has finished; the caller then flushes the writer.
   */
  public void compareData() throws Exception {
    // These sets were filled during pre-population from the data include settings of each side.
    Set<String> sourceTables = comparatorObj.getSourceDataTables();
    Set<String> destinationTables = comparatorObj.getDestinationDataTables();
    Set<String> sourceOnlyTables = CollectionUtil.getElementsPresentInFirstAlone(sourceTables, destinationTables);
    for (String table : sourceOnlyTables) {
      comparatorObj.getDbFileWriter().writeDiffToFile(new DataDiff(table, DataDiffType.TABLE_NOT_PRESENT_IN_DESTINATION));
    }
    for (String table : CollectionUtil.getElementsPresentInFirstAlone(destinationTables, sourceTables)) {
      comparatorObj.getDbFileWriter().writeDiffToFile(new DataDiff(table, DataDiffType.TABLE_NOT_PRESENT_IN_SOURCE));
    }
    // A table that is in both sets is kept, in the source set's iteration order.
    List<String> commonTables = sourceTables.stream().filter(table -> !sourceOnlyTables.contains(table)).collect(Collectors.toList());
    ProgressNotifier notifier = comparatorObj.getConfigObj().getProgressNotifier();
    // The notifier is initialized even when the count is 0, so the count always equals the number
    // of tasks that will report progress.
    notifier.initialize(commonTables.size());
    // With no common tables, the method returns before rules, column lists or a pool are prepared.
    if (commonTables.isEmpty()) {
      return;
    }

    // false asks for the data-compare rules and columns, where DBAnalyzer passes true for the
    // schema compare. The rules map is looked up by lower-cased table name.
    Map<String, List<TableRule>> rules = prePopulate.getRulesToApply(comparatorObj, false);
    Map<String, Set<String>> columnsToCompare = prePopulate.getColumnsToCompare(comparatorObj.getConfigObj().getInputConf(), false,
        comparatorObj.getSourceDatabase(), comparatorObj.getDestinationDatabase());

    // try-with-resources closes the pool only after the loop below has waited for every task.
    try (DataExecutorPool pool = new DataExecutorPool(DBAnalyzerConfig.getWorkerPoolSize())) {
      List<Future<Boolean>> tasks = new ArrayList<>();
      for (String table : commonTables) {
        List<TableRule> tableRules = rules != null ? rules.get(table.toLowerCase()) : null;
        tasks.add(pool.submitTaskForWorker(() -> compareTable(table, tableRules, columnsToCompare)));
      }
      // get() blocks in submit order until each task is done. compareTable catches every
      // Exception, so only a Throwable that is not an Exception would reach here, wrapped in an
      // ExecutionException.
      for (Future<Boolean> task : tasks) {
        task.get();
      }
    }
  }

  /**
   * Returns true only when the rows were compared. It returns false when the table has no source
   * key, when the keys differ, or when any step throws.
   */
  private boolean compareTable(String table, List<TableRule> tableRules, Map<String, Set<String>> columnsToCompare) {
    ProgressNotifier notifier = comparatorObj.getConfigObj().getProgressNotifier();
    try {
      List<String> sourceKeys = DatabaseUtil.getPrimaryKeys(table, comparatorObj.getSourceDatabase());
      // A null key list means the source table has no primary key. Such a table is skipped,
      // because the rows of both sides are lined up by key order.
      if (sourceKeys == null) {
        notifier.printMessage(ProgressNotifierMode.SUMMARY, "Table " + table + " has no primary key in source, skipping its data compare");
        return false;
      }
      List<String> destinationKeys = DatabaseUtil.getPrimaryKeys(table, comparatorObj.getDestinationDatabase());
      // The key lists are compared ignoring case. A mismatch writes the two lists as text, for
      // example "[id]" against "null" when the destination has no key, and the rows are not
      // compared.
      if (destinationKeys == null || !CollectionUtil.equalsIgnoreCase(sourceKeys, destinationKeys)) {
        comparatorObj.getDbFileWriter().writeDiffToFile(new DataDiff(table, null, DataDiffType.PRIMARY_KEYS_DIFFERENT, null,
            String.valueOf(sourceKeys), String.valueOf(destinationKeys)));
        return false;
      }

      Set<String> columns = DatabaseUtil.findColumnsToCompare(table, comparatorObj, columnsToCompare);
      List<Integer> typesToInclude = comparatorObj.getConfigObj().getDataTypesToIncludeForDataCompare();
      // Only columns whose source SQL type is in the configured list are kept. A column that is
      // not in the source model makes get() throw, and the catch below reports that as a failed
      // table.
      if (typesToInclude != null) {
        Table sourceTable = comparatorObj.getSourceDatabase().table(table).get();
        columns = columns.stream().filter(column -> typesToInclude.contains(sourceTable.column(column).get().sqlType())).collect(Collectors.toSet());
      }
      // Key columns come first, in key order, and LinkedHashSet keeps that order. Other columns
      // are added only when they match no key column ignoring case. For example, keys [id] with
      // columns {ID, name} give [id, name].
      Set<String> selected = new LinkedHashSet<>(sourceKeys);
      columns.stream().filter(column -> sourceKeys.stream().noneMatch(column::equalsIgnoreCase)).forEach(selected::add);

      // Both queries are ordered by the source's key columns, so both result sets come back in the
      // same key order.
      QueryGenerator queryGenerator = new QueryGeneratorImpl(comparatorObj.getSourceDBType(), comparatorObj.getDestDBType(), sourceKeys,
          comparatorObj.getSourceDatabase().table(table).get(), comparatorObj.getDestinationDatabase().table(table).get());
      // Each task holds its own connection to each side. The resources close in reverse order:
      // result sets, then statements, then connections.
      try (Connection sourceConnection = comparatorObj.getSourceDataSource().getConnection();
           Connection destinationConnection = comparatorObj.getDestinationDataSource().getConnection();
           Statement sourceStatement = createStatement(sourceConnection);
           Statement destinationStatement = createStatement(destinationConnection);
           ResultSet sourceRecords = sourceStatement.executeQuery(queryGenerator.getSourceTableQuery(table, selected));
           ResultSet destinationRecords = destinationStatement.executeQuery(queryGenerator.getDestinationTableQuery(table, selected))) {
        // The handler gets the compare columns apart from the selected list, so the key columns
        // are read but are not compared as values unless they are also in columns.
        new DataCompareHandler(comparatorObj, sourceRecords, destinationRecords, tableRules).compareData(table, columns);
      }
      notifier.printMessage(ProgressNotifierMode.VERBOSE, "Data compared for table " + table);
      return true;
    } catch (Exception e) {
      LOGGER.log(Level.SEVERE, "Data compare failed for table " + table, e);
      notifier.printMessage(ProgressNotifierMode.SUMMARY, "Data compare failed for table " + table + ": " + e.getMessage());
      return false;
    } finally {
      // Runs for every outcome, including the early returns, which keeps the progress count in
      // line with the number passed to initialize.
      notifier.updateProgress(table);
    }
  }

  /**
   * Scrollable, since DataCompareHandler steps back with previous(); data in-memory-row-size, when
   * set, is the fetch size.
   */
  private Statement createStatement(Connection connection) throws Exception {
    // Read-only and scrollable. An insensitive result set does not show changes made to the table
    // while it is being read.
    Statement statement = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
    Integer rowSize = comparatorObj.getConfigObj().getInputConf().getData().getInMemoryRowSize();
    // A null, zero or negative size leaves the driver's default fetch size in place.
    if (rowSize != null && rowSize > 0) {
      statement.setFetchSize(rowSize);
    }
    return statement;
  }
}
