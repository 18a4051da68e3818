// Stand-in for the collector host's framework, which no registry serves: only what the collectors use.
package com.ibm.jac;

import java.util.Vector;

/**
 * A table that a collector returns: its name and its rows, the header row of column names first.
 * An error comes back as a Message named by its key, with one row holding the message text.
 */
public class Message {

    private final String name;
    private final Vector dataVector = new Vector();

    public Message(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Vector getDataVector() {
        return dataVector;
    }
}
