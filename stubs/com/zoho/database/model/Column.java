// Stand-in for the database model library's Column, which no registry serves: what JDBC
// DatabaseMetaData.getColumns reports of one column.
package com.zoho.database.model;

/**
 * sqlType is a java.sql.Types code; size and decimalDigits are 0 where the driver gives none;
 * position starts at 1.
 */
public record Column(String name, int sqlType, String typeName, int size, int decimalDigits, boolean nullable,
                     String defaultValue, int position) {
}
