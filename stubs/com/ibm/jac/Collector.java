// Stand-in for the collector host's framework, which no registry serves: only what the collectors use.
package com.ibm.jac;

/**
 * The collectors import this type but use nothing of it.
 */
public interface Collector {
}
