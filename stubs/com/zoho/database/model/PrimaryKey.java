// Stand-in for the database model library's PrimaryKey, which no registry serves.
package com.zoho.database.model;

import java.util.List;

/**
 * The primary key's constraint name and its columns in key order.
 */
public record PrimaryKey(String name, List<String> pkColumnNames) {
}
