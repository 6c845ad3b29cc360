package com.sun.javacard.jpcsclite;

/**
 * State of a reader after connecting to its card: the card's ATR. The native connect fills atr.
 */
public final class State {

    /**
     * Null until the native connect fills it with the ATR.
     */
    public byte[] atr;
}
