/*
 * Error codes for T=1 block exchanges, each from -128 to -123. toString turns a code into
 * localized text.
 */
package com.sun.javacard.apduio;

import java.util.MissingResourceException;

/**
 * T1 exceptions on ApduServer and CAD side.
 * 
 */
public class T1Exception extends CadTransportException {

    public static final int T1_WRONG_LENGTH = -128;

    public static final int T1_UNINITIALIZED = -127;

    public static final int T1_BLOCK_IO_ERROR = -126;

    public static final int T1_FUNCTION_NOT_SUPPORTED = -125;

    public static final int T1_PROTOCOL_VIOLATION = -124;

    public static final int T1_BAD_CHECKSUM = -123;

    public T1Exception(int id) {
        super(id);
    }

    @Override
    public String toString() {
    	String ret;
        try {
          // The key is built from the hex form of the negative int. For example, -126 gives key
          // t1Exception.ffffff82 and suffix (0xffffff82).
          ret = _messages.getString( "t1Exception." +
                                   Integer.toHexString(status) ) +
                                   " (0x" + Integer.toHexString(status) + ")";
        } 
        catch (MissingResourceException e1) {
          // Without a specific entry it falls back to the generic unknown text, and failing that,
          // to the bare hex code.
          try {
          ret = _messages.getString("t1Exception.Unknown") +
                                   " (0x" + Integer.toHexString(status) + ")" ;
          }  
          catch (MissingResourceException e2) {
              ret = "0x" + Integer.toHexString(status);
          }
        }      
        return ret;
      }
}
