/*
 * Supplies the text for an X server access-control check as a ListResourceBundle. Public key
 * constants name the entries in a static key/value table, and getContents hands that table to the
 * ResourceBundle lookup. Message texts use {0} and {1} placeholders for MessageFormat
 * substitution.
 */
package unix.any;

import java.util.ListResourceBundle;

public class XserverAclV1Messages extends ListResourceBundle
{
   private static final String COPYRIGHT = "Acme Confidential "
      + "OCO Source Materials 5724-F82 (C) Copyright Acme Ltd. 2004, "
      + "2005 The source code for this program is not published or"
      + " otherwise divested of its trade secrets, irrespective of "
      + "what has been deposited with the U.S. Copyright Office.";

   /**
    * Fully qualified name that matches this package and class, usable as the base name passed to
    * ResourceBundle.getBundle.
    */
   public static final String CLASS_NAME =
      "unix.any.XserverAclV1Messages";

   /**
    * Each key constant's value equals its own name, so callers pass these constants to getString
    * and the table below is keyed by the same strings.
    */
   public static final String description          = "description";
   public static final String HCVUA0300W           = "HCVUA0300W";
   public static final String HCVUA0301W           = "HCVUA0301W";

   /**
    * Returns the contents of this ListResourceBundle
    */
   public Object[][] getContents()
   {
      // Returns the shared static array itself rather than a copy, so callers must not modify it.
      return contents_;
   }

   /**
    * Contains the key and text value of the messages associated with this
    * resource bundle.
    */
   static final private Object[][] contents_ =
   {
      { description,
         "Description: Determines if the X Server is running and whether " +
            "or not access control is enabled.\nCommands: ps -e, xhost\n" +
            "Default parameter: DISPLAY_VALUE = :0.0"
      },
      { HCVUA0300W, "HCVUA0300W The {0} command requires a different value " +
           "to be set for the display setting: {1}." },
      { HCVUA0301W, "HCVUA0301W The xhost command timed out for display: {0}." },
   };
}
