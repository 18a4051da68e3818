/*
 * Maps two message keys to English text: the file search's description with parameter defaults,
 * and the error for equal line-continuation and comment delimiters.
 */
package unix.any;

import java.util.ListResourceBundle;

public class FileSearchV1Messages extends ListResourceBundle
{
   /**
    * Fully qualified class name, usable as the base name for ResourceBundle.getBundle.
    */
   public static final String CLASS_NAME =
      "unix.any.FileSearchV1Messages";

   /**
    * Each key's value equals its constant name and must match a contents_ entry.
    */
   public static final String description          = "description";
   public static final String HCVUA0070E           = "HCVUA0070E";

   /**
    * Returns the contents of this ListResourceBundle
    */
   public Object[][] getContents()
   {
      // Hands back the shared array, not a copy; ListResourceBundle reads it on first lookup.
      return contents_;
   }

   /**
    * Contains the key and text value of the messages associated with this
    * resource bundle.
    */
   static final private Object[][] contents_ =
   {
      { description,
         "Description: Searches a file for a string and returns the name of " +
            "the file and the lines with the matching string.\nIf the search " +
            "string occurs on more than one line in the file, each occurrence " +
            "is returned in a separate row.\n Command: /bin/sed \n Default " +
            "Parameters:\nParameter Name:\n IGNORECASE Default Value: 1(true) " +
            "\nCOMMENT_DELIM Default Value: none\nLINE_CONT_DELIM Default Value: none"
      },
      { HCVUA0070E, "HCVUA0070E The LINE_CONT_DELIM and COMMENT_DELIM " +
           "parameters must have different values." },
   };
}
