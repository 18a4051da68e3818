/*
 * Reads AIX account security settings from the /etc/security/user stanza file, plus each account's
 * unsuccessful login count from /etc/security/lastlog, and returns them as eight row sets for the
 * collector framework. executeV2 works in three stages. It builds a user-to-count map from the
 * lastlog file, a header row of column names per table from getTables, and a map from each stanza
 * name to its attribute map. For every stanza it fills missing attributes from the stanza named
 * default and converts flags, numbers and the expiry date. It writes one row to the main table and
 * one row per comma-separated item to the list tables. TABLENAME order, TABLE_DEFINITION order and
 * the attribute positions in executeV2's lookup list are matched by index, so all three must
 * change together.
 */
package aix.any;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Each Message built by executeV2 lines up by index with a name in TABLENAME and a column list in
 * TABLE_DEFINITION. Element 0 of every Message's data vector is the header of column names. Every
 * later element is an Object array sized to that table's column count, with unset slots left null.
 */
public class SecUserV1 extends CollectorV2
{

    /**
     * The release number of this class
     */
    private static final int RELEASE = 5;

    /**
     * The names of the tables this class collects
     */
    private static final String[] TABLENAME = { "AIX_SEC_USER_V1",
                                                "AIX_USER_ADMGROUPS_V1",
                                                "AIX_USER_AUTHMETH_V1",
                                                "AIX_USER_DICTLIST_V1",
                                                "AIX_USER_LOGINTIME_V1",
                                                "AIX_USER_SUGRPS_V1",
                                                "AIX_USER_PWDCHCK_V1",
                                                "AIX_USER_TTYS_V1" };

    /**
     * The Description of this collector.
     */
    private static final String DESCRIPTION = "Description: Collects user information from the "
                                              + "/etc/security/user and /etc/security/lastlog files.";

    /**
     * The list of compatible operating systems.
     */
    private static final String[] COMPATIBLE_OS = { "AIX" };

    /**
     * These constants are short versions of explicit boolean values.
     */
    private static final short TRUE = 1;

    /**
     * TRUE and FALSE are the SMALLINT values written into the flag columns. An attribute equal to
     * true in any letter case becomes TRUE, any other present value becomes FALSE, and an absent
     * one leaves the column null.
     */
    private static final short FALSE = 0;

    /**
     * This array defines the table shape.
     */
    private static final CollectorV2.CollectorTable.Column TABLE_DEFINITION[][] = new CollectorV2.CollectorTable.Column[][] {
                                                                                    {
                                                                                      // AIX_SEC_USER_V1
                                                                                      new CollectorV2.CollectorTable.Column(
                                                                                                                             "USER_NAME",
                                                                                                                             Types.VARCHAR,
                                                                                                                             100), // 0
                                                                                      new CollectorV2.CollectorTable.Column(
                                                                                                                             "ACCOUNT_LOCKED",
                                                                                                                             Types.SMALLINT,
                                                                                                                             0), // 1
                                                                                      new CollectorV2.CollectorTable.Column(
                                                                                                                             "ADMIN",
                                                                                                                             Types.SMALLINT,
                                                                                                                             0), // 2
                                                                                      new CollectorV2.CollectorTable.Column(
                                                                                                                             "DAEMON",
                                                                                                                             Types.SMALLINT,
                                                                                                                             0), // 3
                                                                                      new CollectorV2.CollectorTable.Column(
                                                                                                                             "EXPIRES",
                                                                                                                             Types.TIMESTAMP,
                                                                                                                             0), // 4
                                                                                      new CollectorV2.CollectorTable.Column(
                                                                                                                             "HISTEXPIRE",
                                                                                                                             Types.INTEGER,
                                                                                                                             0), // 5
                                                                                      new CollectorV2.CollectorTable.Column(
                                                                                                                             "HISTSIZE",
                                                                                                                             Types.INTEGER,
                                                                                                                             0), // 6
                                                                                      new CollectorV2.CollectorTable.Column(
                                                                                                                             "LOGIN",
                                                                                                                             Types.SMALLINT,
                                                                                                                             0), // 7
                                                                                      new CollectorV2.CollectorTable.Column(
                                                                                                                             "LOGINRETRIES",
                                                                                                                             Types.INTEGER,
                                                                                                                             0), // 8
                                                                                      new CollectorV2.CollectorTable.Column(
                                                                                                                             "MAXAGE",
                                                                                                                             Types.INTEGER,
                                                                                                                             0), // 9
                                                                                      new CollectorV2.CollectorTable.Column(
                                                                                                                             "MAXEXPIRED",
                                                                                                                             Types.INTEGER,
                                                                                                                             0), // 10
                                                                                      new CollectorV2.CollectorTable.Column(
                                                                                                                             "MAXREPEATS",
                                                                                                                             Types.INTEGER,
                                                                                                                             0), // 11
                                                                                      new CollectorV2.CollectorTable.Column(
                                                                                                                             "MINAGE",
                                                                                                                             Types.INTEGER,
                                                                                                                             0), // 12
                                                                                      new CollectorV2.CollectorTable.Column(
                                                                                                                             "MINALPHA",
                                                                                                                             Types.INTEGER,
                                                                                                                             0), // 13
                                                                                      new CollectorV2.CollectorTable.Column(
                                                                                                                             "MINDIFF",
                                                                                                                             Types.INTEGER,
                                                                                                                             0), // 14
                                                                                      new CollectorV2.CollectorTable.Column(
                                                                                                                             "MINLEN",
                                                                                                                             Types.INTEGER,
                                                                                                                             0), // 15
                                                                                      new CollectorV2.CollectorTable.Column(
                                                                                                                             "MINOTHER",
                                                                                                                             Types.INTEGER,
                                                                                                                             0), // 16
                                                                                      new CollectorV2.CollectorTable.Column(
                                                                                                                             "PWDWARNTIME",
                                                                                                                             Types.INTEGER,
                                                                                                                             0), // 17
                                                                                      new CollectorV2.CollectorTable.Column(
                                                                                                                             "REGISTRY",
                                                                                                                             Types.VARCHAR,
                                                                                                                             50), // 18
                                                                                      new CollectorV2.CollectorTable.Column(
                                                                                                                             "RLOGIN",
                                                                                                                             Types.SMALLINT,
                                                                                                                             0), // 19
                                                                                      new CollectorV2.CollectorTable.Column(
                                                                                                                             "SU",
                                                                                                                             Types.SMALLINT,
                                                                                                                             0), // 20
                                                                                      new CollectorV2.CollectorTable.Column(
                                                                                                                             "TPATH",
                                                                                                                             Types.VARCHAR,
                                                                                                                             10), // 21
                                                                                      new CollectorV2.CollectorTable.Column(
                                                                                                                             "UMASK",
                                                                                                                             Types.VARCHAR,
                                                                                                                             5), // 22
                                                                                      new CollectorV2.CollectorTable.Column(
                                                                                                                             "UNSUCCESS_LOGIN_CNT",
                                                                                                                             Types.INTEGER,
                                                                                                                             0), // 23
                                                                                    },

                                                                                    {
                                                                                      // AIX_USER_ADMGROUPS_V1
                                                                                      new CollectorV2.CollectorTable.Column(
                                                                                                                             "USER_NAME",
                                                                                                                             Types.VARCHAR,
                                                                                                                             100), // 0
                                                                                      new CollectorV2.CollectorTable.Column(
                                                                                                                             "ADMGROUP",
                                                                                                                             Types.VARCHAR,
                                                                                                                             20), // 1
                                                                                    },
                                                                                    {
                                                                                      // AIX_USER_AUTHMETH_V1
                                                                                      new CollectorV2.CollectorTable.Column(
                                                                                                                             "USER_NAME",
                                                                                                                             Types.VARCHAR,
                                                                                                                             100), // 0
                                                                                      new CollectorV2.CollectorTable.Column(
                                                                                                                             "AUTH_METHOD",
                                                                                                                             Types.VARCHAR,
                                                                                                                             100), // 1
                                                                                      new CollectorV2.CollectorTable.Column(
                                                                                                                             "AUTH_TYPE",
                                                                                                                             Types.VARCHAR,
                                                                                                                             10), // 2
                                                                                    },
                                                                                    {
                                                                                      // AIX_USER_DICTLIST_V1
                                                                                      new CollectorV2.CollectorTable.Column(
                                                                                                                             "USER_NAME",
                                                                                                                             Types.VARCHAR,
                                                                                                                             100), // 0
                                                                                      new CollectorV2.CollectorTable.Column(
                                                                                                                             "PASSWORD_DICTIONARY",
                                                                                                                             Types.VARCHAR,
                                                                                                                             100), // 1
                                                                                    },
                                                                                    {
                                                                                      // AIX_USER_LOGINTIME_V1
                                                                                      new CollectorV2.CollectorTable.Column(
                                                                                                                             "USER_NAME",
                                                                                                                             Types.VARCHAR,
                                                                                                                             100), // 0
                                                                                      new CollectorV2.CollectorTable.Column(
                                                                                                                             "LOGIN_TIME",
                                                                                                                             Types.VARCHAR,
                                                                                                                             100), // 1
                                                                                    },
                                                                                    {
                                                                                      // AIX_USER_SUGRPS_V1
                                                                                      new CollectorV2.CollectorTable.Column(
                                                                                                                             "USER_NAME",
                                                                                                                             Types.VARCHAR,
                                                                                                                             100), // 0
                                                                                      new CollectorV2.CollectorTable.Column(
                                                                                                                             "SUGROUP",
                                                                                                                             Types.VARCHAR,
                                                                                                                             200), // 1
                                                                                    },
                                                                                    {
                                                                                      // AIX_USER_PWDCHCK_V1
                                                                                      new CollectorV2.CollectorTable.Column(
                                                                                                                             "USER_NAME",
                                                                                                                             Types.VARCHAR,
                                                                                                                             100), // 0
                                                                                      new CollectorV2.CollectorTable.Column(
                                                                                                                             "PWD_CHECK",
                                                                                                                             Types.VARCHAR,
                                                                                                                             256), // 1
                                                                                    },
                                                                                    {
                                                                                      // AIX_USER_TTYS_V1
                                                                                      new CollectorV2.CollectorTable.Column(
                                                                                                                             "USER_NAME",
                                                                                                                             Types.VARCHAR,
                                                                                                                             100), // 0
                                                                                      new CollectorV2.CollectorTable.Column(
                                                                                                                             "TTY",
                                                                                                                             Types.VARCHAR,
                                                                                                                             20), // 1
                                                                                    },
                                                                                  };

    // The full path and name of the user file this collects from.
    private static final String filename = "/etc/security/user";

    /**
     * Returns the list of compatible operating systems.
     */
    @Override
    public String[] getCompatibleOS()
    {
        // Returns the shared static array itself rather than a copy, so a caller that writes into
        // it changes what every later call returns.
        return COMPATIBLE_OS;
    }

    /**
     * Returns the release number of this collector.
     */
    @Override
    public int getReleaseNumber()
    {
        return RELEASE;
    }

    /**
     * Returns a description of this collector.
     */
    @Override
    public String getDescription()
    {
        return DESCRIPTION;
    }

    /**
     * Returns a empty vector. Contains no parameters.
     */
    @Override
    public Vector getParameters()
    {
        // A new empty Vector is built on each call; this collector takes no parameters, so
        // executeV2 never reads one.
        return new Vector();
    }

    /**
     * Builds a new set of table descriptions on every call; executeV2 reads the column names back
     * from it for the header rows. Only VARCHAR columns carry a nonzero size.
     */
    @Override
    public CollectorTable[] getTables()
    {
        // One CollectorTable is built per TABLENAME entry, and its columns are added in
        // TABLE_DEFINITION order. That column order is the slot order executeV2 fills, so userInfo
        // slot 4 lands in EXPIRES and slot 23 in UNSUCCESS_LOGIN_CNT.
        CollectorTable[] ct = new CollectorTable[TABLENAME.length];

        for (int i = 0; i < TABLENAME.length; i++)
        {
            ct[i] = new CollectorTable(TABLENAME[i]);

            // TABLE_DEFINITION must hold a column list for every index below TABLENAME.length. A
            // table name without a matching list throws ArrayIndexOutOfBoundsException here, and
            // an extra list is never read.
            for (int j = 0; j < TABLE_DEFINITION[i].length; j++)
            {
                ct[i].addColumn(TABLE_DEFINITION[i][j]);
            }
        }

        return ct;
    }

    /**
     * Executes this collector.
     * <p>
     * The steps involved in executing this collector:
     * <ol>
     * <li>Reads the unsuccessful login count of each user from /etc/security/lastlog, if that file exists.
     * <li>Creates a hash of hashes to hold the all user records with their attributes. The first hash will contain user
     * names as a key. The second hash will be one per user and contain the attributes/keywords of the
     * /etc/security/user file.
     * <li>Reads in each line of the /etc/security/user file.
     * <li>Ignore any line that starts with a '*' as these lines are comments. Ignore any blank lines.
     * <li>If a line ends with a ':' but does not contain an '=' then a new user starts here.
     * <li>If a line contains an '=' then the part before it is the attribute and the part after it is the value.
     * <li>If a user has no value for an attribute then use the value that user 'default' contained.
     * <li>Handle each user attribute specially (get it from the hash and translate values if needed).
     * <li>Create a row for the user in AIX_SEC_USER_V1 and rows for the list valued attributes in the other tables.
     * </ol>
     */
    @SuppressWarnings("null")
    @Override
    public Message[] executeV2()
    {
        // Declared outside the try blocks so that the finally at the end of the method can close
        // the reader, even when parsing stops on an exception.
        BufferedReader infile = null;
        String line;
        File file = new File(filename);
        String user;
        String attribute;
        String value;
        String datevalue;
        // Maps each stanza name to that stanza's attribute table. A stanza name repeated later in
        // the file replaces the earlier stanza's whole table, not just the keys it repeats.
        Hashtable<String, Hashtable> users = new Hashtable<String, Hashtable>();
        // Holds the attributes of the stanza currently being read. A fresh Hashtable is made at
        // each header, so tables already stored in users are never written to again.
        Hashtable user_stanzas = new Hashtable();
        // The pattern reads ten digits as two each for month, day, hour, minute and two-digit
        // year. For example, "0615123045" reads as month 06, day 15, hour 12, minute 30, year
        // digits 45.
        DateFormat df = new SimpleDateFormat("MMddHHmmyy");
        // Keys are upper case because the parser upper-cases every attribute name, so "maxage = 8"
        // is stored under MAXAGE. Position i here is the key copied into attributes[i], and the
        // row-building code reads fixed positions, for example 8 for EXPIRES, 14 for MAXAGE and 29
        // for TTYS.
        String linesToLookFor[] = new String[] { "ACCOUNT_LOCKED",
                                                "ADMIN",
                                                "ADMGROUPS",
                                                "AUTH1",
                                                "AUTH2",
                                                "SYSTEM",
                                                "DAEMON",
                                                "DICTIONLIST",
                                                "EXPIRES",
                                                "HISTEXPIRE",
                                                "HISTSIZE",
                                                "LOGIN",
                                                "LOGINTIMES",
                                                "LOGINRETRIES",
                                                "MAXAGE",
                                                "MAXEXPIRED",
                                                "MAXREPEATS",
                                                "MINAGE",
                                                "MINALPHA",
                                                "MINDIFF",
                                                "MINLEN",
                                                "MINOTHER",
                                                "PWDCHECKS",
                                                "PWDWARNTIME",
                                                "REGISTRY",
                                                "RLOGIN",
                                                "SU",
                                                "SUGROUPS",
                                                "TPATH",
                                                "TTYS",
                                                "UMASK",
                                                "UNSUCESS_LOGIN_CNT" };
        // The last name in the list is not looked up.
        Object attributes[] = new Object[31];
        String lastloginfile = "/etc/security/lastlog";
        File llf = new File(lastloginfile);
        BufferedReader llbr = null;
        String llline = null;
        // Maps each lastlog stanza name to its unsuccessful login count, kept as the text found in
        // the file or "0" when no count was found.
        Hashtable llfailedlogin = new Hashtable();
        // Names the lastlog stanza still waiting for its count. It is cleared once the count line
        // is seen, so later lines of that stanza are ignored and the next header does not record
        // it again.
        String llusername = "";
        String llvalue = "";

        // Trace entry to this class
        entry(this, "executeV2()");

        // See if the lastlog file exists. Only log a message if not found.
        if (!llf.exists())
        {
            // The file does not exist. Log a message.
            logMessage("HCVHC0011W",
                      "com.ibm.jac.msg.CollectorMessages",
                      "File {0} does not exist.",
                      new Object[] { lastloginfile });
        }
        else
        {
            // File exists; open it
            try
            {
                llusername = "";
                // If opening fails, the outer catch logs HCVHC0001E and the count map stays empty.
                // Every UNSUCCESS_LOGIN_CNT is then left null, but the user file is still
                // processed.
                llbr = new BufferedReader(new FileReader(llf));

                try
                {
                    // Read in the lines of data from the file
                    llvalue = "";
                    // Uses the same stanza layout as the user file: a "name:" header line followed
                    // by "key = value" lines, with '*' comment lines and blank lines skipped.
                    while ((llline = llbr.readLine()) != null)
                    {

                        // Trim the line and ignore it if it is blank or
                        // starts with a '*' character.
                        llline = llline.trim();

                        if (llline.length() != 0)
                        {
                            if (llline.startsWith("*"))
                            {
                                // Goto next line
                            }
                            else
                            {
                                // If the line ends with ':' and does not have
                                // an '=' then we have a new user.
                                if (llline.charAt(llline.length() - 1) == ':'
                                    && llline.indexOf('=') < 0)
                                {
                                    // A new header closes the previous stanza. If that stanza is
                                    // still pending, meaning no count line was read, it is
                                    // recorded as "0". Trace: "guest:" followed directly by
                                    // "daemon:" stores guest -> "0".
                                    if (llusername.length() > 0
                                        && llvalue.length() == 0)
                                    {
                                        llfailedlogin.put(llusername, "0");
                                        llvalue = "";
                                    }

                                    // Drops the trailing colon, so "root:" opens the stanza root.
                                    llusername = llline.substring(0,
                                                                llline.length()
                                                                    - 1);
                                }
                                else
                                {
                                    // Are we looking for this attribute
                                    if (llline.indexOf('=') >= 0
                                        && llusername.length() != 0
                                        && llline.substring(0,
                                                          llline.indexOf('='))
                                            .trim()
                                            .equals("unsuccessful_login_count"))
                                    {
                                        // Takes the trimmed text after the first '='. For example,
                                        // "unsuccessful_login_count = 3" gives "3".
                                        llvalue = llline
                                            .substring(llline.indexOf('=') + 1)
                                            .trim();

                                        // A count line with nothing after the '=' still records
                                        // the stanza, as "0", rather than leaving it out of the
                                        // map.
                                        if (llusername.length() > 0
                                            && llvalue.length() > 0)
                                        {
                                            llfailedlogin.put(llusername,
                                                              llvalue);
                                        }
                                        else if (llusername.length() > 0)
                                        {
                                            llfailedlogin.put(llusername, "0");
                                        }

                                        // Clearing both values closes this stanza. Its remaining
                                        // lines fail the llusername check above, and the next
                                        // header finds nothing pending.
                                        llusername = "";
                                        llvalue = "";
                                    }
                                }
                            }
                        }
                    }
                    // The last stanza has no header after it, so it is recorded here.
                    if (llusername.length() > 0 && llvalue.length() == 0)
                    {
                        // The last stanza has no following header, so a stanza still pending at
                        // end of file gets its "0" here. Trace: a file ending with "guest:" and no
                        // count line stores guest -> "0".
                        llfailedlogin.put(llusername, "0");
                    }
                }
                catch (IOException e)
                {
                    // Trace the error.
                    logMessage("HCVHC0002E",
                              "com.ibm.jac.msg.CollectorMessages",
                              "An error occurred reading the file {0}.",
                              new Object[] { lastloginfile });
                }
                finally
                {
                    llbr.close();
                }
            }
            catch (Exception e)
            {
                // Problems with the lastlog file are only logged. The method goes on without login
                // counts instead of returning an error.
                logMessage("HCVHC0001E",
                          "com.ibm.jac.msg.CollectorMessages",
                          "An error occurred opening the file {0}.",
                          new Object[] { lastloginfile });
            }
        }

        // The table descriptions are rebuilt here only to read back each table's column names and
        // column count. Those counts size every row array created below.
        CollectorTable[] ccols = getTables();
        Vector[] visible = new Vector[TABLENAME.length];
        // msg[k] collects the rows for TABLENAME[k]. The row-building code writes to fixed
        // indexes, for example msg[2] for authentication methods and msg[7] for ttys.
        Message[] msg = new Message[TABLENAME.length];

        for (int i = 0; i < TABLENAME.length; i++)
        {
            msg[i] = new Message(TABLENAME[i]);

            visible[i] = ccols[i].getColumns();

            String col[] = new String[visible[i].size()];
            for (int j = 0; j < visible[i].size(); j++)
            {
                // Copies each column name into a String array. This gives one header row per
                // table, in the same order as the values in the data rows.
                col[j] = ((CollectorTable.Column)visible[i].elementAt(j)).getName();
            }

            // The header is added before any data, so it is always element 0, and user rows start
            // at element 1.
            msg[i].getDataVector().addElement(col);
        }

        // See if the file exists. Exit if not found (cannot run without it).
        if (!file.exists())
        {
            // The file does not exist. Log a message and exit.
            logMessage("HCVHC0011W",
                      "com.ibm.jac.msg.CollectorMessages",
                      "File {0} does not exist.",
                      new Object[] { filename });

            // With no user file, the method returns the eight messages holding only their header
            // rows, after logging the warning, rather than an error message.
            return msg;
        }

        try
        {
            // Create a hash of hashes to hold users. In this hash of hashes
            // the first hash will contain user names as a key. The second hash
            // will be one per user and contain the attributes/keywords of the
            // /etc/security/user file.
            user = "";
            attribute = "";

            try
            {
                // Open the file for reading.
                infile = new BufferedReader(new FileReader(file));
            }
            catch (Exception e)
            {
                stackTrace(e, this, "executeV2");
                exit(this, "executeV2");

                // An open failure returns a single error message in place of the eight tables, so
                // no lastlog data reaches the caller either.
                return new Message[] { errorMessage("HCVHC0001E",
                                                   "com.ibm.jac.msg.CollectorMessages",
                                                   "An error occurred opening the file {0}.",
                                                   new Object[] { filename }) };
            }

            // Each kept line either opens a stanza ("name:" with no '=') or, if it contains '=',
            // adds one key and value to the open stanza. For example, "maxage = 8" stores MAXAGE
            // -> "8". A key repeated within a stanza keeps its last value. Lines with no '=', and
            // lines before the first header, are dropped.
            try
            {
                // Read in the lines of data from the file
                while ((line = infile.readLine()) != null)
                {

                    // Trim the line and ignore it if it is blank or
                    // starts with a '*' character.
                    line = line.trim();

                    // Lines were trimmed first, so a line of only spaces counts as blank, and an
                    // indented '*' line counts as a comment.
                    if (line.length() == 0)
                    {
                        // ignore blank lines.
                    }
                    else if (line.startsWith("*"))
                    {
                        // Goto next line
                    }
                    else
                    {
                        // If the line ends with ':' and does not have an '='
                        // then we have a new user. Add the previous user and
                        // associated data to the users hash.
                        if (line.charAt(line.length() - 1) == ':'
                            && line.indexOf('=') < 0)
                        {
                            // The finished stanza is stored only when it has a name. A header of
                            // just ":" yields an empty name, and that stanza's attribute lines are
                            // then skipped because user is empty.
                            if (user.length() > 0)
                            {
                                users.put(user, user_stanzas);
                            }

                            // Drops the trailing colon. For example, "root:" starts the stanza
                            // root, while "auth1 = SYSTEM:" is not a header because it contains
                            // '='.
                            user = line.substring(0, line.length() - 1);

                            // Start a new hash to contain its attributes or
                            // fields.
                            user_stanzas = new Hashtable();
                        }

                        // Skip this line if it does not contain an '='
                        // character.
                        if (line.indexOf('=') < 0)
                            continue;

                        // See if we have a user.
                        if (user.length() == 0)
                            continue;

                        // Parse out the attribute (part of line up to the =
                        // sign)
                        attribute = line.substring(0, line.indexOf('='))
                            .trim().toUpperCase();

                        // Parse out the value (part of line after the =
                        // sign)
                        value = line.substring(line.indexOf('=') + 1).trim();

                        // Add the attribute and its value to the users
                        // hash
                        user_stanzas.put(attribute, value);

                    }
                }

                // Enter the last user entry in the hash.
                if (user.length() > 0)
                {
                    // The final stanza has no following header to trigger its storage, so it is
                    // added here once the file ends.
                    users.put(user, user_stanzas);
                }

                // Get the stanza for default user. Use this to fill
                // in any attributes null in real user's stanzas
                Hashtable defaultStanza = users.get("default");

                // Hashtable enumeration follows no file order, so rows come out in no fixed user
                // order. The default stanza is a key like any other and gets rows of its own.
                Enumeration en = users.keys();
                while (en.hasMoreElements())
                {
                    user = (String)en.nextElement();
                    user_stanzas = users.get(user);

                    // Get each attribute specifically
                    for (int i = 0; i < attributes.length; i++)
                    {
                        // A value in the user's own stanza wins, even an empty one. So "maxage ="
                        // leaves MAXAGE blank instead of taking the default's value. If the file
                        // has no default stanza and a user lacks a key, the lookup on
                        // defaultStanza throws, and the generic catch below returns only an error
                        // message.
                        attributes[i] = user_stanzas.get(linesToLookFor[i]);

                        if (attributes[i] == null)
                            // use whatever was in default user
                            attributes[i] = defaultStanza.get(linesToLookFor[i]);
                    }

                    // Insert database record for user

                    // user info
                    Object userInfo[] = new Object[visible[0].size()];
                    // Sized from the header's column count, which is 24. Any slot not assigned
                    // below stays null, and that null is what reaches the table.
                    userInfo[0] = user;

                    // ACCOUNT_LOCKED
                    if (attributes[0] != null)
                    {
                        // For example, "True" or "TRUE" becomes 1, while "false", "yes" or any
                        // other present text becomes 0.
                        if (attributes[0].toString()
                            .compareToIgnoreCase("true") == 0)
                        {
                            userInfo[1] = new Short(TRUE);
                        }
                        else
                        {
                            userInfo[1] = new Short(FALSE);
                        }
                    }

                    // ADMIN
                    if (attributes[1] != null)
                    {
                        // ADMIN reads position 1 of the lookup list and writes column 2. Position
                        // 2 holds ADMGROUPS, which goes to its own table.
                        if (attributes[1].toString()
                            .compareToIgnoreCase("true") == 0)
                        {
                            userInfo[2] = new Short(TRUE);
                        }
                        else
                        {
                            userInfo[2] = new Short(FALSE);
                        }
                    }

                    // DAEMON
                    if (attributes[6] != null)
                    {
                        // DAEMON sits at position 6 of the lookup list but is column 3. Positions
                        // 3 to 5 are the three authentication lists, which go to the method table
                        // instead.
                        if (attributes[6].toString()
                            .compareToIgnoreCase("true") == 0)
                        {
                            userInfo[3] = new Short(TRUE);
                        }
                        else
                        {
                            userInfo[3] = new Short(FALSE);
                        }
                    }

                    // EXPIRES
                    if (attributes[8] != null
                        && ((String)attributes[8]).length() > 0
                        && !attributes[8].equals("0"))
                    {
                        // Reaches here only for a non-empty value other than "0". Both "0" and a
                        // missing value leave EXPIRES null.
                        datevalue = attributes[8].toString();

                        // Convert Java date format to SQL and save
                        Date dt = df.parse(datevalue);
                        // Converts the parsed Date to a Timestamp, the type the TIMESTAMP column
                        // takes. A value the pattern cannot read throws ParseException, which the
                        // generic catch turns into the single error message.
                        java.sql.Timestamp ts = new java.sql.Timestamp(dt
                            .getTime());
                        // Overwrites the array slot in place. This does not carry over to the next
                        // user, because every slot is refilled from the stanzas at the top of the
                        // loop.
                        attributes[8] = ts;
                    }
                    else
                    {
                        // An unset, empty or 0 (never) expiry date is stored
                        // as null.
                        attributes[8] = null;
                    }

                    userInfo[4] = attributes[8];

                    // Numeric columns follow one rule: blank text gives null, and otherwise the
                    // text is parsed, so "26" becomes 26. The attribute must exist in the user's
                    // or the default stanza, because toString on a missing one throws. Non-numeric
                    // text throws NumberFormatException, and either case ends the run through the
                    // generic catch.
                    userInfo[5] = attributes[9].toString().trim()
                        .length() != 0
                        ? Integer.valueOf(attributes[9].toString()) : null;
                    userInfo[6] = attributes[10].toString().trim()
                        .length() != 0
                        ? Integer.valueOf(attributes[10].toString()) : null;

                    // Convert to a short
                    if (attributes[11] != null)
                    {
                        // LOGIN is position 11 and column 7. Position 12, LOGINTIMES, goes to its
                        // own table, which is why the numeric columns below read one position
                        // higher than their column index.
                        if (attributes[11].toString()
                            .compareToIgnoreCase("true") == 0)
                        {
                            userInfo[7] = new Short(TRUE);
                        }
                        else
                        {
                            userInfo[7] = new Short(FALSE);
                        }
                    }

                    // LOGINRETRIES at position 13 fills column 8. This offset of five holds
                    // through MINOTHER at position 21 and column 16.
                    userInfo[8] = attributes[13].toString().trim()
                        .length() != 0
                        ? Integer.valueOf(attributes[13].toString()) : null;
                    userInfo[9] = attributes[14].toString().trim()
                        .length() != 0
                        ? Integer.valueOf(attributes[14].toString()) : null;
                    userInfo[10] = attributes[15].toString().trim()
                        .length() != 0
                        ? Integer.valueOf(attributes[15].toString()) : null;
                    userInfo[11] = attributes[16].toString().trim()
                        .length() != 0
                        ? Integer.valueOf(attributes[16].toString()) : null;
                    userInfo[12] = attributes[17].toString().trim()
                        .length() != 0
                        ? Integer.valueOf(attributes[17].toString()) : null;
                    userInfo[13] = attributes[18].toString().trim()
                        .length() != 0
                        ? Integer.valueOf(attributes[18].toString()) : null;
                    userInfo[14] = attributes[19].toString().trim()
                        .length() != 0
                        ? Integer.valueOf(attributes[19].toString()) : null;
                    userInfo[15] = attributes[20].toString().trim()
                        .length() != 0
                        ? Integer.valueOf(attributes[20].toString()) : null;
                    userInfo[16] = attributes[21].toString().trim()
                        .length() != 0
                        ? Integer.valueOf(attributes[21].toString()) : null;
                    // PWDWARNTIME is read from position 23 because position 22, PWDCHECKS, is a
                    // list written to its own table.
                    userInfo[17] = attributes[23].toString().trim()
                        .length() != 0
                        ? Integer.valueOf(attributes[23].toString()) : null;

                    // REGISTRY is passed through as text, or null when absent. The 50-character
                    // column size is not checked here.
                    userInfo[18] = (attributes[24] != null
                                                               ? attributes[24]
                                                                   .toString()
                                                               : null);

                    // RLOGIN
                    if (attributes[25] != null)
                    {
                        // RLOGIN at position 25 fills column 19. Unlike the numeric columns, a
                        // missing flag is allowed and just leaves the column null.
                        if (attributes[25].toString()
                            .compareToIgnoreCase("true") == 0)
                        {
                            userInfo[19] = new Short(TRUE);
                        }
                        else
                        {
                            userInfo[19] = new Short(FALSE);
                        }
                    }

                    // SU
                    if (attributes[26] != null)
                    {
                        // SU at position 26 fills column 20 under the same flag rule. Position 27,
                        // SUGROUPS, is the list written to its own table further down.
                        if (attributes[26].toString()
                            .compareToIgnoreCase("true") == 0)
                        {
                            userInfo[20] = new Short(TRUE);
                        }
                        else
                        {
                            userInfo[20] = new Short(FALSE);
                        }
                    }

                    // TPATH at position 28 fills column 21, as text or null.
                    userInfo[21] = (attributes[28] != null
                                                               ? attributes[28]
                                                                   .toString()
                                                               : null);

                    // UMASK at position 30 is kept as text rather than parsed, so a value such as
                    // "022" keeps its leading zero. Position 29, TTYS, is handled in its own
                    // table.
                    userInfo[22] = (attributes[30] != null
                                                               ? attributes[30]
                                                                   .toString()
                                                               : null);

                    // Unsuccessful login count from the lastlog file
                    Object val = llfailedlogin.get(user);
                    // Looks up the count by exact stanza name. A user missing from lastlog leaves
                    // the column null, and a recorded "0" becomes 0. Non-numeric text throws
                    // NumberFormatException, which reaches the generic catch.
                    if (val != null)
                    {
                        userInfo[23] = Integer.valueOf(val.toString());
                    }

                    // The row is added only after all 24 slots are settled, so a throw while
                    // building it adds nothing for this user. Rows already added for earlier users
                    // are dropped too, because the catch returns a new array.
                    msg[0].getDataVector().addElement(userInfo);

                    // Add ADMGROUPS in its own table
                    StringTokenizer st = new StringTokenizer(attributes[2]
                        .toString(), ",");
                    Object clAdmin[] = null;
                    // Splits on commas only. Empty items are skipped and spaces are kept, so
                    // "a,,b" gives two rows and "a, b" gives "a" and " b". A blank value gives no
                    // rows, but a missing one throws at the toString call above.
                    while (st.hasMoreElements())
                    {
                        clAdmin = new Object[visible[1].size()];

                        String admgroup = st.nextToken();

                        clAdmin[0] = user;
                        clAdmin[1] = admgroup;

                        msg[1].getDataVector().addElement(clAdmin);
                    }

                    // Add auth methods
                    st = new StringTokenizer(attributes[3].toString(), ",");
                    // All three tokenizers are built before any row is written. So AUTH1, AUTH2
                    // and SYSTEM must each be present in the user's or the default stanza, or the
                    // whole run ends in the generic catch.
                    StringTokenizer st2 = new StringTokenizer(attributes[4]
                        .toString(), ",");
                    StringTokenizer st3 = new StringTokenizer(attributes[5]
                        .toString(), ",");

                    Object[] clAuth = null;
                    String authMethod = null;
                    while (st.hasMoreTokens())
                    {
                        clAuth = new Object[visible[2].size()];

                        authMethod = st.nextToken();

                        clAuth[0] = user;
                        clAuth[1] = authMethod;
                        // AUTH_TYPE records which attribute the method came from. For example,
                        // "auth1 = a,b" gives the rows (user, a, AUTH1) and (user, b, AUTH1).
                        clAuth[2] = "AUTH1";

                        msg[2].getDataVector().addElement(clAuth);
                    }

                    while (st2.hasMoreTokens())
                    {
                        clAuth = new Object[visible[2].size()];

                        authMethod = st2.nextToken();

                        clAuth[0] = user;
                        clAuth[1] = authMethod;
                        clAuth[2] = "AUTH2";

                        msg[2].getDataVector().addElement(clAuth);
                    }

                    // The SYSTEM attribute's comma-separated items are written to the same table,
                    // tagged SYSTEM, after all the AUTH1 and AUTH2 rows.
                    while (st3.hasMoreTokens())
                    {
                        clAuth = new Object[visible[2].size()];

                        authMethod = st3.nextToken();

                        clAuth[0] = user;
                        clAuth[1] = authMethod;
                        clAuth[2] = "SYSTEM";

                        msg[2].getDataVector().addElement(clAuth);
                    }

                    // Add password dictionaries in its own table
                    st = new StringTokenizer(attributes[7].toString(), ",");
                    // Each comma-separated dictionary in DICTIONLIST becomes one row, under the
                    // same splitting rules as ADMGROUPS. A missing DICTIONLIST throws at the
                    // toString above.
                    Object clDict[] = null;

                    while (st.hasMoreTokens())
                    {
                        clDict = new Object[visible[3].size()];

                        String dict = st.nextToken();

                        clDict[0] = user;
                        clDict[1] = dict;

                        msg[3].getDataVector().addElement(clDict);
                    }

                    // Add login times in its own table
                    Object[] clLogtime = new Object[visible[4].size()];

                    // Unlike the other list tables, LOGINTIMES is not split. The whole value
                    // becomes at most one row.
                    clLogtime[0] = user;
                    clLogtime[1] = attributes[12];

                    // A blank or absent LOGINTIMES writes no row at all for this user.
                    if (clLogtime[1] != null
                        && clLogtime[1].toString().trim().length() != 0)
                    {
                        // Don't fill in if it was never set
                        msg[4].getDataVector().addElement(clLogtime);
                    }

                    // Add super users groups in its own table
                    st = new StringTokenizer(attributes[27].toString(), ",");

                    // SUGROUPS follows the comma-splitting rules, and it must be present in the
                    // user's or the default stanza, because toString on a missing value throws.
                    Object clSugroup[] = null;

                    while (st.hasMoreTokens())
                    {
                        clSugroup = new Object[visible[5].size()];

                        String sugrp = st.nextToken();

                        clSugroup[0] = user;
                        clSugroup[1] = sugrp;

                        msg[5].getDataVector().addElement(clSugroup);

                    }

                    // Add password quality check methods in its own table
                    st = new StringTokenizer(attributes[22].toString(), ",");
                    // Each comma-separated PWDCHECKS entry becomes one row. A missing PWDCHECKS
                    // throws at the toString above.
                    Object clPwdChk[] = null;
                    String chk = null;

                    while (st.hasMoreTokens())
                    {
                        clPwdChk = new Object[visible[6].size()];

                        chk = st.nextToken();

                        clPwdChk[0] = user;
                        clPwdChk[1] = chk;

                        msg[6].getDataVector().addElement(clPwdChk);

                    }

                    // Add teletypes in its own table
                    Object clTty[] = null;

                    // TTYS is the only list attribute that may be missing. When it is absent from
                    // both stanzas, a single "ALL" row is written. When it is present but blank,
                    // no row is written, because the tokenizer yields nothing.
                    if (attributes[29] != null)
                    {
                        st = new StringTokenizer(attributes[29].toString(),
                                                 ",");
                        while (st.hasMoreTokens())
                        {
                            clTty = new Object[visible[7].size()];

                            // Reuses the chk variable from the PWDCHECKS loop, which holds no
                            // state needed beyond that loop.
                            chk = st.nextToken();

                            clTty[0] = user;
                            clTty[1] = chk;

                            msg[7].getDataVector().addElement(clTty);
                        }
                    }
                    else
                    {
                        // No TTYS attribute: default ALL
                        clTty = new Object[visible[7].size()];

                        clTty[0] = user;
                        // The literal "ALL" is written in place of a value read from the file.
                        clTty[1] = "ALL";

                        msg[7].getDataVector().addElement(clTty);
                    }

                }// End of while next user

            }
            catch (IOException e)
            {
                // A read failure returns only an error message. The rows gathered so far in msg
                // are dropped.
                stackTrace(e, this, "executeV2");
                exit(this, "executeV2");

                // Trace the error.
                return new Message[] { errorMessage("HCVHC0002E",
                                                   "com.ibm.jac.msg.CollectorMessages",
                                                   "An error occurred reading the file {0}.",
                                                   new Object[] { filename }) };
            }
            catch (Exception e)
            {
                // Covers everything else thrown while building rows, such as a missing default
                // stanza, an unparseable number or date, or a missing list attribute. One
                // HCVHC0000E message, naming the exception class, replaces all eight tables.
                stackTrace(e, this, "executeV2");
                exit(this, "executeV2()");

                // Trace the error.
                return new Message[] { errorMessage("HCVHC0000E",
                                                   "com.ibm.jac.msg.CollectorMessages",
                                                   "The {0} collector encountered an exception in the {1} method. The following exception was not handled: {2}",
                                                   new Object[] {
                                                                   "aix.any.SecUserV1",
                                                                   "executeV2",
                                                                   e.getClass()
                                                                       .getName() }) };
            }

        }// End of try
        finally
        {
            // Close the file.
            try
            {
                // Runs on every exit from the try, including the error returns. Any failure to
                // close is ignored so that it cannot replace the result being returned.
                if (infile != null)
                    infile.close();
            }
            catch (Exception e)
            {
            }
        }

        exit(this, "executeV2()");

        // On success, returns the eight messages in TABLENAME order, each starting with its header
        // row.
        return msg;
    }
}
