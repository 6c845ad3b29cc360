package com.sun.javacard.apduio;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Client side of the T=1 connection. Powers the card up and down and exchanges APDUs
 * through a <tt>ClientT1Protocol</tt>.
 *
 * @see CadDevice#getCadClientInstance
 */
public class CadT1Client extends CadT1 implements CadClientInterface
{
    // set by powerUp(), cleared by powerDown()
    protected ClientT1Protocol protocol;

    public CadT1Client(InputStream in, OutputStream out) {
        super(in, out);
    }

    /** The most INF bytes a block to the card carries: a frame holds a block with 32. */
    public int getMaxIFSSize() {
        // 32 INF bytes plus NAD, PCB, LEN and LRC make a 36-byte message, the most that fits in
        // frame with its opcode, length and LRC.
        return 32;
    }

    public byte[] powerUp() throws IOException, CadTransportException {
        // frame only supplies an array; with len 0 none of its bytes are sent.
        sendFrame(OPCODE_POWERUP, frame, 0);
        if (receiveFrame() != OPCODE_POWERUP)
            throw new T1Exception(T1Exception.T1_BLOCK_IO_ERROR);
        byte[] atr = new byte[frameLen];
        System.arraycopy(frame, 3, atr, 0, frameLen);
        // Set only after the ATR arrives; until then exchangeApdu throws T1_UNINITIALIZED.
        protocol = new ClientT1Protocol(this);
        return atr;
    }

    /** The card does not answer a power down. */
    public void powerDown() throws IOException, CadTransportException {
        sendFrame(OPCODE_POWERDOWN, frame, 0);
        // No reply is read; exchangeApdu fails until the next powerUp.
        protocol = null;
    }

    public void exchangeApdu(Apdu apdu) throws IOException, CadTransportException {
        if (protocol == null)
            throw new T1Exception(T1Exception.T1_UNINITIALIZED);
        protocol.exchangeApdu(apdu);
    }
}
