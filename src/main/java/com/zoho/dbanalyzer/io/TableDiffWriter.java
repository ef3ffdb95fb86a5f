package com.zoho.dbanalyzer.io;

import com.zoho.dbanalyzer.model.diff.Diff;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Gives each table a folder of its own under the output directory, where a default writer made by
 * createWriter writes that table's diffs with the configured file names. A diff without a table
 * goes to the output directory itself.
 */
public abstract class TableDiffWriter implements DiffWriter {

    private final FileOutputProperties properties;
    private final Map<String, DiffWriter> tableWriters = new ConcurrentHashMap<>();

    protected TableDiffWriter(FileOutputProperties properties) {
        this.properties = properties;
    }

    protected abstract DiffWriter createWriter(FileOutputProperties tableProperties);

    @Override
    public void writeDiffToFile(Diff diff) {
        String table = diff.getTable() == null ? "" : diff.getTable();
        tableWriters.computeIfAbsent(table, name -> createWriter(new FileOutputProperties(
                properties.getOutputDirectory() + (name.isEmpty() ? "" : File.separator + name), properties.getSchemaDiffFileName(),
                properties.getDataDiffFileName(), properties.getSchemaScriptFileName()))).writeDiffToFile(diff);
    }

    @Override
    public void addPendingSchemaDiffsToFile() {
        tableWriters.values().forEach(DiffWriter::addPendingSchemaDiffsToFile);
    }

    @Override
    public void addPendingDataDiffsToFile() {
        tableWriters.values().forEach(DiffWriter::addPendingDataDiffsToFile);
    }
}
