/*
 * Runs SecUserV1 against stanza files written at the real paths and checks the eight tables that
 * executeV2 returns. The @Before method runs before each test and leaves neither file in place, so
 * the collector sees only what that test writes. The @After method deletes what the test wrote and
 * restores the saved copies. Because of this, the tests need write access to /etc/security and
 * must not run beside anything else that reads those files. The helpers skip each table's header
 * row and index the first table's rows by user name, so the tests can compare whole rows.
 */
package aix.any;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ibm.jac.Message;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Writes /etc/security/user and /etc/security/lastlog, where the collector reads them, and puts
 * back whatever was there before.
 */
public class SecUserV1Test {

    private static final Path USER = Paths.get("/etc/security/user");
    private static final Path LASTLOG = Paths.get("/etc/security/lastlog");

    /**
     * The default stanza that the test stanzas inherit from. The final empty element makes every
     * line, including the last, end in "\n". The tests depend on that when they cut a line out
     * with replace("\t... = ...\n", ""), and write adds one more newline after it, which leaves a
     * blank line before the next stanza.
     */
    private static final String DEFAULT_STANZA = String.join("\n",
        "* the stanza whose values the users inherit",
        "default:",
        "\taccount_locked = false", "\tadmin = false", "\tadmgroups =", "\tauth1 = SYSTEM",
        "\tauth2 = NONE", "\tSYSTEM = compat", "\tdaemon = true", "\tdictionlist = /usr/share/dict/words",
        "\texpires = 0", "\thistexpire = 0", "\thistsize = 0", "\tlogin = true", "\tlogintimes =",
        "\tloginretries = 0", "\tmaxage = 0", "\tmaxexpired = -1", "\tmaxrepeats = 8", "\tminage = 0",
        "\tminalpha = 0", "\tmindiff = 0", "\tminlen = 0", "\tminother = 0", "\tpwdchecks =",
        "\tpwdwarntime = 0", "\tregistry = NIS", "\trlogin = true", "\tsu = true", "\tsugroups = ALL",
        "\ttpath = nosak", "\tttys = ALL", "\tumask = 022", "");

    /**
     * Flags are expected as Short. assertArrayEquals compares with equals, so an Integer 1 from
     * the collector would not match YES.
     */
    private static final Short YES = Short.valueOf((short) 1);
    private static final Short NO = Short.valueOf((short) 0);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setAsideFiles() throws IOException {
        // Creates /etc/security where it does not exist yet, so the test can write there. The
        // directory is not removed afterwards.
        Files.createDirectories(USER.getParent());
        for (Path path : new Path[] {USER, LASTLOG}) {
            if (Files.exists(path)) {
                // The original is moved rather than copied, so USER or LASTLOG is absent unless
                // the test itself writes it.
                Files.move(path, folder.getRoot().toPath().resolve(path.getFileName()));
            }
        }
    }

    @After
    public void putBackFiles() throws IOException {
        for (Path path : new Path[] {USER, LASTLOG}) {
            // Removes the test's own file even when there was no original to restore.
            Files.deleteIfExists(path);
            Path before = folder.getRoot().toPath().resolve(path.getFileName());
            if (Files.exists(before)) {
                Files.move(before, path, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    private static void write(Path path, String... lines) throws IOException {
        // Each argument becomes one line, so DEFAULT_STANZA, which holds embedded newlines, spans
        // many lines.
        Files.write(path, Arrays.asList(lines));
    }

    /** The data rows of the table, each as a list. */
    private static List<List<Object>> rows(Message table) {
        List<List<Object>> rows = new ArrayList<List<Object>>();
        Vector data = table.getDataVector();
        // Starts at 1 to skip the header row of column names.
        for (int i = 1; i < data.size(); i++) {
            // Wrapping each row in a list lets a row be compared by equals against an expected
            // Arrays.asList.
            rows.add(Arrays.asList((Object[]) data.get(i)));
        }
        return rows;
    }

    /** The rows of AIX_SEC_USER_V1 by USER_NAME. */
    private static Map<Object, Object[]> users(Message[] messages) {
        assertEquals(8, messages.length);
        assertEquals("AIX_SEC_USER_V1", messages[0].getName());
        Map<Object, Object[]> users = new HashMap<Object, Object[]>();
        for (List<Object> row : rows(messages[0])) {
            // Keys each row by its first column, USER_NAME. A second row with the same name would
            // replace the first.
            users.put(row.get(0), row.toArray());
        }
        return users;
    }

    @Test
    public void turnsStanzasIntoTables() throws IOException {
        write(USER, DEFAULT_STANZA, "root:", "\tadmin = true", "\tloginretries = 3", "\tregistry = files",
            "\tsugroups = system,staff", "\tttys = tty0,pts/0", "", "guest:", "\texpires = 1231235930",
            "\tadmgroups = staff,security");
        write(LASTLOG, "root:", "\ttime_last_login = 1700000000", "\tunsuccessful_login_count = 2", "",
            "guest:", "\tunsuccessful_login_count = 0", "", "default:", "\tunsuccessful_login_count = 0");
        Message[] messages = new SecUserV1().executeV2();
        Map<Object, Object[]> users = users(messages);
        // Three users, because the default stanza also gives a row beside root and guest.
        assertEquals(3, users.size());
        // Root keeps its own loginretries 3 and registry files and inherits maxexpired -1,
        // maxrepeats 8 and umask "022", which stays a string. Its expires of 0 gives null, and the
        // last column is 2, taken from unsuccessful_login_count in lastlog.
        assertArrayEquals(new Object[] {"root", NO, YES, YES, null, 0, 0, YES, 3, 0, -1, 8, 0, 0, 0, 0, 0, 0,
            "files", YES, YES, "nosak", "022", 2}, users.get("root"));
        // The expires value 1231235930 is read as MMddHHmmyy: 12-31 23:59 in year 30, which gives
        // 2030-12-31 23:59:00. Guest inherits registry NIS.
        assertArrayEquals(new Object[] {"guest", NO, NO, YES, Timestamp.valueOf("2030-12-31 23:59:00"), 0, 0,
            YES, 0, 0, -1, 8, 0, 0, 0, 0, 0, 0, "NIS", YES, YES, "nosak", "022", 0}, users.get("guest"));

        // One row for each comma-separated admgroups value, in file order. Default and root have
        // empty admgroups and so give no rows.
        assertEquals(Arrays.asList(Arrays.asList("guest", "staff"), Arrays.asList("guest", "security")),
            rows(messages[1]));
        List<List<Object>> auth = rows(messages[2]);
        // Nine rows: default, root and guest each give an AUTH1, an AUTH2 and a SYSTEM row, which
        // is 3 × 3.
        assertEquals(9, auth.size());
        assertEquals(true, auth.containsAll(Arrays.asList(Arrays.asList("root", "SYSTEM", "AUTH1"),
            Arrays.asList("root", "NONE", "AUTH2"), Arrays.asList("root", "compat", "SYSTEM"))));
        assertEquals(true, rows(messages[3]).contains(Arrays.asList("guest", "/usr/share/dict/words")));
        // Every logintimes is empty, so that table has no rows.
        assertEquals(0, rows(messages[4]).size());
        List<List<Object>> sugroups = rows(messages[5]);
        assertEquals(true, sugroups.containsAll(Arrays.asList(Arrays.asList("root", "system"),
            Arrays.asList("root", "staff"), Arrays.asList("guest", "ALL"))));
        assertEquals(0, rows(messages[6]).size());
        List<List<Object>> ttys = rows(messages[7]);
        assertEquals(true, ttys.containsAll(Arrays.asList(Arrays.asList("root", "tty0"),
            Arrays.asList("root", "pts/0"), Arrays.asList("guest", "ALL"))));
        // Four rows: root's tty0 and pts/0, and ALL for both guest and default.
        assertEquals(4, ttys.size());
    }

    @Test
    public void ttysAbsentIsAllAndLoginTimesOneRow() throws IOException {
        // Removes ttys from default, so no stanza names it.
        write(USER, DEFAULT_STANZA.replace("\tttys = ALL\n", ""), "guest:", "\tlogintimes = !:0000-0800");
        Message[] messages = new SecUserV1().executeV2();
        // One row each for default and guest, each with ALL, so a missing ttys counts as ALL.
        assertEquals(2, rows(messages[7]).size());
        assertEquals(true, rows(messages[7]).contains(Arrays.asList("guest", "ALL")));
        // The logintimes value comes back whole as one row; it is not split.
        assertEquals(Arrays.asList(Arrays.asList("guest", "!:0000-0800")), rows(messages[4]));

        // With logintimes gone from every stanza, the run still returns all eight tables, and
        // logintimes has no rows.
        write(USER, DEFAULT_STANZA.replace("\tlogintimes =\n", ""), "guest:");
        messages = new SecUserV1().executeV2();
        assertEquals(8, messages.length);
        assertEquals(0, rows(messages[4]).size());
    }

    @Test
    public void unsuccessfulLoginCount() throws IOException {
        write(USER, DEFAULT_STANZA, "root:", "", "guest:");
        // In lastlog, default has only a login time and guest only an unsuccessful login time;
        // only root has a count.
        write(LASTLOG, "default:", "\ttime_last_login = 1", "", "root:", "\tunsuccessful_login_count = 4", "",
            "guest:", "\ttime_last_unsuccessful_login = 1");
        Map<Object, Object[]> users = users(new SecUserV1().executeV2());
        // Column 23 is the unsuccessful login count. While lastlog exists, a stanza without the
        // count gives 0.
        assertEquals(0, users.get("default")[23]);
        assertEquals(4, users.get("root")[23]);
        assertEquals(0, users.get("guest")[23]);

        Files.delete(LASTLOG);
        // With no lastlog at all the count is null, not 0.
        assertNull(users(new SecUserV1().executeV2()).get("root")[23]);
    }

    @Test
    public void noUserFileGivesHeadersOnly() {
        Message[] messages = new SecUserV1().executeV2();
        assertEquals(8, messages.length);
        for (Message table : messages) {
            // Each table holds only its header row.
            assertEquals(1, table.getDataVector().size());
        }
        assertEquals("AIX_USER_TTYS_V1", messages[7].getName());
    }

    @Test
    public void expiresNotMMddHHmmyyIsAnError() throws IOException {
        // The value never is not ten digits in MMddHHmmyy form.
        write(USER, DEFAULT_STANZA, "guest:", "\texpires = never");
        Message[] messages = new SecUserV1().executeV2();
        // The whole run then yields one error message in place of all the tables.
        assertEquals(1, messages.length);
        assertEquals("HCVHC0000E", messages[0].getName());
    }
}
