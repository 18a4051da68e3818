/*
 * Runs FileSearchV1 on lines written to a temporary file and checks either its single
 * UNIX_FILE_SEARCH_V1 table or the one error message it returns. The file field links the helpers:
 * write sets it, and run hands it in as FILENAME only when it is set. A test therefore writes
 * before it runs, and each later write switches the file for the runs that follow. The lines
 * helper checks the header row and pulls out the LINE column.
 */
package unix.any;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ibm.jac.Message;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileSearchV1Test {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Null until write is first called; parameterErrors relies on that to leave FILENAME out.
     */
    private String file;

    /** Writes the lines to the file searched. */
    private void write(String... lines) throws IOException {
        // Each call creates a new file with its own name, so earlier files are left as they were.
        File written = folder.newFile();
        Files.write(written.toPath(), Arrays.asList(lines));
        file = written.getPath();
    }

    /** Runs the collector on the file with the parameters given as NAME=VALUE. */
    private Message[] run(String... parameters) {
        FileSearchV1 collector = new FileSearchV1();
        if (file != null) {
            collector.addParameterValue("FILENAME", file);
        }
        for (String parameter : parameters) {
            // Splits at the first '=', so a value may itself contain '='.
            int equals = parameter.indexOf('=');
            // A name handed in again adds a second value. parameterErrors uses this to give
            // FILENAME twice.
            collector.addParameterValue(parameter.substring(0, equals), parameter.substring(equals + 1));
        }
        return collector.executeV2();
    }

    /** The LINE column of each data row. */
    private List<Object> lines(Message[] messages) {
        assertEquals(1, messages.length);
        assertEquals("UNIX_FILE_SEARCH_V1", messages[0].getName());
        Vector rows = messages[0].getDataVector();
        assertArrayEquals(new Object[] {"FILENAME", "SEARCHSTRING", "LINE"}, (Object[]) rows.get(0));
        List<Object> lines = new ArrayList<Object>();
        for (int i = 1; i < rows.size(); i++) {
            // Index 2 is the LINE column, after FILENAME and SEARCHSTRING.
            lines.add(((Object[]) rows.get(i))[2]);
        }
        return lines;
    }

    private void assertError(String key, String text, Message[] messages) {
        assertEquals(1, messages.length);
        assertEquals(key, messages[0].getName());
        // An error is one row holding only the message text.
        assertArrayEquals(new Object[] {text}, (Object[]) messages[0].getDataVector().get(0));
    }

    @Test
    public void returnsEachMatchingLineInAnyCase() throws IOException {
        write("  Root first  ", "no match here", "the ROOT second", "a root third");
        Message[] messages = run("SEARCHSTRING=root");
        Vector rows = messages[0].getDataVector();
        // Header plus three matches. The matched lines come back with their leading and trailing
        // spaces trimmed.
        assertEquals(4, rows.size());
        assertArrayEquals(new Object[] {file, "root", "Root first"}, (Object[]) rows.get(1));
        assertEquals(Arrays.asList("Root first", "the ROOT second", "a root third"), lines(messages));
    }

    @Test
    public void ignoreCaseZeroKeepsCase() throws IOException {
        write("Root first", "the ROOT second", "a root third");
        assertEquals(Arrays.asList("a root third"), lines(run("SEARCHSTRING=root", "IGNORECASE=0")));
    }

    @Test
    public void wildcardsMatchAndRegexCharactersAreLiteral() throws IOException {
        write("cat", "cut here", "cart", "price $5.00/kg", "price x5a00xkg");
        // A ? matches exactly one character, so cart is missed; with * the run ar is matched as
        // well. The characters $, . and / match only themselves, so "x5a00xkg" is not found.
        assertEquals(Arrays.asList("cat", "cut here"), lines(run("SEARCHSTRING=c?t")));
        assertEquals(Arrays.asList("cat", "cut here", "cart"), lines(run("SEARCHSTRING=c*t")));
        assertEquals(Arrays.asList("price $5.00/kg"), lines(run("SEARCHSTRING=$5.00/")));

        write("a[1] = x", "a1 = y", "what?", "what now");
        assertEquals(Arrays.asList("a[1] = x"), lines(run("SEARCHSTRING=a[1]")));
        // The backslash makes ? literal. Otherwise "what?" would also match "what " in "what now".
        assertEquals(Arrays.asList("what?"), lines(run("SEARCHSTRING=what\\?")));
    }

    @Test
    public void searchStringWithSingleQuote() throws IOException {
        write("it's here", "its not");
        assertEquals(Arrays.asList("it's here"), lines(run("SEARCHSTRING=it's")));
    }

    @Test
    public void commentDelimDropsCommentLines() throws IOException {
        write("# key commented", "key = 1", "  #key indented comment");
        // A line is dropped when the delimiter starts it, even after leading spaces.
        assertEquals(Arrays.asList("key = 1"), lines(run("SEARCHSTRING=key", "COMMENT_DELIM=#")));
    }

    @Test
    public void lineContDelimJoinsLines() throws IOException {
        write("first part \\", "key in second part", "key alone");
        // The trailing backslash is removed and the next line appended. The space before the
        // backslash stays, which gives "first part key...".
        assertEquals(Arrays.asList("first part key in second part", "key alone"),
            lines(run("SEARCHSTRING=key", "LINE_CONT_DELIM=\\")));
    }

    @Test
    public void noMatchOrNoFile() throws IOException {
        write("nothing to see");
        Message[] messages = run("SEARCHSTRING=absent");
        // A file with no match still gives one row, with LINE null.
        assertArrayEquals(new Object[] {file, "absent", null}, (Object[]) messages[0].getDataVector().get(1));
        assertEquals(2, messages[0].getDataVector().size());

        file = new File(folder.getRoot(), "missing").getPath();
        messages = run("SEARCHSTRING=absent");
        // A missing file also gives one row, with SEARCHSTRING null as well.
        assertArrayEquals(new Object[] {file, null, null}, (Object[]) messages[0].getDataVector().get(1));
        assertEquals(2, messages[0].getDataVector().size());
    }

    @Test
    public void parameterErrors() throws IOException {
        assertError("HCVHC0008E", "Required parameter FILENAME is missing.", run("SEARCHSTRING=x"));
        write("x");
        // run adds FILENAME a second time because file is set.
        assertError("HCVHC0010E", "Parameter FILENAME cannot have more than one value.",
            run("FILENAME=" + file, "SEARCHSTRING=x"));
        assertError("HCVHC0030E", "An incorrect value 2 for parameter IGNORECASE was specified.",
            run("SEARCHSTRING=x", "IGNORECASE=2"));
        // A trailing backslash has nothing to escape, so the value is rejected.
        assertError("HCVHC0030E", "An incorrect value x\\ for parameter SEARCHSTRING was specified.",
            run("SEARCHSTRING=x\\"));
        // The text comes from the HCVUA0070E entry of FileSearchV1Messages, which begins with the
        // key itself.
        assertError("HCVUA0070E", "HCVUA0070E The LINE_CONT_DELIM and COMMENT_DELIM parameters must have different values.",
            run("SEARCHSTRING=x", "LINE_CONT_DELIM=%", "COMMENT_DELIM=%"));
    }
}
