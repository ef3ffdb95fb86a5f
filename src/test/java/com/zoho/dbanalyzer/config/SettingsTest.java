package com.zoho.dbanalyzer.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zoho.dbanalyzer.TestDatabases;
import com.zoho.dbanalyzer.ds.DataSourceHandler;
import com.zoho.dbanalyzer.exception.InputInvalidException;
import com.zoho.dbanalyzer.model.DBType;
import com.zoho.dbanalyzer.utils.PropertyFileUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SettingsTest {

    @TempDir
    Path baseDir;

    private DBAnalyzerConfig build(String conf) throws Exception {
        Files.createDirectories(baseDir.resolve("conf"));
        Files.writeString(baseDir.resolve("conf/db_analyzer.conf"), conf);
        Path params = Files.writeString(baseDir.resolve("db.properties"), "url=jdbc:mysql://localhost/x\nmaxsize=1\n");
        return new DBAnalyzerConfig.ConfigBuilder().setSourceDB("mysql").setSourceDBParamsPath(params.toString())
                .setDestDB("postgres").setDestDBParamsPath(params.toString()).setBaseDir(baseDir.toString()).build();
    }

    @Test
    void overrideWinsKeyByKeyOverBundledDefaults() throws Exception {
        DBAnalyzerConfig config = build("diff-file-path = \"" + baseDir.resolve("out") + "\"\n"
                + "common { worker-pool-size = 3 }\ndata { float-precision = 4 }\n");
        assertEquals(baseDir.resolve("out").toString(), config.getDiffDirPath());
        assertEquals(3, DBAnalyzerConfig.getWorkerPoolSize());
        assertEquals(4, config.getInputConf().getData().getFloatPrecision());
        // Keys the override leaves out keep their bundled values.
        assertEquals(0, config.getInputConf().getData().getTimestampDiffInMs());
        assertTrue(config.getInputConf().getSchema().getMaxlengthComparable().isMaxLengthComparable(DBType.MYSQL, "varchar"));
        assertTrue(config.getInputConf().getSchema().getDatatypeComparison().isSourceHaveEquivalentDestDatatype(DBType.MYSQL, "INT", DBType.POSTGRES, "int4"));
    }

    @Test
    void defaultDiffFolderIsUnderBaseDir() throws Exception {
        assertEquals(baseDir + "/diff", build("").getDiffDirPath());
    }

    @Test
    void invalidSettingsAreRefusedWithTheirMessage() {
        InputInvalidException e = assertThrows(InputInvalidException.class, () -> build("common { table { exclude { } } }"));
        assertEquals("Table exclude should contain either tables or table-patterns.", e.getMessage());
        e = assertThrows(InputInvalidException.class, () -> build("data { datatypes { \"include\" = [INTEGER], exclude = [DATE] } }"));
        assertEquals("Data types should contain either Include or Exclude, but not both", e.getMessage());
    }

    @Test
    void dataSourceGivesWorkingConnectionsToEachServer() throws Exception {
        for (String dbType : new String[] {"mysql", "postgres"}) {
            TestDatabases.create(dbType, "dba_settings");
            Path params = TestDatabases.paramsFile(baseDir, dbType, "dba_settings");
            DataSource dataSource = DataSourceHandler.createDataSource(PropertyFileUtil.validateAndReadDBProperties(DBType.getDBType(dbType), params.toString()));
            try (Connection connection = dataSource.getConnection(); Statement statement = connection.createStatement();
                 ResultSet rs = statement.executeQuery("SELECT 1")) {
                assertTrue(rs.next());
                assertEquals(1, rs.getInt(1));
            } finally {
                ((AutoCloseable) dataSource).close();
            }
        }
    }
}
