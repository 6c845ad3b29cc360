/*
 * Runs a card session over TLP224 frames: each command is built in the shared commandMsg under its
 * lock, sent, and answered into responseMsg, one request/response pair per call. Frames are NAD
 * 0x60, a length byte counting the bytes between it and the LRC, a command byte, payload, and an
 * LRC computed over the preceding bytes. powerUp installs the ClientT0Protocol that exchangeApdu
 * needs; powerDown removes it.
 */
package com.sun.javacard.apduio;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Client side of the T=0 connection.  Sends the TLP224 power-up,
 * power-down, ISO-in and ISO-out commands and exchanges APDUs
 * through a <tt>ClientT0Protocol</tt>.
 *
 * @see CadDevice#getCadClientInstance
 */
public class CadT0Client extends CadT0 implements CadClientInterface
{
    // buffers
    protected TLP224Message responseMsg;
    /**
     * 258 bytes fits the largest ISO-in frame: 249 data bytes plus 9 framing bytes.
     */
    protected TLP224Message commandMsg = new TLP224Message(new byte[258]);

    // set by powerUp(), cleared by powerDown()
    protected ClientProtocol protocol;

    public CadT0Client(InputStream in, OutputStream out){
	super (in, out);
	responseMsg = new TLP224Message(new byte[258]);
    }

    public void exchangeApdu(Apdu apdu) throws IOException, CadTransportException{
	if(protocol != null)
		protocol.exchangeApdu(apdu);
	else
		throw new TLP224Exception(21);
    }

    public void  powerDown() throws IOException, CadTransportException{
    	powerDown(true);
    }


    public  void powerDown(boolean doClose) throws IOException, CadTransportException{
	// Locking commandMsg keeps concurrent commands from interleaving their frames or overwriting
	// the shared response buffer.
	synchronized(commandMsg){
		byte[] buf = commandMsg.getData();

		buf[0] = (byte) 0x60;
		buf[1] = (byte) 1;
		buf[2] = (byte) 0x4D;
		buf[3] = (byte) commandMsg.computeLRC (3);
		commandMsg.setLength (4);
		sendTLP224Message(commandMsg);
		receiveTLP224Message (responseMsg);
		byte buf2[] = responseMsg.getData();
		if(buf2[2] != (byte)0x00) //status ok
			throw new TLP224Exception(buf2[2] & 0xff);
	}
	// Reached only after status 0; a nonzero status throws first and leaves protocol set.
	protocol = null;
    }

    public byte[] powerUp() throws IOException, CadTransportException{
	byte rv[] = null;
	synchronized(commandMsg){
		byte[] buf = commandMsg.getData();
		buf[0] = (byte) 0x60;
		buf[1] = (byte) 4;
		buf[2] = (byte) 0x6E;
		buf[3] = (byte) 0x00;
		buf[4] = (byte) 0x00;
		buf[5] = (byte) 0x00;
		buf[6] = (byte) commandMsg.computeLRC (6);
		commandMsg.setLength(7);
		sendTLP224Message(commandMsg);
		receiveTLP224Message (responseMsg);
		byte buf2[] = responseMsg.getData();
		if(buf2[2] == (byte)0x00){
			rv = copyAtr(buf2);
		} else if (buf2[2] == (byte)0xF7){
			// retry the power-up once
			sendTLP224Message(commandMsg);
			receiveTLP224Message (responseMsg);
			// After the single retry, any nonzero status is thrown as its unsigned value.
			if(buf2[2] != (byte)0x00){
				throw new TLP224Exception(buf2[2] & 0xff);
			}
			rv = copyAtr(buf2);
		}else{
			throw new TLP224Exception(buf2[2] & 0xff);
		}
	}
	protocol =  new ClientT0Protocol(this);
	return rv;
    }

    private byte[] copyAtr(byte[] buf2) throws TLP224Exception {
	int received = responseMsg.getLength();
	// For example, 20 received bytes allow an ATR of at most 13 bytes, at indexes 6 to 18; a
	// larger length byte or a frame under 7 bytes gives error 18.
	int atrLen = buf2[5] & 0xff;
	// NAD, Len, Status, two header bytes, ATR length, ATR, LRC
	if (received < 7 || atrLen > received - 7)
		throw new TLP224Exception(18);
	byte[] rv = new byte[atrLen];
	System.arraycopy(buf2, 6, rv, 0, atrLen);
	return rv;
    }

    int isoIn(byte[] sendfrom, byte[] buf, int len, byte status[])
	throws IOException, TLP224Exception {
      int rv;

     // len 249 gives length byte 255, the LRC at index 257 and a 258-byte frame, the most
     // commandMsg holds.
     if (len > 249) {
	throw new TLP224Exception (18);
    }

    synchronized(commandMsg){
    	byte[] buff = commandMsg.getData();

    	buff[0] = (byte) 0x60;
    	buff[1] = (byte) (len + 6);
    	buff[2] = (byte) 0xDA;
    	System.arraycopy (sendfrom, 0, buff, 3, 4);

    	buff[7] = (byte) len;
    	if (len > 0)
    	    System.arraycopy (buf, 0, buff, 8, len);

    	buff[len + 8] = (byte) commandMsg.computeLRC (len + 8);

    	commandMsg.setLength (len + 9);

	sendTLP224Message (commandMsg);
	receiveTLP224Message (responseMsg);

 	byte[] bufr = responseMsg.getData();

	// SW1 and SW2 follow the status byte; the return value is that status, unsigned.
	status[0] = bufr[3];
	status[1] = bufr[4];

	rv = bufr[2] & 0xff;
    }
    return rv;
}

    int isoOut(byte[] sendfrom, byte[] buf, int[] len, byte status[])
	throws IOException, TLP224Exception
    {
	// len[0] is the maximum data length requested, sent as the last payload byte; len[1] receives
	// the count actually returned.
	int maxGet = len[0];

	if (maxGet > 249)
	    throw new TLP224Exception (18);

	int rv;
	synchronized(commandMsg) {
		byte[] outBuf = commandMsg.getData();

		outBuf[0] = (byte) 0x60;
		outBuf[1] = 6;
		outBuf[2] = (byte) 0xDB;
		System.arraycopy (sendfrom, 0, outBuf, 3, 4);
		outBuf[7] = (byte) maxGet;
		outBuf[8] = (byte) commandMsg.computeLRC (8);

		commandMsg.setLength (9);

	        sendTLP224Message (commandMsg);
		receiveTLP224Message (responseMsg);

		byte inBuf[] = responseMsg.getData();
		if (inBuf[1] == 3) { // status words only, no data
		    status[0] = inBuf[3];
		    status[1] = inBuf[4];
		    len[1] = 0;
		}
		else {
		        // 6 = Nad, Len, Status, Sw1, Sw2, Lrc; inBuf[1] - 3 = data length
		        len[1] = responseMsg.getLength()-6;
		        // For 20 data bytes the reply is 26 bytes: data at indexes 3 to 22, SW1 and SW2 at
		        // 23 and 24.
		        System.arraycopy (inBuf, 3, buf, 0, len[1]);
		        status[0] = inBuf[3 + len[1]];
		        status[1] = inBuf[4 + len[1]];
		}
	        rv = inBuf[2] & 0xff;


	}
	return rv;
    }

}
