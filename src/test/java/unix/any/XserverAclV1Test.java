/*
 * Tests XserverAclV1 against real Xvfb servers listening on TCP for localhost displays, so
 * /usr/bin/Xvfb, /usr/bin/xhost and /usr/bin/xauth must be installed. startX launches one server,
 * with or without access control, and polls xhost until the display answers. stopX ends that
 * server after each test. run hands in each display as a DISPLAY_VALUE, checks that exactly one
 * table comes back with the expected header, and returns its rows with the header first.
 */
package unix.any;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.ibm.jac.Message;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each test starts its own Xvfb through a link named X, as ps -e must show it, and stops it.
 */
public class XserverAclV1Test {

    /**
     * The collector's flags compare as Short, so an Integer would not equal them.
     */
    private static final Short RUNNING = Short.valueOf((short) 1);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Process server;

    /** Starts Xvfb as X on the display and waits until xhost reaches it. */
    private void startX(int display, boolean accessControlDisabled) throws Exception {
        File x = new File(folder.getRoot(), "X");
        // The link goes into a fresh temporary folder in each test, so its name never collides.
        Files.createSymbolicLink(x.toPath(), new File("/usr/bin/Xvfb").toPath());
        // -listen tcp is needed because localhost:N connects over TCP to port 6000+N. -ac turns
        // access control off.
        ProcessBuilder builder = accessControlDisabled
            ? new ProcessBuilder(x.getPath(), ":" + display, "-listen", "tcp", "-ac")
            : new ProcessBuilder(x.getPath(), ":" + display, "-listen", "tcp");
        // Output goes to a file so that no unread pipe can fill up and block the server.
        server = builder.redirectErrorStream(true).redirectOutput(new File(folder.getRoot(), "X.log")).start();
        // Up to 100 tries 100 ms apart, which is about 10 seconds.
        for (int tries = 0; tries < 100; tries++) {
            ProcessBuilder xhost = new ProcessBuilder("/usr/bin/xhost").redirectErrorStream(true);
            xhost.environment().put("DISPLAY", "localhost:" + display);
            xhost.redirectOutput(new File(folder.getRoot(), "xhost.log"));
            // xhost exits with 0 once it can reach the display.
            if (xhost.start().waitFor() == 0) {
                return;
            }
            Thread.sleep(100);
        }
        fail("Xvfb did not start on display " + display);
    }

    @After
    public void stopX() throws Exception {
        if (server != null) {
            server.destroy();
            // Waits for the server to exit so that its display port is free before a later test
            // reuses 57 or 58.
            server.waitFor();
        }
    }

    private Vector run(String... displays) {
        XserverAclV1 collector = new XserverAclV1();
        for (String display : displays) {
            collector.addParameterValue("DISPLAY_VALUE", display);
        }
        Message[] messages = collector.executeV2();
        assertEquals(1, messages.length);
        assertEquals("UNIX_XSERVER_ACL_V1", messages[0].getName());
        Vector rows = messages[0].getDataVector();
        assertArrayEquals(new Object[] {"X_SERVER_RUNNING", "ACL_ENABLED", "DISPLAY"}, (Object[]) rows.get(0));
        return rows;
    }

    @Test
    public void reportsAccessControlDisabled() throws Exception {
        startX(57, true);
        Vector rows = run("localhost:57");
        assertEquals(2, rows.size());
        assertArrayEquals(new Object[] {RUNNING, Short.valueOf((short) 0), "localhost:57"}, (Object[]) rows.get(1));
    }

    @Test
    public void noXServerRunning() {
        Vector rows = run("localhost:57");
        assertEquals(2, rows.size());
        // With no server at all, only X_SERVER_RUNNING is set, to 0.
        assertArrayEquals(new Object[] {Short.valueOf((short) 0), null, null}, (Object[]) rows.get(1));
    }

    @Test
    public void displaysGivenAsParameters() throws Exception {
        startX(58, false);
        Vector rows = run("localhost", "localhost:abc", "localhost:58", "localhost:59");
        assertEquals(2, rows.size());
        // Only localhost:58 has a server, and it keeps access control, so ACL_ENABLED is 1.
        assertArrayEquals(new Object[] {RUNNING, RUNNING, "localhost:58"}, (Object[]) rows.get(1));

        rows = run("localhost:59");
        assertEquals(2, rows.size());
        // The X process from display 58 is still running, but 59 does not answer, so ACL_ENABLED
        // and DISPLAY are null.
        assertArrayEquals(new Object[] {RUNNING, null, null}, (Object[]) rows.get(1));
    }

    @Test(timeout = 60000)
    public void unresponsiveDisplayTimesOut() throws Exception {
        startX(57, true);
        // A display that takes the connection and never answers: xhost waits on it for good.
        try (ServerSocket silent = new ServerSocket(6060, 5, InetAddress.getLoopbackAddress())) {
            Vector rows = run("localhost:60", "localhost:57");
            assertEquals(2, rows.size());
            assertArrayEquals(new Object[] {RUNNING, Short.valueOf((short) 0), "localhost:57"}, (Object[]) rows.get(1));
        }
    }

    @Test
    public void displaysListedByXauth() throws Exception {
        String authority = System.getenv("XAUTHORITY");
        assertNotNull("surefire sets XAUTHORITY for the tests", authority);
        // Starts from an empty authority file, so the entry added below is its only display.
        new File(authority).delete();
        // Display 58 on this host, as xauth lists it. The collector is expected to report it as
        // localhost:58.
        String entry = InetAddress.getLocalHost().getHostName() + "/unix:58";
        Process xauth = new ProcessBuilder("/usr/bin/xauth", "-f", authority, "add", entry,
            "MIT-MAGIC-COOKIE-1", "0123456789abcdef0123456789abcdef").redirectErrorStream(true)
            .redirectOutput(new File(folder.getRoot(), "xauth.log")).start();
        assertEquals(0, xauth.waitFor());
        startX(58, true);
        // No DISPLAY_VALUE is given, so the displays must come from xauth.
        Vector rows = run();
        assertEquals(2, rows.size());
        assertArrayEquals(new Object[] {RUNNING, Short.valueOf((short) 0), "localhost:58"}, (Object[]) rows.get(1));
    }
}
