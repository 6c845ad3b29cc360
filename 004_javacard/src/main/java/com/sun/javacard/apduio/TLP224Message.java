package com.sun.javacard.apduio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HexFormat;

/**
 * One TLP224 message: NAD, length, the command or status byte and its fields, then the LRC.
 * On the card side <tt>dataIn</tt> holds the data of an incoming (0xDA) command and
 * <tt>dataOut</tt> collects the data of an outgoing (0xDB) one.
 */
class TLP224Message {

    ByteArrayInputStream dataIn;
    ByteArrayOutputStream dataOut;

    private byte[] data;
    private int length;

    /** Room for the longest message: 256 response bytes with NAD, length, status, SW1 SW2 and LRC. */
    TLP224Message() {
        // Kept, not copied: bytes written through getData() are what computeLRC and toString read.
        this(new byte[262]);
    }

    TLP224Message(byte[] data) {
        this.data = data;
    }

    byte[] getData() {
        return data;
    }

    int getLength() {
        return length;
    }

    void setLength(int length) {
        this.length = length;
    }

    /** XOR of the first n bytes. */
    int computeLRC(int n) {
        int lrc = 0;
        for (int i = 0; i < n; i++)
            lrc ^= data[i];
        // XOR sign-extends each byte, e.g. 0x80 becomes 0xFFFFFF80; the mask keeps the result in
        // 0..255.
        return lrc & 0xff;
    }

    /** The message bytes in hex, for the debug output. */
    @Override
    public String toString() {
        // Only the first length bytes; a length past the buffer throws IndexOutOfBoundsException.
        return HexFormat.ofDelimiter(" ").withUpperCase().formatHex(data, 0, length);
    }
}
