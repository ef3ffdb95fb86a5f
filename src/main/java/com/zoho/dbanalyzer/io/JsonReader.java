/*
 * Loads a JSON file holding an array of diff records and returns them as a typed list. Gson first
 * parses the array into untyped string-keyed maps, then read passes that list to a helper chosen
 * by the requested class. The helpers build SchemaDiff or DataDiff objects from named keys, or
 * bind the first element to a DBSummaryDiff. Diff types arrive as strings and are matched to enum
 * constants by exact name.
 */
package com.zoho.dbanalyzer.io;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.zoho.dbanalyzer.model.DataDiffType;
import com.zoho.dbanalyzer.model.SchemaDiffType;
import com.zoho.dbanalyzer.model.diff.DBSummaryDiff;
import com.zoho.dbanalyzer.model.diff.DataDiff;
import com.zoho.dbanalyzer.model.diff.SchemaDiff;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class JsonReader {

	public static <T> List<T> read(String file, Class<T> tClass) throws  Exception {
		Gson gson = new Gson();
		try(Reader reader = new FileReader(new File(file))){
			if(tClass == DataDiff.class) {
				// The whole file is parsed as a raw ArrayList, so each element becomes a Gson
				// LinkedTreeMap; the unchecked cast to List<T> holds because this branch runs only
				// when tClass is DataDiff.
				return (List<T>) getDataDiff((List) gson.fromJson(reader, TypeToken.get(new ArrayList<>().getClass()).getType()));
			}else if(tClass == SchemaDiff.class) {
				return (List<T>) getSchemaDiff((List) gson.fromJson(reader, TypeToken.get(new ArrayList<>().getClass()).getType()));
			}else if(tClass == DBSummaryDiff.class) {
				return (List<T>) getDBSummaryDiff((List) gson.fromJson(reader, TypeToken.get(new ArrayList<>().getClass()).getType()));
			}
		}
		// Any class other than the three handled above yields null, after the file has been opened
		// and closed.
		return null;
	}

	
	private static List<DBSummaryDiff> getDBSummaryDiff(List fromJson) {
		Gson gson = new Gson();
		// Only the first array element is used; turning the map back into a JSON tree lets Gson
		// bind its keys onto DBSummaryDiff fields by name.
		JsonElement jsonElement = gson.toJsonTree(fromJson.get(0));
		DBSummaryDiff pojo = gson.fromJson(jsonElement, DBSummaryDiff.class);
		return Collections.singletonList(pojo);
	}

	private static List<SchemaDiff> getSchemaDiff(List diff) {
		List<SchemaDiff> diffs = new ArrayList<>();
		for(int i=0;i < diff.size();i++) {
			LinkedTreeMap<String,String> map = (LinkedTreeMap) diff.get(i);
			// Keys are read by name, so a key absent from the JSON object reaches the constructor
			// as null.
			SchemaDiff sd = new SchemaDiff(map.get("module"), map.get("table"), map.get("name"), 
										   getSchemaDiffType(map.get("diffType")), map.get("source"), map.get("destination"));
			diffs.add(sd);			
		}
		return diffs;
	}
	
	private static List<DataDiff> getDataDiff(List diff) {
		List<DataDiff> diffs = new ArrayList<>();
		for(int i=0;i < diff.size();i++) {
			LinkedTreeMap<String,String> map = (LinkedTreeMap) diff.get(i);
			DataDiff dd = new DataDiff(map.get("table"), map.get("primaryKey"), 
									   getDataDiffType(map.get("diffType")), map.get("column"), 
									   map.get("sourceValue"), map.get("destValue"));
			diffs.add(dd);
		}
		return diffs;
	}

	/**
	 * Matching is exact and case-sensitive, e.g. "MISSING_COLUMN" gives that constant while
	 * "missing_column" gives null.
	 */
	private static SchemaDiffType getSchemaDiffType(String string) {
		for(SchemaDiffType schemaDiffType : SchemaDiffType.values()){
			if(string.equals(schemaDiffType.name())) {
				return schemaDiffType;
			}
		}
		return null;
	}
	
	private static DataDiffType getDataDiffType(String string) {
		for(DataDiffType dataDiffType : DataDiffType.values()) {
			if(string.equals(dataDiffType.name())) {
				return dataDiffType;
			}
		}
		return null;
	}

	
}
