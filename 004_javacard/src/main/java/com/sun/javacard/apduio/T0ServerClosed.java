/*
 * Handles the closed state of the T=0 server. One shared instance waits for the terminal's ready
 * message, then answers with the ATR in a TLP224 message and moves the server to the open state.
 */
package com.sun.javacard.apduio;

import java.io.IOException;

class T0ServerClosed extends T0ServerState {
    // Singleton

    private T0ServerClosed() {
    }

    protected static T0ServerClosed _instance;

    static T0ServerClosed instance() {
        if (_instance == null)
            _instance = new T0ServerClosed();
        return _instance;
    }

    @Override
    synchronized void sendATR(ServerT0Protocol t0Server, byte[] atrData) throws IOException, TLP224Exception {
        CadT0 cad = t0Server.cad;
        TLP224Message tlp224Msg = t0Server.tlp224Msg;
        byte[] data = tlp224Msg.getData();

        // Wait until the terminal is ready
        while (true) {
            cad.receiveTLP224Message(tlp224Msg);
            
            // A message whose third byte is not 0x6E is answered with status 21, and the loop
            // keeps reading. A 0x6E message is accepted only with length byte 4; otherwise it gets
            // status 3.
            if (data[2] != 0x6E) {
                cad.statusResponse(21);
            } else {
               if(data[1] == 4) {
                break;
               }
               cad.statusResponse(3);
            }
        }

        
        // Ok, now we return all data.
        data[0] = 0x60;                                  // Nad
        // The length byte counts the four bytes at indexes 2 to 5 plus the ATR. For a 10-byte ATR
        // it is 14, the LRC sits at index 16, and the whole message is 17 bytes.
        data[1] = (byte) (atrData.length + 4);           // Length
        data[2] = 0x00;
        data[3] = 0x28;
        data[4] = 0x02;                                  // ATR data tag
        data[5] = (byte) atrData.length;                 // Length of power up data
        System.arraycopy(atrData, 0, data, 6, atrData.length); // fill in the data
        data[6 + atrData.length] = (byte) tlp224Msg.computeLRC(6 + atrData.length); // LRC
        tlp224Msg.setLength(atrData.length + 7);        // Length of tlp224 msg
        cad.sendTLP224Message( tlp224Msg );
        // The state changes only after the ATR has been sent.
        changeState(t0Server, T0ServerOpen.instance());
    }

    @Override
    public String toString() {
        return _messages.getString("state.closed");
    }
}
