/*
 * Compares a fixed MariaDB source against a destination on MariaDB or PostgreSQL and expects
 * exactly the same set of data diffs in both cases. createSource and createDestination rebuild
 * both databases before each run, compareWith runs only the data module with JSON output, and
 * describe flattens every DataDiff into one sortable line. EXPECTED can then be matched as a set,
 * independent of write order. The settings in CONF decide most lines: decimal rounding, a time
 * tolerance, a rule group limited to one table, and a column exclude.
 */
package com.zoho.dbanalyzer.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zoho.dbanalyzer.TestDatabases;
import com.zoho.dbanalyzer.config.DBAnalyzerConfig;
import com.zoho.dbanalyzer.io.JsonReader;
import com.zoho.dbanalyzer.model.diff.DataDiff;

import java.io.FileNotFoundException;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataCompareTest {

    /**
     * With float-precision 2, decimals are compared after rounding, so 1.231 and 1.234 both become
     * 1.23 and match, while 2.000 and 2.009 become 2.00 and 2.01 and differ. The 10-second
     * tolerance lets row 1's 5-second gap pass but not row 2's 60 seconds. The rule group switches
     * off the case-sensitive, ignore-leading-trailing-spaces and null-to-empty-mapping rules for
     * strict alone.
     */
    static final String CONF = "data {\n"
            + "  float-precision = 2\n"
            + "  timestamp-diff-in-seconds = 10\n"
            + "  diff-file-name = data\n"
            + "  rule-group = [ { group = [case-sensitive, ignore-leading-trailing-spaces, null-to-empty-mapping], tables = [strict], exclude = true } ]\n"
            + "}\n"
            + "common { table { \"include\" = [ { name = items, columns { exclude = [secret] } } ] } }\n";

    /**
     * Each line reads table, key, diff type, column, source value, destination value; table-level
     * lines carry null key and column, and keys_differ puts the two key column lists in the value
     * slots. strict reports abc/ABC, NULL/empty and ' x '/'x', while loose, with identical rows,
     * reports nothing. secret never appears even though row 1 differs, and tables not listed in
     * the include are still compared.
     */
    static final Set<String> EXPECTED = new TreeSet<>(Set.of(
            "items 2 VALUE_NOT_EQUAL name b bb",
            "items 2 VALUE_NOT_EQUAL price 2.00 2.01",
            "items 2 VALUE_NOT_EQUAL seen 2024-01-01 10:00:00 2024-01-01 10:01:00",
            "items 3 VALUE_NOT_PRESENT_IN_DESTINATION null null null",
            "items 4 VALUE_NOT_PRESENT_IN_SOURCE null null null",
            "strict 1 VALUE_NOT_EQUAL txt abc ABC",
            "strict 1 VALUE_NOT_EQUAL note null ",
            "strict 2 VALUE_NOT_EQUAL txt  x  x",
            "extra_col 1 VALUE_NOT_EQUAL v a b",
            "codes apple VALUE_NOT_PRESENT_IN_DESTINATION null null null",
            "codes 10 VALUE_NOT_PRESENT_IN_DESTINATION null null null",
            "codes Date VALUE_NOT_EQUAL v 4 5",
            "keys_differ null PRIMARY_KEYS_DIFFERENT null [id] [code]",
            "only_src null TABLE_NOT_PRESENT_IN_DESTINATION null null null",
            "only_dst null TABLE_NOT_PRESENT_IN_SOURCE null null null"));

    @TempDir
    Path baseDir;

    /**
     * loose mirrors strict row for row, so the rule group is the only reason strict yields diffs.
     * keys_differ, only_src and the destination's only_dst hold no rows, so they can only give
     * table-level diffs.
     */
    static void createSource() throws Exception {
        TestDatabases.create("mysql", "dba_data_src",
                "CREATE TABLE items (id INT PRIMARY KEY, name VARCHAR(20), price DECIMAL(10,3), seen DATETIME, secret VARCHAR(10))",
                "INSERT INTO items VALUES (1, 'a', 1.231, '2024-01-01 10:00:00', 's1'), (2, 'b', 2.000, '2024-01-01 10:00:00', 's'),"
                        + " (3, 'c', 3.000, '2024-01-01 10:00:00', 's')",
                "CREATE TABLE strict (id INT PRIMARY KEY, txt VARCHAR(20), note VARCHAR(20))",
                "INSERT INTO strict VALUES (1, 'abc', NULL), (2, ' x ', 'n')",
                "CREATE TABLE loose (id INT PRIMARY KEY, txt VARCHAR(20), note VARCHAR(20))",
                "INSERT INTO loose VALUES (1, 'abc', NULL), (2, ' x ', 'n')",
                "CREATE TABLE extra_col (id INT PRIMARY KEY, v VARCHAR(5), gone INT)",
                "INSERT INTO extra_col VALUES (1, 'a', 7)",
                "CREATE TABLE codes (code VARCHAR(10) PRIMARY KEY, v INT)",
                "INSERT INTO codes VALUES ('apple', 1), ('Banana', 2), ('cherry', 3), ('Date', 4), ('10', 6), ('9', 7)",
                "CREATE TABLE keys_differ (id INT PRIMARY KEY, code INT)",
                "CREATE TABLE only_src (id INT PRIMARY KEY)");
    }

    /**
     * Only the datetime column type depends on the server, TIMESTAMP on PostgreSQL, so the same
     * literals and the same EXPECTED fit both runs.
     */
    static void createDestination(String dbType) throws Exception {
        String datetime = dbType.equals("mysql") ? "DATETIME" : "TIMESTAMP";
        TestDatabases.create(dbType, "dba_data_dst",
                "CREATE TABLE items (id INT PRIMARY KEY, name VARCHAR(20), price DECIMAL(10,3), seen " + datetime + ", secret VARCHAR(10))",
                "INSERT INTO items VALUES (1, 'a', 1.234, '2024-01-01 10:00:05', 's2'), (2, 'bb', 2.009, '2024-01-01 10:01:00', 's'),"
                        + " (4, 'd', 4.000, '2024-01-01 10:00:00', 's')",
                "CREATE TABLE strict (id INT PRIMARY KEY, txt VARCHAR(20), note VARCHAR(20))",
                "INSERT INTO strict VALUES (1, 'ABC', ''), (2, 'x', 'n')",
                "CREATE TABLE loose (id INT PRIMARY KEY, txt VARCHAR(20), note VARCHAR(20))",
                "INSERT INTO loose VALUES (1, 'ABC', ''), (2, 'x', 'n')",
                "CREATE TABLE extra_col (id INT PRIMARY KEY, v VARCHAR(5))",
                "INSERT INTO extra_col VALUES (1, 'b')",
                // Keys that the server orders by letter, not code point: MariaDB's default collation, ICU's on PostgreSQL.
                "CREATE TABLE codes (code VARCHAR(10) " + (dbType.equals("mysql") ? "" : "COLLATE \"und-x-icu\" ") + "PRIMARY KEY, v INT)",
                "INSERT INTO codes VALUES ('Banana', 2), ('cherry', 3), ('Date', 5), ('9', 7)",
                "CREATE TABLE keys_differ (id INT, code INT PRIMARY KEY)",
                "CREATE TABLE only_dst (id INT PRIMARY KEY)");
    }

    /**
     * Concatenating a null field prints the word null, which the expected lines rely on; the
     * TreeSet sorts the lines and merges duplicates.
     */
    static Set<String> describe(Path file) throws Exception {
        return JsonReader.read(file.toString(), DataDiff.class).stream()
                .map(d -> d.getTable() + " " + d.getPrimaryKey() + " " + d.getDiffType() + " " + d.getColumn() + " " + d.getSourceValue() + " " + d.getDestValue())
                .collect(Collectors.toCollection(TreeSet::new));
    }

    /**
     * Both databases are dropped and recreated on every call, so the two tests, which reuse the
     * same database names, always start from the same rows.
     */
    private void compareWith(String destType) throws Exception {
        createSource();
        createDestination(destType);
        // Passing data as compare limits the run to the data module; with a null format and json
        // extension, the diffs land in diff/data.json as named in CONF.
        TestDatabases.run(baseDir, CONF, "mysql", "dba_data_src", destType, "dba_data_dst", "data", null, "json");
        assertEquals(EXPECTED, describe(baseDir.resolve("diff/data.json")));
    }

    @Test
    void mariaDbAgainstMariaDb() throws Exception {
        compareWith("mysql");
    }

    @Test
    void mariaDbAgainstPostgres() throws Exception {
        compareWith("postgres");
    }

    @Test
    void missingParamsFileAndUnknownDatabaseTypeAreRefused() {
        // A params path that does not exist makes build fail with FileNotFoundException, and the
        // message ends with that path.
        FileNotFoundException missing = assertThrows(FileNotFoundException.class, () -> new DBAnalyzerConfig.ConfigBuilder()
                .setSourceDB("mysql").setSourceDBParamsPath(baseDir.resolve("none.properties").toString()).setDestDB("mysql")
                .setDestDBParamsPath("x").setBaseDir(baseDir.toString()).build());
        assertEquals("Database param file file not found at " + baseDir.resolve("none.properties"), missing.getMessage());
        // A type string the enum does not know, such as oracle, maps to DBType OTHERS and is
        // refused with that name in the message.
        Exception unknown = assertThrows(Exception.class, () -> new DBAnalyzerConfig.ConfigBuilder()
                .setSourceDB("oracle").setSourceDBParamsPath("x").setDestDB("mysql").setDestDBParamsPath("x").build());
        assertEquals("Invalid DbType OTHERS", unknown.getMessage());
    }
}
