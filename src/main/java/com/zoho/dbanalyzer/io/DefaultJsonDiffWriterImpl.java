/*
 * Collects schema and data diffs and writes them as two JSON array files in one output directory.
 * writeDiffToFile buffers diffs by kind and flushes both buffers once they hold 1000 together.
 * Each flush appends through a JsonDiffWriter that keeps the file's array open between flushes.
 * The addPending methods write whatever is left and close the matching writer, which ends its
 * array, so each must be called once, after the last diff.
 */
package com.zoho.dbanalyzer.io;

import com.zoho.dbanalyzer.model.diff.DataDiff;
import com.zoho.dbanalyzer.model.diff.Diff;
import com.zoho.dbanalyzer.model.diff.SchemaDiff;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DefaultJsonDiffWriterImpl implements DiffWriter {

    private static final Logger LOGGER = Logger.getLogger(DefaultJsonDiffWriterImpl.class.getName());
    /**
     * These buffers are shared between the synchronized writeDiffToFile and the unsynchronized
     * addPending methods.
     */
    private final List<Diff> dataDifferences = new ArrayList<Diff>();
    private final List<Diff> schemaDifferences = new ArrayList<Diff>();
    private final String schemaDiffFileLocation;
    private final String dataDiffFileLocation;
    /**
     * There is one JsonDiffWriter per file, so closing one array leaves the other open.
     */
    private final JsonDiffWriter dataFileWriter;
    private final JsonDiffWriter schemaFileWriter;

    @Deprecated
    public DefaultJsonDiffWriterImpl(String diffFileDirPath) {
        this(new FileOutputProperties(diffFileDirPath, null, null));
    }

    public DefaultJsonDiffWriterImpl(FileOutputProperties properties) {
        String diffFileDirPath = properties.getOutputDirectory();
        // Creates the directory and any missing parents before the file paths are built.
        new File(diffFileDirPath).mkdirs();

        String date = getCurrentDateAsString();
        // A null or blank configured name falls back to the default pattern, and a name without
        // .json gets the suffix added. For example, nightly becomes nightly.json, while a blank
        // name becomes schemadiff- plus the timestamp plus .json.
        String schemaDiffFileName = properties.getSchemaDiffFileName() == null || properties.getSchemaDiffFileName().trim().isEmpty() ? "schemadiff-%TIMESTAMP%.json" : properties.getSchemaDiffFileName();
        schemaDiffFileName = schemaDiffFileName.replaceAll("%TIMESTAMP%", date);
        schemaDiffFileName = schemaDiffFileName.endsWith(".json") ? schemaDiffFileName : schemaDiffFileName + ".json";

        this.schemaDiffFileLocation = diffFileDirPath + File.separator + schemaDiffFileName;
        // Old files are removed because createNewFile begins the array only for a file that does
        // not exist yet, and a run with no diffs would otherwise leave the earlier content.
        deleteFileIfExists(this.schemaDiffFileLocation);

        String dataDiffFileName = properties.getDataDiffFileName() == null || properties.getDataDiffFileName().trim().isEmpty() ? "datadiff-%TIMESTAMP%.json" : properties.getDataDiffFileName();
        dataDiffFileName = dataDiffFileName.replaceAll("%TIMESTAMP%", date);
        dataDiffFileName = dataDiffFileName.endsWith(".json") ? dataDiffFileName : dataDiffFileName + ".json";

        this.dataDiffFileLocation = diffFileDirPath + File.separator + dataDiffFileName;
        deleteFileIfExists(this.dataDiffFileLocation);

        dataFileWriter = new JsonDiffWriter();
        schemaFileWriter = new JsonDiffWriter();
    }

    @Override
    public synchronized void writeDiffToFile(Diff diff) {
        if (diff instanceof SchemaDiff) {
            schemaDifferences.add(diff);
        } else if (diff instanceof DataDiff) {
            dataDifferences.add(diff);
        }
        // The combined count rises by at most one per call, and a flush clears both lists, so this
        // exact test fires once per 1000 stored diffs. Diffs of neither kind are dropped and not
        // counted.
        if (schemaDifferences.size() + dataDifferences.size() == 1000) {
            if (schemaDifferences.size() > 0) {
                writeSchemaDiffToFile(schemaDifferences);
                schemaDifferences.clear();
            }
            if (dataDifferences.size() > 0) {
                writeDataDiffToFile(dataDifferences);
                dataDifferences.clear();
            }
        }
    }

    /**
     * Runs even when the buffer is empty, so the file is still created with an empty array before
     * its writer is closed.
     */
    public void addPendingSchemaDiffsToFile() {
        writeSchemaDiffToFile(schemaDifferences);
        schemaDifferences.clear();
        closeWriter(schemaFileWriter);
    }

    public void addPendingDataDiffsToFile() {
        writeDataDiffToFile(dataDifferences);
        dataDifferences.clear();
        closeWriter(dataFileWriter);
    }

    private void writeDataDiffToFile(List<Diff> differences) {
        File diffFile = new File(dataDiffFileLocation);
        // Only the first flush creates the file and opens the array; later flushes find the file
        // already there and reuse the open writer.
        this.createNewFile(diffFile, dataFileWriter);
        LOGGER.info("Going to write data diff in the location:: " + diffFile.getAbsolutePath());
        try {
            for (Diff d : differences) {
                // The writer is looked up by file name, so every call here reaches the same open
                // JsonWriter.
                dataFileWriter.write(diffFile.getAbsolutePath(), d);
            }
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while writing differences to file", e);
        }
    }

    private void writeSchemaDiffToFile(List<Diff> differences) {
        File diffFile = new File(schemaDiffFileLocation);
        this.createNewFile(diffFile, schemaFileWriter);
        LOGGER.info("Going to write schema diff in the location:: " + schemaDiffFileLocation);
        try {
            for (Diff diff : differences) {
                schemaFileWriter.write(diffFile.getAbsolutePath(), diff);
            }
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while writing differences to file", e);
        }
    }

    private void createNewFile(File diffFile, JsonDiffWriter fileWriter) {
        try {
            if (!diffFile.exists()) {
                diffFile.createNewFile();
                // Writing null only opens the file's JsonWriter and begins the array, without
                // adding an element.
                fileWriter.write(diffFile.getAbsolutePath(), null);
            }
        } catch (Exception e) {
            // Failures are only logged, so the caller goes on with its writes.
            LOGGER.log(Level.SEVERE, "Exception occurred while writing diff to file {0}", diffFile.getAbsolutePath());
        }
    }

    private void closeWriter(JsonDiffWriter fileWriter) {
        try {
            // Ends every array this writer holds and closes its files.
            fileWriter.close();
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while closing writer", e);
        }
    }
}
