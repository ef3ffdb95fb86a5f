package com.zoho.dbanalyzer.io;

/**
 * Writes each table's diffs as text, in a folder of that table's own.
 */
public class TableTextDiffWriterImpl extends TableDiffWriter {

    public TableTextDiffWriterImpl(FileOutputProperties properties) {
        super(properties);
    }

    @Override
    protected DiffWriter createWriter(FileOutputProperties tableProperties) {
        return new DefaultTextDiffWriterImpl(tableProperties);
    }
}
