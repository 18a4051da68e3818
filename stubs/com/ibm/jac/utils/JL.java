// Stand-in for the collector host's framework, which no registry serves: only what the collectors use.
package com.ibm.jac.utils;

/**
 * The host's trace; this stand-in traces nothing.
 */
public class JL {

    public static void exit(Object caller, String methodName) {
    }
}
