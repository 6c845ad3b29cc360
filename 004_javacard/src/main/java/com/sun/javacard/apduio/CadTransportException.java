package com.sun.javacard.apduio;

import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Base of the transport errors. <tt>status</tt> is the error code that the subclasses look up
 * in the messages bundle.
 */
public class CadTransportException extends Exception {

    /**
     * getBundle throws MissingResourceException when the bundle is absent, which fails
     * initialisation of this class.
     */
    protected static ResourceBundle _messages =
	PropertyResourceBundle.getBundle ("com/sun/javacard/apduio/MessagesBundle");

    // Code of an error that has none of its own
    public static final int STATUS_UNKNOWN = -1;

    protected int status;

    public CadTransportException(int status) {
        this.status = status;
    }
}
