/*
 * Maps database names onto a fixed set of kinds. OTHERS is the fallback for any name it does not
 * recognise, and validateDbType lets callers reject that fallback.
 */
package com.zoho.dbanalyzer.model;

import java.util.Locale;

public enum DBType {

	OTHERS("others"), MYSQL("mysql"), POSTGRES("postgres"), MSSQL("mssql");

	String dbName;

	private DBType(String name) {
		this.dbName = name;

	}

	public String value() {
		return dbName;
	}

	/**
	 * Overloads Object.equals rather than overriding it, and compares the stored lowercase name
	 * ignoring case; a null argument gives false.
	 */
	public boolean equals(String name) {
		return (dbName.equalsIgnoreCase(name));

	}

	public static DBType getDBType(String dbName) {
		// Locale.ENGLISH keeps uppercasing the same on any default locale, and
		// getDBType(t.value()) returns t for every constant; a null name throws
		// NullPointerException.
		switch (dbName.toUpperCase(Locale.ENGLISH)) {
		case "POSTGRES":
			return POSTGRES;
		case "MYSQL":
			return MYSQL;
		case "MSSQL":
			return MSSQL;
		default:
			return OTHERS;
		}

	}
	
	/**
	 * Only OTHERS throws; any other value, null included, returns normally.
	 */
	public static void validateDbType(DBType dbType) throws Exception {
		if (dbType == OTHERS)
			throw new Exception("Invalid DbType " + dbType);
	}

}
