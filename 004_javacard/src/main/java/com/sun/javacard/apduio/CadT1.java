package com.sun.javacard.apduio;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HexFormat;

/**
 * Card side of the T=1 connection. Every message travels in a frame: one opcode byte, a
 * two-byte length, the message and the LRC of all the bytes before it. The terminal sends
 * OPCODE_POWERUP (empty) and the card answers OPCODE_POWERUP with its ATR; OPCODE_BLOCK
 * carries one T1Block with its check byte; OPCODE_POWERDOWN (empty) ends the session.
 *
 * @see T1BlockReader
 */
public class CadT1 extends CadDevice
{
    /**
     * First byte of a frame. receiveBlock takes any opcode but OPCODE_BLOCK as a power down.
     */
    static final int OPCODE_BLOCK = 0x00;
    static final int OPCODE_POWERUP = 0xF0;
    static final int OPCODE_POWERDOWN = 0xF1;

    // Opcode, length and a message of at most 36 bytes (a block with 32 INF bytes), then the LRC
    protected byte[] frame = new byte[40];
    // Length of the message in the last frame received
    protected int frameLen;

    public CadT1(InputStream in, OutputStream out) {
        super(PROTOCOL_T1, in, out);
    }

    /** Reads one frame; true when it is a power up. */
    public boolean receivePowerUp() throws IOException, T1Exception {
        return receiveFrame() == OPCODE_POWERUP;
    }

    public void sendATR(byte[] atr) throws IOException {
        sendFrame(OPCODE_POWERUP, atr, atr.length);
    }

    /**
     * Reads the next block; false, with the block emptied, when the terminal powered the card
     * down instead.
     */
    public boolean receiveBlock(T1Block block) throws IOException, T1Exception {
        if (receiveFrame() != OPCODE_BLOCK) {
            block.length = 0;
            return false;
        }
        // The message is the whole block, its LRC included. receiveFrame caps it at 36 bytes, well
        // inside block.buffer.
        System.arraycopy(frame, 3, block.buffer, 0, frameLen);
        block.length = frameLen;
        // A block is NAD PCB LEN INF LRC, so its message is LEN plus 4; LEN 32 needs 36 bytes. The
        // frameLen < 4 test runs first so frameLen - 1 below is never negative.
        if (frameLen < 4 || block.getLEN() != frameLen - 4)
            throw new T1Exception(T1Exception.T1_WRONG_LENGTH);
        // The block's own LRC, checked apart from the LRC of the frame around it.
        if (block.buffer[frameLen - 1] != block.computeLRC(frameLen - 1))
            throw new T1Exception(T1Exception.T1_BAD_CHECKSUM);
        return true;
    }

    /** Sends a block and reads the answer, as receiveBlock. */
    public boolean exchangeBlock(T1Block send, T1Block receive) throws IOException, T1Exception {
        sendFrame(OPCODE_BLOCK, send.buffer, send.length);
        return receiveBlock(receive);
    }

    void sendFrame(int opcode, byte[] msg, int len) throws IOException {
        // Opcode, two length bytes, message and LRC: a 36-byte block makes a 40-byte frame.
        byte[] buf = new byte[len + 4];
        buf[0] = (byte) opcode;
        // Big-endian length; only the low 16 bits of len are sent.
        buf[1] = (byte) (len >> 8);
        buf[2] = (byte) len;
        System.arraycopy(msg, 0, buf, 3, len);
        buf[len + 3] = lrc(buf, len + 3);
        if (debug) {
            System.out.println("--> " + hex(buf, len + 4));
            System.out.flush();
        }
        out.write(buf);
        out.flush();
    }

    /** Reads one frame into <tt>frame</tt> and returns its opcode. */
    int receiveFrame() throws IOException, T1Exception {
        // readFully throws EOFException when the stream ends inside a frame.
        DataInputStream din = new DataInputStream(in);
        din.readFully(frame, 0, 3);
        frameLen = ((frame[1] & 0xff) << 8) | (frame[2] & 0xff);
        // Checked before reading the message, so a declared length above 36 cannot run past frame.
        if (frameLen + 4 > frame.length)
            throw new T1Exception(T1Exception.T1_WRONG_LENGTH);
        // The message and the trailing LRC byte.
        din.readFully(frame, 3, frameLen + 1);
        if (debug) {
            System.out.println("<-- " + hex(frame, frameLen + 4));
            System.out.flush();
        }
        // The frame LRC covers the opcode and length bytes too.
        if (frame[frameLen + 3] != lrc(frame, frameLen + 3))
            throw new T1Exception(T1Exception.T1_BAD_CHECKSUM);
        return frame[0] & 0xff;
    }

    /** XOR of the first n bytes of buf. */
    private static byte lrc(byte[] buf, int n) {
        byte lrc = 0;
        for (int i = 0; i < n; i++)
            lrc ^= buf[i];
        return lrc;
    }

    private static String hex(byte[] buf, int len) {
        return HexFormat.ofDelimiter(" ").withUpperCase().formatHex(buf, 0, len);
    }
}
