// Stand-in for the connection pool library's ConnectionPool, which no registry serves: the pooling
// itself is handed to HikariCP.
package com.zoho.cp;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;
import com.zaxxer.hikari.SQLExceptionOverride;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.TimeUnit;

/**
 * A pool of at most maxSize connections. blockingTimeout is how many seconds a caller waits for a
 * free connection and idleTimeout how many seconds an unused one is kept. Connection tracing is
 * not offered by this stand-in, so trace and traceInfoMetadata are accepted and not used.
 */
public class ConnectionPool {

    private final HikariDataSource dataSource;

    public ConnectionPool(int maxSize, ConnectionCreator creator, int blockingTimeout, int idleTimeout, boolean trace, String traceInfoMetadata) {
        HikariConfig config = new HikariConfig();
        config.setJdbcUrl(creator.getUrl());
        config.setUsername(creator.getUsername());
        config.setPassword(creator.getPassword());
        config.setMaximumPoolSize(maxSize);
        config.setMinimumIdle(0);
        config.setConnectionTimeout(TimeUnit.SECONDS.toMillis(blockingTimeout));
        config.setIdleTimeout(TimeUnit.SECONDS.toMillis(idleTimeout));
        // Fail on first use rather than here, so the caller's reachability check reports it.
        config.setInitializationFailTimeout(-1);
        ExceptionSorter sorter = creator.getExceptionSorter();
        if (sorter != null) {
            // The nested enum SQLExceptionOverride.Override hides java.lang.Override in here, so the
            // method carries no annotation.
            config.setExceptionOverride(new SQLExceptionOverride() {
                public SQLExceptionOverride.Override adjudicate(SQLException exception) {
                    sorter.checkAndSetFatality(exception);
                    return sorter.isExceptionFatal(exception) ? SQLExceptionOverride.Override.MUST_EVICT : SQLExceptionOverride.Override.DO_NOT_EVICT;
                }
            });
        }
        dataSource = new HikariDataSource(config);
    }

    public Connection getConnection() throws SQLException {
        return dataSource.getConnection();
    }

    HikariDataSource getDataSource() {
        return dataSource;
    }
}
