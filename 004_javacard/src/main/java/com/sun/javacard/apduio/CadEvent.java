package com.sun.javacard.apduio;

import java.util.EventObject;

/** Event sent to a <tt>CadServerListener</tt>; its source is the card-side protocol object. */
public class CadEvent extends EventObject {

    /**
     * EventObject throws IllegalArgumentException when source is null.
     */
    public CadEvent(Object source) {
        super(source);
    }
}
