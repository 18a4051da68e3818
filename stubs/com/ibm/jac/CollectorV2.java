// Stand-in for the collector host's framework, which no registry serves: only what the collectors use.
package com.ibm.jac;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * The base class of a collector. The host creates the collector, hands it its parameters with
 * addParameterValue, and calls executeV2 for the tables.
 */
public abstract class CollectorV2 {

    private final Hashtable parameters = new Hashtable();

    public abstract String[] getCompatibleOS();

    public abstract int getReleaseNumber();

    public abstract String getDescription();

    public abstract Vector getParameters();

    public abstract CollectorTable[] getTables();

    public abstract Message[] executeV2();

    /**
     * Hands in one value of a parameter; a name handed in more than once has several values.
     */
    public void addParameterValue(String name, String value) {
        Vector values = (Vector) parameters.get(name);
        if (values == null) {
            values = new Vector();
            parameters.put(name, values);
        }
        values.addElement(value);
    }

    /**
     * Returns a new Vector of the values handed in under the name, empty when there are none.
     */
    public Vector getParameterValues(String name) {
        Vector values = (Vector) parameters.get(name);
        return values == null ? new Vector() : new Vector(values);
    }

    public void entry(Object caller, String methodName) {
    }

    public void exit(Object caller, String methodName) {
    }

    public void entryExit(Object caller, String methodName) {
    }

    public void stackTrace(Throwable throwable, Object caller, String methodName) {
        throwable.printStackTrace();
    }

    public void logMessage(String key, String catalog, String text, Object[] args) {
        System.err.println(key + " " + messageText(key, catalog, text, args));
    }

    public Message errorMessage(String key, String catalog, String text, Object[] args) {
        Message message = new Message(key);
        message.getDataVector().addElement(new Object[] {messageText(key, catalog, text, args)});
        return message;
    }

    public Message errorMessage(String key, String catalog, String text) {
        return errorMessage(key, catalog, text, null);
    }

    public Message errorMessage(LocalizedException exception) {
        return errorMessage(exception.key, exception.catalog, exception.text, exception.args);
    }

    /**
     * The text of the key in the catalog's resource bundle, or the default text where the catalog
     * or the key is not found, with the arguments filled in.
     */
    private String messageText(String key, String catalog, String text, Object[] args) {
        try {
            text = ResourceBundle.getBundle(catalog).getString(key);
        } catch (MissingResourceException notFound) {
        }
        return MessageFormat.format(text, args);
    }

    /**
     * A table's description: its columns in order.
     */
    public static class CollectorTable {

        private final Vector columns = new Vector();

        public CollectorTable(String name) {
        }

        public void addColumn(Column column) {
            columns.addElement(column);
        }

        public Vector getColumns() {
            return columns;
        }

        /**
         * A column: its name, its java.sql.Types type, its size and an optional constraint, of
         * which only the name is kept here.
         */
        public static class Column {

            private final String name;

            public Column(String name, int sqlType, int size) {
                this(name, sqlType, size, null);
            }

            public Column(String name, int sqlType, int size, String constraint) {
                this.name = name;
            }

            public String getName() {
                return name;
            }
        }
    }
}
