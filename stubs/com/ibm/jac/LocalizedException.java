// Stand-in for the collector host's framework, which no registry serves: only what the collectors use.
package com.ibm.jac;

/**
 * An error that a collector raises with a message key, its catalog, the default text and the
 * arguments of that text; CollectorV2.errorMessage turns it into a Message.
 */
public class LocalizedException extends Exception {

    final String key;
    final String catalog;
    final String text;
    final Object[] args;

    public LocalizedException(String key, String catalog, String text, Object[] args) {
        super(key);
        this.key = key;
        this.catalog = catalog;
        this.text = text;
        this.args = args;
    }
}
