package com.sun.javacard.apduio;

import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Client side of T=1. Sends a command APDU as a chain of I-blocks and rebuilds the response from
 * the card's I-blocks. The sequence bits start so the first I-block goes out with sequence false
 * and the first I-block accepted from the card has sequence false.
 */
public class ClientT1Protocol extends ClientProtocol {

    protected boolean numSeq = false;
    protected boolean numSeqTx = true;
    protected boolean numSeqRcv = true;
    // Block buffers
    protected T1Block blockToCard;
    protected T1Block blockFromCard;
    // Max info field for block to card ('send' direction)
    private int sizeIFSC;
    // Max info field for block from card ('get' direction)
    private int sizeIFSD;


    public ClientT1Protocol(CadT1Client cad) {
        this.cad = cad;
        sizeIFSC = cad.getMaxIFSSize();

        blockToCard = new T1Block();
        blockFromCard = new T1Block();

    }


    /**
     * Sends the command APDU to the card as a chain of T=1 I-blocks and
     * collects the response segments into the APDU.
     */
    @Override
    public void exchangeApdu(Apdu apdu) throws IOException, T1Exception {

        // The constructor stores a CadT1Client in cad, so this cast holds for objects built
        // through it.
        CadT1Client cad = (CadT1Client) this.cad;

        int exit = 0;
        int error = 0;

        // Sending
        while (exit == 0) {
            // Each element is the INF field of one I-block, in sending order, and none is longer
            // than sizeIFSC.
            Vector v = prepareT1IBlocks(apdu, sizeIFSC);

            // Send then receive (one block sent then one received for each loop).
            Enumeration e = v.elements();
            while (e.hasMoreElements() && error == 0) {
                byte[] data = (byte[]) e.nextElement();
                // Decides the chaining bit: every block except the last is sent with "more data"
                // set.
                boolean lastIBlock = !(e.hasMoreElements()); // true if data belongs to last I block
                blockToCard.setIBlock((byte) 0, (byte) 0, numSeq, lastIBlock, data, data.length);
                int pending = 1;

                // Repeat until the card acknowledges the block.
                while (pending != 0) {
                    // A false return from the transport ends the exchange with -126.
                    if (cad.exchangeBlock(blockToCard, blockFromCard) == false) {
                        throw new T1Exception(T1Exception.T1_BLOCK_IO_ERROR);
                    }
                    // numSeqTx keeps the sequence bit just sent so the card's reply can be checked
                    // against it. numSeq flips after every exchange.
                    numSeqTx = numSeq;
                    numSeq = !numSeq;
                    switch (blockFromCard.getBlockType()) {
                        case -128:
                            // R-block
                            if (blockFromCard.getSequence() == !numSeqTx) {
                                // Ready to send the next segment.
                                pending = 0;
                            } else {
                                // Card is asking for resend the last block.
                                blockToCard.setIBlock((byte) 0, (byte) 0, numSeq, lastIBlock, data, data.length);
                            }
                            break;

                        case -64:
                            // S-block
                            switch (blockFromCard.getSBlockType()) {
                                case -64:
                                case -63:
                                    // Forbidden during a session
                                    throw new T1Exception(T1Exception.T1_FUNCTION_NOT_SUPPORTED);
                                // After an abort the command is not resent. The I-block that
                                // follows becomes the first response segment, and all three flags
                                // are set to leave every loop.
                                case -62: {
                                    // Abort request: answer it until the card sends its next I-block
                                    int waitIBlock = 1;
                                    while (waitIBlock != 0) {
                                        // Only an I-block is accepted after the abort answer;
                                        // anything else raises -126. An I-block with a stale
                                        // sequence bit makes the abort answer go out again.
                                        blockToCard.setSBlock((byte) 0, (byte) 0, -30, 0);
                                        if (cad.exchangeBlock(blockToCard, blockFromCard) == false) {
                                            throw new T1Exception(T1Exception.T1_BLOCK_IO_ERROR);
                                        }
                                        if (blockFromCard.getBlockType() != 0) {
                                            throw new T1Exception(T1Exception.T1_BLOCK_IO_ERROR);
                                        }
                                        boolean seq = blockFromCard.getSequence();
                                        if (seq == !numSeqRcv) {
                                            numSeqRcv = seq;
                                            waitIBlock = 0;
                                        }
                                    }
                                    error = 1;
                                    pending = 0;
                                    exit = 1;
                                    break;
                                }
                                // pending stays 1, so the next pass sends this answer instead of
                                // the data block.
                                case -61:
                                    // Waiting time extension: answer with the requested value
                                    blockToCard.setSBlock((byte) 0, (byte) 0, -29, blockFromCard.getIntINF());
                                    numSeq = numSeqTx; // an S-block uses no sequence number
                                    break;
                                default:
                                    throw new T1Exception(T1Exception.T1_PROTOCOL_VIOLATION);
                            }
                            break;

                        case 0:
                            // I-block
                            if (lastIBlock) {
                                // All segments of the APDU command have been sent, waiting for the first segment of the APDU response.
                                boolean seq = blockFromCard.getSequence();
                                if (seq == !numSeqRcv) {
                                    numSeqRcv = seq;
                                    pending = 0;
                                } else {
                                    blockToCard.setIBlock((byte) 0, (byte) 0, numSeq, lastIBlock, data, data.length);
                                }
                            } else {
                                // We just sent a segment of the APDU command.
                                // We must get an R-Block acknowledgment.
                                throw new T1Exception(T1Exception.T1_BLOCK_IO_ERROR);
                            }
                            break;

                        default:
                            throw new T1Exception(T1Exception.T1_PROTOCOL_VIOLATION);
                    }

                }
                if (pending != 0) {
                    break;
                }
                if (lastIBlock) {
                    // We have sent all segments of the APDU command
                    // And received the first segment of answer
                    exit = 1;
                }

            }
        }


        // Receive APDU

        int dataLength = 0;
        int index = 0;
        // First Block
        Vector segments = new Vector();
        // Field INF
        byte[] data = blockFromCard.getINFBytes();
        // The response is collected segment by segment; dataLength totals the INF lengths of all
        // of them.
        dataLength += blockFromCard.getLEN();
        byte[] t = new byte[dataLength];
        System.arraycopy(data, 0, t, 0, dataLength);
        // Add in the vector.
        segments.add(t);

        // exit is reused here as "next I-block still awaited".
        while (blockFromCard.isLastBlock() == false) {
            exit = 1;
            // The last block not received.
            // Send an R-block with the next sequence number to receive the next segment.

            blockToCard.setRBlock((byte) 0, (byte) 0, !numSeqRcv);

            // Loop until the next I-block has been received.

            while (exit != 0) {
                // Send bloc
                if (cad.exchangeBlock(blockToCard, blockFromCard) == false) {
                    throw new T1Exception(T1Exception.T1_BLOCK_IO_ERROR);
                }


                byte type = blockFromCard.getBlockType();
                boolean seq = blockFromCard.getSequence();
                switch (type) {

                    // The same R-block is sent again unless the R-block's bit matches the opposite
                    // of numSeqTx, which raises -124.
                    case -128:
                        // R-block
                        if (seq == !numSeqTx) {
                            throw new T1Exception(T1Exception.T1_PROTOCOL_VIOLATION);
                        }
                        break;

                    case -64:
                        // S-block
                        switch (blockFromCard.getSBlockType()) {
                            case -64:
                            case -63:
                                // Forbidden during a session
                                throw new T1Exception(T1Exception.T1_FUNCTION_NOT_SUPPORTED);
                            // Here the abort answer must be followed at once by the expected
                            // I-block; any other block or sequence bit raises -126.
                            case -62: {
                                // Abort request: answer it and expect the next I-block
                                blockToCard.setSBlock((byte) 0, (byte) 0, -30, 0);
                                if (cad.exchangeBlock(blockToCard, blockFromCard) == false) {
                                    throw new T1Exception(T1Exception.T1_BLOCK_IO_ERROR);
                                }
                                if (blockFromCard.getBlockType() != 0) {
                                    throw new T1Exception(T1Exception.T1_BLOCK_IO_ERROR);
                                }
                                boolean seqAfterAbort = blockFromCard.getSequence();
                                if (seqAfterAbort == !numSeqRcv) {
                                    numSeqRcv = seqAfterAbort;
                                    exit = 0;
                                    break;
                                }
                                throw new T1Exception(T1Exception.T1_BLOCK_IO_ERROR);
                            }
                            case -61:
                                // Waiting time extension: answer with the requested value
                                blockToCard.setSBlock((byte) 0, (byte) 0, -29, blockFromCard.getIntINF());
                                break;
                            default:
                                throw new T1Exception(T1Exception.T1_PROTOCOL_VIOLATION);
                        }
                        break;

                    // An I-block with a stale sequence bit is answered by repeating the request
                    // for the expected one.
                    case 0:
                        // I-block
                        if (seq == !numSeqRcv) {
                            numSeqRcv = seq;
                            exit = 0;
                        } else {
                            blockToCard.setRBlock((byte) 0, (byte) 0, !numSeqRcv);
                        }
                        break;

                    default:
                        throw new T1Exception(T1Exception.T1_PROTOCOL_VIOLATION);
                }
            }


            // Copy received buffer
            data = blockFromCard.getINFBytes();
            dataLength += blockFromCard.getLEN();
            t = new byte[blockFromCard.getLEN()];
            System.arraycopy(data, 0, t, 0, blockFromCard.getLEN());
            segments.add(t);

        }
        // The last two bytes of the whole response are SW1 SW2 and are not part of the data,
        // whichever blocks they came in. For example, segments of 32 and 1 bytes give
        // dataLength 33 and 31 data bytes; a response made only of SW1 SW2 yields no data.
        byte[] response = new byte[dataLength];
        index = 0;

        for (Enumeration e = segments.elements(); e.hasMoreElements(); ) {
            t = (byte[]) e.nextElement();
            System.arraycopy(t, 0, response, index, t.length);
            index += t.length;
        }
        index = dataLength - 2;
        apdu.sw1sw2[0] = response[index];
        apdu.sw1sw2[1] = response[index + 1];

        apdu.setDataOut(response, index);

    }


    // Splits the command APDU into the INF fields of the I-blocks to send to the card.
    private Vector prepareT1IBlocks(Apdu apdu, int sizeIFSC) throws T1Exception {
        Vector v = new Vector();
        byte[] block = null;

        switch (apdu.getCase()) {

            case 1:
                // Build one single block to card
                block = new byte[4];

                // Copy CLA, INS, P1, P2
                System.arraycopy(apdu.command, 0, block, 0, 4);

                // Add it in the vector
                v.add(block);

                break;

            case 2:
                // Build one single block to card
                block = new byte[5];

                // Copy CLA, INS, P1, P2
                System.arraycopy(apdu.command, 0, block, 0, 4);

                // Adds the Le field
                block[4] = (byte) apdu.Le;

                // Add it in the vector
                v.add(block);

                break;

            case 3:
                // Header (4 bytes), Lc (1 byte) and data, split into segments of at most sizeIFSC bytes.
                // Number of segments, rounded up
                int nbBloc = (apdu.Lc + 5) / this.sizeIFSC;
                if (nbBloc * this.sizeIFSC < apdu.Lc + 5)
                    nbBloc = nbBloc + 1;

                int nbyteRest = 5 + apdu.Lc;
                int blockSize = 0;
                int offlen = 0;
                int off = 0;
                int first_block = 1;
                for (int i = 0; i < nbBloc; i++) {
                    //Builds block segments that do not exceed the maximum size sizeIFSC

                    if (nbyteRest > sizeIFSC) {
                        blockSize = sizeIFSC;
                    } else {
                        blockSize = nbyteRest;
                    }

                    offlen = 0;

                    block = new byte[blockSize];

                    if (first_block != 0) {
                        first_block = 0;
                        // Copy CLA, INS, P1, P2
                        System.arraycopy(apdu.command, 0, block, 0, 4);

                        // Adds the Lc field
                        block[4] = (byte) (apdu.Lc);
                        // offlen is where data starts in this segment: 5 after the header and Lc,
                        // 0 in later segments.
                        offlen = offlen + 5;
                    }

                    // Copy the data field
                    System.arraycopy(apdu.dataIn, off, block, offlen, blockSize - offlen);
                    // off advances through dataIn by the number of data bytes just copied.
                    off = off + blockSize - offlen;

                    offlen = offlen + (blockSize - offlen);

                    v.add(block);

                    nbyteRest = nbyteRest - blockSize;
                }

                break;

            case 4:
                // Header (4 bytes), Lc (1 byte), data and Le (1 byte), split into segments of at most sizeIFSC bytes.
                // Number of segments, rounded up

                nbBloc = (apdu.Lc + 6) / this.sizeIFSC;
                if (nbBloc * this.sizeIFSC < apdu.Lc + 6)
                    nbBloc = nbBloc + 1;

                nbyteRest = 6 + apdu.Lc;

                blockSize = 0;
                offlen = 0;
                off = 0;
                first_block = 1;
                boolean noMoreThanOneBlock = false;
                for (int i = 0; i < nbBloc; i++) {
                    //Builds block segments that do not exceed the maximum size sizeIFSC

                    if (nbyteRest > sizeIFSC) {
                        blockSize = sizeIFSC;
                    } else {
                        blockSize = nbyteRest;
                        noMoreThanOneBlock = true;
                    }

                    offlen = 0;

                    block = new byte[blockSize];

                    if (first_block != 0) {
                        first_block = 0;
                        // Copy CLA, INS, P1, P2
                        System.arraycopy(apdu.command, 0, block, 0, 4);

                        // Adds the Lc field
                        block[4] = (byte) (apdu.Lc);
                        offlen = offlen + 5;
                    }

                    // Only the segment that fits the remaining bytes carries Le, in its last byte.
                    // When only 1 byte remains, that segment holds Le alone.
                    if (noMoreThanOneBlock == false) {
                        // Copy the data field
                        System.arraycopy(apdu.dataIn, off, block, offlen, blockSize - offlen);
                        off = off + blockSize - offlen;

                        offlen = offlen + (blockSize - offlen);

                    } else {
                        // Copy the data field
                        System.arraycopy(apdu.dataIn, off, block, offlen, blockSize - offlen - 1);

                        // Adds the Le field
                        block[blockSize - 1] = (byte) apdu.Le;
                        off = off + blockSize - offlen;

                        offlen = offlen + (blockSize - offlen);
                    }


                    v.add(block);

                    nbyteRest = nbyteRest - blockSize;
                }

                break;

            case 5:
                // Build one single block to card
                block = new byte[7];

                // Copy CLA, INS, P1, P2
                System.arraycopy(apdu.command, 0, block, 0, 4);

                // Adds the extended Le field
                block[4] = 0;
                block[5] = (byte) (apdu.Le >> 8);
                block[6] = (byte) (apdu.Le);

                // Add it in the vector
                v.add(block);

                break;

            case 6:
                // Header (4 bytes), extended Lc (3 bytes) and data, split into segments of at most sizeIFSC bytes.
                // Number of segments, rounded up
                nbBloc = (apdu.Lc + 7) / this.sizeIFSC;
                if (nbBloc * this.sizeIFSC < apdu.Lc + 7)
                    nbBloc = nbBloc + 1;

                nbyteRest = 7 + apdu.Lc;


                blockSize = 0;
                offlen = 0;
                off = 0;
                first_block = 1;
                for (int i = 0; i < nbBloc; i++) {
                    //Builds block segments that do not exceed the maximum size sizeIFSC

                    if (nbyteRest > sizeIFSC) {
                        blockSize = sizeIFSC;
                    } else {
                        blockSize = nbyteRest;
                    }

                    offlen = 0;

                    block = new byte[blockSize];

                    if (first_block != 0) {
                        first_block = 0;
                        // Copy CLA, INS, P1, P2
                        System.arraycopy(apdu.command, 0, block, 0, 4);

                        // Adds the extended Lc field
                        block[4] = 0;
                        block[5] = (byte) (apdu.Lc >> 8);
                        block[6] = (byte) (apdu.Lc);

                        offlen = offlen + 7;
                    }

                    // Copy the data field
                    System.arraycopy(apdu.dataIn, off, block, offlen, blockSize - offlen);

                    off = off + blockSize - offlen;

                    offlen = offlen + (blockSize - offlen);

                    v.add(block);

                    nbyteRest = nbyteRest - blockSize;
                }

                break;

            case 7:
                // Header (4 bytes), extended Lc (3 bytes), data and extended Le (2 bytes),
                // split into segments of at most sizeIFSC bytes.
                // Number of segments, rounded up

                nbBloc = (apdu.Lc + 9) / this.sizeIFSC;
                if (nbBloc * this.sizeIFSC < apdu.Lc + 9)
                    nbBloc = nbBloc + 1;

                nbyteRest = 9 + apdu.Lc;

                blockSize = 0;
                offlen = 0;
                off = 0;
                first_block = 1;

                noMoreThanOneBlock = false;

                for (int i = 0; i < nbBloc; i++) {

                    //Build block segments that do not exceed the maximum size sizeIFSC
                    if (nbyteRest > sizeIFSC) {
                        blockSize = sizeIFSC;
                    } else {
                        blockSize = nbyteRest;
                        noMoreThanOneBlock = true;
                    }

                    offlen = 0;

                    block = new byte[blockSize];
                    if (first_block != 0) {
                        first_block = 0;
                        // Copy CLA, INS, P1, P2
                        System.arraycopy(apdu.command, 0, block, 0, 4);

                        // Adds the extended Lc field
                        block[4] = 0;
                        block[5] = (byte) (apdu.Lc >> 8);
                        block[6] = (byte) (apdu.Lc);

                        offlen = offlen + 7;
                    }
                    if (noMoreThanOneBlock == false) {
                        // Keep the two Le bytes together in the next segment
                        if (nbyteRest == blockSize + 1) {
                            blockSize = blockSize - 1;
                            block = Arrays.copyOf(block, blockSize);

                            // Copy the data field
                            System.arraycopy(apdu.dataIn, off, block, offlen, blockSize - offlen);

                            off = off + blockSize - offlen;

                            offlen = offlen + (blockSize - offlen);

                        } else {
                            // Copy the data field
                            System.arraycopy(apdu.dataIn, off, block, offlen, blockSize - offlen);

                            off = off + blockSize - offlen;

                            offlen = offlen + (blockSize - offlen);
                        }
                    } else {

                        // When only 2 bytes remain, the segment is Le alone and there is no data
                        // to copy.
                        if (nbyteRest != 2) {
                            // Copy the data field
                            System.arraycopy(apdu.dataIn, off, block, offlen, blockSize - offlen - 2);
                        }
                        // Adds Le

                        block[blockSize - 2] = (byte) (apdu.Le >> 8);
                        block[blockSize - 1] = (byte) (apdu.Le);

                        off = off + blockSize - offlen;

                        offlen = offlen + (blockSize - offlen);
                    }

                    v.add(block);

                    nbyteRest = nbyteRest - blockSize;
                }

                break;

            default:
                // Protocol error : incorrect APDU command case
                throw new T1Exception(CadTransportException.STATUS_UNKNOWN);
        }

        return v;
    }

}
