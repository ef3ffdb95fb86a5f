// Stand-in for the database model library's foreign key type, which no registry serves.
package com.zoho.database.model;

import java.util.List;

/**
 * One foreign key: its local columns, the parent table with the referenced columns (in key order)
 * and the delete rule as text, e.g. "CASCADE".
 */
public record ForeignKey(String name, List<String> columnNames, String parentTable, List<String> referencedColumnNames,
                         String deleteRule) {
}
