package com.zoho.dbanalyzer;

import com.zoho.dbanalyzer.config.DBAnalyzerConfig;
import com.zoho.dbanalyzer.config.DBComparatorObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/**
 * The one place that says where the test servers are: system properties or environment variables
 * DBA_TEST_HOST, DBA_TEST_MYSQL_PORT, DBA_TEST_POSTGRES_PORT, DBA_TEST_USER and DBA_TEST_PASSWORD,
 * by default this machine with the user that src/test/setup-databases.sh creates.
 */
public final class TestDatabases {

    static final String HOST = setting("DBA_TEST_HOST", "localhost");
    static final String MYSQL_PORT = setting("DBA_TEST_MYSQL_PORT", "3306");
    static final String POSTGRES_PORT = setting("DBA_TEST_POSTGRES_PORT", "5432");
    static final String USER = setting("DBA_TEST_USER", "dbanalyzer");
    static final String PASSWORD = setting("DBA_TEST_PASSWORD", "dbanalyzer");

    private TestDatabases() {
    }

    private static String setting(String name, String defaultValue) {
        return System.getProperty(name, System.getenv().getOrDefault(name, defaultValue));
    }

    public static String url(String dbType, String database) {
        return dbType.equals("mysql") ? "jdbc:mysql://" + HOST + ":" + MYSQL_PORT + "/" + database
                : "jdbc:postgresql://" + HOST + ":" + POSTGRES_PORT + "/" + database;
    }

    /**
     * Drops and creates the database on the server of dbType ("mysql" or "postgres"), then runs
     * the statements in it.
     */
    public static void create(String dbType, String database, String... statements) throws Exception {
        try (Connection connection = DriverManager.getConnection(url(dbType, dbType.equals("mysql") ? "" : "postgres"), USER, PASSWORD);
             Statement statement = connection.createStatement()) {
            statement.execute("DROP DATABASE IF EXISTS " + database);
            statement.execute("CREATE DATABASE " + database);
        }
        try (Connection connection = DriverManager.getConnection(url(dbType, database), USER, PASSWORD);
             Statement statement = connection.createStatement()) {
            for (String sql : statements) {
                statement.execute(sql);
            }
        }
    }

    public static Path paramsFile(Path dir, String dbType, String database) throws Exception {
        Path file = dir.resolve(database + "-" + dbType + ".properties");
        Files.writeString(file, "url=" + url(dbType, database) + "\nusername=" + USER + "\npassword=" + PASSWORD + "\nmaxsize=4\n");
        return file;
    }

    /**
     * Writes conf (HOCON, may be null) to baseDir/conf/db_analyzer.conf and runs a compare of the
     * two databases through DBAnalyzer.run, as main does.
     */
    public static DBComparatorObject run(Path baseDir, String conf, String srcType, String srcDb, String destType, String destDb,
            String compare, String format, String extension) throws Exception {
        if (conf != null) {
            Files.createDirectories(baseDir.resolve("conf"));
            Files.writeString(baseDir.resolve("conf").resolve("db_analyzer.conf"), conf);
        }
        DBAnalyzerConfig config = new DBAnalyzerConfig.ConfigBuilder()
                .setSourceDB(srcType).setSourceDBParamsPath(paramsFile(baseDir, srcType, srcDb).toString())
                .setDestDB(destType).setDestDBParamsPath(paramsFile(baseDir, destType, destDb).toString())
                .setConsoleMode("silent").setCompare(compare).setFileWriterFormat(format).setFileExtension(extension)
                .setBaseDir(baseDir.toString()).build();
        return DBAnalyzer.run(config);
    }
}
