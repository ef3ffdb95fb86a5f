/*
 * Checks the schema comparison one element at a time, reading diffs from the in-memory store that
 * the serialize format leaves on the result instead of from files. compare always runs the schema
 * module from dba_schema_src on MariaDB to dba_schema_dst on the given server type, so each test
 * first creates both databases. describe flattens each diff into table, name, type, source and
 * destination for set comparison. The first test varies every element between two MariaDB
 * databases; the second checks which type and length differences count between MariaDB and
 * PostgreSQL.
 */
package com.zoho.dbanalyzer.schema;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zoho.dbanalyzer.TestDatabases;
import com.zoho.dbanalyzer.io.DiffStore;
import com.zoho.dbanalyzer.model.SchemaDiffType;
import com.zoho.dbanalyzer.model.diff.SchemaDiff;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SchemaCompareTest {

    @TempDir
    Path baseDir;

    /**
     * conf may be null, in which case no override file is written and the bundled settings apply.
     */
    private List<SchemaDiff> compare(String conf, String destType) throws Exception {
        return ((DiffStore) TestDatabases.run(baseDir, conf, "mysql", "dba_schema_src", destType, "dba_schema_dst", "schema", "serialize", null)
                .getDbFileWriter()).getDiffList();
    }

    private static Set<String> describe(List<SchemaDiff> diffs) {
        return diffs.stream().map(d -> d.getTable() + " " + d.getName() + " " + d.getDiffType() + " " + d.getSource() + " " + d.getDestination())
                .collect(Collectors.toCollection(TreeSet::new));
    }

    @Test
    void mariaDbDatabasesThatDifferInEveryElement() throws Exception {
        // parent2 is identical on both sides, and its unique code column gives the destination's
        // foreign key a valid target.
        String parents = "CREATE TABLE parent2 (id INT PRIMARY KEY, code INT, UNIQUE KEY uk_code (code))";
        TestDatabases.create("mysql", "dba_schema_src",
                "CREATE TABLE parent (id INT PRIMARY KEY)", parents, "CREATE TABLE only_src (id INT PRIMARY KEY)",
                "CREATE TABLE t (id INT PRIMARY KEY, a VARCHAR(20) NOT NULL DEFAULT 'x', b DECIMAL(10,2), c INT, d INT, e INT, s_only INT,"
                        + " UNIQUE KEY uk_a (a), UNIQUE KEY uk_s (s_only), KEY idx_c (c),"
                        + " CONSTRAINT fk_p FOREIGN KEY (d) REFERENCES parent (id) ON DELETE CASCADE)",
                "CREATE TABLE no_pk (id INT PRIMARY KEY, x INT)",
                "CREATE TABLE pk_cols (id INT, x INT, PRIMARY KEY (id))",
                "CREATE TABLE ruled (id INT PRIMARY KEY, v INT)");
        TestDatabases.create("mysql", "dba_schema_dst",
                "CREATE TABLE parent (id INT PRIMARY KEY)", parents, "CREATE TABLE only_dst (id INT PRIMARY KEY)",
                "CREATE TABLE t (id INT PRIMARY KEY, a VARCHAR(30) NULL DEFAULT 'y', b DECIMAL(10,3), c BIGINT, e INT, d INT, d_only INT,"
                        + " UNIQUE KEY uk_a (a, b), KEY idx_e (e),"
                        + " CONSTRAINT fk_p FOREIGN KEY (e) REFERENCES parent2 (code) ON DELETE SET NULL)",
                "CREATE TABLE no_pk (id INT, x INT)",
                "CREATE TABLE pk_cols (id INT, x INT, PRIMARY KEY (id, x))",
                "CREATE TABLE ruled (id INT PRIMARY KEY, v BIGINT)");
        // Positions count from 1: the source has d fifth and e sixth and the destination swaps
        // them, so both columns get COLUMN_POSITION. Presence diffs use true and false, and no_pk
        // reports its missing key under the name PRIMARY. Its id turns nullable once it is no
        // longer a key column, while pk_cols' x becomes NOT NULL by joining the key.
        Set<String> expected = new TreeSet<>(Set.of(
                "only_src only_src EXTRA_TABLE true false",
                "only_dst only_dst MISSING_TABLE false true",
                "t s_only EXTRA_COLUMN INT null",
                "t d_only MISSING_COLUMN null INT",
                "t a COLUMN_MAX_SIZE 20 30",
                "t a COLUMN_DEFAULT_VALUE x y",
                "t a COLUMN_NULLABLE false true",
                "t b COLUMN_PRECISION 2 3",
                "t c COLUMN_DATA_TYPE INT BIGINT",
                "t d COLUMN_POSITION 5 6",
                "t e COLUMN_POSITION 6 5",
                "t uk_a UK_COLUMNS [a] [a, b]",
                "t uk_s EXTRA_UNIQUEKEY [s_only] null",
                "t idx_c EXTRA_INDEXKEY [c] null",
                "t idx_e MISSING_INDEXKEY null [e]",
                // MariaDB indexes a foreign key's columns under its name unless an index has them.
                "t fk_p EXTRA_INDEXKEY [d] null",
                "t fk_p FK_PARENT_TABLE parent parent2",
                "t fk_p FK_LOCAL_COLUMNS_DIFFER [d] [e]",
                "t fk_p FK_REFERENCE_COLUMNS_DIFFER [id] [code]",
                "t fk_p FK_DELETE_RULE CASCADE SET NULL",
                "no_pk PRIMARY IS_PK_EXISTS true false",
                "no_pk id COLUMN_NULLABLE false true",
                "pk_cols PRIMARY PRIMARY_KEY_COLUMNS [id] [id, x]",
                "pk_cols x COLUMN_NULLABLE true false"));
        // ruled differs only in a column type, and its rule group switches that check off.
        String conf = "schema { rule-group = [ { group = [column-data-type], tables = [ruled], exclude = true } ] }";
        assertEquals(expected, describe(compare(conf, "mysql")));
    }

    @Test
    void mariaDbAgainstPostgresWithEquivalentTypesAndALengthCheck() throws Exception {
        // Each MariaDB type faces its usual PostgreSQL counterpart, such as DATETIME against
        // TIMESTAMP and DOUBLE against DOUBLE PRECISION.
        TestDatabases.create("mysql", "dba_schema_src",
                "CREATE TABLE eq (id INT PRIMARY KEY, big BIGINT, small SMALLINT, num DECIMAL(10,2), fl FLOAT, dbl DOUBLE, name VARCHAR(20),"
                        + " code CHAR(3), body TEXT, day DATE, at DATETIME, tm TIME, flag BOOLEAN, limited VARCHAR(40))");
        // limited is declared VARCHAR(100) but capped at 30 by a CHECK on char_length, and the
        // expected diff reports 30, so the CHECK limit is taken as the destination length.
        TestDatabases.create("postgres", "dba_schema_dst",
                "CREATE TABLE eq (id INT PRIMARY KEY, big BIGINT, small SMALLINT, num NUMERIC(10,2), fl REAL, dbl DOUBLE PRECISION, name VARCHAR(20),"
                        + " code CHAR(3), body TEXT, day DATE, at TIMESTAMP, tm TIME, flag BOOLEAN, limited VARCHAR(100) CHECK (char_length(limited) <= 30))");
        List<SchemaDiff> diffs = compare(null, "postgres");
        // An empty set means every column pair in eq counts as equivalent under the bundled
        // datatype comparison.
        assertEquals(Set.of(), describe(diffs.stream().filter(d -> d.getDiffType() == SchemaDiffType.COLUMN_DATA_TYPE).collect(Collectors.toList())));
        assertEquals(Set.of("eq limited COLUMN_MAX_SIZE 40 30"),
                describe(diffs.stream().filter(d -> d.getDiffType() == SchemaDiffType.COLUMN_MAX_SIZE).collect(Collectors.toList())));
    }
}
