package com.sun.javacard.jpcsclite;

/**
 * A card connected in a reader. The native connect fills handle and protocol; transmit and
 * disconnect read them.
 */
public final class Card {

    // PC/SC card handle (SCARDHANDLE)
    public long handle;
    // active protocol, PCSCLite.PROTOCOL_T0 or PCSCLite.PROTOCOL_T1
    public int protocol;
}
