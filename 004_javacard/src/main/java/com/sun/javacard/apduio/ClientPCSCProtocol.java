package com.sun.javacard.apduio;

import java.io.ByteArrayOutputStream;

import com.sun.javacard.jpcsclite.Card;
import com.sun.javacard.jpcsclite.ConnectionType;
import com.sun.javacard.jpcsclite.PCSCLite;
import com.sun.javacard.jpcsclite.PCSCLiteAccess;
import com.sun.javacard.jpcsclite.State;

/**
 * Client side of PC/SC, through jpcsclite: connects to the card of a PC/SC reader and sends it
 * each command APDU whole; the reader does the T=0 or T=1 transport. A PC/SC call that fails
 * throws a CadTransportException whose status is the PC/SC result code.
 */
public class ClientPCSCProtocol {

    protected ConnectionType connection = new ConnectionType();
    protected Card card = new Card();
    protected State state = new State();
    // Largest response: 65536 data bytes and SW1 SW2
    protected byte[] response = new byte[65538];
    protected int[] responseLength = new int[1];

    /**
     * Connects to the card in reader readerNumber, counted in the order PC/SC lists the readers,
     * and returns its ATR.
     */
    public byte[] openCard(int readerNumber) throws CadTransportException {
        check(PCSCLiteAccess.establishContext(PCSCLite.SCOPE_SYSTEM, connection));
        check(PCSCLiteAccess.listReaders(connection));
        // Accepts T=0 or T=1 and shares the card with other applications. A readerNumber outside
        // the listed readers throws ArrayIndexOutOfBoundsException, not CadTransportException.
        check(PCSCLiteAccess.connect(connection, connection.readers[readerNumber],
                PCSCLite.SHARE_SHARED, PCSCLite.PROTOCOL_T0 | PCSCLite.PROTOCOL_T1, card, state));
        // Filled in by connect.
        return state.atr;
    }

    /**
     * Sends the command APDU, laid out for its case, and fills in the response data and SW1 SW2.
     */
    public void exchangeApdu(Apdu apdu) throws CadTransportException {
        // Cases 5 to 7 have a 0 byte after the header and two-byte Lc and Le
        boolean extended = apdu.getCase() > 4;
        ByteArrayOutputStream command = new ByteArrayOutputStream();
        // CLA INS P1 P2.
        command.write(apdu.command, 0, 4);
        // Extended case 7 with Lc 300 and Le 512 goes as the header, 00, 01 2C, the 300 data
        // bytes, then 02 00.
        if (extended)
            command.write(0);
        if (apdu.Lc > 0) {
            if (extended)
                command.write(apdu.Lc >> 8);
            // write keeps only the low 8 bits, so a short Le of 256 goes as 00 and an extended Le
            // of 65536 as 00 00.
            command.write(apdu.Lc);
            command.write(apdu.dataIn, 0, apdu.Lc);
        }
        if (apdu.Le > 0) {
            if (extended)
                command.write(apdu.Le >> 8);
            command.write(apdu.Le);
        }

        check(PCSCLiteAccess.transmit(card, command.toByteArray(), response, responseLength));
        // The response is the data then SW1 SW2
        int len = responseLength[0] - 2;
        apdu.sw1sw2[0] = response[len];
        apdu.sw1sw2[1] = response[len + 1];
        apdu.setDataOut(response, len);
    }

    /** Powers the card off and ends the PC/SC context. */
    public void closeCard() throws CadTransportException {
        // When disconnect fails, check throws and the context is not released.
        check(PCSCLiteAccess.disconnect(card, PCSCLite.UNPOWER_CARD));
        check(PCSCLiteAccess.releaseContext(connection));
    }

    private static void check(int result) throws CadTransportException {
        if (result != PCSCLite.SUCCESS)
            throw new CadTransportException(result);
    }
}
