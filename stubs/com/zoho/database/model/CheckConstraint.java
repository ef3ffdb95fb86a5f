// Stand-in for the database model library's CheckConstraint, which no registry serves.
package com.zoho.database.model;

/**
 * A check constraint on one column, with its definition as the database prints it, e.g.
 * "CHECK ((char_length((name)::text) <= 20))".
 */
public record CheckConstraint(String name, String columnName, String definition) {
}
