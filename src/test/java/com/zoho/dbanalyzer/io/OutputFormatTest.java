/*
 * Runs one fixed pair of MariaDB databases through each output format and checks what ends up on
 * disk or in memory. The formats give a combined JSON or text file per module, a folder per table,
 * a summary file, or, with serialize, no files and the diffs kept on the result. The databases are
 * built once before all tests, while each test gets its own temporary base directory, so output
 * never leaks between tests. SCHEMA and DATA hold the expected diffs as flattened lines, and the
 * schema and data helpers read JSON back into that form.
 */
package com.zoho.dbanalyzer.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zoho.dbanalyzer.TestDatabases;
import com.zoho.dbanalyzer.model.DataDiffType;
import com.zoho.dbanalyzer.model.diff.DBSummaryDiff;
import com.zoho.dbanalyzer.model.diff.DataDiff;
import com.zoho.dbanalyzer.model.diff.SchemaDiff;
import com.zoho.dbanalyzer.model.diff.TableSummaryDiff;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OutputFormatTest {

    /**
     * Fixed diff file names replace any timestamp pattern, so the tests can open schema.json and
     * data.json directly.
     */
    static final String CONF = "schema { diff-file-name = schema }\ndata { diff-file-name = data }\n";
    /**
     * t differs only in the width of v, 10 against 20; a table that exists on one side only is
     * reported with its own name as the diff name.
     */
    static final Set<String> SCHEMA = Set.of("src_only src_only EXTRA_TABLE", "dst_only dst_only MISSING_TABLE", "t v COLUMN_MAX_SIZE");
    /**
     * Row 1 differs in v, row 2 exists only in the source and row 3 only in the destination, plus
     * one line for each table that exists on one side only.
     */
    static final Set<String> DATA = Set.of("src_only null TABLE_NOT_PRESENT_IN_DESTINATION", "dst_only null TABLE_NOT_PRESENT_IN_SOURCE",
            "t 1 VALUE_NOT_EQUAL", "t 2 VALUE_NOT_PRESENT_IN_DESTINATION", "t 3 VALUE_NOT_PRESENT_IN_SOURCE");

    @TempDir
    Path baseDir;

    @BeforeAll
    static void createDatabases() throws Exception {
        TestDatabases.create("mysql", "dba_out_src", "CREATE TABLE t (id INT PRIMARY KEY, v VARCHAR(10))",
                "INSERT INTO t VALUES (1, 'a'), (2, 'b')", "CREATE TABLE src_only (id INT PRIMARY KEY)");
        TestDatabases.create("mysql", "dba_out_dst", "CREATE TABLE t (id INT PRIMARY KEY, v VARCHAR(20))",
                "INSERT INTO t VALUES (1, 'x'), (3, 'c')", "CREATE TABLE dst_only (id INT PRIMARY KEY)");
    }

    /**
     * Every run uses the shared CONF and databases; only the module choice, format and extension
     * vary, and the diff folder under the base directory is returned.
     */
    private Path run(String compare, String format, String extension) throws Exception {
        TestDatabases.run(baseDir, CONF, "mysql", "dba_out_src", "mysql", "dba_out_dst", compare, format, extension);
        return baseDir.resolve("diff");
    }

    private static Set<String> schema(Path file) throws Exception {
        return JsonReader.read(file.toString(), SchemaDiff.class).stream().map(d -> d.getTable() + " " + d.getName() + " " + d.getDiffType())
                .collect(Collectors.toCollection(TreeSet::new));
    }

    private static Set<String> data(Path file) throws Exception {
        return JsonReader.read(file.toString(), DataDiff.class).stream().map(d -> d.getTable() + " " + d.getPrimaryKey() + " " + d.getDiffType())
                .collect(Collectors.toCollection(TreeSet::new));
    }

    /**
     * Summary files carry a generated suffix after diff-summary-, so the file is found by pattern;
     * requiring exactly one match also catches a leftover summary.
     */
    private static Path summaryFile(Path dir, String extension) throws Exception {
        try (Stream<Path> files = Files.list(dir)) {
            List<Path> found = files.filter(f -> f.getFileName().toString().matches("diff-summary-.*\\." + extension)).collect(Collectors.toList());
            assertEquals(1, found.size());
            return found.get(0);
        }
    }

    @Test
    void defaultJson() throws Exception {
        // The default format with json writes one file per module, each named from CONF.
        Path dir = run(null, "default", "json");
        assertEquals(new TreeSet<>(SCHEMA), schema(dir.resolve("schema.json")));
        assertEquals(new TreeSet<>(DATA), data(dir.resolve("data.json")));
    }

    @Test
    void defaultText() throws Exception {
        // A null format gives the same one-file-per-module layout as default, here as text.
        Path dir = run(null, null, "txt");
        List<String> schema = Files.readAllLines(dir.resolve("schema.txt"));
        List<String> data = Files.readAllLines(dir.resolve("data.txt"));
        // Each text file starts with a header row, Module for schema and TableName for data,
        // followed by one row per diff.
        assertTrue(schema.get(0).startsWith("Module"));
        assertEquals(SCHEMA.size(), schema.stream().filter(l -> l.matches(".*(EXTRA_TABLE|MISSING_TABLE|COLUMN_MAX_SIZE).*")).count());
        assertTrue(data.get(0).startsWith("TableName"));
        // Row 1 is printed as table, diff type, key, column, source value and destination value,
        // separated by whitespace.
        assertTrue(data.stream().anyMatch(l -> l.matches("t\\s+VALUE_NOT_EQUAL\\s+1\\s+v\\s+a\\s+x\\s*")));
        // Every data diff type here contains _NOT_, so counting those lines checks that no diff is
        // dropped or doubled.
        assertEquals(DATA.size(), data.stream().filter(l -> l.contains("_NOT_")).count());
    }

    @Test
    void tableJsonWritesAFolderPerTable() throws Exception {
        // The table format writes a subfolder for each table, including tables present on one side
        // only, each holding that table's own diffs.
        Path dir = run(null, "table", "json");
        assertEquals(Set.of("t v COLUMN_MAX_SIZE"), schema(dir.resolve("t/schema.json")));
        assertEquals(Set.of("t 1 VALUE_NOT_EQUAL", "t 2 VALUE_NOT_PRESENT_IN_DESTINATION", "t 3 VALUE_NOT_PRESENT_IN_SOURCE"), data(dir.resolve("t/data.json")));
        assertEquals(Set.of("src_only src_only EXTRA_TABLE"), schema(dir.resolve("src_only/schema.json")));
        assertEquals(Set.of("dst_only null TABLE_NOT_PRESENT_IN_SOURCE"), data(dir.resolve("dst_only/data.json")));
    }

    @Test
    void tableTextWritesAFolderPerTable() throws Exception {
        Path dir = run(null, "table", "txt");
        assertTrue(Files.readString(dir.resolve("t/schema.txt")).contains("COLUMN_MAX_SIZE"));
        // The three rows starting with t and a space are the diffs for keys 1, 2 and 3; the header
        // begins with TableName, so it is not counted.
        assertEquals(3, Files.readAllLines(dir.resolve("t/data.txt")).stream().filter(l -> l.startsWith("t ")).count());
        assertTrue(Files.readString(dir.resolve("src_only/data.txt")).contains("TABLE_NOT_PRESENT_IN_DESTINATION"));
    }

    @Test
    void jsonSummaryOfASchemaOnlyAndADataOnlyRun() throws Exception {
        // In a schema-only run the summary still lists the one-sided tables, and t shows one
        // column diff and no value diffs.
        DBSummaryDiff summary = JsonReader.read(summaryFile(run("schema", "summary", "json"), "json").toString(), DBSummaryDiff.class).get(0);
        assertEquals(List.of("src_only"), summary.getTablesNotInDestination());
        assertEquals(List.of("dst_only"), summary.getTablesNotInSource());
        TableSummaryDiff t = summary.getTableDiff().get(0);
        assertEquals(List.of("t", 1, 0), List.of(t.getTableName(), t.getColumnDiff(), t.getValueDiff()));

        // The first summary is deleted so that summaryFile, which demands exactly one match, finds
        // only the file from the data-only run.
        Files.delete(summaryFile(baseDir.resolve("diff"), "json"));
        summary = JsonReader.read(summaryFile(run("data", "summary", "json"), "json").toString(), DBSummaryDiff.class).get(0);
        assertEquals(List.of("src_only"), summary.getTablesNotInDestination());
        assertEquals(List.of("dst_only"), summary.getTablesNotInSource());
        t = summary.getTableDiff().get(0);
        // In a data-only run t shows the three differing rows as value diffs and no column diff.
        assertEquals(List.of("t", 0, 3), List.of(t.getTableName(), t.getColumnDiff(), t.getValueDiff()));
    }

    @Test
    void jsonFileOfAnEarlierRunIsReplaced() throws Exception {
        Path file = baseDir.resolve("diff.json");
        // Two separate writers each write one diff to the same path and then close; only the later
        // table remains, so a new writer replaces the file rather than appending.
        for (String table : List.of("earlier", "later")) {
            JsonDiffWriter writer = new JsonDiffWriter();
            writer.write(file.toString(), new DataDiff(table, DataDiffType.TABLE_NOT_PRESENT_IN_SOURCE));
            writer.close();
        }
        assertEquals(Set.of("later null TABLE_NOT_PRESENT_IN_SOURCE"), data(file));
    }

    @Test
    void textSummaryCountsPerTable() throws Exception {
        String summary = Files.readString(summaryFile(run(null, "summary", "txt"), "txt"));
        // (?s) lets .* cross line breaks, so the row for t may sit anywhere in the summary; the
        // summary text is passed as the failure message to show what was written.
        assertTrue(summary.matches("(?s).*\\nt\\s+1\\s+0\\s+0\\s+0\\s+0\\s+0\\s+3\\s*\\n.*"), summary);
        assertTrue(summary.contains("Tables missing in source = [dst_only]"));
        assertTrue(summary.contains("Tables missing in Destination = [src_only]"));
    }

    @Test
    void serializeKeepsTheSchemaDiffsForTheCaller() throws Exception {
        // The serialize format with a null extension leaves the diffs in a DiffStore on the
        // result, which the cast relies on.
        DiffStore store = (DiffStore) TestDatabases.run(baseDir, CONF, "mysql", "dba_out_src", "mysql", "dba_out_dst", null, "serialize", null).getDbFileWriter();
        assertEquals(new TreeSet<>(SCHEMA), store.getDiffList().stream().map(d -> d.getTable() + " " + d.getName() + " " + d.getDiffType())
                .collect(Collectors.toCollection(TreeSet::new)));
        // In serialize mode no diff folder is created at all.
        assertTrue(Files.notExists(baseDir.resolve("diff")));
    }
}
