package unix.any;

import com.ibm.jac.Collector;
import com.ibm.jac.CollectorV2;
import com.ibm.jac.LocalizedException;
import com.ibm.jac.Message;
import com.ibm.jac.utils.JL;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.InetAddress;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

public class XserverAclV1 extends CollectorV2 {

    //Collector details.
    private static final int RELEASE = 4;
    private static final String TABLENAME[] = {"UNIX_XSERVER_ACL_V1"};
    private static final String DESCRIPTION = "Description: Determines if the X-server is running and whether or not access control is enabled.\nCommands: ps -e, xhost\nDefault parameter: DISPLAY_VALUE = :0.0";

    //OS's
    private static final String COMPATIBLE_OS[] = {"AIX", "HP-UX", "LINUX", "SUNOS"};

    //Parameters
    private static final String PARAMETERS[] = {"DISPLAY_VALUE"};

    /**
     * Rows are filled by position: index 0 is X_SERVER_RUNNING (-1, 0 or 1), index 1 is
     * ACL_ENABLED, and index 2 is DISPLAY.
     */
    private static final CollectorV2.CollectorTable.Column TABLE_DEFINITION[][] = {
        {new CollectorV2.CollectorTable.Column("X_SERVER_RUNNING", Types.SMALLINT, 0, "not null"),
            new CollectorV2.CollectorTable.Column("ACL_ENABLED", Types.SMALLINT, 0),
            new CollectorV2.CollectorTable.Column("DISPLAY", Types.VARCHAR, 300)}
    };

    //Constants
    private static final short TRUE = 1;
    /**
     * TRUE and FALSE also serve as the 1 and 0 status codes returned by getXRunningStatus and
     * isACLEnabled.
     */
    private static final short FALSE = 0;

    //Static and instance vars.
    private final String COLLECTOR_NAME = getClass().getName();
    private static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";
    private final String COLLECTOR_MESSAGE_CATALOG = COLLECTOR_NAME + "Messages";

    private static final String EXECUTE_METHOD_NAME = "executeV2()";
    private String os_name = System.getProperty("os.name");
    private String xhost_command = null;
    private final String LOCAL_HOST = "localhost:0.0";

    /**
     * This flag is read by CommandThread to tell a time-out apart from a genuine read failure.
     */
    private boolean is_xhost_command_time_out = false;

    /**
     * getCompatibleOS is as its name suggests
     *
     * @return The compatible OS (or operating systems) on which the collector
     * can run.
     */
    public String[] getCompatibleOS() {
        return COMPATIBLE_OS;
    }

    /**
     * getReleaseNumber returns the release number of the collector
     *
     * @return The collector's release number
     */
    public int getReleaseNumber() {
        return RELEASE;
    }

    /**
     * A description of the collector and any parameters it may (or must) had.
     *
     * @return A description of the collector.
     */
    public String getDescription() {
        return DESCRIPTION;
    }

    /**
     * Returns the names of any parameters.
     *
     * @return A Vector object containing String objects, one entry per
     * parameter.
     */
    public Vector getParameters() {
        Vector vec = new Vector();
        vec.addAll(Arrays.asList(PARAMETERS));
        return vec;
    }

    /**
     * A list of tables returned by this collector. For each table returned,
     * the table name and the columns in the table are specified.
     *
     * @return A Table array.
     */
    public CollectorV2.CollectorTable[] getTables() {
        CollectorV2.CollectorTable[] tables = new CollectorV2.CollectorTable[TABLENAME.length];

        //Make one table for each name in TABLENAME.
        for (int i = 0; i < TABLENAME.length; i++) {
            tables[i] = new CollectorV2.CollectorTable(TABLENAME[i]);
            //Add each column, in the correct order, to the table.
            for (int j = 0; j < TABLE_DEFINITION[i].length; j++) {
                tables[i].addColumn(TABLE_DEFINITION[i][j]);
            }
        }
        return tables;
    }

    /**
     * execute This method is required and it does the actual 'work' of the
     * collector. Its name is pretty much self-explanatory. Running program
     * logic is contained in this method.
     *
     * @return Returns a Message array.
     */
    public Message[] executeV2() {

        CollectorV2.CollectorTable tableDefinition[] = null;

        Vector tableRawDataVec[] = null;
        Message[] messageArray = null;

        try {

            entry(this, "executeV2()");

            Vector table_column_vector = null;
            tableDefinition = getTables();
            tableRawDataVec = new Vector[TABLENAME.length];
            messageArray = new Message[TABLENAME.length];

            for (int tableIndex = 0; tableIndex < TABLENAME.length; tableIndex++) {
                messageArray[tableIndex] = new Message(TABLENAME[tableIndex]);

                table_column_vector = tableDefinition[tableIndex].getColumns();
                String column_names[] = new String[table_column_vector.size()];
                for (int index = 0; index < table_column_vector.size(); index++) {
                    column_names[index] = ((CollectorV2.CollectorTable.Column) table_column_vector.elementAt(index)).getName();
                }
                messageArray[tableIndex].getDataVector().addElement(column_names);
            }

            //Determine whether or not the X-server is running.
            int status = getXRunningStatus();

            Object[] an_object_array = null;

            // A -1 status writes a row with only X_SERVER_RUNNING set and returns without looking
            // at displays.
            if (status == -1) {
                //Couldn't determine whether X server is running.
                an_object_array = new Object[table_column_vector.size()];
                // table_column_vector holds the columns of the last table built, which is the only
                // one, so the row width matches UNIX_XSERVER_ACL_V1.
                an_object_array[0] = new Short((short) -1);
                //Leave ACL_ENABLED and DISPLAY null
                messageArray[0].getDataVector().addElement(an_object_array);
                exit(this, "executeV2()");
                return messageArray;
            } else if (status == FALSE) {
                //Xserver is not running.
                an_object_array = new Object[table_column_vector.size()];
                an_object_array[0] = new Short(FALSE);
                //Leave ACL_ENABLED and DISPLAY null
                messageArray[0].getDataVector().addElement(an_object_array);
                exit(this, "executeV2()");
                return messageArray;
            }

            // Blank values are removed before validation, so indexOf is never called on a null
            // entry.
            Vector parameterValues = getParameterValues(PARAMETERS[0]);
            if (!parameterValues.isEmpty()) {
                removeEmptyParameters(parameterValues);
            }

            //Check the parameter value for errors.
            if (parameterValues.size() > 0) {
                for (int index = 0; index < parameterValues.size(); index++) {
                    String parm_value = (String) parameterValues.elementAt(index);

                    // A display value must contain a colon, and the text after the first colon
                    // must parse as a number. For example ":0.0" and "host:0" pass, while "host"
                    // and "host:abc" are dropped with a warning.
                    if (parm_value.indexOf(':') == -1) {
                        logMessage("HCVHC0036W", COMMON_MESSAGE_CATALOG,
                                "An incorrect value of {0} was specified for the {1} parameter.",
                                new Object[]{parm_value, PARAMETERS[0]});
                        // Decrementing after the removal makes the next iteration re-read the same
                        // index, which now holds the element that followed.
                        parameterValues.remove(index--);
                    } else {
                        try {
                            //Attempt to validate that the part after the colon is a number.
                            Float.parseFloat(parm_value.substring(parm_value.indexOf(':') + 1));
                        } catch (NumberFormatException nfe) {
                            logMessage("HCVHC0036W", COMMON_MESSAGE_CATALOG,
                                    "An incorrect value of {0} was specified for the {1} parameter.",
                                    new Object[]{parm_value, PARAMETERS[0]});
                            parameterValues.remove(index--);
                        }
                    }
                }
            }

            //Get the pathname for xhost.
            xhost_command = getXhostCommand();

            //If you don't have any display params, just use localhost.
            if (parameterValues.size() != 0) {
                int count = parameterValues.size();
                // The count is taken once, and the parameter vector is not changed inside this
                // loop.
                for (int index = 0; index < count; index++) {
                    String display_value = (String) parameterValues.elementAt(index);

                    //Determine whether or not ACL is enabled.
                    int aclEnabled = isACLEnabled(display_value);

                    // A display whose xhost check gave -1 adds no row.
                    if (aclEnabled != -1) {
                        an_object_array = new Object[table_column_vector.size()];
                        an_object_array[0] = new Short(TRUE);
                        an_object_array[2] = display_value;
                        if (aclEnabled == FALSE) {
                            an_object_array[1] = new Short(FALSE);
                            messageArray[0].getDataVector().addElement(an_object_array);
                        } else if (aclEnabled == TRUE) {
                            an_object_array[1] = new Short(TRUE);
                            messageArray[0].getDataVector().addElement(an_object_array);
                        }
                    }
                }
            } else {
                //Try the default local display first.
                String display_value = LOCAL_HOST;
                //Determine whether or not ACL is enabled.
                int aclEnabled = isACLEnabled(display_value);

                //Create an object to pass into messageArray[0]
                an_object_array = new Object[table_column_vector.size()];
                an_object_array[0] = new Short(TRUE);
                an_object_array[2] = display_value;
                // When the default display answers, exactly one row is returned and the xauth
                // display list is never consulted.
                if (aclEnabled == FALSE) {
                    an_object_array[1] = new Short(FALSE);
                    messageArray[0].getDataVector().addElement(an_object_array);
                    return messageArray;
                } else if (aclEnabled == TRUE) {
                    an_object_array[1] = new Short(TRUE);
                    messageArray[0].getDataVector().addElement(an_object_array);
                    return messageArray;
                }

                //Just get the displays from the system.
                ArrayList display_list = getDisplayList();

                //Since there are displays, check their ACL status.
                if (display_list != null) {
                    for (int index = 0; index < display_list.size(); index++) {
                        display_value = (String) display_list.get(index);

                        //Determine whether or not ACL is enabled.
                        aclEnabled = isACLEnabled(display_value);

                        if (aclEnabled != -1) {
                            an_object_array = new Object[table_column_vector.size()];
                            an_object_array[0] = new Short(TRUE);
                            an_object_array[2] = display_value;
                            if (aclEnabled == FALSE) {
                                an_object_array[1] = new Short(FALSE);
                                messageArray[0].getDataVector().addElement(an_object_array);
                            } else if (aclEnabled == TRUE) {
                                an_object_array[1] = new Short(TRUE);
                                messageArray[0].getDataVector().addElement(an_object_array);
                            }
                        }

                    }
                }
            }

            //The X server is running but no display reported an ACL status:
            //add a row with null ACL status and display.
            if (1 == (messageArray[0].getDataVector()).size()) {
                Object[] row = new Object[table_column_vector.size()];
                row[0] = new Short(TRUE);
                row[1] = null; //Acl status
                row[2] = null; //Display name
                messageArray[0].getDataVector().addElement(row);
            }
        } catch (LocalizedException le) {
            exit(this, "executeV2()");
            return new Message[]{errorMessage(le)};
        } catch (Exception e) {
            stackTrace(e, this, "executeV2()");
            exit(this, "executeV2()");
            return new Message[]{errorMessage("HCVHC0000E", COMMON_MESSAGE_CATALOG,
                "The {0} collector encountered an exception in the {1} method. The following exception was not handled: {2}.",
                new Object[]{COLLECTOR_NAME, EXECUTE_METHOD_NAME, e.getClass().getName()})};
        }
        exit(this, "executeV2()");
        return messageArray;
    }

    /**
     * Determines if X-server is running.
     *
     * @return Returns -1 for unable to determine whether X server is running,
     * returns 0 for FALSE (not running), returns 1 for TRUE (running).
     */
    private int getXRunningStatus() throws LocalizedException {
        String ps_full_pathname = null;
        BufferedReader stdout_inputstream = null;
        BufferedReader stderr_inputstream = null;
        entry(this, "getXRunningStatus()");
        Process proc = null;
        String[] command_string = null;
        int status = 0;
        try {
            if (os_name.equalsIgnoreCase("LINUX")) {
                ps_full_pathname = "/bin/ps";
            } else {
                ps_full_pathname = "/usr/bin/ps";
            }

            File ps_file = new File(ps_full_pathname);
            // A missing ps yields -1, meaning unknown, rather than an exception.
            if (!ps_file.exists()) {
                logMessage("HCVHC0005E", COMMON_MESSAGE_CATALOG, "The {0} command was not found.", new Object[]{ps_full_pathname});
                return -1;
            }

            command_string = new String[3];
            command_string[0] = "/bin/sh";
            command_string[1] = "-c";
            // LANG=C keeps the command output in the C locale so the fixed-text matching is not
            // affected by the system language.
            command_string[2] = " LANG=C " + ps_full_pathname + " -e";

            //The command to search for depends upon the OS.
            String command_to_search = null;
            // Solaris runs the X server as Xsun. Other systems are searched for a process named
            // exactly X.
            if (os_name.equalsIgnoreCase("SUNOS")) {
                command_to_search = "Xsun";
            } else {
                command_to_search = "X";
            }

            try {
                proc = Runtime.getRuntime().exec(command_string);
            } catch (IOException e) {
                stackTrace(e, this, "getXRunningStatus()");
                throw new LocalizedException("HCVHC0006E", COMMON_MESSAGE_CATALOG, "An error occurred running the {0} command.", new Object[]{ps_full_pathname});
            }

            try {
                stdout_inputstream = new BufferedReader(new InputStreamReader(proc.getInputStream()));
                stderr_inputstream = new BufferedReader(new InputStreamReader(proc.getErrorStream()));

                // The ps output is kept as text so it can be scanned a second time for the HP-UX
                // name.
                StringBuffer buffer = new StringBuffer();
                String aline = null;
                while ((aline = stdout_inputstream.readLine()) != null) {
                    buffer.append(aline + '\n');
                }

                // With exact matching, a line matches only when the first occurrence of the name
                // begins the line or follows a blank, and nothing but whitespace follows it. For
                // example "1234 ? 0:01 X" matches, while "Xorg" does not.
                status = does_inputstream_contain_text(new BufferedReader(new StringReader(buffer.toString())), command_to_search, true) ? 1 : 0;

                //On HP-UX the X server may also run as Xhp.
                if (status == 0 && os_name.equalsIgnoreCase("HP-UX")) {
                    status = does_inputstream_contain_text(new BufferedReader(new StringReader(buffer.toString())), "Xhp", true) ? 1 : 0;
                }

                //If return value is not 0, then there must have been an error.
                if (proc.waitFor() != 0) {
                    String error_message_line = "";
                    StringBuffer sbuf = new StringBuffer();
                    status = -1;
                    while ((error_message_line = stderr_inputstream.readLine()) != null) {
                        sbuf.append("\n" + error_message_line);
                    }
                    logMessage("HCVHC0033W", COMMON_MESSAGE_CATALOG,
                        "The {0} command returned the following error message: {1}.",
                        new Object[]{ps_full_pathname, sbuf.toString()});
                }
            } catch (IOException e) {
                stackTrace(e, this, "getXRunningStatus()");
                throw new LocalizedException("HCVHC0007E", COMMON_MESSAGE_CATALOG, "An error occurred while reading the output from the {0} command.", new Object[]{ps_full_pathname});
            }
        } catch (Exception e) {
            stackTrace(e, this, "getXRunningStatus()");
            throw new LocalizedException("HCVHC0004E", COMMON_MESSAGE_CATALOG,
                "The {0} command returned the following error message: {1}.", new Object[]{ps_full_pathname, e});
        } finally {
            exit(this, "getXRunningStatus()");
            try {
                if (stdout_inputstream != null) {
                    stdout_inputstream.close();
                }
                if (stderr_inputstream != null) {
                    stderr_inputstream.close();
                }
                if (proc != null) {
                    proc.destroy();
                }
            } catch (Exception e) {
            }
        }
        // The result is -1 for unknown, 0 for not running, and 1 for running.
        return status;
    }

    private int isACLEnabled(String display_param) throws LocalizedException, Exception {
        entry(this, "isACLEnabled()");
        CommandThread threadObj = new CommandThread(this, display_param);
        threadObj.start();
        try {
            // The caller waits at most 10 seconds before the worker is interrupted. The second
            // join below has no limit.
            threadObj.join(10000);
            //Let's wait no more than 10 seconds for the xhost command to complete then kill it.
            if (threadObj.isAlive()) {
                // The flag is set before the interrupt so that an IOException seen by the worker
                // is logged as a time-out rather than raised as a read error.
                is_xhost_command_time_out = true;
                threadObj.interrupt();
                threadObj.join();
            }
        } catch (Exception e) {
            exit(this, "isACLEnabled()");
            throw e;
        } finally {
            //Always reset the time-out flag.
            is_xhost_command_time_out = false;
        }
        // The worker cannot throw to this thread, so it stores its failure and it is rethrown
        // here. The completed join makes the worker's writes to exception and aclstatus visible to
        // this thread.
        Exception e = threadObj.hadException();
        if (e != null) {
            exit(this, "isACLEnabled()");
            throw e;
        }
        exit(this, "isACLEnabled()");
        // The result is -1 when the worker returned early (start failure, read failure, time-out,
        // or non-zero xhost exit), 0 when "access control disabled" was seen, and 1 otherwise.
        return threadObj.getAclStatus();
    }

    private String getXhostCommand() throws LocalizedException {
        File file_ptr = null;
        String path_to_xhost = null;
        entry(this, "getXhostCommand()");

        if (os_name.equalsIgnoreCase("LINUX")) {
            file_ptr = new File("/usr/X11R6/bin/xhost");
            path_to_xhost = "/usr/X11R6/bin/xhost";
        } else if (os_name.equalsIgnoreCase("SUNOS")) {
            file_ptr = new File("/usr/X/bin/xhost");
            path_to_xhost = "/usr/X/bin/xhost";
        } else {
            file_ptr = new File("/usr/bin/X11/xhost");
            path_to_xhost = "/usr/bin/X11/xhost";
        }

        // A missing xhost is fatal for the run, unlike a missing ps, which only gives an unknown
        // status.
        if (!file_ptr.exists()) {
            exit(this, "getXhostCommand()");
            throw new LocalizedException("HCVHC0005E", COMMON_MESSAGE_CATALOG, "The {0} command was not found.", new Object[]{path_to_xhost});
        }
        exit(this, "getXhostCommand()");
        return path_to_xhost;
    }

    private boolean does_inputstream_contain_text(BufferedReader stdout_inputstream, String text_to_search_for, boolean is_exact_match) throws IOException {
        boolean bFound = false;
        String aline = "";
        entry(this, "does_inputstream_contain_text()");
        while ((aline = stdout_inputstream.readLine()) != null) {
            int index = aline.indexOf(text_to_search_for);
            if (index != -1) {
                if (is_exact_match) {
                    //See if before the found text there is a blank followed by nothing.
                    if ((index <= 0) || (index > 0 && aline.charAt(index - 1) == ' ')) {
                        //Get the test from this position.
                        String test = aline.substring(index, aline.length());
                        //Trim it.
                        test = test.trim();
                        if (test.equals(text_to_search_for)) {
                            bFound = true;
                        }
                    }
                } else {
                    bFound = true;
                }
            }
        }

        while (null != (aline = stdout_inputstream.readLine()))//Added to handle the case where buffered reader is not in the EOF.
                ; //Intentionally incomplete

        exit(this, "does_inputstream_contain_text()");
        return bFound;
    }

    private ArrayList getDisplayList() {
        BufferedReader stdout_inputstream = null;
        BufferedReader stderr_inputstream = null;
        Process the_xauth_process = null;
        String xauth_full_pathname = null;
        String[] command_string = null;
        ArrayList list_of_displays = new ArrayList();

        entry(this, "getDisplayList()");
        try {
            if (os_name.equalsIgnoreCase("LINUX")) {
                xauth_full_pathname = "/usr/X11R6/bin/xauth";
            } else if (os_name.equalsIgnoreCase("SUNOS")) {
                xauth_full_pathname = "/usr/X/bin/xauth";
            } else {
                xauth_full_pathname = "/usr/bin/X11/xauth";
            }

            command_string = new String[3];
            command_string[0] = "/bin/sh";
            command_string[1] = "-c";
            command_string[2] = " LANG=C " + xauth_full_pathname + " list";

            try {
                //Execute the command.
                the_xauth_process = Runtime.getRuntime().exec(command_string);
            } catch (IOException e) {
                stackTrace(e, this, "getDisplayList()");
                logMessage("HCVHC0043W", COMMON_MESSAGE_CATALOG,
                    "An unexpected error occurred while running the {1} command. The error message returned was: {0}.",
                    new Object[]{e.getClass().getName(), "xauth list"});
            }

            try {
                stdout_inputstream = new BufferedReader(new InputStreamReader(the_xauth_process.getInputStream()));
                stderr_inputstream = new BufferedReader(new InputStreamReader(the_xauth_process.getErrorStream()));

                // A failure to resolve the local host is an IOException, handled below, and the
                // displays gathered so far are returned.
                InetAddress address = InetAddress.getLocalHost();
                String host_name_of_local_host = address.getHostName();
                String host_ip_address_of_local_host = address.getHostAddress();
                String resolved_host_value = null;

                String aline = "";
                while ((aline = stdout_inputstream.readLine()) != null) {
                    //Parse the line.
                    aline = aline.trim();
                    int length_of_string = aline.length();
                    if (length_of_string == 0) {
                        continue;
                    }

                    //Get to the colon and string between colons and the blank after the colon.
                    int index_to_blank = aline.indexOf(" ");
                    if (index_to_blank == -1) {
                        continue;
                    }

                    // xauth list prints the display name, protocol and key separated by blanks, so
                    // the first field is the display name. For example "myhost/unix:0
                    // MIT-MAGIC-COOKIE-1 ..." gives "myhost/unix:0".
                    String host_display_value = aline.substring(0, index_to_blank);

                    int index_to_colon = host_display_value.indexOf(":");
                    if (index_to_colon == -1) {
                        continue;
                    }

                    // The host part is the text before the first colon, and a "/unix"-style suffix
                    // is cut at the slash. With the example above, the host becomes "myhost".
                    resolved_host_value = host_display_value.substring(0, index_to_colon);

                    //Drop anything after a slash in the host part.
                    int slashIndex = resolved_host_value.indexOf("/");
                    if (slashIndex != -1) {
                        resolved_host_value = resolved_host_value.substring(0, resolved_host_value.indexOf("/"));
                    }

                    //Compare the host value: If the primary host is localhost then go on with the display value.
                    if (!(resolved_host_value).equalsIgnoreCase(host_name_of_local_host) && !(resolved_host_value).equalsIgnoreCase(host_ip_address_of_local_host)
                            && !(resolved_host_value).equalsIgnoreCase("localhost")
                            && !(resolved_host_value).equalsIgnoreCase("127.0.0.1")) {
                        //Go on to next line.
                        continue;
                    }

                    host_display_value = host_display_value.substring(index_to_colon + 1);
                    //If for some reason it's empty, go on to next line.
                    if (host_display_value.length() == 0) {
                        continue;
                    } else {
                        //Let's just check this value to make sure it is really a number.
                        try {
                            //Attempt to validate that the part after the colon is a number.
                            Float.parseFloat(host_display_value);
                        } catch (NumberFormatException nfe) {
                            logMessage("HCVHC0032W", COMMON_MESSAGE_CATALOG,
                                "Unexpected output was returned by the {0} command. The unexpected output was: {1}.",
                                new Object[]{"xauth list", aline});
                        }
                    }

                    // The display number is re-prefixed with localhost, so "myhost/unix:0" becomes
                    // "localhost:0". A non-numeric value is logged but still added, and duplicate
                    // entries are not merged.
                    list_of_displays.add("localhost:" + host_display_value);
                }
                //If the return value is not 0, then an error message must've been thrown.
                if (the_xauth_process.waitFor() != 0) {
                    String error_message_line = "";
                    StringBuffer sbuf = new StringBuffer();
                    while ((error_message_line = stderr_inputstream.readLine()) != null) {
                        sbuf.append("\n" + error_message_line);
                    }
                    logMessage("HCVHC0033W", COMMON_MESSAGE_CATALOG,
                        "The {0} command returned the following error message: {1}.",
                        new Object[]{"xauth list", sbuf.toString()});
                    // A non-zero xauth exit returns null, which the caller treats as no displays.
                    // A read error keeps the displays collected so far.
                    list_of_displays = null;
                }
            } catch (IOException e) {
                stackTrace(e, this, "getDisplayList()");
                logMessage("HCVHC0044W", COMMON_MESSAGE_CATALOG,
                    "An unexpected error occurred while reading the output from the {1} command. The error message returned was: {0}.",
                    new Object[]{e.getClass().getName(), "xauth list"});
            }
        } catch (Exception e) {
            stackTrace(e, this, "getDisplayList()");
            logMessage("HCVHC0033W", COMMON_MESSAGE_CATALOG,
                "The {0} command returned the following error message: {1}.",
                new Object[]{"xauth list", e});
        } finally {
            exit(this, "getDisplayList()");
            try {
                if (stdout_inputstream != null) {
                    stdout_inputstream.close();
                }
                if (stderr_inputstream != null) {
                    stderr_inputstream.close();
                }
                if (the_xauth_process != null) {
                    the_xauth_process.destroy();
                }
            } catch (Exception ignore) {
            }
        }
        return list_of_displays;
    }

    /**
     * Removes any null or zero length String objects contained in a vector
     * containing String objects.
     *
     * @param	vec	The Vector containing String objects
     *
     */
    private void removeEmptyParameters(Vector vec) {
        String s = null;
        entryExit(this, "removeEmptyParameters");
        for (int index = 0; index < vec.size(); index++) {
            s = (String) vec.elementAt(index);
            if (s == null || s.trim().length() == 0) {
                // Decrementing after the removal keeps the next element from being skipped.
                vec.remove(index--);
            }
        }
    }

    /**
     * This runs xhost with DISPLAY set for one display on its own thread, so the caller can limit
     * how long it waits.
     */
    private static class CommandThread extends Thread {

        private int aclstatus;
        private String display_value;
        private Exception exception;
        private final XserverAclV1 outer;
        private volatile Process the_xhost_process;

        CommandThread(XserverAclV1 me, String display_param) {
            super();
            outer = me;
            // The status starts at -1, which any early return from run leaves in place.
            aclstatus = -1;
            exception = null;
            display_value = display_param;
        }

        private Exception hadException() {
            outer.entryExit(this, "hadException");
            return exception;
        }

        /**
         * A null argument is ignored, so a recorded exception is never cleared by it.
         */
        private void setException(Exception e) {
            outer.entryExit(this, "setException");
            if (e != null) {
                exception = e;
            }
        }

        private int getAclStatus() {
            outer.entryExit(this, "getAclStatus");
            return aclstatus;
        }

        /**
         * A read blocked on the xhost output does not end on an interrupt, so xhost and the shell
         * that runs it are stopped too, which ends that output.
         */
        public void interrupt() {
            super.interrupt();
            Process process = the_xhost_process;
            if (process != null) {
                process.descendants().forEach(ProcessHandle::destroy);
                process.destroy();
            }
        }

        public void run() {
            BufferedReader stdout_inputstream = null;
            BufferedReader stderr_inputstream = null;
            String[] command_string = null;
            boolean displayDetermined = false;
            outer.entry(this, "run");

            command_string = new String[3];
            command_string[0] = "/bin/sh";
            command_string[1] = "-c";
            //Quote the display value so the shell treats it as plain text.
            command_string[2] = " LANG=C " + "DISPLAY='" + display_value.replace("'", "'\\''") + "' " + outer.xhost_command;

            try {
                try {
                    the_xhost_process = Runtime.getRuntime().exec(command_string);
                } catch (Exception e) {
                    outer.stackTrace(e, this, "run");
                    setException(new LocalizedException("HCVHC0006E", COMMON_MESSAGE_CATALOG, "An error occurred running the {0} command.", new Object[]{"xhost"}));
                    return;
                }

                try {
                    stdout_inputstream = new BufferedReader(new InputStreamReader(the_xhost_process.getInputStream()));
                    // This is a substring match: any line containing the phrase counts. Output
                    // without it is treated as access control enabled.
                    displayDetermined = outer.does_inputstream_contain_text(stdout_inputstream, "access control disabled", false);
                    // Output that ended because the time-out stopped xhost is no result.
                    if (isInterrupted()) {
                        throw new IOException("xhost was stopped");
                    }

                } catch (IOException e) {
                    if (outer.is_xhost_command_time_out) {
                        aclstatus = -1;
                        outer.logMessage("HCVUA0301W", outer.COLLECTOR_MESSAGE_CATALOG, "The xhost command timed out for display: {0}.", new Object[]{display_value});
                        return;
                    } else {
                        outer.stackTrace(e, this, "run");
                        setException(new LocalizedException("HCVHC0007E", COMMON_MESSAGE_CATALOG, "An error occurred while reading the output from the {0} command.", new Object[]{"xhost"}));
                        return;
                    }
                }

                //If the return value is not 0, then an error message must've been thrown.
                if (the_xhost_process.waitFor() != 0) {

                    // stderr is opened only on a non-zero exit, so the finally block may see it as
                    // null.
                    stderr_inputstream = new BufferedReader(new InputStreamReader(the_xhost_process.getErrorStream()));

                    String error_message_line = "";
                    StringBuffer sbuf = new StringBuffer();
                    while ((error_message_line = stderr_inputstream.readLine()) != null) {
                        sbuf.append("\n" + error_message_line);
                    }
                    //Without error output, assume the display setting needs a different value.
                    if (sbuf.toString().trim().length() > 0) {
                        outer.logMessage("HCVHC0033W", COMMON_MESSAGE_CATALOG,
                            "The {0} command returned the following error message: {1}.",
                            new Object[]{"xhost", sbuf.toString()});
                    } else {
                        outer.logMessage("HCVUA0300W", outer.COLLECTOR_MESSAGE_CATALOG,
                            "The {0} command requires a different value to be set for the display setting: {1}.",
                            new Object[]{"xhost", display_value});
                    }
                    return;
                }
            } catch (Exception e) {
                setException(new LocalizedException("HCVHC0007E", COMMON_MESSAGE_CATALOG,
                    "An error occurred while reading the output from the {0} command.", new Object[]{"xhost"}));
            } finally {
                JL.exit(this, "run");
                //The close needs to happen regardless of what happened before.
                try {
                    if (stdout_inputstream != null) {
                        stdout_inputstream.close();
                    }
                    if (stderr_inputstream != null) {
                        stderr_inputstream.close();
                    }
                    if (the_xhost_process != null) {
                        the_xhost_process.destroy();
                    }
                } catch (Exception ignore) {
                }
            }
            // This is reached only when no early return happened. A failure caught below still
            // sets a status here, but the caller rethrows the stored exception instead of using
            // it.
            if (displayDetermined) {
                aclstatus = FALSE;
            } else {
                aclstatus = TRUE;
            }
        }
    }
}
