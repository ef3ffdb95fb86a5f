/*
 * Works out, per included table, which column names to compare. It merges the columns from the
 * source and destination databases, then narrows them by that table's include or exclude list. The
 * returned map is keyed by the lower-cased table name and cannot be modified. A null include list
 * gives null rather than an empty map, and callers must handle that.
 */
package com.zoho.dbanalyzer.utils;

import com.zoho.database.model.DataBase;
import com.zoho.database.model.Table;
import com.zoho.dbanalyzer.model.input.Column;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

public class ColumnsIncludeUtil {
	
	public static Map<String, Set<String>> getColumnsToCompareForTables(List<Column> includeList, DataBase sourceDataBase, DataBase destDataBase) {
		if (includeList != null) {
			Map<String, Set<String>> tableVsColumns = new HashMap<>();
			for (Column include : includeList) {
				String tableName = include.getName();
				// The source database must be non-null; only the destination database may be
				// absent.
				Table sourceTable = sourceDataBase.table(tableName).orElse(null);
				Table destTable = destDataBase != null ? destDataBase.table(tableName).orElse(null) : null;
				// The case-insensitive set merges names such as "ID" and "id" from the two sides
				// into one entry.
				Set<String> allColumns = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
				if (sourceTable != null) {
					allColumns.addAll(sourceTable.columnNames());
				}
				if (destTable != null) {
					allColumns.addAll(destTable.columnNames());
				}
				tableVsColumns.put(tableName.toLowerCase(Locale.ENGLISH), getColumnsToIncludeForTable(allColumns, include));
			}
			return Collections.unmodifiableMap(tableVsColumns);
		}
		return null;
	}

	/**
	 * Include takes precedence over exclude. Removal by exclude is case-insensitive because of the
	 * set's comparator. A missing column spec makes the access throw `NullPointerException`, which
	 * is caught, and then every column is kept.
	 */
	private static Set<String> getColumnsToIncludeForTable(Set<String> allColumns, Column column) {
		try {
			if (column.getColumns().getInclude() != null) {
				return getIncludedColumnsFromInput(allColumns, column.getColumns().getInclude());
			} else if (column.getColumns().getExclude() != null) {
				column.getColumns().getExclude().forEach(allColumns::remove);
			}
			return allColumns;
		} catch (NullPointerException e) {
			return allColumns;
		}
	}

	private static Set<String> getIncludedColumnsFromInput(Set<String> allColumns, List<String> includes) {
		// The result is lower-cased and case-sensitive: "UserId" in the table and "USERID" in the
		// input both become "userid".
		Set<String> result = allColumns.stream().map(String::toLowerCase).collect(Collectors.toSet());
		result.retainAll(includes.stream().map(String::toLowerCase).collect(Collectors.toSet()));
		return result;
	}
}
