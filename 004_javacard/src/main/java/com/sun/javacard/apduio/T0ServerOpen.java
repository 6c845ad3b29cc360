package com.sun.javacard.apduio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Singleton state for a T0 server that is powered up and waiting for a command header.
 */
class T0ServerOpen extends T0ServerState {
    // Singleton

    private T0ServerOpen() {
    }

    protected static T0ServerOpen _instance;

    static T0ServerOpen instance() {
        if (_instance == null)
            _instance = new T0ServerOpen();
        return _instance;
    }

    @Override
    int t0RcvCommand(ServerT0Protocol t0Server, byte[] header) throws IOException, TLP224Exception {
        CadT0 cad = t0Server.cad;
        TLP224Message tlp224Msg = t0Server.tlp224Msg;
        // Same message handling as the receive loop in T0ServerActive, except that accepting a
        // command moves to the active state.
        while (true) { // on loop -> one result 'return' or exception
              
            // Read next message and update message length
            tlp224Msg.dataIn = null; // delete old InputStreams
            tlp224Msg.dataOut = null;

            cad.receiveTLP224Message( tlp224Msg );

            byte[] response = tlp224Msg.getData();
            switch(response[2] & 0xFF)
            {
              // Close request
              case 0x4D:
              {
                cad.statusResponse( 0 );
                changeState( t0Server, T0ServerClosed.instance() );
                return 1;
              }

              case 0x6E: 
              {
                 if (response[1] != 4) 
                   cad.statusResponse( 3 );
                 else
                   cad.statusResponse( 0 );
              }
              break;

              // Return all the data we want to dataIn
              case 0xDA: 
              {
                // INS values 0x6X and 0x9X are not valid
                if ((response[4] & 0xf0) == 0x60 || (response[4] & 0xf0) == 0x90) 
                {
                  cad.statusResponse( 17 );
                } else if ((response[7]) != (byte) (tlp224Msg.getLength() - 9)) 
                {
                  cad.statusResponse( 26 );
                } else // We are in right state return the data
                {
                  // New header
                  System.arraycopy(response, 3, header, 0, 5);

                  if ((response[7] & 0xFF) > 0) { // has data
                    // Indicate state machine that there is more data
                    tlp224Msg.dataIn = new ByteArrayInputStream(response,
                                                          8, response[7] & 0xFF); // length of data
                  }
                  // The state changes only after header and dataIn are set, so the active state
                  // sees the new command.
                  changeState( t0Server, T0ServerActive.instance() );
                  return 0; // Return to ApduServer to perform real work over commiting
                  // the data to applet
                }
              }
              break;

              case 0xDB: 
              {
                // INS values 0x6X and 0x9X are not valid
                if ((response[4] & 0xf0) == 0x60 || (response[4] & 0xf0) == 0x90) 
                {
                  cad.statusResponse( 17 );
                } 
                else if ( tlp224Msg.getLength() != 9 ) 
                {
                  cad.statusResponse( 3 );
                } 
                else // We are in right state return the data
                {
                  // New header
                  System.arraycopy(response, 3, header, 0, 5);
                  // Unlike T0ServerActive, an Le of 0 is not widened to 256 here; the stream grows
                  // as needed.
                  tlp224Msg.dataOut = new ByteArrayOutputStream(response[7] & 0xFF);
                  changeState( t0Server, T0ServerActive.instance() );
                  return 0;
                }
              }
              break;

              default: 
              {
                cad.statusResponse( 4 );
              }
              break;
            } // switch
        } // while
    }

    @Override
    public String toString() {
        return _messages.getString("state.open");
    }
}
