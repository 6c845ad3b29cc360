package com.sun.javacard.jpcsclite;

/**
 * A connection to the PC/SC service: its context and the readers it lists. The native
 * establishContext fills context and listReaders fills readers.
 */
public final class ConnectionType {

    // PC/SC context handle (SCARDCONTEXT)
    public long context;
    // reader names, in the order the PC/SC service lists them
    public String[] readers;
}
