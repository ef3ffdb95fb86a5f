/*
 * Builds the set of table names to compare and reads the exclusion settings from the input.
 * Exclude lists come from the common table section when common input is on, and otherwise from the
 * schema or data section. The final set joins the tables found in the live database with any
 * metadata tables, then removes excluded names and names matched by a pattern.
 */
package com.zoho.dbanalyzer.utils;

import com.zoho.database.scanner.SchemaScanner;
import com.zoho.dbanalyzer.exception.InputInvalidException;
import com.zoho.dbanalyzer.model.input.Input;
import com.zoho.dbanalyzer.model.input.Table;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class InputTableUtil {

	private static final Logger LOGGER = Logger.getLogger(InputTableUtil.class.getName());
	
	public static List<String> getExcludeTables(Input inputConf, boolean forSchema) {
		return getExcludeTables(getTableFromCommonInput(inputConf, forSchema));
	}
	
	public static List<String> getExcludeTablePatterns(Input inputConf, boolean forSchema) {
		return getExcludeTablePatterns(getTableFromCommonInput(inputConf, forSchema));
	}
	
	/**
	 * A missing section anywhere on the chosen path raises `NullPointerException`, and it is
	 * turned into `InputInvalidException`. An unboxed null flag from `getCommonTableInput` is
	 * caught the same way.
	 */
	private static Table getTableFromCommonInput(Input inputConf, boolean forSchema) {
		try {
			if(inputConf.getCommonTableInput()) {
				return inputConf.getCommon().getTable();
			} else if(forSchema) {
				return inputConf.getSchema().getTable();
			} else {
				return inputConf.getData().getTable();
			}
		} catch(NullPointerException npe) {
			throw new InputInvalidException("Input invalid. Table object is missing");
		}
	}
	
	private static List<String> getExcludeTables(Table table) {
		if (table != null && table.getExclude() != null) {
			return table.getExclude().getTables();
		}
		return null;
	}
	
	private static List<String> getExcludeTablePatterns(Table table) {
		if (table != null && table.getExclude() != null) {
			return table.getExclude().getTablePattern();
		}
		return null;
	}
	
	/**
	 * Uses the connection's current catalog and schema. All matching is case-insensitive, so
	 * "Orders" and "ORDERS" count as one table.
	 */
	public static Set<String> getTableNamesToInclude(Set<String> metaDataTables, List<String> excludeTables, List<String> excludeTablePatterns, Connection connection) throws SQLException {
		List<String> allTableNames = SchemaScanner.getAllTableNames(connection.getCatalog(), connection.getSchema(), connection);
		Set<String> tables = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
		tables.addAll(allTableNames);
		if(metaDataTables != null) {
			tables.addAll(new ArrayList<>(metaDataTables));	
		}
		if(excludeTables != null) {
			List<String> tableNamesInLowerCase = excludeTables.stream().map(String::toLowerCase).collect(Collectors.toList());
			tables.removeIf(table -> tableNamesInLowerCase.contains(table.toLowerCase()));
		}
		if(excludeTablePatterns != null) {
			Pattern pattern;
			Matcher matcher;
			List<String> tabs;
			// Patterns run in list order, and each one sees only the tables left by the ones
			// before it. `matches` needs the whole name to match, so "tmp_.*" removes "TMP_a" but
			// not "old_tmp_a". An invalid regex throws `PatternSyntaxException`.
			for(String ptrn : excludeTablePatterns) {
				tabs = new ArrayList<>();
				pattern = Pattern.compile(ptrn, Pattern.CASE_INSENSITIVE);
				for(String table : tables) {
					matcher = pattern.matcher(table);
					if(matcher.matches()) {
						tabs.add(table);
					}
				}
				LOGGER.log(Level.INFO, "Tables to exclude for pattern {0} {1}", new Object[]{ptrn, tabs.size()});
				LOGGER.log(Level.INFO, "Tables to exclude for pattern {0} {1}", new Object[]{ptrn, tabs});
				// Removal waits until after the loop over `tables`, because removing inside it
				// would throw `ConcurrentModificationException`.
				tabs.forEach(tables::remove);
			}
		}
		return tables;
	}
	
}
