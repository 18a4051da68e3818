/*
 * Searches one text file for one pattern by running sed through /bin/sh, and returns the matching
 * lines as rows of a single table. The framework reads the table layout, parameter names,
 * description and supported systems from the getters, then calls executeV2. executeV2 checks every
 * parameter first and returns a one-element error array at the first problem. It then builds a
 * header row from getTables, turns the ? and * wildcards into a sed regular expression (optionally
 * case-insensitive, with continued lines joined), runs the command and adds one row per output
 * line that is not a comment. Every parameter vector passes through removeNullEmptyValues before
 * it is checked, so blank values count as absent.
 */
package unix.any;

import com.ibm.jac.Collector;
import com.ibm.jac.CollectorV2;
import com.ibm.jac.CollectorV2.CollectorTable.Column;
import com.ibm.jac.Message;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.sql.Types;
import java.util.Arrays;
import java.util.Vector;

/**
 * UNIX FileSearch Collector implemented using CollectorV2 class.
 */
public class FileSearchV1 extends CollectorV2 {
  private final static int RELEASE = 3;
	/**
	 * Index z of this array pairs with row z of TABLE_DEFINITION and with slot z of the message
	 * array built in executeV2; only index 0 exists.
	 */
	private final static String[] TABLENAME =
	{
		"UNIX_FILE_SEARCH_V1"
	};
	private final static String DESCRIPTION = "Description: Searches a file for a string and returns the name of the file and the lines with the matching string.\nIf the search string occurs on more than one line in the file, each occurrence is returned in a separate row.\n Command: /bin/sed \n Default Parameters:\nParameter Name:\n IGNORECASE Default Value: 1(true) \nCOMMENT_DELIM Default Value: none\nLINE_CONT_DELIM Default Value: none";
	/**
	 * executeV2 reads these by position (0 is the file, 1 the search string, 2 the case flag, 3
	 * the comment delimiter, 4 the continuation delimiter), so reordering them changes which value
	 * is validated and used where.
	 */
	private final static String[] PARAMETERS =
	{
		"FILENAME",	"SEARCHSTRING",	"IGNORECASE", "COMMENT_DELIM", "LINE_CONT_DELIM"
	};
  private final static String[] COMPATIBLE_OS =
	{
		"AIX", "HP-UX", "LINUX", "SUNOS"
	};

  /**
   * Column order matters: each result row fills slot 0 with the file name, slot 1 with the search
   * string and slot 2 with the matched line.
   */
  private final static Column[][] TABLE_DEFINITION =
	{
    { new Column("FILENAME", Types.VARCHAR, 256, "not null"),
				new Column("SEARCHSTRING", Types.VARCHAR, 128),
				new Column("LINE", Types.VARCHAR, 512)
		}
	};

	/** If you want to change to sed in a different location, change the following
	    constant value. */
  private final static String DEFAULT_SED = "/bin/sed";

  // The COLLECTOR_NAME variable must contain a fully qualified class name
  // because it is used to locate the message catalog.
  private final String COLLECTOR_NAME = getClass().getName();
  private final static String EXECUTE_METHOD_NAME = "executeV2()";
  /**
   * Holds the shared HCVHC messages; the collector-specific catalog below is only used for the
   * HCVUA0070E delimiter clash.
   */
  private final static String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";
  private final String COLLECTOR_MESSAGE_CATALOG = COLLECTOR_NAME + "Messages";

  public String[] getCompatibleOS()
  {
    return COMPATIBLE_OS;
  }

  public int getReleaseNumber()
  {
    return RELEASE;
  }

  public String getDescription()
  {
    return DESCRIPTION;
  }

  /**
   * A fresh Vector is built on each call, so a caller that edits it does not alter PARAMETERS.
   */
  public java.util.Vector getParameters()
  {
    Vector returnVector = new Vector();
    returnVector.addAll(Arrays.asList(PARAMETERS));
    return returnVector;
  }

  /**
   * Builds one CollectorTable per name with the columns from the matching TABLE_DEFINITION row;
   * executeV2 calls this again to read the header names.
   */
  public CollectorTable[] getTables()
  {
    CollectorTable[] tables = new CollectorTable[TABLENAME.length];
        for ( int z = 0; z < TABLENAME.length; z++)
                {
        tables[z] = new CollectorTable(TABLENAME[z]);
        for (int i = 0; i < TABLE_DEFINITION[z].length; i++ )
          tables[z].addColumn(TABLE_DEFINITION[z][i]);
    }
    return tables;
  }

  public Message[] executeV2()
  {
    final String METHOD_NAME = "executeV2()";
		// Paired with exit in the outer finally, so it is balanced on every return path, including
		// the early error returns.
		entry(this, METHOD_NAME);
    try
    {
			// Checked before any parameter so a host without sed fails at once instead of at
			// process start.
			if (!new File(DEFAULT_SED).exists())
			{
				Message[] errorMessages = {errorMessage("HCVHC0005E", COMMON_MESSAGE_CATALOG, "The {0} command was not found.", new Object[] {DEFAULT_SED})};
				return errorMessages;
			}
			// get filename parameter values
			Vector fileNameValues = getParameterValues(PARAMETERS[0]);
			removeNullEmptyValues(fileNameValues);
			if (fileNameValues.isEmpty())
			{
				Message[] errorMessages = {errorMessage("HCVHC0008E", COMMON_MESSAGE_CATALOG, "Required parameter {0} is missing.", new Object[] {PARAMETERS[0]})};
		  	return errorMessages;
			}
			else
			{
  			// Exactly one file name is accepted; the search below handles a single file only.
  			if (fileNameValues.size() > 1)
				{
					Message[]	errorMessages = {errorMessage("HCVHC0010E", COMMON_MESSAGE_CATALOG, "Parameter {0} cannot have more than one value.", new Object[] {PARAMETERS[0]})};
					return errorMessages;
			  }
			}
			// get searchstring parameter values
			Vector searchValues = getParameterValues(PARAMETERS[1]);
			removeNullEmptyValues(searchValues);
			if (searchValues.isEmpty())
			{
				Message[] errorMessages = {errorMessage("HCVHC0008E", COMMON_MESSAGE_CATALOG, "Required parameter {0} is missing.", new Object[] {PARAMETERS[1]})};
				return errorMessages;
			}
			else
			{
	  		if (searchValues.size() > 1)
				{				
        	Message[] errorMessages = {errorMessage("HCVHC0010E", COMMON_MESSAGE_CATALOG, "Parameter {0} cannot have more than one value.", new Object[] {PARAMETERS[1]})};
					return errorMessages;
				}
				else
				{
					// escChar flips on every backslash seen anywhere in the trimmed string, and
					// whenever it flips to true the next character must exist and be \, ? or *.
					// For example a\*b and a\\b pass, while a\b and a trailing \ are rejected.
					boolean escChar = false;
					String searchString = ((String)searchValues.elementAt(0)).trim();
					for (int c = 0; c < searchString.length(); c++)
					{
						if (searchString.charAt(c) == '\\')
						{
							escChar = (escChar?false:true);
							if (escChar && (c+1 > searchString.length()-1 || (searchString.charAt(c+1) != '\\' && searchString.charAt(c+1) != '?' && searchString.charAt(c+1) != '*')))
							{
        				Message[] errorMessages = {errorMessage("HCVHC0030E", COMMON_MESSAGE_CATALOG, "An incorrect value {0} for parameter {1} was specified.", new Object[] {searchString, PARAMETERS[1]})};
								return errorMessages;
							}
						}
					}
				}
			}
			// get ignorecase parameter value
			Vector ignoreCaseValues = getParameterValues(PARAMETERS[2]);
			removeNullEmptyValues(ignoreCaseValues);
			// The case flag is optional; when given it must be exactly "1" or "0" with no
			// surrounding spaces, which later makes the Integer.parseInt call unable to fail.
			if (!ignoreCaseValues.isEmpty())
			{
	  		if (ignoreCaseValues.size() > 1)
				{
  				Message[] errorMessages = {errorMessage("HCVHC0010E", COMMON_MESSAGE_CATALOG, "Parameter {0} cannot have more than one value.", new Object[] {PARAMETERS[2]})};
					return errorMessages;
				}
				else
				{
					String ignoreCase = (String)ignoreCaseValues.elementAt(0);
		      if (!ignoreCase.equals("1") && !ignoreCase.equals("0"))
		      {
      			Message[] errorMessages = {errorMessage("HCVHC0030E", COMMON_MESSAGE_CATALOG, "An incorrect value {0} for parameter {1} was specified.", new Object[] {ignoreCase, PARAMETERS[2]})};
						return errorMessages;
					}
				}
			}
			// get commentdelim parameter value
			Vector commentValues = getParameterValues(PARAMETERS[3]);
			removeNullEmptyValues(commentValues);
			// The comment delimiter is optional and may be any text, but only one value is
			// allowed.
			if (commentValues.size() > 1)
			{
  			Message[] errorMessages = {errorMessage("HCVHC0010E", COMMON_MESSAGE_CATALOG, "Parameter {0} cannot have more than one value.", new Object[] {PARAMETERS[3]})};
				return errorMessages;
			}

			// get linecontinue parameter value
			Vector contValues = getParameterValues(PARAMETERS[4]);
			removeNullEmptyValues(contValues);
			// After trimming, the continuation delimiter must be one of / \ $ ^ %, and it may not
			// equal the trimmed comment delimiter, since a line cannot both continue and be a
			// comment.
			if (!contValues.isEmpty())
			{
				if (contValues.size() > 1)
				{
  				Message[] errorMessages = {errorMessage("HCVHC0010E", COMMON_MESSAGE_CATALOG, "Parameter {0} cannot have more than one value.", new Object[] {PARAMETERS[4]})};
					return errorMessages;
				}
				else
				{
					String contChar = (String)contValues.elementAt(0);
					if (contChar != null)
					{
            contChar = contChar.trim();
            if (!contChar.equals("/") && !contChar.equals("\\") && !contChar.equals("$") && !contChar.equals("^") && !contChar.equals("%"))
            {
              Message[] errorMessages = {errorMessage("HCVHC0030E", COMMON_MESSAGE_CATALOG, "An incorrect value {0} for parameter {1} was specified.", new Object[] {contChar, PARAMETERS[4]})};
							return errorMessages;
            }
						else if (commentValues.size() > 0)
						{
							String commentChar = (String)commentValues.elementAt(0);
							if (contChar.trim().equals(commentChar.trim()))
							{
								Message[] errorMessages = {errorMessage("HCVUA0070E", COLLECTOR_MESSAGE_CATALOG, "The LINE_CONT_DELIM and COMMENT_DELIM parameters must have different values.")};
								return errorMessages;
							}
						}
					}
				}
			}

			// start building the return message
			Message[] tableMessage = new Message[TABLENAME.length];
			Vector[] columns = new Vector[TABLENAME.length];
			CollectorTable[] tabledef = getTables();
			for (int loop = 0; loop < TABLENAME.length; loop++)
      {
	  		tableMessage[loop] = new Message(TABLENAME[loop]);
				columns[loop] = tabledef[loop].getColumns();
				String[] headerArray = new String[columns[loop].size()];
				for (int column = 0; column < columns[loop].size(); column++)
					headerArray[column] = ((Column)columns[loop].elementAt(column)).getName();
        tableMessage[loop].getDataVector().addElement(headerArray);
      }

      // search for the string
      File scriptFile = null;
      String[] commandArray = null;
      Process exec = null;
      BufferedReader read = null;
      BufferedReader err = null;
      String command = "";
			// i stays 0 throughout: it indexes the only table.
			int i = 0;
      int caseinsensitive = 1;
		  String fileName = fileNameValues.elementAt(0).toString();
		  File aFile = new File(fileName);
			// if the file does not exist, return column headers and file name input data
		  if (!aFile.exists())
		  {
        Object[] theRow = new Object[columns[i].size()];
        theRow[0] = fileName;
        tableMessage[i].getDataVector().addElement(theRow);
			}
			else
			{
			  // escape the characters that keep a special meaning inside double quotes in the shell
			  StringBuffer myStr = new StringBuffer();
			  for (int myPos = 0; myPos < fileName.length(); myPos++)
			  {
					char ch = fileName.charAt(myPos);
					if (ch == '"' || ch == '\\' || ch == '$' || ch == '`')
					{
						myStr.append('\\');
					}
					myStr.append(ch);
			  }
			  fileName = myStr.toString();
			  // put quotes around the file name
        fileName = "\"" + fileName + "\"";
        String continueDelim = null;
        String commentDelim = null;
        String ignoreCase = null;
      	if (contValues.size() > 0)
      	{
					continueDelim = (String)contValues.elementAt(0);
	  		}
        if (continueDelim != null)
        {
					// The leading backslash makes the delimiter literal in the sed pattern, so $
					// becomes \$ and does not mean end of line.
					continueDelim = "\\" + continueDelim.trim();
        }
				if (commentValues.size() > 0)
				{
          commentDelim = (String)commentValues.elementAt(0);
	  		}
        if (commentDelim != null)
        {
          if (commentDelim.trim().equals(""))
          {
            commentDelim = null;
          }
        }
        if (ignoreCaseValues.size() > 0)
        {
          ignoreCase = (String)ignoreCaseValues.elementAt(0);
        }
        if (ignoreCase != null)
        {
          caseinsensitive = Integer.parseInt(ignoreCase);
        }
        else
		    {
					caseinsensitive = 1;
        }
		    // The untrimmed search value is converted here; the trimmed copy was only used for
		    // validation.
		    String strToSearch = searchValues.elementAt(0).toString();
				if (caseinsensitive == 1)
				{
      		strToSearch = strToSearch.toLowerCase();
				}
        // convert the search string wildcards and special characters to sed regular expression syntax
        for (int loop2 = 0; loop2 < strToSearch.length(); loop2++)
        {
      		switch (strToSearch.charAt(loop2))
					{
						case '$':
						case '/':
						case '.':
						case '^':
						case '[':
							strToSearch = strToSearch.substring(0, loop2) + "\\" + strToSearch.substring(loop2);
							loop2++;
						break;
						case '?':
							if (loop2 == 0)
							{
								if (loop2 + 1 < strToSearch.length())
								{
									strToSearch = "." + strToSearch.substring(loop2+1);
								}
								else
								{
									strToSearch = ".";
								}
							}
							else
							{
								// z counts back over the run of backslashes before the ?; z-1 is
								// their number. For a\\? z ends at 3, the backslashes only escape
								// each other, and ? becomes . (giving a\\.). For a\? z ends at 2
								// and the escape applies.
								if ((loop2-1 >= 0 && strToSearch.charAt(loop2-1) == '\\'))
								{
									int z = 2;
									while (loop2-z >= 0 && strToSearch.charAt(loop2-z) == '\\')
									{
										z += 1;
									}
									if (z % 2 != 0)
									{
										strToSearch = strToSearch.substring(0, loop2) + "." + strToSearch.substring(loop2+1);
									}
									else
									{
										// An escaped ? is a plain ? to sed, so its backslash is dropped
										strToSearch = strToSearch.substring(0, loop2-1) + "?" + strToSearch.substring(loop2+1);
										// The string got one character shorter, so loop2 steps
										// back to stay on the same next character.
										loop2--;
									}
								}
								else
								{
									strToSearch = strToSearch.substring(0, loop2) + "." + strToSearch.substring(loop2+1);
								}
							}
						break;
						case '*':
							// A leading * becomes .*, and loop2 skips the inserted dot so the new
							// * is not processed again.
							if (loop2 == 0)
							{
								strToSearch = ".*" + strToSearch.substring(loop2+1);
								loop2++;
							}
							else
							{
								if ((loop2-1 >= 0 && strToSearch.charAt(loop2-1) == '\\'))
								{
									int z = 2;
									while (loop2-z >= 0 && strToSearch.charAt(loop2-z) == '\\')
									{
										z += 1;
									}
									if (z % 2 != 0)
									{
										strToSearch = strToSearch.substring(0, loop2) + ".*" + strToSearch.substring(loop2+1);
										loop2++;
									}
									else
									{
										// The escaping backslash is kept, because \* is already a
										// literal star in sed.
										strToSearch = strToSearch.substring(0, loop2) + "*" + strToSearch.substring(loop2+1);
									}
								}
								else
								{
									strToSearch = strToSearch.substring(0, loop2) + ".*" + strToSearch.substring(loop2+1);
									loop2++;
								}
							}
						break;
					}
				}
				// if this is case insensitive
				if (caseinsensitive == 1)
				{
					char[] searchstringarray = strToSearch.toCharArray();
					StringBuffer sb = new StringBuffer(strToSearch.length() * 2);
					String temp = "";
					for (int z = 0; z < searchstringarray.length; z++)
					{
				  	temp = String.valueOf(searchstringarray[z]);
				  	if (Character.isLetter(searchstringarray[z]))
						{
							sb.append("[").append(temp.toUpperCase()).append(temp.toLowerCase()).append("]");
						}
				  	else
						{
							sb.append(temp);
				  	}
					}
					strToSearch = sb.toString();
				}
		    // if user specified a line continuation character
			  if (continueDelim != null)
			  {
	  			// The sed script sets label lbljoin. If the line ends with the delimiter, N
	  			// appends the next line, s removes the delimiter and newline, and t jumps back
	  			// while a join happened, so chains of continued lines become one line before the
	  			// pattern is tested.
	  			StringBuffer sb = new StringBuffer(DEFAULT_SED).append(" -n").append(" -e :lbljoin").append(" -e '/").append(continueDelim).append("$/N; s/").append(continueDelim);
      // if the search string is not empty and a single quote char is in the string
      			if ((strToSearch.indexOf("'") > -1) && (!strToSearch.equals(""))) 
      			{
      				scriptFile = File.createTempFile("jac_sed_", "cmd");
     				PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(scriptFile)));
              		out.println("/"+strToSearch+"/P");
              		out.flush();
             		out.close();
			 		sb.append("\\n//;tlbljoin' -f ").append(scriptFile.getAbsolutePath()).append(" ");
		  		}
		  		else
		  		{
				 	sb.append("\\n//;tlbljoin' -e '/").append(strToSearch).append("/P' ");
        		}
        		// Running through /bin/sh -c is what makes the double-quote escaping of fileName
        		// take effect.
        		commandArray = new String[] {"/bin/sh", "-c", sb.append(fileName).toString()};
      		}
			  else
			  {
        		StringBuffer sb = new StringBuffer(DEFAULT_SED);
        	    if ((strToSearch.indexOf("'") > -1) && (!strToSearch.equals("")))
	    		{ // if the search string is not empty and a single quote char is in the string
                	scriptFile = File.createTempFile("jac_sed_", "cmd");
                	PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(scriptFile)));
			    		out.println("/"+strToSearch+"/P");
			    		out.flush();
	            	out.close();
					sb.append(" -n -f ").append(scriptFile.getAbsolutePath()).append(" ");
				}
				else
				{
					sb.append(" -n -e '/").append(strToSearch).append("/P' ");
	    		}
			    command = sb.append(fileName).toString();
			    commandArray = new String[] {"/bin/sh", "-c", command};
	  		}
        try
        {
		  	  // A failure to start the process returns HCVHC0006E at once; no rows are returned.
		  	  exec = Runtime.getRuntime().exec(commandArray);
        } catch (IOException ioe) {
          stackTrace(ioe, this, METHOD_NAME);
        	Message[] errorMessages = {errorMessage("HCVHC0006E", COMMON_MESSAGE_CATALOG, "An error occurred running the {0} command.", new Object[]
	  		  {
  					DEFAULT_SED
	  		  })};
					return errorMessages;
        }
        try
        {
          read = new BufferedReader(new InputStreamReader(exec.getInputStream()));
          String line = null;
		      boolean match = false;
          // Each output line is trimmed, so a comment delimiter preceded by spaces still marks the
          // line as a comment and drops it. Rows hold the file name and search string as the user
          // gave them, not the quoted or converted forms.
          while ((line = read.readLine()) != null)
          {
				    line = line.trim();
						if (!(commentDelim != null && line.startsWith(commentDelim)))
						{
  			  		match = true;
              Object[] theRow = new Object[columns[i].size()];
		    	  	theRow[0] = fileNameValues.elementAt(0).toString();
		    			theRow[1] = searchValues.elementAt(0).toString();
              theRow[2] = line;
              tableMessage[i].getDataVector().addElement(theRow);
  		  		}
          }
			    // If every line was dropped or none matched, one row with a null LINE records that
			    // the search ran and found nothing.
			    if (match == false)
			    {
              Object[] theRow = new Object[columns[i].size()];
		    	  theRow[0] = fileNameValues.elementAt(0).toString();
		    	  theRow[1] = searchValues.elementAt(0).toString();
            theRow[2] = null;
            tableMessage[i].getDataVector().addElement(theRow);
			    }
		      // The exit code is read only after stdout is drained. A non-zero code discards the
		      // collected rows and returns the stderr text, with its lines joined without
		      // separators.
		      int retVal = exec.waitFor();
          if (retVal != 0)
          {
            err = new BufferedReader(new InputStreamReader(exec.getErrorStream()));
            StringBuffer error = new StringBuffer("");
            while ( (line = err.readLine()) != null )
              error.append(line);
            Message[] errorMessages = {errorMessage("HCVHC0004E", COMMON_MESSAGE_CATALOG, "The {0} command returned the following error message: {1}.", new Object[]
            {
              DEFAULT_SED,
	    	  	  error.toString()
            })};
						return errorMessages;
          }
	      }
        catch (IOException ioe)
        {
	      	stackTrace(ioe, this, METHOD_NAME);
          Message[] errorMessages = {errorMessage("HCVHC0007E", COMMON_MESSAGE_CATALOG, "An error occurred while reading the output from the {0} command.", new Object[]
          {
  	  				DEFAULT_SED
	  			})};
					return errorMessages;
        }
        finally
        {
          // Runs on every path out of the search, so the readers are closed, the temp script is
          // removed and the process is destroyed even after an error return.
          if (err != null) try { err.close(); err = null; } catch (Exception ignore) {}
          if (read != null) try { read.close(); read = null; } catch (Exception ignore) {}
          if (scriptFile != null) try { scriptFile.delete(); scriptFile = null; } catch (Exception ignore) {}
          if (exec != null) exec.destroy();
        }
      }
      return tableMessage;
    }
    catch (Exception exception)
    {
      stackTrace(exception, this, METHOD_NAME);
      Message[] errorMessages = {errorMessage("HCVHC0000E", COMMON_MESSAGE_CATALOG, "The {0} collector encountered an exception in the {1} method. The following exception was not handled: {2}", new Object[]
      {
        COLLECTOR_NAME, METHOD_NAME, exception.getClass().getName()
      })};
			return errorMessages;
		}
    finally {
      exit(this, METHOD_NAME);
    }
  }

	/**
	 * Removes null or whitespace-only entries in place and leaves the other values untrimmed.
	 */
	private void removeNullEmptyValues(Vector theVector)
	{
		final String METHOD_NAME = "removeNullEmptyValues()";
		String none = null;
		entry(this, METHOD_NAME);
		for (int zz = 0; zz < theVector.size(); zz++)
		{
			none = (String)theVector.elementAt(zz);
			if (none == null || none.trim().length() == 0)
			{
				theVector.remove(zz);
				// Stepping back rechecks the element that shifted into the freed slot; for ["",
				// null, "x"] this leaves ["x"] instead of skipping the null.
				zz -= 1;
			}
		}
		exit(this, METHOD_NAME);
	}

}
