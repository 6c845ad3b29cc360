/*
 * Turns a status code into text: it looks up a message keyed by the code in hex, then the generic
 * unknown message, then the bare hex (status 255 gives 0xff).
 */
package com.sun.javacard.apduio;

import java.util.MissingResourceException;

public class TLP224Exception extends CadTransportException {
    public TLP224Exception(int status) {
	super(status);
    }
    
    public String toString() {
	String s;
	try {
	    s = _messages
		.getString("tlp224exception." 
			   + Integer.toHexString(status))
		+ " (0x" + Integer.toHexString(status) + ")";
		
	} 
	catch (MissingResourceException e) {
	    try {
		s = _messages.getString("tlp224exception.Unknown")
		    + " (0x" + Integer.toHexString(status) + ")";
	    } 
	    catch (MissingResourceException e2) {
		s = "0x" + 	Integer.toHexString(status);
	    }
	}
	return s;
    }
}
