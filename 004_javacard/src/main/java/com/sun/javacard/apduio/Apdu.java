package com.sun.javacard.apduio;

/**
 * A command APDU and, once exchanged, its response. The caller fills <tt>command</tt>
 * (CLA INS P1 P2), <tt>dataIn</tt> with its length <tt>Lc</tt>, and <tt>Le</tt>, the most
 * response bytes expected (0 when no response data is expected, 256 for a short Le of 00).
 * The exchange fills <tt>dataOut</tt> and <tt>sw1sw2</tt>.
 *
 * @see CadClientInterface#exchangeApdu
 */
public class Apdu {

    public byte[] command = new byte[4];
    public byte[] dataIn;
    public byte[] dataOut = new byte[0];
    public byte[] sw1sw2 = new byte[2];
    public int Lc;
    public int Le;

    /**
     * ISO 7816-3 case: 1 no data, 2 Le only, 3 Lc and data, 4 both. 5, 6 and 7 are the
     * extended-length forms of 2, 3 and 4 (Lc above 255 or Le above 256).
     */
    public int getCase() {
        // Lc above 255 needs a three-byte Lc and Le above 256 a longer Le. For example, Lc 300
        // with Le 0 gives case 6, and Lc 10 with Le 256 gives case 4.
        boolean extended = Lc > 255 || Le > 256;
        if (Lc == 0)
            return Le == 0 ? 1 : (extended ? 5 : 2);
        if (Le == 0)
            return extended ? 6 : 3;
        return extended ? 7 : 4;
    }

    /** Keeps the first len bytes of data as the response data. */
    public void setDataOut(byte[] data, int len) {
        // A new array of exactly len bytes, so a later exchange does not alter data taken earlier.
        dataOut = new byte[len];
        System.arraycopy(data, 0, dataOut, 0, len);
    }
}
