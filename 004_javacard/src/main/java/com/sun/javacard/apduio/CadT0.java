package com.sun.javacard.apduio;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** A <tt>CadT0</tt> object exchanges TLP224 messages with a card
 * device over a pair of streams.  Each message byte is sent as two
 * ASCII hex digits and a message is terminated by 0x03.
 *
 * @see Apdu
 */
public class CadT0 extends CadDevice
{
    private boolean first_time_receiving_by_server = true;

    public CadT0(InputStream in, OutputStream out){
    	super(PROTOCOL_T0, in, out);
    }

    public synchronized void receiveTLP224Message (TLP224Message msg)
	throws IOException, TLP224Exception
    {
	int nErrors = 0;

	for (;;) {
	    // Allows six failed frames, the first try plus five retries; the seventh attempt throws
	    // TLP224Exception 1.
	    if (nErrors++ > 5)
		throw new TLP224Exception (1);

	    boolean skipToEOF = false;
	    boolean overflow = false;
	    int cursor = 0;
	    // Each retry decodes into the same buffer from index 0 again.
	    byte[] buf = msg.getData ();

	    while (true) {
		int b1, b2;

		// Read in first hex digit.
		b1 = in.read ();

		// The first character received over the connection must
		// be '6', otherwise the peer is not a device we can talk to.
		if( first_time_receiving_by_server == true){
			if (b1 != '6') {
			    System.err.println (_messages.getString("cad.3"));
			    in.close();
			    System.exit(1);
			}
			first_time_receiving_by_server = false;
		}
		if (b1 == 0x03)                 // end of block
		    break;
		else if (b1 == -1)
		    throw new EOFException();

		// Converts an uppercase hex digit to 0..15, for example 'B' (66) becomes 11. Lowercase and
		// other characters fall outside 0..15 and mark the frame bad.
		b1 -= '0';
		if (b1 > 9)
		    b1 = b1 - ('A' - '0') + 10;

		if (b1 < 0 || b1 > 15) {
		    skipToEOF = true;
		}

		// Read in second hex digit.
		b2 = in.read ();
		// An odd number of digits before 0x03 means a half byte, so the frame is treated as
		// corrupt.
		if (b2 == 0x03)			// end of block
		{
		    skipToEOF = true;
		    break;
		}
		else if (b2 == -1)
		    throw new EOFException ();

		b2 -= '0';
		if (b2 > 9)
		    b2 = b2 - ('A' - '0') + 10;

		if (b2 < 0 || b2 > 15)
		    skipToEOF = true;

		// Process hex digits as APDU octet.
		if (overflow != true && skipToEOF != true)
		{
		    try {			    // may throw exception
			// Once the buffer is full, the rest of the frame is still read up to 0x03 so the
			// stream stays aligned with the next frame.
			buf [cursor++] = (byte)
			    ((b1 << 4) | b2);
		    } catch (ArrayIndexOutOfBoundsException e) {
			overflow = true;
		    }
		}
	    }

	    if (skipToEOF) {
		if (debug) {
		    System.out.println (_messages.getString("cad.1"));
		    System.out.flush ();
		}
		transmissionError();
		continue;
	    }

	    if (overflow) {
		if (debug) {
		    System.out.println (_messages.getString("cad.2"));
		    System.out.flush ();
		}
		statusResponse (0x12);	// DATA_OVERFLOW
		continue;
	    }
	    msg.setLength (cursor);

	    if (debug) {
		System.out.println ("<-- " + msg);
		System.out.flush ();
	    }

	    // Check the validity of the last received LRC; a frame shorter than NAD, length and LRC
	    // is asked for again.
	    if (cursor < 3 || buf [cursor - 1] != (byte) msg.computeLRC (cursor - 1)) {
		transmissionError();
		continue;
	    }

	    // The length byte counts everything except NAD, length and LRC, so a 4-byte frame must
	    // carry 1.
	    if( buf[1] != (byte) (cursor - 3) ) {
		transmissionError();
		continue;
	    }
	    // the NAD must be 0x60 or 0xE0
	    if( (buf[0] != (byte) 0x60) && (buf[0] != (byte)0xE0) ) {
		statusResponse (9);
		continue;
	    }
	    return ;
	}

    }

    public void sendTLP224Message (TLP224Message msg)
	throws IOException
    {
	// Once this side has sent a message, the '6' check on the first received byte is skipped.
	first_time_receiving_by_server = false;
	if (debug) {
	    System.out.println ("--> " + msg);
	    System.out.flush ();
	}
	byte buf [] = msg.getData ();
	for (int i = 0; i < msg.getLength (); i++) {
	    // Bytes are sent high nibble first as uppercase ASCII digits, for example 0x4D becomes
	    // "4D".
	    int    b1 = (buf [i] >> 4) & 0xf;
	    if (b1 < 10)
		b1 += '0';
	    else
		b1 += 'A' - 10;
	    out.write ((byte) b1);

	    int b2 = buf [i] & 0xf;
	    if (b2 < 10)
		b2 += '0';
	    else
		b2 += 'A' - 10;
	    out.write ((byte) b2);
	}
	out.write (0x03);
	out.flush ();
    }

    /**
     * Reply frame: NAD 0x60, length 1, the status byte, then the LRC.
     */
    void statusResponse (int status) throws IOException {
	TLP224Message	msg = new TLP224Message(new byte[4]);
	byte[]          buf = msg.getData ();

	buf[0] = (byte) 0x60;
	buf[1] = (byte) 1;
	buf[2] = (byte) status;
	buf[3] = (byte) msg.computeLRC(3);
	msg.setLength(4);
	sendTLP224Message (msg);
    }

    /**
     * Reply frame with NAD 0xE0 and no payload, used to ask the peer to resend.
     */
    private void transmissionError() throws IOException {
	TLP224Message msg = new TLP224Message (new byte[3]);
	byte[] buf = msg.getData ();

	buf[0] = (byte) 0xE0;
	buf[1] = 0;
	buf[2] = (byte) msg.computeLRC(2);
	msg.setLength (3);
	sendTLP224Message (msg);
    }

}
