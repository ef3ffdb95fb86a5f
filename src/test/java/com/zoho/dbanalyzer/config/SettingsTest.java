/*
 * Checks how a conf/db_analyzer.conf override is merged with the bundled defaults, which invalid
 * settings are refused when the config is built, and how data sources and separate schema and data
 * table filters behave against live servers. The build helper writes the given HOCON text, plus a
 * params file, under the temporary base directory before building a config, and an empty string
 * means defaults only. The last two tests create real databases through TestDatabases, so they
 * need the test servers to be reachable.
 */
package com.zoho.dbanalyzer.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zoho.dbanalyzer.TestDatabases;
import com.zoho.dbanalyzer.ds.DataSourceHandler;
import com.zoho.dbanalyzer.exception.InputInvalidException;
import com.zoho.dbanalyzer.io.JsonReader;
import com.zoho.dbanalyzer.model.DBType;
import com.zoho.dbanalyzer.model.diff.DataDiff;
import com.zoho.dbanalyzer.model.diff.SchemaDiff;
import com.zoho.dbanalyzer.utils.PropertyFileUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SettingsTest {

    /**
     * JUnit gives each test method a fresh empty directory, so the conf and diff folders written
     * by one test are never seen by another.
     */
    @TempDir
    Path baseDir;

    /**
     * Builds a mysql-to-postgres config in which the same params file serves both sides, after
     * first writing the override where the builder looks for it under the base directory.
     */
    private DBAnalyzerConfig build(String conf) throws Exception {
        Files.createDirectories(baseDir.resolve("conf"));
        Files.writeString(baseDir.resolve("conf/db_analyzer.conf"), conf);
        // Files.writeString returns the path it wrote, so params is the file itself and can be
        // handed straight to the builder.
        Path params = Files.writeString(baseDir.resolve("db.properties"), "url=jdbc:mysql://localhost/x\nmaxsize=1\n");
        return new DBAnalyzerConfig.ConfigBuilder().setSourceDB("mysql").setSourceDBParamsPath(params.toString())
                .setDestDB("postgres").setDestDBParamsPath(params.toString()).setBaseDir(baseDir.toString()).build();
    }

    @Test
    void overrideWinsKeyByKeyOverBundledDefaults() throws Exception {
        // The override sets one top-level key and one key inside each of the common and data
        // blocks, so the checks below cover all three nesting levels.
        DBAnalyzerConfig config = build("diff-file-path = \"" + baseDir.resolve("out") + "\"\n"
                + "common { worker-pool-size = 3 }\ndata { float-precision = 4 }\n");
        assertEquals(baseDir.resolve("out").toString(), config.getDiffDirPath());
        // The worker pool size is read through a static getter, so it is checked on the class
        // rather than on this config object.
        assertEquals(3, DBAnalyzerConfig.getWorkerPoolSize());
        assertEquals(4, config.getInputConf().getData().getFloatPrecision());
        // Keys the override leaves out keep their bundled values.
        assertEquals(0, config.getInputConf().getData().getTimestampDiffInSeconds());
        // Schema defaults also survive a data-only override: varchar length stays comparable on
        // MySQL, and INT still counts as equivalent to int4 on PostgreSQL.
        assertTrue(config.getInputConf().getSchema().getMaxlengthComparable().isMaxLengthComparable(DBType.MYSQL, "varchar"));
        assertTrue(config.getInputConf().getSchema().getDatatypeComparison().isSourceHaveEquivalentDestDatatype(DBType.MYSQL, "INT", DBType.POSTGRES, "int4"));
    }

    @Test
    void defaultDiffFolderIsUnderBaseDir() throws Exception {
        // An empty override sets no keys, so the diff path falls back to the diff folder directly
        // under the base directory.
        assertEquals(baseDir + "/diff", build("").getDiffDirPath());
    }

    @Test
    void invalidSettingsAreRefusedWithTheirMessage() {
        // An exclude block with neither tables nor table-patterns is rejected while the config is
        // built, and the exact message is part of the contract.
        InputInvalidException e = assertThrows(InputInvalidException.class, () -> build("common { table { exclude { } } }"));
        assertEquals("Table exclude should contain either tables or table-patterns.", e.getMessage());
        // include is quoted because an unquoted include is a HOCON directive for pulling in
        // another file; listing both include and exclude data types is refused.
        e = assertThrows(InputInvalidException.class, () -> build("data { datatypes { \"include\" = [INTEGER], exclude = [DATE] } }"));
        assertEquals("Data types should contain either Include or Exclude, but not both", e.getMessage());
    }

    @Test
    void dataSourceGivesWorkingConnectionsToEachServer() throws Exception {
        // Runs the same round trip on each server type, so the params file written by
        // TestDatabases must parse and connect for both.
        for (String dbType : new String[] {"mysql", "postgres"}) {
            TestDatabases.create(dbType, "dba_settings");
            Path params = TestDatabases.paramsFile(baseDir, dbType, "dba_settings");
            DataSource dataSource = DataSourceHandler.createDataSource(PropertyFileUtil.validateAndReadDBProperties(DBType.getDBType(dbType), params.toString()));
            // The data source is closed in finally through a cast to AutoCloseable, because the
            // DataSource interface itself declares no close method.
            try (Connection connection = dataSource.getConnection(); Statement statement = connection.createStatement();
                 ResultSet rs = statement.executeQuery("SELECT 1")) {
                // SELECT 1 returns a single row holding 1, which shows the connection really
                // reached the server.
                assertTrue(rs.next());
                assertEquals(1, rs.getInt(1));
            } finally {
                ((AutoCloseable) dataSource).close();
            }
        }
    }

    @Test
    void separateSchemaAndDataTableSettings() throws Exception {
        // Both databases get tables a and b1 with one row each, but the destination widens v from
        // 5 to 9 and changes both v and n, so every table has a schema diff and a data diff to
        // filter.
        for (String database : new String[] {"dba_set_src", "dba_set_dst"}) {
            String size = database.endsWith("src") ? "5" : "9";
            String value = database.endsWith("src") ? "(1, 'x', 1)" : "(1, 'y', 2)";
            TestDatabases.create("mysql", database, "CREATE TABLE a (id INT PRIMARY KEY, v VARCHAR(" + size + "), n INT)",
                    "CREATE TABLE b1 (id INT PRIMARY KEY, v VARCHAR(" + size + "), n INT)", "INSERT INTO a VALUES " + value, "INSERT INTO b1 VALUES " + value);
        }
        // Schema leaves out b1 by name, data leaves out a by pattern and compares VARCHAR columns only.
        String conf = "common-table-input = false\n"
                + "schema { diff-file-name = \"schema-%TIMESTAMP%\", table { exclude { tables = [b1] } } }\n"
                + "data { diff-file-name = data, table { exclude { table-pattern = [\"A\"] } }, datatypes { \"include\" = [VARCHAR] } }\n";
        // compare is null, and both a schema file and a data file are read below, so this run
        // performs both comparisons.
        TestDatabases.run(baseDir, conf, "mysql", "dba_set_src", "mysql", "dba_set_dst", null, null, "json");
        Path schemaFile;
        try (Stream<Path> files = Files.list(baseDir.resolve("diff"))) {
            // %TIMESTAMP% in the schema file name is replaced at write time, so the file is found
            // by pattern: a four-digit year, month and day, an underscore, then digits and dashes,
            // ending in .json.
            schemaFile = files.filter(f -> f.getFileName().toString().matches("schema-\\d{4}-\\d\\d-\\d\\d_[-\\d]+\\.json")).findFirst().orElseThrow();
        }
        // Only a.v's width change is reported; b1 has the same change but is removed from the
        // schema compare by name.
        assertEquals(List.of("a v COLUMN_MAX_SIZE"), JsonReader.read(schemaFile.toString(), SchemaDiff.class).stream()
                .map(d -> d.getTable() + " " + d.getName() + " " + d.getDiffType()).collect(Collectors.toList()));
        // Only b1 row 1 column v remains: the upper-case pattern A removes table a, and n also
        // differs but is INT, outside the VARCHAR include.
        assertEquals(List.of("b1 1 v VALUE_NOT_EQUAL"), JsonReader.read(baseDir.resolve("diff/data.json").toString(), DataDiff.class).stream()
                .map(d -> d.getTable() + " " + d.getPrimaryKey() + " " + d.getColumn() + " " + d.getDiffType()).collect(Collectors.toList()));
    }
}
