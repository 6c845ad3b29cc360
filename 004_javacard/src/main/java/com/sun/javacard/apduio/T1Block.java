package com.sun.javacard.apduio;

/**
 * One T=1 block as ISO 7816-3 lays it out: NAD, PCB, LEN, INF (LEN bytes) and the LRC check
 * byte, the XOR of all the bytes before it. The PCB tells the block type: I-block 0xxxxxxx
 * (bit 0x40 send sequence, bit 0x20 more data), R-block 100x0000 (bit 0x10 sequence of the
 * I-block expected), S-block 11xxxxxx (C0 RESYNCH, C1 IFS, C2 ABORT, C3 WTX requests, E0 to
 * E3 their responses; IFS and WTX carry one INF byte).
 */
public class T1Block {

    // NAD, PCB, LEN, at most 254 INF bytes and the LRC
    byte[] buffer = new byte[258];
    // Bytes held, LRC included; 0 while the block holds nothing
    int length = 0;

    /** I-block with all of data[0..len), lastBlock false when more data follows. */
    public void setIBlock(byte sad, byte dad, boolean seq, boolean lastBlock, byte[] data, int len) {
        setIBlock(sad, dad, seq, !lastBlock, data, 0, len);
    }

    /** I-block with data[offset..offset+len), moreData true when more data follows. */
    public void setIBlock(byte sad, byte dad, boolean seq, boolean moreData, byte[] data,
                          int offset, int len) {
        set(sad, dad, (seq ? 0x40 : 0) | (moreData ? 0x20 : 0), data, offset, len);
    }

    public void setRBlock(byte sad, byte dad, boolean seq) {
        set(sad, dad, 0x80 | (seq ? 0x10 : 0), null, 0, 0);
    }

    /** S-block of the given PCB (-64 to -61 requests, -32 to -29 responses). */
    public void setSBlock(byte sad, byte dad, int type, int value) {
        // An odd PCB (C1 IFS, C3 WTX, E1, E3) carries one INF byte, the low 8 bits of value. An
        // even PCB carries none.
        if ((type & 1) == 1)
            set(sad, dad, type, new byte[] {(byte) value}, 0, 1);
        else
            set(sad, dad, type, null, 0, 0);
    }

    private void set(byte sad, byte dad, int pcb, byte[] data, int offset, int len) {
        // Keeps the low 3 bits of each address, SAD in bits 4 to 6 and DAD in bits 0 to 2; sad 1
        // and dad 2 give 0x12.
        buffer[0] = (byte) (((sad & 7) << 4) | (dad & 7));
        buffer[1] = (byte) pcb;
        // len must be at most 254 for INF and the LRC to fit in buffer's 258 bytes.
        buffer[2] = (byte) len;
        if (len > 0)
            System.arraycopy(data, offset, buffer, 3, len);
        // The LRC sits right after the INF bytes, at len + 3.
        length = len + 4;
        buffer[len + 3] = computeLRC(len + 3);
    }

    /** XOR of the first n bytes. */
    byte computeLRC(int n) {
        byte lrc = 0;
        for (int i = 0; i < n; i++)
            lrc ^= buffer[i];
        return lrc;
    }

    /** 0 for an I-block, -128 for an R-block, -64 for an S-block, -1 when no block is held. */
    public byte getBlockType() {
        if (length == 0)
            return -1;
        // PCB 0x90 gives 0x80, which is -128. PCB 0xE1 gives 0xC0, which is -64.
        return (byte) ((buffer[1] & 0x80) == 0 ? 0 : buffer[1] & 0xC0);
    }

    /** The PCB of an S-block. */
    public byte getSBlockType() {
        return buffer[1];
    }

    /** N(S) of an I-block, N(R) of an R-block. */
    public boolean getSequence() {
        // Bit 0x40 for an I-block and 0x10 otherwise, so the result means something only for I-
        // and R-blocks.
        return (buffer[1] & (getBlockType() == 0 ? 0x40 : 0x10)) != 0;
    }

    /** True for an I-block without the more-data bit. */
    public boolean isLastBlock() {
        // Reads bit 0x20 whatever the block type, so check getBlockType first.
        return (buffer[1] & 0x20) == 0;
    }

    public int getLEN() {
        return buffer[2] & 0xff;
    }

    public byte[] getINFBytes() {
        // Sized by the LEN byte, not by length; LEN 0 gives an empty array.
        byte[] inf = new byte[getLEN()];
        System.arraycopy(buffer, 3, inf, 0, inf.length);
        return inf;
    }

    /** The one INF byte of an IFS or WTX S-block, 0 when there is none. */
    public int getIntINF() {
        return getLEN() > 0 ? buffer[3] & 0xff : 0;
    }
}
