// Stand-in for the connection pool library's TxDataSource, which no registry serves: a DataSource
// over a ConnectionPool.
package com.zoho.cp;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * Hands out the pool's connections; closing a connection returns it to the pool, and closing this
 * closes the pool.
 */
public class TxDataSource implements DataSource, AutoCloseable {

    private final ConnectionPool pool;

    public TxDataSource(ConnectionPool pool) {
        this.pool = pool;
    }

    @Override
    public Connection getConnection() throws SQLException {
        return pool.getConnection();
    }

    @Override
    public void close() {
        pool.getDataSource().close();
    }

    @Override
    public Connection getConnection(String username, String password) throws SQLException {
        // Both arguments are ignored and the call always throws, whereas the javax.sql.DataSource
        // contract has this method try to open a connection as the given user; only the pool's own
        // credentials are used here.
        throw new SQLFeatureNotSupportedException("Connections use the pool's own credentials");
    }

    @Override
    public PrintWriter getLogWriter() throws SQLException {
        return pool.getDataSource().getLogWriter();
    }

    @Override
    public void setLogWriter(PrintWriter out) throws SQLException {
        pool.getDataSource().setLogWriter(out);
    }

    @Override
    public void setLoginTimeout(int seconds) throws SQLException {
        pool.getDataSource().setLoginTimeout(seconds);
    }

    @Override
    public int getLoginTimeout() throws SQLException {
        return pool.getDataSource().getLoginTimeout();
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        return Logger.getLogger("com.zoho.cp");
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        return pool.getDataSource().unwrap(iface);
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return pool.getDataSource().isWrapperFor(iface);
    }
}
