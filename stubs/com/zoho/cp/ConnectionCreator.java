// Stand-in for the connection pool library's ConnectionCreator, which no registry serves: only the
// members that this project calls.
package com.zoho.cp;

import java.util.Properties;

/**
 * Holds what a pool needs to open connections: the params file's JDBC url, username and password,
 * and the exception sorter named by exceptionsorterclassname.
 */
public class ConnectionCreator {

    private String url;
    private String username;
    private String password;
    private ExceptionSorter exceptionSorter;

    public void initialize(Properties props) throws Exception {
        url = props.getProperty("url");
        if (url == null || url.trim().isEmpty()) {
            throw new IllegalArgumentException("Database params file has no url");
        }
        username = props.getProperty("username");
        password = props.getProperty("password");
        String sorterClass = props.getProperty("exceptionsorterclassname");
        if (sorterClass != null) {
            exceptionSorter = (ExceptionSorter) Class.forName(sorterClass.trim()).getConstructor().newInstance();
        }
    }

    String getUrl() {
        return url;
    }

    String getUsername() {
        return username;
    }

    String getPassword() {
        return password;
    }

    ExceptionSorter getExceptionSorter() {
        return exceptionSorter;
    }
}
