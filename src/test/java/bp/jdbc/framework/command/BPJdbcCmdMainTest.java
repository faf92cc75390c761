/*
 * Drives the CLI end to end. type swaps System.in, out and err, feeds lines to BPJdbcCmdMain.main,
 * and returns what was printed. Tests then read the XML files the commands wrote through
 * DevtoolBPJdbcSourceXmlService. Printed messages are matched literally, Chinese text included.
 * Each test calls main once with all its lines, and a "cd" line among them sets the directory that
 * later commands write into.
 */
package bp.jdbc.framework.command;

import bp.jdbc.framework.DataSourceVO;
import bp.jdbc.framework.devtool.BPJdbcDevTool;
import bp.jdbc.framework.devtool.DevtoolBPJdbcSourceXmlService;
import bp.pub.util.xml.XmlManagerException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Types lines at the CLI's prompt through its main, as a user does, and reads back the files it writes.
 */
class BPJdbcCmdMainTest {
    /**
     * JUnit supplies a fresh temp directory for each test.
     */
    @TempDir
    Path dir;

    /** Runs main on the given lines and returns what it printed, stdout then stderr. */
    private static String[] type(String... lines) {
        // The real streams are saved here and restored in finally, so a failure inside main cannot
        // leave the JVM's streams replaced.
        InputStream in = System.in;
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream o = new ByteArrayOutputStream(), e = new ByteArrayOutputStream();
        try {
            // Lines are joined with "\n" and end with a trailing newline, so the last line is read
            // as a full line; the input ends after it.
            System.setIn(new ByteArrayInputStream((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8)));
            // Autoflush is on, so everything main printed is in the buffers by the time they are
            // read.
            System.setOut(new PrintStream(o, true, StandardCharsets.UTF_8));
            System.setErr(new PrintStream(e, true, StandardCharsets.UTF_8));
            BPJdbcCmdMain.main(new String[0]);
        } finally {
            System.setIn(in);
            System.setOut(out);
            System.setErr(err);
        }
        return new String[]{o.toString(StandardCharsets.UTF_8), e.toString(StandardCharsets.UTF_8)};
    }

    private static List<DataSourceVO> read(Path file, boolean encoded) throws XmlManagerException {
        DevtoolBPJdbcSourceXmlService service = new DevtoolBPJdbcSourceXmlService();
        // The encoded flag says whether the file holds encrypted passwords; files written with mc
        // -e are read with true.
        service.setEncoded(encoded);
        service.setXmlFilePath(file.toString());
        return service.getList();
    }

    @Test
    void helpAndVersion() {
        // Covers both option flags and the help command, both alone and for one subcommand.
        String out = type("--help", "--version", "help", "help mc")[0];
        assertTrue(out.contains("Usage: bp-jdbc [-hV] [COMMAND]"));
        assertTrue(out.contains("beta-0.1"));
        assertTrue(out.contains("Usage: bp-jdbc mc"));
    }

    @Test
    void cdSetsDirectoryAndBadPathResetsIt() throws Exception {
        Path file = Files.createFile(dir.resolve("plain.txt"));
        // The sequence is: a good cd, then info; a missing path, then info shows null; a good cd
        // again, then a cd to a plain file, then info.
        String[] res = type("cd " + dir, "info", "cd " + dir.resolve("missing"), "info", "cd " + dir, "cd " + file, "info");
        assertTrue(res[0].contains("当前命令目录位置: " + dir));
        assertTrue(res[0].contains("当前命令目录位置: null"));
        assertTrue(res[1].contains("目录不存在：" + dir.resolve("missing")));
        assertTrue(res[1].contains(file + "不是一个合法的目录！"));
    }

    @Test
    void fdrListsShowsAndRefusesUnknownType() {
        String[] res = type("fdr", "fdr mysql", "fdr nosuch");
        // With no argument, fdr lists each known type on its own line, indented by two spaces.
        assertTrue(res[0].contains("  mysql\n") && res[0].contains("  postgresql\n"));
        assertTrue(res[0].contains("driverClassName:    com.mysql.cj.jdbc.Driver"));
        assertTrue(res[1].contains("没有找到数据库 nosuch 的驱动信息！"));
    }

    @Test
    void mcWritesProfileFilesWithTypedValues() throws Exception {
        // Here -n becomes the database in the URL and -f dev adds the "-dev" suffix. -c also
        // writes the two cache files. The entry is named "platform" although no name is typed.
        type("cd " + dir, "mc -h localhost -n test -u root -p pw -c -f dev");
        DataSourceVO platform = read(dir.resolve("bp-jdbc-datasource-dev.xml"), false).get(0);
        assertEquals("platform", platform.getName());
        assertEquals("jdbc:mysql://localhost:3306/test?useUnicode=true&characterEncoding=utf-8", platform.getUrl());
        assertEquals("root", platform.getUsername());
        assertEquals("pw", platform.getPassword());
        assertEquals("com.mysql.cj.jdbc.Driver", platform.getDriverClassName());
        // The cache name is the URL without its query string.
        assertTrue(Files.readString(dir.resolve("bp-jdbc-cache-tables-dev.xml")).contains("cacheName=\"jdbc:mysql://localhost:3306/test\""));
        assertTrue(Files.readString(dir.resolve("bp-jdbc-ehcache-dev.xml")).contains("<defaultCache"));
    }

    @Test
    void mcEncryptsPasswordAndDevToolDecodesIt() throws Exception {
        // -e with only a password still writes a full entry, with no profile in the file name, and
        // the password is not stored in plain text.
        type("cd " + dir, "mc -e -p secret");
        Path file = dir.resolve("bp-jdbc-datasource.xml");
        assertFalse(Files.readString(file).contains("secret"));
        assertEquals("secret", read(file, true).get(0).getPassword());

        Path plain = dir.resolve("plain.xml"), again = dir.resolve("again.xml");
        // decodeDataSourceXml writes a plaintext copy and encodeDataSourceXml encrypts it again;
        // both copies must yield the same password.
        BPJdbcDevTool.decodeDataSourceXml(file.toString(), plain.toString());
        assertEquals("secret", read(plain, false).get(0).getPassword());
        BPJdbcDevTool.encodeDataSourceXml(plain.toString(), again.toString());
        assertFalse(Files.readString(again).contains("secret"));
        assertEquals("secret", read(again, true).get(0).getPassword());
    }

    @Test
    void adcWritesEntryFromStoredDriver() throws Exception {
        // The first adc runs before any cd and fails on stderr, so only the second one writes the
        // file.
        String[] res = type("adc -n second -l Second -d postgresql -u u -p p", "cd " + dir, "adc -n second -l Second -d postgresql -u u -p p");
        assertTrue(res[1].contains("请先使用 cd 命令"));
        DataSourceVO second = read(dir.resolve("bp-jdbc-datasource.xml"), false).get(0);
        assertEquals("second", second.getName());
        assertEquals("Second", second.getLabel());
        assertEquals("postgresql", second.getDbType());
        // Only "postgresql" was typed; the driver class comes from the stored driver info for that
        // type.
        assertEquals("org.postgresql.Driver", second.getDriverClassName());
        assertEquals("u", second.getUsername());
        assertEquals("p", second.getPassword());
    }

    @Test
    void exitAndClsAndEndOfInput() {
        // "exit " with a trailing space still ends the loop, so the info after it never runs.
        // "EXIT" in upper case does the same below.
        String out = type("cls", "exit ", "info")[0];
        assertTrue(out.contains("\n\n\n\n\n\n\n\n\n\n"));
        assertTrue(out.contains("再见！"));
        assertFalse(out.contains("当前命令目录位置"));
        assertFalse(type("EXIT", "info")[0].contains("当前命令目录位置"));
    }
}
