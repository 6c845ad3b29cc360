package com.sun.javacard.apduio;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * This class implements Transport protocol T1 (ISO 7816-3). <b>Send</b> and
 * <b>Receive</b> are defined relative to Terminal. Therefore, a Send method
 * means that method is sending data to terminal emulator.
 * 
 */

public class ServerT1Protocol {

    /**
     * The port used to communicate with the CAD application.
     */
    CadT1 cad;

    private Vector listeners = new Vector();

    /**
     * The current transmit block sequence number
     */
    protected boolean numSeq = false;

    /**
     * The transmitted block sequence number
     */
    protected boolean numSeqTx = true;

    /**
     * The received block sequence number
     */
    protected boolean numSeqRcv = true;

    /**
     * An incoming block waiting for further processing
     */
    protected T1Block nextIBlock = null;

    /**
     * The offset of the next block to be placed in the receiving buffer
     */
    protected int nextBlockDataOffset = 0;

    /**
     * Use to store the block served to the CAD T1 until acknowledge.
     */
    protected T1Block blockOutgoing;

    /**
     * Used to receive data from the CAD.
     */
    protected T1Block blockIncoming;

    /**
     * Is last block received
     */
    protected boolean lastBlockFlag = false;

    /**
     * Size of a data block.
     */
    int sizeINF;

    /**
     * Size of an IFSD block
     */
    private int sizeIFSD;

    /**
     * Size of an IFSC block
     */
    private int sizeIFSC;

    /**
     * Flag set when first block is received from a new stack
     */
    private boolean recvFirstBlock = true;

    /** indicates that the connection is closed. */
    private static final int T1SERVER_STATE_CLOSED = 0;

    /** indicates that the connection is open. */
    private static final int T1SERVER_STATE_OPEN = 1;

    /** indicates that the connection is active. */
    private static final int T1SERVER_STATE_ACTIVE = 2;

    /**
     * indicates connection state.
     */
    private int serverState = T1SERVER_STATE_CLOSED;

    /**
     * create the T1 server on the given streams to the CAD.
     * 
     * @param in
     *            stream to read from the CAD
     * @param out
     *            stream to write to the CAD
     */
    public ServerT1Protocol(InputStream in, OutputStream out) {
        super();

        cad = new CadT1(in, out);
        sizeIFSC = 32;
        sizeIFSD = 32;
        blockOutgoing = new T1Block();
        blockIncoming = new T1Block();
    }

    /**
     * Add a listener to the Server to notify power down
     * 
     * @param listener
     *            objects that implements CadServerListener
     */
    public void addCadServerListener(CadServerListener listener) {

        listeners.addElement(listener);
    }

    /**
     * Remove a specific listener that is already subscribed to notifications
     * from the CardServer
     * 
     * @param listener
     *            objects that implements CadServerListener and that is already
     *            registered
     */
    public void removeCadServerListener(CadServerListener listener) {

        listeners.removeElement(listener);
    }

    private void notifyPowerDown() {

        // notify all listeners that the CAD is powered down.

        Vector listenersCopy = (Vector) listeners.clone();

        for (int i = 0; i < listenersCopy.size(); i++) {
            ((CadServerListener) listenersCopy.elementAt(i))
                    .powerDown(new CadEvent(this));
        }
    }

    /**
     * This function copies data received on a block into the buffer
     * provided. If method is being called during a data block sequence, any
     * data that is not yet used is placed.
     * 
     * @param data -
     *            buffer uses to store data
     * @param len - length
     *            of data copied
     */
    private void placeDataInBuffer(byte[] data, short[] len, short offset,
            short size) {

        // Only called while nextIBlock is non-null; it resumes at nextBlockDataOffset so an
        // I-block larger than the caller's window is delivered over several calls.
        byte[] inf = nextIBlock.getINFBytes();
        int remainingInMessage = nextIBlock.getLEN() - nextBlockDataOffset;
        // Test if the firstime the data will be to much
        if (remainingInMessage + offset > size) {
            // chop it
            // -offset == numb of already used bytes
            int newOffset = size - offset;
            System.arraycopy(inf, nextBlockDataOffset, data, offset,
                    newOffset);
            len[0] = (short) newOffset;
            nextBlockDataOffset += newOffset;
            // A split block is never reported as the last block, even if its chaining bit says it
            // is, until its tail has been delivered.
            lastBlockFlag = false;

        } else {

            System.arraycopy(inf, nextBlockDataOffset, data, offset,
                    remainingInMessage);
            len[0] = (short) remainingInMessage;

            if (nextIBlock.isLastBlock()) {

                lastBlockFlag = true;
            } else {

                lastBlockFlag = false;
            }

            // Clearing nextIBlock makes the next t1RcvBlock fetch a new block from the CAD rather
            // than replay this one.
            nextIBlock = null;
            nextBlockDataOffset = 0;
        }
    }

    /**
     * Receive block internal function to handle special cases for received
     * blocks
     * 
     * @param nextControlFlowLogic
     *            is a flag that indicates whether logic control flow should be
     *            linear or exit out of loop
     * @return code resulting from S-Block replying
     */
    private short t1ReplySBlock(boolean nextControlFlowLogic[])
            throws T1Exception, IOException {

        // The nextControlFlowLogic array is a one-element out-parameter so the caller's loop flag
        // can be updated; the method itself always returns 0 or throws.
        boolean returnFlag = false;

        switch (blockIncoming.getSBlockType()) {

            // RESYNCH request (0xC0) and IFS request (0xC1) are not supported
            case -64:
            case -63:
                throw new T1Exception(T1Exception.T1_FUNCTION_NOT_SUPPORTED);

            // ABORT request (0xC2): respond with an ABORT response
            case -62:

                returnFlag = false;
                // The ABORT response is resent until an I-block with a new sequence number
                // arrives; any other reply throws.
                while (!returnFlag) {
                    // send the ABORT response (0xE2)
                    blockOutgoing.setSBlock((byte) 0, (byte) 0, -30, 0);
                    if (!(cad.exchangeBlock(blockOutgoing, blockIncoming))) {
                        // notify all listeners that we are powered down.
                        notifyPowerDown();
                    }
                    // The CAD may respond with either an
                    // I-Block or an R-Block other an S-Block is unspec behavior!
                    if (blockIncoming.getBlockType() == 0) { // I-Block
                        boolean numSeqRec = blockIncoming.getSequence();

                        // A sequence bit equal to the last one received means a repeated block,
                        // which is rejected here rather than skipped.
                        if (numSeqRec != numSeqRcv) {
                            numSeqRcv = numSeqRec;
                            // blockIncoming is shared, so nextIBlock aliases it and stays valid
                            // only until the next exchange reuses that block.
                            nextIBlock = blockIncoming;
                            nextControlFlowLogic[0] = false;
                            returnFlag = true;
                            // Take the next I-block inside T1RcvBlock

                        } else {
                            throw new T1Exception(T1Exception.T1_BLOCK_IO_ERROR);
                        }
                    } else if (blockIncoming.getBlockType() == -128) { // R-Block
                        // An R-block naming a sequence other than the last one sent asks for a
                        // retransmit, so the caller's loop is told to continue.
                        if (blockIncoming.getSequence() != numSeqTx) {
                            nextControlFlowLogic[0] = true;
                        } else {
                            // if not - there is a protocol violation
                            // because a send block has already been
                            // acknowledged
                            throw new T1Exception(T1Exception.T1_PROTOCOL_VIOLATION);
                        }

                    } else {
                        // a s-Block is not supported
                        throw new T1Exception(T1Exception.T1_BLOCK_IO_ERROR);
                    }
                }

                break;

            // WTX request (0xC3)
            case -61:
                throw new T1Exception(T1Exception.T1_PROTOCOL_VIOLATION);

            default:
                throw new T1Exception(T1Exception.T1_PROTOCOL_VIOLATION);
        }
        return 0;
    }

    /**
     * Send a block to the CAD according to the T=1 Protocol
     * 
     * @param data -
     *            buffer to use, containing the block
     * @param offset -
     *            offset In the data array where the block start
     * @param size -
     *            the size of the block to send
     * @param moreData -
     *            is a flag that indicates if more data is to come
     * @return 0 when it is completed
     */
    public short t1SndBlockRcvAck(byte[] data, int offset, int size,
            boolean moreData) throws T1Exception {

        boolean nextControlFlowLogic = true;
        short blockPresentStatus = 0;

        try {
            while (nextControlFlowLogic) {

                // The block carries numSeq before the toggle below; the R-block cases toggle
                // numSeq back when the same block has to be repeated.
                blockOutgoing.setIBlock((byte) 0, (byte) 0, numSeq,
                        moreData, data, offset, size);
                if (!(cad.exchangeBlock(blockOutgoing, blockIncoming))) {
                    // notify all listeners that we are powered down.
                    notifyPowerDown();
                }
                // numSeqTx keeps the sequence of the block just sent so that R-blocks and S-block
                // replies can be checked against it.
                numSeqTx = numSeq; // Set to current num sequence
                numSeq = !numSeq;
                switch (blockIncoming.getBlockType()) {

                    case -128: // R-Block

                        boolean rcvSeq = blockIncoming.getSequence();
                        // checked
                        if (moreData) {
                            // While chaining, the CAD acknowledges by asking for the next sequence
                            // number; an R-block repeating numSeqTx is an error here.
                            if (rcvSeq == numSeqTx) {
                                throw new T1Exception(
                                        T1Exception.T1_BLOCK_IO_ERROR);
                            } else {
                                nextControlFlowLogic = false;
                            }
                        } else {
                            // On the final block an R-block naming the same sequence is a
                            // retransmit request; any other R-block ends the send.
                            if (rcvSeq == numSeqTx) {

                                numSeq = !numSeq; // toogle for next block
                            } else {
                                nextControlFlowLogic = false;
                            }
                        }

                        break;
                    case -64: // S-Block

                    {
                        boolean[] tempControlFlow = {nextControlFlowLogic};
                        blockPresentStatus = t1ReplySBlock(tempControlFlow);
                        nextControlFlowLogic = tempControlFlow[0];
                        if (blockPresentStatus != 0) {
                            return blockPresentStatus;
                        }
                    }

                    break;
                    case 0: // I-Block

                        // An I-block reply is legal only once this side has stopped chaining; with
                        // moreData still set it is a protocol violation.
                        if (moreData) {

                            throw new T1Exception(T1Exception.T1_PROTOCOL_VIOLATION);
                        }

                        rcvSeq = blockIncoming.getSequence();

                        // A new sequence number makes this I-block the response; it is stored for
                        // t1RcvBlock and sending stops.
                        if (rcvSeq != numSeqRcv) {

                            numSeqRcv = rcvSeq;
                            nextIBlock = blockIncoming;
                            nextControlFlowLogic = false;
                            lastBlockFlag = false;

                        } else {
                            // A repeated I-block makes this side resend its last block with the
                            // same sequence number.
                            numSeq = !numSeq; // toogle for next block
                            nextControlFlowLogic = true;
                        }
                        break;
                    default:
                        throw new T1Exception(T1Exception.T1_BLOCK_IO_ERROR);
                }
            }

        } catch (IOException e) {
            throw new T1Exception(T1Exception.T1_BLOCK_IO_ERROR);
        }

        return 0;
    }

    /**
     * t1RcvBlock, sends an acknowledge and wait till the response block is send.<br>
     * This routine handles offsets to prevent overflow in the receiving buffer.
     * 
     * @param data -
     *            the buffer to use for the response
     * @param len - the
     *            length of the buffer that can be used to receive
     * @param offset -
     *            offset where to place data into
     * @param size -
     *            determines maximal size to use
     * @return code is returns 0 when done
     */
    public short t1RcvBlock(byte[] data, short[] len, short offset, short size)
            throws T1Exception {

        try {
            boolean continueProgram = true;
            // We currently have data from a previous block
            if (nextIBlock != null) {

                placeDataInBuffer(data, len, offset, size);
                return 0;
            }

            // else go on and get a new block

            while (continueProgram) {

                // The first block from a new stack is only received, not acknowledged, so only an
                // I-block is accepted.
                if (recvFirstBlock) {
                    if (!(cad.receiveBlock(blockIncoming))) {
                        // notify all listeners that we are powered down.
                        notifyPowerDown();
                    }
                    recvFirstBlock = false;
                    switch (blockIncoming.getBlockType()) {

                        case -128: // R-Block
                            throw new T1Exception(
                                    T1Exception.T1_BLOCK_IO_ERROR);

                        case 0: // I-Block
                            // This is the first block to receive, thus the SN
                            // we do not do an ack since this is the first one

                            boolean recSeq = blockIncoming.getSequence();
                            // A first I-block with the same sequence as numSeqRcv is ignored and
                            // another block is read.
                            if (recSeq != numSeqRcv) {
                                numSeqRcv = recSeq; // Take the SN
                                nextIBlock = blockIncoming;
                                // Fit it to be used in next loop
                                nextBlockDataOffset = 0;
                                continueProgram = false; // Done
                                break;
                            }
                            // else continue with loop and try again!
                            continueProgram = true;
                            continue;
                        case -64: // S-Block

                            throw new T1Exception(
                                    T1Exception.T1_BLOCK_IO_ERROR);
                        default:
                            throw new T1Exception(
                                    T1Exception.T1_BLOCK_IO_ERROR);
                    }

                } else {

                    // Send only an Ack
                    blockOutgoing.setRBlock((byte) 0, (byte) 0,!numSeqRcv);

                    if (!(cad.exchangeBlock(blockOutgoing, blockIncoming))) {
                        // notify all listeners that we are powered down.
                        notifyPowerDown();
                    }
                    switch (blockIncoming.getBlockType()) {

                        case -64: { // S-Block
                            boolean[] tempControFlow = {continueProgram};
                            short blockPStatus = t1ReplySBlock(tempControFlow);
                            continueProgram = tempControFlow[0];
                            if (blockPStatus != 0) {
                                return blockPStatus;
                            }
                        }

                            break;
                        case 0: // I-Block

                            boolean recSeq = blockIncoming.getSequence();
                            if (recSeq != numSeqRcv) {
                                numSeqRcv = recSeq; // the one we will send back
                                // to the CAD
                                nextIBlock = blockIncoming;
                                nextBlockDataOffset = 0;
                                continueProgram = false;
                            } else {
                                continueProgram = true; // Go on receiving
                            }
                            break;

                        case -128: // R-Block
                            // continue to search for I_BLOCK or S_BLOCK
                            continueProgram = true;
                            break;

                        default:
                            throw new T1Exception(
                                    T1Exception.T1_BLOCK_IO_ERROR);
                    }
                }
            } // end of while
        } catch (IOException ex) {
            throw new T1Exception(T1Exception.T1_BLOCK_IO_ERROR);
        }
        // Reached only after an I-block has been stored in nextIBlock, so placeDataInBuffer has
        // data to copy.
        placeDataInBuffer(data, len, offset, size);
        return 0;
    }

    /** cancels the transfer. return true if there is an cancel acknowledge */
    public boolean t1Abort() throws T1Exception {

        boolean returnFlag = false;
        try {

            // The ABORT request is repeated while the CAD answers with R-blocks for a sequence
            // other than numSeqTx; the loop then ends only by returning true or throwing.
            while (!returnFlag) {
                // ABORT request (0xC2)
                blockOutgoing.setSBlock((byte) 0, (byte) 0, -62, 0);

                if (!(cad.exchangeBlock(blockOutgoing, blockIncoming))) {
                    // notify all listeners that we are powered down.
                    notifyPowerDown();
                }
                switch (blockIncoming.getBlockType()) {

                    case -64: // S-Block
                        // expect an ABORT response (0xE2)
                        if (blockIncoming.getSBlockType() == -30) {
                            return true;
                        } else {
                            // not the correct acknowledge
                            throw new T1Exception(
                                    T1Exception.T1_BLOCK_IO_ERROR);
                        }

                    case 0: // I-Block
                        throw new T1Exception(
                                T1Exception.T1_BLOCK_IO_ERROR);
                    case -128: // R-Block

                        // An R-block naming numSeqTx means a block was already acknowledged, which
                        // contradicts an abort in progress.
                        if (blockIncoming.getSequence() != numSeqTx) {
                            returnFlag = false;
                        } else {
                            // a send block has already been acknowledged
                            throw new T1Exception(
                                    T1Exception.T1_BLOCK_IO_ERROR);
                        }

                        break;

                    default:
                        throw new T1Exception(T1Exception.T1_BLOCK_IO_ERROR);
                }
            }
        }

        catch (IOException ex) {
            throw new T1Exception(T1Exception.T1_BLOCK_IO_ERROR);
        }
        // Not reached in practice, because the loop above only returns true or throws.
        return false;

    }

    /** request to have more time for the command */
    public boolean t1Wait() throws T1Exception {

        boolean returnFlag = false;
        try {

            // Same retry rules as t1Abort, but the request is WTX and a WTX response is expected.
            while (!returnFlag) {
                // WTX request (0xC3)
                blockOutgoing.setSBlock((byte) 0, (byte) 0, -61, 0);

                if (!(cad.exchangeBlock(blockOutgoing, blockIncoming))) {
                    // notify all listeners that we are powered down.
                    notifyPowerDown();
                }
                switch (blockIncoming.getBlockType()) {

                    case -64: // S-Block
                        // expect a WTX response (0xE3)
                        if (blockIncoming.getSBlockType() == -29) {
                            return true;
                        } else {
                            // not the correct acknowledge
                            throw new T1Exception(
                                    T1Exception.T1_BLOCK_IO_ERROR);
                        }

                    case 0: // I-Block
                        throw new T1Exception(
                                T1Exception.T1_BLOCK_IO_ERROR);
                    case -128: // R-Block

                        if (blockIncoming.getSequence() != numSeqTx) {
                            returnFlag = false;
                        } else {
                            // a send block has already been acknowledged
                            throw new T1Exception(
                                    T1Exception.T1_BLOCK_IO_ERROR);
                        }

                        break;

                    default:
                        throw new T1Exception(T1Exception.T1_BLOCK_IO_ERROR);
                }
            }
        }

        catch (IOException ex) {
            throw new T1Exception(T1Exception.T1_BLOCK_IO_ERROR);
        }
        return false;
    }

    /**
     * Get the node address according to T1 protocol. Always 0x00 here.
     * 
     * @return the node address
     */
    public byte t1GetNAD() {

        return (byte) 0;
    }

    /**
     * Get the parameter IFSC
     * 
     * @return the current value of parameter IFSC
     */
    public short t1GetIFSC() {

        return (short) sizeIFSC;
    }

    /**
     * Get the parameter IFSD
     * 
     * @return the current value of parameter IFSD
     */
    public short t1GetIFSD() {

        return (short) sizeIFSD;
    }

    /**
     * 
     * @return true if last block received is last block in message
     */
    public boolean t1LastBlockReceived() {

        return lastBlockFlag;
    }
    
    public void sendATR(byte[] atr) throws IOException, T1Exception {
        
        while( !cad.receivePowerUp() );
        powerUp();
        cad.sendATR( atr );
        serverState = T1SERVER_STATE_ACTIVE;
    }

    private void powerUp() {
        
        serverState = T1SERVER_STATE_OPEN;
    }

    @SuppressWarnings("unused")
    private void powerDown() {
        
        serverState = T1SERVER_STATE_CLOSED;
    }
}
