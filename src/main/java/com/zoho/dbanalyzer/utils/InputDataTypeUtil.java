/*
 * Turns the data section's include or exclude type names into `java.sql.Types` numbers. Each
 * method returns null when its list is absent.
 */
package com.zoho.dbanalyzer.utils;

import com.zoho.dbanalyzer.model.input.Input;

import java.sql.JDBCType;
import java.util.List;
import java.util.stream.Collectors;

public class InputDataTypeUtil {
	
	public static List<Integer> dataTypesToExclude(Input input) {
		if(input.getData().getDatatypes() != null && input.getData().getDatatypes().getExclude() != null) {
			// Each name must be an exact `JDBCType` constant, such as "VARCHAR"; any other name
			// makes `valueOf` throw `IllegalArgumentException`.
			return input.getData().getDatatypes().getExclude().stream().map(s -> JDBCType.valueOf(s).getVendorTypeNumber()).collect(Collectors.toList());
		}
		return null;
	}
	
	public static List<Integer> dataTypesToInclude(Input input) {
		if(input.getData().getDatatypes() != null && input.getData().getDatatypes().getInclude() != null) {
			return input.getData().getDatatypes().getInclude().stream().map(s -> JDBCType.valueOf(s).getVendorTypeNumber()).collect(Collectors.toList());
		}
		return null;
	}

}
