package com.sun.javacard.apduio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Singleton state for a T0 server that has a command in progress; each call works on the server's
 * shared TLP224 message.
 */
class T0ServerActive extends T0ServerState {

    // Singleton

    private T0ServerActive() {}

    protected static T0ServerActive _instance;

    /**
     * Lazy creation without locking, so concurrent first calls could build two instances.
     */
    static T0ServerActive instance() {
        if (_instance == null) {
            _instance = new T0ServerActive();
        }
        return _instance;
    }

    @Override
    int t0SndStatusRcvCommand(ServerT0Protocol t0Server, byte[] header,
                            short status) throws IOException, TLP224Exception {

        CadT0                cad         = t0Server.cad;
        TLP224Message        tlp224Msg   = t0Server.tlp224Msg;
        byte[]               data        = tlp224Msg.getData();
        int                  outLen, inLen; // declared in if/else

        // Step I. Work on TLP224 Response
        data[0] = 0x60;               // Nad
        // The length counts the status byte and the two status word bytes; response data length is
        // added below.
        data[1] = 0x03;               // Length without response data
        outLen = 0;

        // dataOut is set for outgoing (0xDB) commands and dataIn for incoming (0xDA) ones; at most
        // one is non-null after the reset in the receive loop.
        if (tlp224Msg.dataOut != null) {          // Copy data

            byte[] temp = tlp224Msg.dataOut.toByteArray();
            outLen = temp.length;

            if (outLen == 0) {

                // An outgoing command that produced no data is answered with status E5 regardless
                // of the status word.
                data[2] = (byte) 0xE5;               // Handle empty streams
            } else {
        
                // Prepare that the APDU is successfully commited
                if (status == (short) 0x9000) {
                    data[2] = (byte) 0x00;    
                } else {
                    data[2] = (byte) 0xE7;
                }

                data[1] += outLen;                    // TLP224 message size
                System.arraycopy(temp, 0, data, 3, outLen);    // copy data
            }
        } else if (tlp224Msg.dataIn != null) {    // There is input data
           inLen = tlp224Msg.dataIn.available();

            // An incoming command whose data the applet did not fully read is answered with E5.
            if (inLen > 0)
            {
              // Input data was not consumed completely
              data[2] = (byte) 0xE5;
            } 
            else 
            {
              if ( status == (short) 0x9000 ) 
              {
                data[2] = (byte) 0x00;
              } else 
              {
                data[2] = (byte) 0xE7;  // fail the command
              }
            }
          
        } else {                                  // No data streams

            // Prepare that the APDU is successfully commited
            if (status == (short) 0x9000) {
                data[2] = (byte) 0x00;    
            } else {
                data[2] = (byte) 0xE7;
            }
        }

        // Add the status word  plus the end the message (LRC, Length)
        data[3 + outLen] = (byte) (status >> 8);       // status word high byte
        data[4 + outLen] = (byte) (status);            // status word low byte
        data[5 + outLen] = (byte) tlp224Msg.computeLRC(5 + outLen); //set LRC
        tlp224Msg.setLength(6 + outLen);

        cad.sendTLP224Message( tlp224Msg );

        // Step II. Prepare the receiving of sent TLP224 Message (ACK or close request)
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
              // Return value 1 means the connection closed; 0 means a new command header is in
              // header.
              return 1;
            }

            case 0x6E: 
            {
               // A 0x6E message is valid only with length byte 4; it is answered in place and the
               // loop waits for the next message.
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
                                                              8, (response[7] & 0xFF)); // length of data
                }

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

                int len = response[7] & 0xFF;
                if (len == 0) {
                  // With Le 0 meaning 256, the stream's initial capacity matches the most the card
                  // may return.
                  len = 256;                      // 0 stands for 256
                }
                tlp224Msg.dataOut = new ByteArrayOutputStream(len);
                return 0;
              }
            }
            break;

            default: 
            {
              t0Server.cad.statusResponse( 4 );
            }
            break;
          } // switch



        } // while
      
    }                                      

    @Override
    int t0RcvData(ServerT0Protocol t0Server, byte[] data,
                  short offset, short length, byte procByte) throws IOException, TLP224Exception {
        int procByte1   = procByte & 0xFF;

        // -----------------------------------------------------
        // Receive of a proc byte, handle immediatly
        // -----------------------------------------------------
        if ((length == 0) && (procByte1 == 0x60)) {
            // A NULL procedure byte (0x60) with no data is accepted at once, before any stream is
            // checked.
            return 0;
        }                                // Correct NULL Proc byte handling
        // -----------------------------------------------------
        // State out of range
        // -----------------------------------------------------
        TLP224Message tlp224Msg = t0Server.tlp224Msg;
        if (tlp224Msg.dataIn == null) {
            System.err.println(_messages.getString("active.t0RcvData"));
            return 1;
        }

        byte[] tlp224Data = tlp224Msg.getData();

        // -----------------------------------------------------
        // INS and length byte of the command header
        // -----------------------------------------------------
        int ins = tlp224Data[4] & 0xFF;
        int lcm = tlp224Data[7] & 0xFF;
        // Data passes only when the procedure byte equals INS or INS xor 1 (whole remainder, up to
        // Lc), or their complements (exactly one byte).
        if ((((procByte1 ^ ins) & 0xff) == 0 && length <= lcm) ||
            (((procByte1 ^ ins) & 0xff) == 1 && length <= lcm) ||
            (((procByte1 ^ ins) & 0xff) == 0xFE && length == 1) ||
            (((procByte1 ^ ins) & 0xff) == 0xFF && length == 1)) 
        {
              tlp224Msg.dataIn.read(data, offset, length);
              return 0; 
        } 
        else {
              System.err.println(_messages.getString("active.t0RcvDataProcByte"));
              return 1;
        }
    }

    @Override
    int t0SndData(ServerT0Protocol t0Server, byte[] data,
                  short offset, short length, byte procByte) throws IOException, TLP224Exception {
        int procByte1   = procByte & 0xFF;
        
        // -----------------------------------------------------
        // Receive of a proc byte, handle immediatly
        // -----------------------------------------------------
        if (length == 0 && procByte1 == 0x60)
        {
          return 0;
        }             // Correct NULL Proc byte handling
        // -----------------------------------------------------
        // State out of range
        // -----------------------------------------------------
        TLP224Message tlp224Msg = t0Server.tlp224Msg;
        if (tlp224Msg.dataOut == null) 
        {
          System.err.println(_messages.getString("active.t0SndData"));
          return 1;
        }
        byte []tlp224Data = tlp224Msg.getData();
        // -----------------------------------------------------
        // INS and length byte of the command header
        // -----------------------------------------------------
        int ins = tlp224Data[4] & 0xFF;
        int lcm = tlp224Data[7] & 0xFF;
        // Le of 0 stands for 256 so that the length check below accepts a full 256-byte response.
        if (lcm == 0) lcm = 256;               // 0 stands for 256

        if (
            (((procByte1 & 0xfe) == (ins & 0xfe)) && length <= lcm) ||
            (((procByte1 ^ ins) & 0xff) == 1 && length <= lcm) ||
            (((procByte1 ^ ins) & 0xff) == 0xFE && length == 1) ||
            (((procByte1 ^ ins) & 0xff) == 0xFF && length == 1)) 
        {
              tlp224Msg.dataOut.write(data, offset, length);
              return 0;
        } else 
        {
              System.err.println(_messages.getString("active.t0SndDataProcByte"));
              return 1;
        }
      }

    /**
     * Procedure-byte-free variant: writes the data once a data-out stream exists, with no length
     * check.
     */
    @Override
    int t0SndData(ServerT0Protocol t0Server, byte[] data,
                  short offset, short length) throws IOException, TLP224Exception {
        // -----------------------------------------------------
        // State out of range
        // -----------------------------------------------------
        TLP224Message tlp224Msg = t0Server.tlp224Msg;
        if (tlp224Msg.dataOut == null) 
        {
          System.err.println(_messages.getString("active.t0SndData"));
          return 1;
        }
        // -----------------------------------------------------
        // write the data
        // -----------------------------------------------------
        tlp224Msg.dataOut.write(data, offset, length);
        return 0;
    }

    @Override
    public String toString() {
        return _messages.getString("state.active");
    }
}
