package com.sun.javacard.jpcsclite;

/**
 * Java side of the native PC/SC calls of the jpcsclite library. Loading this class runs
 * PCSCLite.initialize(), which loads the library and sets the PCSCLite constants. Each call
 * returns the PC/SC result code, PCSCLite.SUCCESS when it worked.
 */
public final class PCSCLiteAccess {

    static {
        // Runs before any native method here is called, so the library is loaded and the constants
        // set by then.
        PCSCLite.initialize();
    }

    // context of the given scope, in conn.context
    public static native int establishContext(int scope, ConnectionType conn);

    // names of the readers of conn.context, in conn.readers
    public static native int listReaders(ConnectionType conn);

    // connects to the card in reader; fills card and the ATR in state
    public static native int connect(ConnectionType conn, String reader, int shareMode,
            int preferredProtocols, Card card, State state);

    // sends command to the card, the response goes in response and its length in responseLength[0]
    public static native int transmit(Card card, byte[] command, byte[] response, int[] responseLength);

    /**
     * disposition says what becomes of the card, e.g. PCSCLite.UNPOWER_CARD powers it off.
     */
    public static native int disconnect(Card card, int disposition);

    public static native int releaseContext(ConnectionType conn);
}
