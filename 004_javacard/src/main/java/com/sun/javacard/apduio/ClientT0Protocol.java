package com.sun.javacard.apduio;

import java.io.IOException;

/**
 * Client side of T=0. Sends a command with data through an ISO-in message and a command
 * asking for data through an ISO-out message. A case 4 command is sent as ISO-in; when the
 * card answers 61 xx, its response is fetched with GET RESPONSE through ISO-out.
 */
public class ClientT0Protocol extends ClientProtocol {

    public ClientT0Protocol(CadT0Client cad) {
        this.cad = cad;
    }

    @Override
    public void exchangeApdu(Apdu apdu) throws IOException, TLP224Exception {

        CadT0Client cad = (CadT0Client) this.cad;
        byte[] status = new byte[2];
        // 256 bytes is the most a short Le can ask for.
        byte[] data = new byte[256];
        // len[0] the most bytes asked for, len[1] the bytes received
        int[] len = new int[2];
        int rv;

        // Case 1 goes as ISO-in with Lc 0.
        switch (apdu.getCase()) {
            case 1:
            case 3:
                rv = cad.isoIn(apdu.command, apdu.dataIn, apdu.Lc, status);
                break;
            case 2:
                len[0] = apdu.Le;
                rv = cad.isoOut(apdu.command, data, len, status);
                break;
            case 4:
                rv = cad.isoIn(apdu.command, apdu.dataIn, apdu.Lc, status);
                // Without 61 xx, the ISO-in status is the answer and no data is fetched.
                if (status[0] == 0x61 && isStatusWord(rv)) {
                    // 00 and 256 both go as P3 00
                    len[0] = Math.min(apdu.Le, status[1] & 0xff);
                    // GET RESPONSE keeps the command's CLA, with INS C0 and P1 P2 00.
                    byte[] getResponse = {apdu.command[0], (byte) 0xC0, 0x00, 0x00};
                    rv = cad.isoOut(getResponse, data, len, status);
                }
                break;
            default:
                // T=0 carries short APDUs only
                throw new TLP224Exception(CadTransportException.STATUS_UNKNOWN);
        }
        // Any other TLP224 status is an error message without status words
        if (!isStatusWord(rv))
            throw new TLP224Exception(rv);

        apdu.sw1sw2[0] = status[0];
        apdu.sw1sw2[1] = status[1];
        // len[1] stays 0 unless isoOut set it, so cases 1 and 3, and case 4 without 61 xx, end
        // with empty data.
        apdu.setDataOut(data, len[1]);
    }

    // TLP224 statuses whose message carries SW1 SW2: 00 for 90 00, E7 for another status word,
    // E5 when the card did not exchange all the data
    private static boolean isStatusWord(int rv) {
        return rv == 0x00 || rv == 0xE7 || rv == 0xE5;
    }
}
