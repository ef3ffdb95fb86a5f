/*
 * Collects schema and data diffs and writes them as fixed-width text tables in two files in one
 * output directory. writeDiffToFile buffers diffs by kind and flushes both buffers when they hold
 * 1000 together, and the addPending methods flush the rest. Each flush opens its file in append
 * mode and closes it again, so no separate close step is needed. A header row is written only when
 * a flush creates the file.
 */
package com.zoho.dbanalyzer.io;

import com.zoho.dbanalyzer.model.diff.DataDiff;
import com.zoho.dbanalyzer.model.diff.Diff;
import com.zoho.dbanalyzer.model.diff.SchemaDiff;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DefaultTextDiffWriterImpl implements DiffWriter {

    private static final Logger LOGGER = Logger.getLogger(DefaultTextDiffWriterImpl.class.getName());
    /**
     * These buffers are shared, but only writeDiffToFile is synchronized.
     */
    private final List<Diff> dataDifferences = new ArrayList<Diff>();
    private final List<Diff> schemaDifferences = new ArrayList<Diff>();
    private final String schemaDiffFileLocation;
    private final String dataDiffFileLocation;

    @Deprecated
    public DefaultTextDiffWriterImpl(String diffFileDirPath) {
        this(new FileOutputProperties(diffFileDirPath, null, null));
    }

    public DefaultTextDiffWriterImpl(FileOutputProperties properties) {
        String diffFileDirPath = properties.getOutputDirectory();
        new File(diffFileDirPath).mkdirs();

        String date = getCurrentDateAsString();
        // A null or blank name falls back to the default pattern, and a name without .txt gets it
        // added, so report becomes report.txt.
        String schemaDiffFileName = properties.getSchemaDiffFileName() == null || properties.getSchemaDiffFileName().trim().isEmpty() ? "schemadiff-%TIMESTAMP%.txt" : properties.getSchemaDiffFileName();
        schemaDiffFileName = schemaDiffFileName.replaceAll("%TIMESTAMP%", date);
        schemaDiffFileName = schemaDiffFileName.endsWith(".txt") ? schemaDiffFileName : schemaDiffFileName + ".txt";
        this.schemaDiffFileLocation = diffFileDirPath + File.separator + schemaDiffFileName;
        // Removing an earlier file lets createNewFile succeed on the first flush, and that success
        // is what writes the header row.
        deleteFileIfExists(this.schemaDiffFileLocation);

        String dataDiffFileName = properties.getDataDiffFileName() == null || properties.getDataDiffFileName().trim().isEmpty() ? "datadiff-%TIMESTAMP%.txt" : properties.getDataDiffFileName();
        dataDiffFileName = dataDiffFileName.replaceAll("%TIMESTAMP%", date);
        dataDiffFileName = dataDiffFileName.endsWith(".txt") ? dataDiffFileName : dataDiffFileName + ".txt";
        this.dataDiffFileLocation = diffFileDirPath + File.separator + dataDiffFileName;
        deleteFileIfExists(this.dataDiffFileLocation);
    }

    @Override
    public synchronized void writeDiffToFile(Diff diff) {
        if (diff instanceof SchemaDiff) {
            schemaDifferences.add(diff);
        } else if (diff instanceof DataDiff) {
            dataDifferences.add(diff);
        }
        // Each call adds at most one counted diff and a flush empties both lists, so this test
        // fires once per 1000 stored diffs. Other Diff types are dropped.
        if (schemaDifferences.size() + dataDifferences.size() == 1000) {
            if (!schemaDifferences.isEmpty()) {
                writeSchemaDiffToFile(schemaDifferences);
                schemaDifferences.clear();
            }
            if (!dataDifferences.isEmpty()) {
                writeDataDiffToFile(dataDifferences);
                dataDifferences.clear();
            }
        }
    }

    /**
     * Runs even with nothing buffered, so the file and its header are created even when no schema
     * differences were found.
     */
    public void addPendingSchemaDiffsToFile() {
        writeSchemaDiffToFile(schemaDifferences);
        schemaDifferences.clear();
    }

    public void addPendingDataDiffsToFile() {
        writeDataDiffToFile(dataDifferences);
        dataDifferences.clear();
    }

    private void writeDataDiffToFile(List<Diff> differences) {
        // Six left-aligned columns of widths 20, 25, 25, 35, 20 and 20. Longer values are not cut,
        // so they push the later columns to the right.
        String format = "%-20s %-25s %-25s %-35s %-20s %-20s \n";
        File diffFile = new File(dataDiffFileLocation);
        try {
            // createNewFile returns true only when it creates the file, so the header and one
            // blank line are written once per file.
            if (diffFile.createNewFile()) {
                try (BufferedWriter buf = new BufferedWriter(new FileWriter(diffFile, true))){
                    buf.write(String.format(format, "TableName", "DiffType", "Primary Key", "Column Name", "Source",
                            "Destination"));
                    buf.write("\n");
                }
            }
            LOGGER.info("Going to write data diff in the location:: " + diffFile.getAbsolutePath());
            // Append mode makes each flush add rows after earlier ones instead of replacing them.
            try (BufferedWriter buf = new BufferedWriter(new FileWriter(diffFile, true))){
                for (Diff difference : differences) {
                    // The cast holds because writeDiffToFile puts only DataDiff instances into
                    // dataDifferences.
                    DataDiff dataDiff = (DataDiff) difference;
                    // String.format prints a null value as the text null.
                    buf.write(String.format(format, difference.getTable(), dataDiff.getDiffType(),
                            dataDiff.getPrimaryKey(), dataDiff.getColumn(), dataDiff.getSourceValue(),
                            dataDiff.getDestValue()));
                }
                buf.flush();
            }
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while writing differences to file", e);
        }
    }

    private void writeSchemaDiffToFile(List<Diff> differences) {
        String format = "%-20s %-25s %-25s %-35s %-20s %-20s \n";
        File diffFile = new File(schemaDiffFileLocation);
        try {
            // Same rule as the data file: the header goes in only when this call creates the file.
            if (diffFile.createNewFile()) {
                try (BufferedWriter buf = new BufferedWriter(new FileWriter(diffFile, true))){
                    buf.write(String.format(format, "Module", "TableName", "DiffType", "Name", "Source", "Destination"));
                    buf.write("\n");
                }
            }
            LOGGER.info("Going to write schema diff in the location:: " + diffFile.getAbsolutePath());
            try (BufferedWriter buf = new BufferedWriter(new FileWriter(diffFile, true))){
                for (Diff difference : differences) {
                    // The cast holds because writeDiffToFile puts only SchemaDiff instances into
                    // schemaDifferences.
                    SchemaDiff schemaDiff = (SchemaDiff) difference;
                    buf.write(String.format(format, difference.getModule(), difference.getTable(), schemaDiff.getDiffType(),
                            schemaDiff.getName(), schemaDiff.getSource(), schemaDiff.getDestination()));
                }
            }
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while writing diff to file", e);
        }
    }
}
