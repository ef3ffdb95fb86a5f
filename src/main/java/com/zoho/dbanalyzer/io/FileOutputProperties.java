/*
 * Immutable holder for where diff output goes: an output directory plus optional file names for
 * the schema diff, the data diff and the schema script.
 */
package com.zoho.dbanalyzer.io;

public class FileOutputProperties {

    private String outputDirectory;
    private String schemaDiffFileName;
    private String schemaScriptFileName;
    private String dataDiffFileName;

    public String getOutputDirectory() {
        return outputDirectory;
    }

    public String getSchemaDiffFileName() {
        return schemaDiffFileName;
    }

    public String getSchemaScriptFileName() {
        return schemaScriptFileName;
    }

    public String getDataDiffFileName() {
        return dataDiffFileName;
    }

    /**
     * Leaves the script name null. The diff writers replace a null or blank diff file name with
     * their default timestamped name.
     */
    public FileOutputProperties(String outputDirectory, String schemaDiffFileName, String dataDiffFileName) {
        this(outputDirectory, schemaDiffFileName, dataDiffFileName, null);
    }

    /**
     * The script file name comes last, after the two diff names, even though the fields are
     * declared in a different order.
     */
    public FileOutputProperties(String outputDirectory, String schemaDiffFileName, String dataDiffFileName, String schemaScriptFileName) {
        this.outputDirectory = outputDirectory;
        this.schemaDiffFileName = schemaDiffFileName;
        this.dataDiffFileName = dataDiffFileName;
        this.schemaScriptFileName = schemaScriptFileName;
    }
}
