package com.zoho.dbanalyzer.io;

/**
 * Writes each table's diffs as JSON, in a folder of that table's own.
 */
public class TableJsonDiffWriterImpl extends TableDiffWriter {

    public TableJsonDiffWriterImpl(FileOutputProperties properties) {
        super(properties);
    }

    @Override
    protected DiffWriter createWriter(FileOutputProperties tableProperties) {
        return new DefaultJsonDiffWriterImpl(tableProperties);
    }
}
