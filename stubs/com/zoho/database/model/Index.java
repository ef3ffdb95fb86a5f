// Stand-in for the database model library's index type, which no registry serves.
package com.zoho.database.model;

import java.util.List;

/**
 * One index with its columns in index order.
 */
public record Index(String name, boolean unique, List<String> columnNames) {
}
