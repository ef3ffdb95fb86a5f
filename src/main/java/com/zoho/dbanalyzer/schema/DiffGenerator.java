package com.zoho.dbanalyzer.schema;

import com.zoho.database.model.CheckConstraint;
import com.zoho.database.model.Table;
import com.zoho.dbanalyzer.io.DiffWriter;
import com.zoho.dbanalyzer.model.diff.SchemaDiff;
import com.zoho.dbanalyzer.model.input.TableRule;
import com.zoho.dbanalyzer.utils.RuleGroupUtil;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Shared helpers for filtering rules, writing found differences and reading column size limits
 * from check constraints.
 */
public class DiffGenerator {
	
	private static final Logger LOGGER = Logger.getLogger(DiffGenerator.class.getName());
	/**
	 * Returns true for rule which is to be applied false for rule to exclude
	 * @param rulesToApply - The rules list to apply
	 * @param constraint - The constraint to check for exclusion or inclusion
	 * @return - true for rule which is to be applied false for rule to excluded
	 */
	protected boolean compare(List<TableRule> rulesToApply, String constraint) {
		return RuleGroupUtil.checkIfRuleToApply(rulesToApply, constraint);
	}
	/**
	 * Adding the differences records to file
	 * @param schemaDiff - Difference record
	 * @param diffWriter - File writer
	 * @param tableName - The table in which difference is found
	 * @param moduleName - The module name
	 */
	protected void addDiff(SchemaDiff schemaDiff, DiffWriter diffWriter, String tableName, String moduleName) {
		// A null diff is skipped. Table and module are set on the diff just before it is written,
		// so the caller need not fill them.
		if (schemaDiff != null) {
			schemaDiff.setTable(tableName);
			schemaDiff.setModule(moduleName);
			diffWriter.writeDiffToFile(schemaDiff);
		}
	}
		/**
	 * Parsing the check constraints for max sizes of the columns
	 * @param table - The table whose check constraints are parsed
	 * @return - column name vs the smallest max size found for it
	 */
	protected Map<String, Integer> parseCCGetMaxSize(Table table) {
		int maxsize;
		String columnName;
		// Keys ignore case, so constraints on "NAME" and "name" count as the same column.
		Map<String, Integer> columnVsMaxSize = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		for(CheckConstraint cc : table.checkConstraints()) {
			maxsize = getMaxSizeValueFromCC(cc, table.name());
			columnName = cc.columnName();
			// A negative size means the definition could not be read, and that constraint is
			// ignored.
			if(maxsize >= 0) {
				if(columnVsMaxSize.containsKey(columnName)) {
					int existingMaxSize = columnVsMaxSize.get(columnName);
					// When several constraints limit one column, the tightest wins. For example,
					// 20 and then 10 leaves 10.
					if(maxsize < existingMaxSize) {
						columnVsMaxSize.put(columnName, maxsize);
					}
				} else {
					columnVsMaxSize.put(columnName, maxsize);
				}
			} 
		}
		return columnVsMaxSize;
	}
	
	/**
	 * To get the maximum size of the column
	 * @param checkConstraint - The check constraint to parse
	 * @param tableName - The table it belongs to, for the log
	 * @return - the max size, or -1 if it cannot be parsed
	 */
	private static int getMaxSizeValueFromCC(CheckConstraint checkConstraint, String tableName) {
		String constraintDefinition = checkConstraint.definition();
		try {
			// Reads the text after the first "<=", strips trailing ')' and spaces, then floors it.
			// For example, "(len(c) <= 255.9))" gives 255. A definition without "<=" or with a
			// null definition lands in the catch.
			return (int) Math.floor(Double.parseDouble(customRTrim(constraintDefinition.split("<=")[1], ')').trim()));
		} catch (Exception e) {
			LOGGER.log(Level.INFO, "Parsing check constraint \"" + checkConstraint.name() + "\" error for table \"" + tableName + "\": " + e);
		}
		return -1;
	}

	/**
	 * Removes only the trailing run of ch. For example, "10))" gives "10", and an input made only
	 * of ch gives "".
	 */
	private static String customRTrim(String input, char ch) {
		if (input == null) {
			return null;
		}
		int length = input.length();
		int endIndex = length - 1;
		while (endIndex >= 0 && ch == input.charAt(endIndex)) {
			endIndex--;
		}
		if (endIndex < 0) {
			return "";
		}
		return input.substring(0,endIndex + 1);
	}

}
