/*
 * Checks the database type, then loads connection properties from a file path.
 */
package com.zoho.dbanalyzer.utils;

import com.zoho.dbanalyzer.io.ConsoleOut;
import com.zoho.dbanalyzer.model.DBType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Logger;

public class PropertyFileUtil {
	
	private static final Logger LOGGER = Logger.getLogger(PropertyFileUtil.class.getName());

	public static Properties validateAndReadDBProperties(DBType dbType, String dbParamsPath)
			throws Exception {
		// The type is checked first, so an invalid type fails before any file access.
		DBType.validateDbType(dbType);

		File dbParamFile = new File(dbParamsPath);
		// A missing file is logged, printed to the console and thrown as `FileNotFoundException`.
		// Read errors on an existing file are thrown as they arise.
		if (dbParamFile.exists()) {
			Properties dbProps = new Properties();
			try (InputStream inputStream = new FileInputStream(dbParamFile);) {
				dbProps.load(inputStream);
			}
			return dbProps;
		}

		String msg = "Database param file file not found at " + dbParamsPath;
		LOGGER.severe(msg);
		ConsoleOut.println(msg);
		throw new FileNotFoundException(msg);
	}
}
