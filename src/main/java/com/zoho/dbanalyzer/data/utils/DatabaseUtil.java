/*
 * Reads schema details that the data comparison needs: the primary key column names of a table and
 * the columns to compare for it. When columns are requested for a table, any that are missing on
 * one side are reported through the comparator's file writer and are not compared.
 */
package com.zoho.dbanalyzer.data.utils;

import com.zoho.database.model.DataBase;
import com.zoho.database.model.PrimaryKey;
import com.zoho.database.model.Table;
import com.zoho.dbanalyzer.config.DBComparatorObject;
import com.zoho.dbanalyzer.model.DataDiffType;
import com.zoho.dbanalyzer.model.diff.DataDiff;
import com.zoho.dbanalyzer.utils.CollectionUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DatabaseUtil {

  /**
   * Returns null, not an empty list, when the table is absent or has no primary key.
   */
  public static List<String> getPrimaryKeys(String tableName, DataBase dataBase) {
    Table table = dataBase.table(tableName).orElse(null);
    PrimaryKey primaryKey = table != null ? table.primaryKey().orElse(null) : null;
    return primaryKey != null ? primaryKey.pkColumnNames() : null;
  }

  /**
   * Both databases must hold the table, since Optional.get() throws otherwise. With an entry in
   * tableVsColumns, only the listed columns are considered. A listed column found only in the
   * source is reported as not present in the destination. Any other listed column missing from
   * either side is reported as not present in the source. Without an entry, the columns common to
   * both sides are returned.
   */
  public static Set<String> findColumnsToCompare(String table, DBComparatorObject comparatorObj, Map<String, Set<String>> tableVsColumns) {
    Set<String> columnsToCompare = new HashSet<>();
    Set<String> sourceColumnNames = comparatorObj.getSourceDatabase().table(table).get().columnNames();
    Set<String> destinationColumnNames = comparatorObj.getDestinationDatabase().table(table).get().columnNames();
    if (tableVsColumns != null && tableVsColumns.containsKey(table)) {
      Set<String> columnsToInclude = tableVsColumns.get(table);
      for(String column: columnsToInclude) {
        if(sourceColumnNames.contains(column) && destinationColumnNames.contains(column)) {
          columnsToCompare.add(column);
        } else if(sourceColumnNames.contains(column)) {
          comparatorObj.getDbFileWriter().writeDiffToFile(new DataDiff(table, DataDiffType.COLUMN_NOT_PRESENT_IN_DESTINATION));
        } else {
          comparatorObj.getDbFileWriter().writeDiffToFile(new DataDiff(table, DataDiffType.COLUMN_NOT_PRESENT_IN_SOURCE));
        }
      }
    } else if (CollectionUtil.checkIfCollectionContainsAll(destinationColumnNames, sourceColumnNames)) {
      columnsToCompare = sourceColumnNames;
    } else {
      Set<String> commonColumns = CollectionUtil.getIntersectionBetweenSets(sourceColumnNames, destinationColumnNames);
      for(String column: commonColumns) {
        if(sourceColumnNames.contains(column) && destinationColumnNames.contains(column)) {
          columnsToCompare.add(column);
        } else if(sourceColumnNames.contains(column)) {
          comparatorObj.getDbFileWriter().writeDiffToFile(new DataDiff(table, DataDiffType.COLUMN_NOT_PRESENT_IN_DESTINATION));
        } else {
          comparatorObj.getDbFileWriter().writeDiffToFile(new DataDiff(table, DataDiffType.COLUMN_NOT_PRESENT_IN_SOURCE));
        }
      }
    }
    return columnsToCompare;
  }
}
