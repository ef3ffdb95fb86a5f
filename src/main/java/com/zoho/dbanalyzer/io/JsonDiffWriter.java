/*
 * Streams objects into JSON array files. The first write for a file opens it, truncating any old
 * content, and begins an array. Later writes append Gson-serialized elements through the same
 * JsonWriter, and close ends and closes every array. Writers are cached by file name only, so two
 * paths with the same name share one writer.
 */
package com.zoho.dbanalyzer.io;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class JsonDiffWriter {
    /**
     * Pretty-prints, keeps null fields, and leaves characters such as < and & unescaped.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().serializeNulls().disableHtmlEscaping().create();

    Map<String, JsonWriter> map = new HashMap<>();
    public void write(String file, Object diff) throws IOException {
        JsonWriter jsonWriter = getSeqWriter(file);
        // A null object only makes sure the file is open with its array begun.
        if (diff != null) {
            String jsonString = GSON.toJson(diff);
            // jsonValue inserts the already-serialized text as one array element.
            jsonWriter.jsonValue(jsonString);
        }
    }

    private JsonWriter getSeqWriter(String filePath) throws IOException {
        File file = new File(filePath);
        String fileName = file.getName();
        if (map.get(fileName) != null) {
            return map.get(fileName);
        }
        FileWriter fw = new FileWriter(file);
        JsonWriter jsonWriter = new JsonWriter(fw);
        jsonWriter.beginArray();
        map.put(fileName, jsonWriter);
        return jsonWriter;
    }

    public void close() throws IOException {
        for (JsonWriter jsonWriter : map.values()) {
            jsonWriter.endArray();
            jsonWriter.close();
        }
    }
}
