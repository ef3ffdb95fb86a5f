/*
 * Chooses a DiffWriter from the output format and file extension. A json extension yields the
 * table, summary or default JSON writer. Any other extension yields the table, summary, in-memory,
 * reflectively loaded SQL script or default text writer. Unknown or null formats fall back to the
 * default writer for that extension.
 */
package com.zoho.dbanalyzer.io;

import com.zoho.dbanalyzer.config.DBAnalyzerConfig;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DiffWriterFactory {

    private static final Logger LOGGER = Logger.getLogger(DiffWriterFactory.class.getName());

    private DiffWriter getFileWriter(String fileWriterFormat, String fileExtension, DBAnalyzerConfig configObj, FileOutputProperties properties) {
        // Without a config object there is no SQL writer class name, so the sql format falls back
        // to the default text writer.
        String sqlWriter = configObj != null ? configObj.getInputConf().getSchema().getSqlScriptWriter() : null;
        // The extension match ignores case, and a null extension takes the text branch. For
        // example, JSON with format Summary gives SummaryJsonDiffWriterImpl, while serialize with
        // a json extension gives DefaultJsonDiffWriterImpl.
        if (fileExtension != null && fileExtension.equalsIgnoreCase("json")) {
            if (fileWriterFormat != null) {
                if (fileWriterFormat.equalsIgnoreCase("table")) {
                    return new TableJsonDiffWriterImpl(properties);
                } else if (fileWriterFormat.equalsIgnoreCase("summary")) {
                    return new SummaryJsonDiffWriterImpl(properties);
                }
            }
            return new DefaultJsonDiffWriterImpl(properties);
        } else {
            if (fileWriterFormat != null) {
                if (fileWriterFormat.equalsIgnoreCase("table")) {
                    return new TableTextDiffWriterImpl(properties);
                } else if (fileWriterFormat.equalsIgnoreCase("summary")) {
                    return new SummaryTextDiffWriterImpl(properties);
                } else if (fileWriterFormat.equalsIgnoreCase("serialize")) {
                    return new DiffStore();
                } else if(fileWriterFormat.equalsIgnoreCase("sql")&& sqlWriter!=null) {
                    try {
                        // The named class is loaded through the current thread's context class
                        // loader and must have a public constructor that takes
                        // FileOutputProperties.
                        return (DiffWriter) Thread.currentThread().getContextClassLoader().loadClass(sqlWriter).getConstructor(FileOutputProperties.class).newInstance(properties);
                    }
                    catch (Exception | Error e) {
                        // Any failure, including linkage errors, is logged, and the default text
                        // writer is returned instead.
                        LOGGER.log(Level.SEVERE, e.getMessage(), e);
                    }
                }
            }
            return new DefaultTextDiffWriterImpl(properties);
        }
    }

    @Deprecated
    public DiffWriter getFileWriter(String fileWriterFormat, String diffFilePath, String fileExtension) {
        return getFileWriter(fileWriterFormat, fileExtension, null, new FileOutputProperties(diffFilePath, null, null));
    }

    @Deprecated
    public DiffWriter getFileWriter(DBAnalyzerConfig configObj) {
        return getFileWriter(null, configObj);
    }

    public DiffWriter getFileWriter(FileOutputProperties properties, DBAnalyzerConfig configObj) {
        // Format and extension always come from the config here; the properties supply only the
        // output directory and file names.
        return getFileWriter(configObj.getFileWriterFormat(), configObj.getFileExtension(), configObj, properties);
    }

}
