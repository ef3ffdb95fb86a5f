/*
 * Compares the rows of one table read from a source and a destination database and writes each
 * difference through the comparator's file writer. compareData walks both result sets together as
 * a merge keyed on primary key values, reporting rows found on one side only and sending each
 * selected column of a matched pair to a comparer chosen by SQL type. Numbers are compared after
 * rounding, dates and times within a seconds threshold, and other values as text with optional
 * rules. Every comparer reads the current row of both shared result sets.
 */
package com.zoho.dbanalyzer.data.utils;

import com.zoho.database.model.Column;
import com.zoho.database.model.Table;
import com.zoho.dbanalyzer.config.DBComparatorObject;
import com.zoho.dbanalyzer.data.query.QueryGeneratorImpl;
import com.zoho.dbanalyzer.model.DataDiffType;
import com.zoho.dbanalyzer.model.diff.DataDiff;
import com.zoho.dbanalyzer.model.input.TableRule;
import com.zoho.dbanalyzer.utils.RuleGroupUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.IllegalFormatConversionException;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DataCompareHandler {

  private static final Logger LOGGER = Logger.getLogger(DataCompareHandler.class.getName());

  private final DBComparatorObject comparatorObj;

  /**
   * Source rows, stepped forward by compareData and stepped back one row on a key mismatch, so the
   * result set must be scrollable for previous() to work.
   */
  private final ResultSet srcRecords;

  /**
   * Destination rows, read in the same key order as the source and stepped back the same way when
   * the source key is smaller.
   */
  private final ResultSet destRecords;

  /**
   * Rules checked by name, such as trimming or null-to-empty mapping, when text and null values
   * are compared.
   */
  private final List<TableRule> rulesToApply;

  public DataCompareHandler(DBComparatorObject comparatorObj, ResultSet srcRecords, ResultSet destRecords, List<TableRule> rulesToApply) {
    this.comparatorObj = comparatorObj;
    this.srcRecords = srcRecords;
    this.destRecords = destRecords;
    this.rulesToApply = rulesToApply;
  }

  /**
   * Parses both values with the given pattern and reports them only when they differ by more than
   * the configured number of seconds. The difference is truncated to whole seconds, so 1999 ms
   * counts as 1. With a threshold of 5, "10:00:00" against "10:00:07" is reported and against
   * "10:00:04" it is not. A null on either side goes to the null check, and any parse or read
   * failure falls back to a text comparison.
   */
  private void compareDateOrTimeTypes(String table, StringBuilder srcPrimaryKey, String column, SimpleDateFormat simpleDateFormat) {
    try {
      if (srcRecords.getString(column) != null && destRecords.getString(column) != null) {
        Date sourceDate = simpleDateFormat.parse(srcRecords.getString(column));
        Date destinationDate = simpleDateFormat.parse(destRecords.getString(column));
        if (!sourceDate.equals(destinationDate)) {
          if (Math.abs(TimeUnit.MILLISECONDS.toSeconds(sourceDate.getTime() - destinationDate.getTime())) > comparatorObj.getConfigObj().getInputConf().getData().getTimestampDiffInSeconds().intValue() /*threshold*/) {
            DataDiff dataDiff = new DataDiff(table, srcPrimaryKey, DataDiffType.VALUE_NOT_EQUAL, column, srcRecords.getString(column), destRecords.getString(column));
            comparatorObj.getDbFileWriter().writeDiffToFile(dataDiff);
          }
        }
      } else {
        compareIfOneOfValuesIsNull(table, srcPrimaryKey, column);
      }
    } catch (Exception e) {
      compareOtherDatatype(table, srcPrimaryKey, column);
      LOGGER.log(Level.SEVERE, "Exception occurred parsing datatype of row " + srcPrimaryKey + "and column " + column, e);
    }
  }

  /**
   * Formats both values with "%.Nf", where N is the configured float precision, and compares the
   * strings. With precision 2, 3.14159 and 3.14 both become "3.14" and match. A reported diff
   * carries the formatted values, not the raw ones.
   */
  private void compareDecimalDatatype(String table, StringBuilder srcPrimaryKey, String column) {
    try {
      if (srcRecords.getObject(column) != null && destRecords.getObject(column) != null) {
        String form = "%." + comparatorObj.getConfigObj().getInputConf().getData().getFloatPrecision() + "f";
        String srcRecord = String.format(form, srcRecords.getObject(column));
        String destRecord = String.format(form, destRecords.getObject(column));
        if (!srcRecord.equals(destRecord)) {
          DataDiff dataDiff = new DataDiff(table, srcPrimaryKey, DataDiffType.VALUE_NOT_EQUAL, column, srcRecord, destRecord);
          comparatorObj.getDbFileWriter().writeDiffToFile(dataDiff);
        }
      } else {
        compareIfOneOfValuesIsNull(table, srcPrimaryKey, column);
      }
    } catch (IllegalFormatConversionException exception) {
      compareOtherDatatype(table, srcPrimaryKey, column);
      LOGGER.log(Level.SEVERE, "IllegalFormatConversionException occurred parsing datatype of row {0} and column {1}", new Object[]{srcPrimaryKey, column});
    } catch (Exception e) {
      compareOtherDatatype(table, srcPrimaryKey, column);
      LOGGER.log(Level.SEVERE, "SQLException occurred parsing datatype of row " + srcPrimaryKey + " and column " + column, e);
    }
  }
	
  /**
   * Compares the values' toString forms after the optional rules, but a reported diff carries the
   * unmodified strings. Any exception is logged and the column produces no diff.
   */
  private void compareOtherDatatype(String table, StringBuilder srcPrimaryKey, String column) {
    try {
      if (srcRecords.getObject(column) != null && destRecords.getObject(column) != null) {
        String srcRecord = srcRecords.getObject(column).toString();
        String destRecord = destRecords.getObject(column).toString();
        // The rule named "case-sensitive" lowercases both sides, so "ABC" and "abc" then match.
        if (checkIfRuleToApply(table, "case-sensitive")) {
          srcRecord = srcRecord.toLowerCase();
          destRecord = destRecord.toLowerCase();
        }
        if (checkIfRuleToApply(table, "ignore-leading-trailing-spaces")) {
          srcRecord = srcRecord.trim();
          destRecord = destRecord.trim();
        }
        if (!srcRecord.equals(destRecord)) {
          DataDiff dataDiff = new DataDiff(table, srcPrimaryKey, DataDiffType.VALUE_NOT_EQUAL, column, srcRecords.getObject(column).toString(), destRecords.getObject(column).toString());
          comparatorObj.getDbFileWriter().writeDiffToFile(dataDiff);
        }
      } else {
        compareIfOneOfValuesIsNull(table, srcPrimaryKey, column);
      }
    } catch (Exception e) {
      LOGGER.log(Level.SEVERE, "Exception occurred parsing datatype of row " + srcPrimaryKey + "and column " + column, e);
    }
  }

  /**
   * Reports only when exactly one side is null, so two nulls count as equal. Under the
   * null-to-empty-mapping rule, a null against a blank string or the text "null" is not reported.
   */
  private void compareIfOneOfValuesIsNull(String table, StringBuilder srcPrimaryKey, String column) throws SQLException {
    String srcRecord = srcRecords.getString(column);
    String destRecord = destRecords.getString(column);
    if ((srcRecord == null) ^ (destRecord == null)) {
      if(checkIfRuleToApply(table, "null-to-empty-mapping") && checkIfRecordIsEmptyOrNull(srcRecord, destRecord)) {
        return;
      }
      DataDiff dataDiff = new DataDiff(table, srcPrimaryKey, DataDiffType.VALUE_NOT_EQUAL, column, srcRecord, destRecord);
      comparatorObj.getDbFileWriter().writeDiffToFile(dataDiff);
    }
  }

  /**
   * Tests whichever value is non-null. It is true when that value trims to "" or "null", so null
   * against "  " gives true.
   */
  private boolean checkIfRecordIsEmptyOrNull(String srcRecord, String destRecord) {
    return srcRecord != null ? (srcRecord.trim().equals("") || srcRecord.trim().equals("null")) : destRecord != null && (destRecord.trim().equals("") || destRecord.trim().equals("null"));
  }

  /**
   * Accepts anything Double.parseDouble accepts, such as " 42 " or "1e3", so keys like these are
   * ordered by numeric value.
   */
  private static boolean isNumeric(String strNum) {
    if (strNum == null) {
      return false;
    }
    try {
      Double.parseDouble(strNum);
    } catch (NumberFormatException nfe) {
      return false;
    }
    return true;
  }

  /**
   * Merges two row streams that must be sorted the same way by primary key. Example: source keys
   * 1,2,3 and destination keys 1,3. The two 1s match and their columns are compared. Source 2
   * meets destination 3, so 2 is reported as not present in the destination and the destination
   * steps back. Then 3 meets 3 and matches, and the loop stops because the destination is on its
   * last row.
   */
  public void compareData(String tableName, Collection<String> columnNames) throws SQLException {

    // Key column names come from the source schema and are used to read both sides, so the
    // destination must expose the same key column names.
    List<String> srcPrimaryKeys = DatabaseUtil.getPrimaryKeys(tableName, comparatorObj.getSourceDatabase());

    Table srcTable = comparatorObj.getSourceDatabase().table(tableName).orElse(null);

    // Pairing runs only while both result sets are still before their first row. When either side
    // is empty, control goes straight to the leftover loops.
    if (srcRecords.isBeforeFirst() && destRecords.isBeforeFirst()) {
      // Stops once the destination is on its last row or either side runs out. Rows left after
      // that are reported by the two loops at the end.
      while (!destRecords.isLast() && srcRecords.next() && destRecords.next()) {
        StringBuilder srcPrimaryKeyValue = getPrimaryKey(srcPrimaryKeys, srcRecords);
        StringBuilder destPrimaryKeyValue = getPrimaryKey(srcPrimaryKeys, destRecords);
        int compare = 0;
        // Compares key columns in order and stops at the first that differs. A key column of a
        // character type is compared as text, as QueryGeneratorImpl orders it, so "10" sorts before
        // "9". Other columns are compared as doubles when both values parse, otherwise as text. Key
        // values must be non-null.
        for (String columnLabel : srcPrimaryKeys) {
          String sourceValue = srcRecords.getString(columnLabel);
          String destValue = destRecords.getString(columnLabel);
          boolean characterKey = QueryGeneratorImpl.CHARACTER_TYPES.contains(srcTable.column(columnLabel).get().sqlType());
          if (!characterKey && isNumeric(sourceValue) && isNumeric(destValue)) {
            compare = Double.valueOf(sourceValue).compareTo(Double.valueOf(destValue));
          } else {
            compare = sourceValue.compareTo(destValue);
          }
          if (compare != 0) {
            break;
          }
        }
        // A match is decided on the joined key strings, while compare is only used to choose which
        // side to step back.
        if (srcPrimaryKeyValue.toString().equals(destPrimaryKeyValue.toString())) {
          List<Integer> dataTypesToExcludeForCompare = comparatorObj.getConfigObj().getDataTypesToExcludeForDataCompare();
          for (String column : columnNames) {
            int srcColumnType = srcTable.column(column).get().sqlType();
            // Columns whose source SQL type is in the configured exclusion list are not compared
            // at all.
            if (dataTypesToExcludeForCompare != null && dataTypesToExcludeForCompare.contains(srcColumnType)) {
              continue;
            }
            compareBasedOnDataTypes(tableName, srcPrimaryKeyValue, column, srcColumnType);
          }
        } else {
          // The smaller key has no partner on the other side. Stepping the other result set back
          // one row makes the next iteration pair its current row with the following row of this
          // side.
          if (compare < 0) {
            destRecords.previous();
            DataDiff dataDiff = new DataDiff(tableName, srcPrimaryKeyValue, DataDiffType.VALUE_NOT_PRESENT_IN_DESTINATION, null, null, null);
            comparatorObj.getDbFileWriter().writeDiffToFile(dataDiff);
          } else if (compare > 0) {
            srcRecords.previous();
            DataDiff dataDiff = new DataDiff(tableName, destPrimaryKeyValue, DataDiffType.VALUE_NOT_PRESENT_IN_SOURCE, null, null, null);
            comparatorObj.getDbFileWriter().writeDiffToFile(dataDiff);
          }
        }
      }
    }

    // Rows left in either result set have no partner and are reported as missing from the other
    // side.
    while (srcRecords.next()) {
      StringBuilder srcPrimaryKey = getPrimaryKey(srcPrimaryKeys, srcRecords);
      DataDiff dataDiff = new DataDiff(tableName, srcPrimaryKey, DataDiffType.VALUE_NOT_PRESENT_IN_DESTINATION, null, null, null);
      comparatorObj.getDbFileWriter().writeDiffToFile(dataDiff);
    }

    while (destRecords.next()) {
      StringBuilder destPrimaryKey = getPrimaryKey(srcPrimaryKeys, destRecords);
      DataDiff dataDiff = new DataDiff(tableName, destPrimaryKey, DataDiffType.VALUE_NOT_PRESENT_IN_SOURCE, null, null, null);
      comparatorObj.getDbFileWriter().writeDiffToFile(dataDiff);
    }
  }

  /**
   * Joins the key column values with "_", so keys (id, code) holding 7 and "A" give "7_A". A null
   * value appends "null".
   */
  private StringBuilder getPrimaryKey(List<String> primaryKeys, ResultSet records) throws SQLException {
    StringBuilder primaryKeyValue = new StringBuilder();
    for (int i = 0; i < primaryKeys.size(); i++) {
      primaryKeyValue.append(records.getString(primaryKeys.get(i)));
      if (i != primaryKeys.size() - 1) {
        primaryKeyValue.append("_");
      }
    }
    return primaryKeyValue;
  }

  /**
   * Chooses a comparer by the source column's SQL type. Decimal-like types are compared by
   * rounding. DATE, TIME and TIMESTAMP, with or without time zone, are parsed with a matching
   * pattern. All other types are compared as text.
   */
  private void compareBasedOnDataTypes(String table, StringBuilder srcPrimaryKey, String column, int srcColumnType) {
    switch (srcColumnType) {
      case Types.DECIMAL:
      case Types.DOUBLE:
      case Types.NUMERIC:
      case Types.FLOAT:
        compareDecimalDatatype(table, srcPrimaryKey, column);
        break;
      case Types.DATE:
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        compareDateOrTimeTypes(table, srcPrimaryKey, column, simpleDateFormat);
        break;
      case Types.TIME:
      case Types.TIME_WITH_TIMEZONE:
        simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
        compareDateOrTimeTypes(table, srcPrimaryKey, column, simpleDateFormat);
        break;
      case Types.TIMESTAMP:
      case Types.TIMESTAMP_WITH_TIMEZONE:
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        compareDateOrTimeTypes(table, srcPrimaryKey, column, simpleDateFormat);
        break;
      default:
        compareOtherDatatype(table, srcPrimaryKey, column);
        break;
    }
  }

  /**
   * Delegates to RuleGroupUtil with the rules given at construction.
   */
  private boolean checkIfRuleToApply(String table, String rule) {
    return RuleGroupUtil.checkIfRuleToApply(rulesToApply, rule);
  }
}
