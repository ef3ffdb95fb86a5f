package com.zoho.dbanalyzer.io;

import com.zoho.dbanalyzer.model.diff.Diff;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Receives the diffs of a run; the addPending methods flush what is left once a compare is done.
 */
public interface DiffWriter {

    void writeDiffToFile(Diff diff);

    void addPendingSchemaDiffsToFile();

    void addPendingDataDiffsToFile();

    /**
     * The current time as text fit for a file name, e.g. "2026-12-16_17-05-09".
     */
    default String getCurrentDateAsString() {
        return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
    }

    default void deleteFileIfExists(String fileLocation) {
        File file = new File(fileLocation);
        if (file.exists()) {
            file.delete();
        }
    }
}
