/*
 * Builds the run configuration from plain strings, either directly or through ConfigBuilder. It
 * resolves the database types, reads the database property files, picks a progress notifier and
 * sets the compare-mode flags, then reads the HOCON input (defaults merged with overrides under
 * baseDir/conf) and derives the worker pool size and the diff directory. workerPoolSize,
 * commonTableInput, progressNotifierMode and the two compare flags are static, so they are shared
 * process-wide and every new instance overwrites them. BasePrePopulate reads them through the
 * static getters.
 */
package com.zoho.dbanalyzer.config;

import com.zoho.dbanalyzer.config.parser.InputReader;
import com.zoho.dbanalyzer.model.DBType;
import com.zoho.dbanalyzer.model.input.Input;
import com.zoho.dbanalyzer.model.schema.DatatypeComparison;
import com.zoho.dbanalyzer.progress.ProgressNotifier;
import com.zoho.dbanalyzer.progress.ProgressNotifierFactory;
import com.zoho.dbanalyzer.progress.ProgressNotifierMode;
import com.zoho.dbanalyzer.utils.HoconFileUtil;
import com.zoho.dbanalyzer.utils.InputDataTypeUtil;
import com.zoho.dbanalyzer.utils.InputValidatorUtil;
import com.zoho.dbanalyzer.utils.PropertyFileUtil;

import java.io.File;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DBAnalyzerConfig {

    private static final Logger LOGGER = Logger.getLogger(DBAnalyzerConfig.class.getName());

    /**
     * Default of 10, kept whenever the input conf gives zero or a negative size.
     */
    protected static int workerPoolSize = 10;

    /**
     * Static and overwritten from the input conf on every read; processInput and
     * getTablesToInitializeDB branch on it.
     */
    private static boolean commonTableInput = true;
    protected DBType srcDbType,destDbType;
    protected Properties sourceDBProperties, destDBProperties;
    private Input inputConf = null;
    private ProgressNotifier progressNotifier;
    private List<Integer> dataTypesToIncludeForDataCompare;
    private List<Integer> dataTypesToExcludeForDataCompare;
    private final String fileWriterFormat;
    private final String fileExtension;


    private String diffDirPath;

    private static ProgressNotifierMode progressNotifierMode;
    /**
     * Both flags are set in the constructors from compare and the destination type; they are
     * static, so the last built instance decides them.
     */
    protected static boolean isSchemaCompare;
    protected static boolean isDataCompare;

    protected String compare;
    protected String baseDir;

    public DBAnalyzerConfig(String sourceDB, String sourceDBParamsPath, String destDB, String destDBParamsPath, String consoleMode, 
                            String compare, String fileWriterFormat, String fileExtension, String baseDir) throws Exception {
        
        // A null database name leaves the type null; for the destination that also turns data
        // compare off below.
        this.srcDbType = (sourceDB != null) ? DBType.getDBType(sourceDB) : null;
        this.destDbType = (destDB != null) ? DBType.getDBType(destDB) : null;
        
        // Source properties are read only when a path is given; destination properties are read
        // whenever the destination type resolved, and the destination path is passed along as is.
        this.sourceDBProperties = (sourceDBParamsPath != null) ? PropertyFileUtil.validateAndReadDBProperties(this.srcDbType, sourceDBParamsPath): null;
        this.destDBProperties = (destDbType != null) ? PropertyFileUtil.validateAndReadDBProperties(this.destDbType, destDBParamsPath) : null;

        this.baseDir = baseDir;

        DBAnalyzerConfig.progressNotifierMode = ProgressNotifierMode.getProgressNotifierMode(consoleMode);
        this.progressNotifier = new ProgressNotifierFactory().getNotifier(DBAnalyzerConfig.progressNotifierMode);
        this.fileWriterFormat = fileWriterFormat;
        this.compare = compare;

        // compare null gives both flags true; "data" (any case) turns schema off; "schema" turns
        // data off; any other value, such as "all", leaves both on.
        DBAnalyzerConfig.isSchemaCompare = compare == null || !compare.equalsIgnoreCase("data");
        DBAnalyzerConfig.isDataCompare = compare == null || !compare.equalsIgnoreCase("schema");
        // Data compare also needs a destination type, so with no destination and compare "data"
        // both flags end up false.
        DBAnalyzerConfig.isDataCompare = (this.destDbType != null) && DBAnalyzerConfig.isDataCompare;
        this.fileExtension = fileExtension;
        // Runs last because it needs baseDir for the conf file paths and for the default diff
        // directory.
        initialize();

    }

    public DBAnalyzerConfig(ConfigBuilder builder) throws Exception {
        this.srcDbType = (builder.sourceDB != null) ? DBType.getDBType(builder.sourceDB) : null;
        this.destDbType = (builder.destDB != null) ? DBType.getDBType(builder.destDB) : null;

        this.sourceDBProperties = (builder.sourceDBParamsPath != null) ? PropertyFileUtil.validateAndReadDBProperties(this.srcDbType, builder.sourceDBParamsPath) : null;
        this.destDBProperties = (this.destDbType != null) ? PropertyFileUtil.validateAndReadDBProperties(this.destDbType, builder.destDBParamsPath) : null;

        this.baseDir = builder.baseDir;
        this.compare = builder.compare;
        this.fileExtension = builder.fileExtension;
        this.fileWriterFormat = builder.fileWriterFormat;

        DBAnalyzerConfig.progressNotifierMode = ProgressNotifierMode.getProgressNotifierMode(builder.consoleMode);
        this.progressNotifier = new ProgressNotifierFactory().getNotifier(DBAnalyzerConfig.progressNotifierMode);

        DBAnalyzerConfig.isSchemaCompare = (this.compare == null) || !this.compare.equalsIgnoreCase("data");
        DBAnalyzerConfig.isDataCompare = (this.compare== null) || !this.compare.equalsIgnoreCase("schema");
        DBAnalyzerConfig.isDataCompare = (destDbType != null) && DBAnalyzerConfig.isDataCompare;

        initialize();
    }

    /**
     * Reads the input conf, then takes the worker pool size from it: 4 sets 4, while 0 keeps the
     * current static value, which is 10 at first but may have been set by an earlier instance. A
     * null or blank diffFilePath falls back to baseDir plus "diff", e.g. "/opt/x/diff" for baseDir
     * "/opt/x" with "/" as separator.
     */
    private void initialize() throws Exception {

        readInputConfFile();

        Integer workerPoolSizeFromInputConf = this.inputConf.getCommon().getWorkerPoolSize();


        DBAnalyzerConfig.workerPoolSize = workerPoolSizeFromInputConf.intValue() <= 0 ? DBAnalyzerConfig.workerPoolSize : workerPoolSizeFromInputConf.intValue();
        diffDirPath = inputConf.getDiffFilePath() != null && !inputConf.getDiffFilePath().trim().equals("") ? inputConf.getDiffFilePath() : this.baseDir  + File.separator + "diff";

        LOGGER.log(Level.INFO, "Diff Dir :: {0}", diffDirPath);
    }

    /**
     * Order matters: inputConf must be parsed before commonTableInput, validation, the datatype
     * lists and the schema section can use it. The datatype lists are derived only after
     * validation passes. compare_dt.conf is merged with an override file, while db_aliases.conf is
     * read from the defaults alone with no override.
     */
    private void readInputConfFile() throws Exception {
        LOGGER.log(Level.INFO, "Reading input conf files");

        InputReader inputReader = new InputReader();
        this.inputConf = HoconFileUtil.readHoconFile(inputReader.getDefaultInputContent("db_analyzer.conf"), InputReader.getOverriddenInputContent(getFileLocation("db_analyzer.conf")), Input.class);
        DBAnalyzerConfig.commonTableInput = this.inputConf.getCommonTableInput();
        InputValidatorUtil.inputValidate(inputConf);
        this.dataTypesToIncludeForDataCompare = InputDataTypeUtil.dataTypesToInclude(this.inputConf);
        this.dataTypesToExcludeForDataCompare = InputDataTypeUtil.dataTypesToExclude(this.inputConf);

        this.inputConf.getSchema().setDatatypeComparison(HoconFileUtil.readHoconFile(inputReader.getDefaultInputContent("compare_dt.conf"), InputReader.getOverriddenInputContent(getFileLocation("compare_dt.conf")), DatatypeComparison.class));
        this.inputConf.getSchema().setDatatypeAliase(HoconFileUtil.readHoconFile(inputReader.getDefaultInputContent("db_aliases.conf"), null));

    }

    /**
     * Example: baseDir "/opt/x" and "db_analyzer.conf" give "/opt/x/conf/db_analyzer.conf" where
     * the separator is "/".
     */
    private String getFileLocation(String fileName) {
        return this.baseDir + File.separator + "conf" + File.separator + fileName;
    }


    public Input getInputConf() {
        return inputConf;
    }

    public ProgressNotifier getProgressNotifier() {
        return progressNotifier;
    }

    public void setProgressNotifier(ProgressNotifier progressNotifier) {
        this.progressNotifier = progressNotifier;
    }

    public DBType getSrcDbType() {
        return srcDbType;
    }

    public DBType getDestDbType() {
        return destDbType;
    }

    public List<Integer> getDataTypesToIncludeForDataCompare() {
        return dataTypesToIncludeForDataCompare;
    }

    public List<Integer> getDataTypesToExcludeForDataCompare() {
        return dataTypesToExcludeForDataCompare;
    }

    public static ProgressNotifierMode getProgressNotifierMode() {
        return DBAnalyzerConfig.progressNotifierMode;
    }

    public static int getWorkerPoolSize() {
        return DBAnalyzerConfig.workerPoolSize;
    }
    public static boolean isCommonTableInput() {
        return DBAnalyzerConfig.commonTableInput;
    }

    public String getDiffDirPath() {
        return diffDirPath;
    }

    public static boolean isSchemaCompare() {
        return DBAnalyzerConfig.isSchemaCompare;
    }

    public static boolean isDataCompare() {
        return DBAnalyzerConfig.isDataCompare;
    }

    public Properties getSourceDBProperties() {
        return sourceDBProperties;
    }

    public Properties getDestDBProperties() {
        return destDBProperties;
    }

    public String getFileWriterFormat() {
        return fileWriterFormat;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    /**
     * Only collects raw strings; nothing is checked until build, which runs the full constructor,
     * including the file reads, and may throw.
     */
    public static class ConfigBuilder {
        
        private String sourceDB, sourceDBParamsPath;
        private String destDB, destDBParamsPath;
        private String consoleMode;
        private String compare;
        private String fileWriterFormat;
        private String fileExtension;
        private String baseDir;

        public ConfigBuilder setSourceDB(String srcDB) {
            this.sourceDB = srcDB;
            return this;
        }

        public ConfigBuilder setSourceDBParamsPath(String srcParams) {
            this.sourceDBParamsPath = srcParams;
            return this;
        }

        public ConfigBuilder setDestDB(String destDB) {
            this.destDB = destDB;
            return this;
        }

        public ConfigBuilder setDestDBParamsPath(String destParams) {
            this.destDBParamsPath = destParams;
            return this;
        }

        public ConfigBuilder setConsoleMode(String consoleMode) {
            this.consoleMode = consoleMode;
            return this;
        }

        public ConfigBuilder setCompare(String compare) {
            this.compare = compare;
            return this;
        }

        public ConfigBuilder setFileWriterFormat(String fileWriterFormat) {
            this.fileWriterFormat = fileWriterFormat;
            return this;
        }

        public ConfigBuilder setFileExtension(String fileExtension) {
            this.fileExtension = fileExtension;
            return this;
        }
        
        public ConfigBuilder setBaseDir(String baseDir) {
            this.baseDir = baseDir;
            return this;
        }    

        public DBAnalyzerConfig build() throws Exception {
            return new DBAnalyzerConfig(this);
        }

    }

}
