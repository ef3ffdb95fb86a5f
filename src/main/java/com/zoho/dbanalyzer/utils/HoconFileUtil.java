/*
 * Loads HOCON text into objects by way of JSON. The optional override text is layered over the
 * default text, and the merged config is rendered as concise JSON. That JSON is then handed to
 * Gson, either for a target class or for a nested map of alias lists.
 */
package com.zoho.dbanalyzer.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;
import com.typesafe.config.ConfigRenderOptions;
import com.zoho.dbanalyzer.model.schema.Aliase;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HoconFileUtil {

	private static final Logger LOGGER = Logger.getLogger(HoconFileUtil.class.getName());
	
	public static <T> T readHoconFile(String defaultFileContent, String overriddenFileContent, Class<T> clazz) {
		Config config;
		if(overriddenFileContent != null) {
			LOGGER.log(Level.INFO, "Input file overridden :: {0}", clazz.getName());
			// With `withFallback`, any key set in the override wins, and keys it lacks are taken
			// from the default; nested objects are merged key by key.
			config = ConfigFactory.parseString(overriddenFileContent)
										.withFallback(ConfigFactory.parseString(defaultFileContent));
		} else {
			config = ConfigFactory.parseString(defaultFileContent);
		}	
		// Rendering to JSON lets Gson bind the config by field name, without any mapping written
		// for HOCON.
		String jsonString = config.root().render(ConfigRenderOptions.concise());
		return new Gson().fromJson(jsonString, clazz);
	}
	
	/**
	 * The config must be two levels deep: database type, then key, then an array of strings. For
	 * example, {a {b = ["x","y"]}} adds alias list ["x","y"] under "a" and "b". Any other shape
	 * makes `getAsJsonObject` or `getAsJsonArray` throw.
	 */
	public static Aliase readHoconFile(String defaultFileContent, String overriddenFileContent) {
		Config config = null;
		if(overriddenFileContent != null) {
			config = ConfigFactory.parseString(overriddenFileContent).withFallback(ConfigFactory.parseString(defaultFileContent));
		} else {
			config = ConfigFactory.parseString(defaultFileContent);
		}	String jsonString = config.root().render(ConfigRenderOptions.concise());
		Aliase aliase = new Aliase();
        JsonObject mainObj = new Gson().fromJson(jsonString, JsonObject.class);
        JsonObject obj;
        JsonArray jsonArr;

        for(String dbType : mainObj.keySet()) {
            obj = mainObj.get(dbType).getAsJsonObject();
            for(String key : obj.keySet()) {
                jsonArr = obj.get(key).getAsJsonArray();
                List<String> list = new ArrayList<>();
                for(int i = 0; i < jsonArr.size(); i++) {
                    list.add(jsonArr.get(i).getAsString());
                }

                aliase.addAlias(dbType, key, list);
            }
        }
        return aliase;
	}
}
