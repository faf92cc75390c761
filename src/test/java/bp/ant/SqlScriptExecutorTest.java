/*
 * Runs the script executors against a table script_s that is dropped and recreated before each
 * test and dropped after it, then reads the stored ids back through ids(). String scripts, single
 * files, directory trees, path lists and text files listing paths are covered. So are the
 * SQLScriptException raised by a failing statement, the error log file, and continuing past a
 * failing script. Since id is the primary key, running any insert twice would fail, so each test
 * depends on every script running exactly once.
 */
package bp.ant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bp.ant.exception.SQLScriptException;
import bp.jdbc.framework.JdbcManager;
import bp.jdbc.framework.TestDb;
import bp.jdbc.framework.processor.OneColumnProcessor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * SQL scripts run through Ant's SQLExec on the data source "platform" of the default store.
 */
class SqlScriptExecutorTest {
    /**
     * JUnit gives each test a fresh empty directory, so paths written through write() never
     * collide between tests.
     */
    @TempDir
    Path dir;

    @BeforeEach
    void start() throws Exception {
        TestDb.start();
        // Dropping first lets the create succeed even when an earlier failed run left the table
        // behind. The leading block comment must not stop the create from running.
        new StringSQLScriptExecutor().executeSqlString("drop table if exists script_s;\n"
                + "/* rows are added by each test */ create table script_s (id int primary key, name varchar(20));", "platform", "default");
    }

    @AfterEach
    void stop() throws Exception {
        // Dropping after each test keeps rows from one test out of the next test's ids().
        new StringSQLScriptExecutor().executeSqlString("drop table if exists script_s;", "platform", "default");
    }

    /**
     * Returns the ids in ascending order, one list element per row. It uses a separate manager,
     * which is released even when the query throws.
     */
    private static List<?> ids() throws Exception {
        JdbcManager manager = JdbcManager.newInstance("platform", "default");
        try {
            return manager.executeQuery("select id from script_s order by id", new OneColumnProcessor());
        } finally {
            manager.release();
        }
    }

    private Path write(String name, String script) throws Exception {
        Path file = dir.resolve(name);
        // Names such as more/deeper/three.sql need their parent directories created first.
        // Files.writeString returns the path it wrote, which the callers pass on.
        Files.createDirectories(file.getParent());
        return Files.writeString(file, script);
    }

    @Test
    void stringScriptRunsAllItsStatements() throws Exception {
        // The comment line is skipped, and the -- inside 'b--c' belongs to the string literal.
        // Both rows go in and the script is not cut short.
        new StringSQLScriptExecutor().executeSqlString("insert into script_s values (1, 'a');\n-- a comment\n"
                + "insert into script_s values (2, 'b--c');", "platform", "default");
        assertEquals(List.of(1, 2), ids());
        // The second statement names a missing table, so the call throws. The next assertion shows
        // that row 3 from the first statement is not kept.
        assertThrows(SQLScriptException.class, () -> new StringSQLScriptExecutor()
                .executeSqlString("insert into script_s values (3, 'c');\ninsert into script_none values (4);", "platform", "default"));
        assertEquals(List.of(1, 2), ids());
        Path errors = dir.resolve("errors.log");
        // With an error file set the call still throws. The failure text, which names the missing
        // table, is written to that file.
        assertThrows(SQLScriptException.class, () -> new StringSQLScriptExecutor().setPrintErrorFilePath(errors.toString())
                .executeSqlString("insert into script_none values (4);", "platform", "default"));
        assertTrue(Files.readString(errors).contains("script_none"));
    }

    @Test
    void fileDirectoryAndListFileRunTheirScripts() throws Exception {
        // Printed SQL with no file set goes to the console.
        FileSQLScriptExecutor executor = new FileSQLScriptExecutor().setPrintSql(true);
        Path one = write("one.sql", "/* first */\ninsert into script_s values (1, 'a');\n");
        executor.executeSqlFileOrDirectory(one.toString(), "platform", "default");
        // The script runs without its comments, but the file keeps them.
        assertEquals("/* first */\ninsert into script_s values (1, 'a');\n", Files.readString(one));
        write("more/two.sql", "insert into script_s values (2, 'b');");
        write("more/deeper/three.sql", "insert into script_s values (3, 'c');");
        // Passing the directory runs two.sql and also three.sql in the nested deeper folder, so
        // the ids reach 3.
        executor.executeSqlFileOrDirectory(dir.resolve("more").toFile(), "platform", "default");
        assertEquals(List.of(1, 2, 3), ids());

        Path four = write("four.sql", "insert into script_s values (4, 'd');");
        Path five = write("five.sql", "insert into script_s values (5, 'e');");
        executor.executeSqlFilesOrDirectories("platform", "default", List.of(four.toString(), five.toString()));
        Path six = write("six/six.sql", "insert into script_s values (6, 'f');");
        // The # comment line and the blank line are passed over, and the leading spaces before
        // six's path are trimmed, so only six.sql runs. If the #-prefixed four.sql ran again, id 4
        // would break the primary key and the call would throw.
        Path list = write("list.txt", "# scripts to run\n\n  " + six + "\n#" + four + "\n");
        executor.executeSqlByTxtFile(list.toString(), "platform", "default");
        assertEquals(List.of(1, 2, 3, 4, 5, 6), ids());
    }

    @Test
    void failingScriptStopsOrIsPassedOver() throws Exception {
        Path bad = write("bad.sql", "insert into script_s values (1, 'a');\ninsert into script_none values (1);");
        Path good = write("good.sql", "insert into script_s values (2, 'b');");
        Path list = write("list.txt", bad + "\n" + good + "\n");
        FileSQLScriptExecutor executor = new FileSQLScriptExecutor();
        // bad.sql inserts id 1 and then fails on a missing table.
        assertThrows(SQLScriptException.class, () -> executor.executeSqlFileOrDirectory(bad.toFile(), "platform", "default"));
        // The list stops at bad.sql, so good.sql is never reached. No rows remain after both
        // calls, so id 1 from bad.sql is not kept either.
        assertThrows(SQLScriptException.class, () -> executor.executeSqlByTxtFile(list.toString(), "platform", "default"));
        assertEquals(List.of(), ids());

        // With continueWhenError the failing script is passed over and good.sql still runs. Only
        // id 2 results, so bad.sql's first row again is not kept.
        executor.setContinueWhenError(true).executeSqlByTxtFile(list.toString(), "platform", "default");
        assertEquals(List.of(2), ids());
    }
}
