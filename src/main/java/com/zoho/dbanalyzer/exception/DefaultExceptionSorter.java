/*
 * Exception sorter for the connection pool that treats every SQLException as fatal and records
 * nothing.
 */
package com.zoho.dbanalyzer.exception;

import com.zoho.cp.ExceptionSorter;

import java.sql.SQLException;

public class DefaultExceptionSorter implements ExceptionSorter {

	@Override
	public void checkAndSetFatality(SQLException exception) {
		
	}

	@Override
	public boolean isExceptionFatal(SQLException exception) {
		return true;
	}

}
