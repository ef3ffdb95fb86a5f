/*
 * Creates a pooled DataSource from connection properties. A ConnectionCreator is initialized from
 * the properties, a ConnectionPool takes its size and timeouts from the same properties, and the
 * pool is wrapped in a TxDataSource.
 */
package com.zoho.dbanalyzer.ds;

import com.zoho.cp.ConnectionCreator;
import com.zoho.cp.ConnectionPool;
import com.zoho.cp.TxDataSource;

import java.util.Properties;
import java.util.logging.Logger;

import javax.sql.DataSource;

public class DataSourceHandler {

    private static final Logger LOGGER = Logger.getLogger(DataSourceHandler.class.getName());

    public static DataSource createDataSource(Properties dbProps) throws Exception {
        return getDataSource(dbProps);
    }

    private static DataSource getDataSource(Properties props) throws Exception {
        ConnectionCreator creator = new ConnectionCreator();
        
        // The caller's Properties object is changed in place, so the default exception sorter
        // stays set on it after this call.
        String exceptionSorterClass = props.getProperty("exceptionsorterclassname");
        if (exceptionSorterClass == null) {
            props.setProperty("exceptionsorterclassname", "com.zoho.dbanalyzer.exception.DefaultExceptionSorter");
            LOGGER.info("Exception Sorter class is not specified, configuring DefaultExceptionSorter");
        }
        creator.initialize(props);
        return new TxDataSource(createConnectionPool(props, creator));
    }

    private static ConnectionPool createConnectionPool(Properties props, ConnectionCreator creator) throws Exception {
        // maxsize is required, because a missing value makes parseInt throw NumberFormatException;
        // unlike the timeouts, it is not trimmed.
        int maxSize = Integer.parseInt(props.getProperty("maxsize"));
        // Zero or negative sizes become 5, so maxsize=0 gives a five-connection pool.
        if (maxSize < 1) {
            maxSize = 5;
        }
        // Missing keys give 30 for blockingtimeout and 1800 for idletimeout, and spaces around the
        // values are trimmed before parsing.
        int blockingTimeout = Integer.parseInt(props.getProperty("blockingtimeout", "30").trim());
        int idleTimeout = Integer.parseInt(props.getProperty("idletimeout", "1800").trim()); // default 30 mins
        // Connection tracing is on only when the value is the text true in any letter case;
        // traceinfometadata is passed through unchanged and may be null.
        return new ConnectionPool(maxSize, creator, blockingTimeout, idleTimeout, Boolean.parseBoolean(props.getProperty("trace.connections", "false")), props.getProperty("traceinfometadata"));
    }
}
