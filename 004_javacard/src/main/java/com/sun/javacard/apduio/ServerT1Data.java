/*
 * Holds the mutable state of a server-side T=1 session: send and receive sequence bits, the
 * outgoing and incoming block buffers, a pending I-block with its data offset, and a closed, open
 * or active state value.
 */
package com.sun.javacard.apduio;

public class ServerT1Data{

    boolean numSeq = false;
    boolean numSeqTx = true;
    boolean numSeqRcv = true;


    /* Next block */
    T1Block nextIBlock = null;
    int nextBlockDataOffset = 0;
    T1Block blockOutgoing;
    T1Block blockIncoming;
    boolean lastBlockFlag = false;



    // Max info field for block to card ('send' direction)
    int sizeINF;


    boolean recvFirstBlock = true;


    static final int T1SERVER_STATE_CLOSED = 0;
    static final int T1SERVER_STATE_OPEN = 1;
    static final int T1SERVER_STATE_ACTIVE = 2;

    int serverState = T1SERVER_STATE_CLOSED;


    public ServerT1Data(){

        blockOutgoing = new T1Block();
        blockIncoming = new T1Block();

    }

    // Restores the protocol state to its initial values
    public void resetProtocol(){

        // Every field except the two block buffers and sizeINF returns to its starting value, and
        // the state goes back to closed.
        numSeq = false;
        numSeqTx = true;
        numSeqRcv = true;
        nextIBlock = null;
        nextBlockDataOffset = 0;
        lastBlockFlag = false;
        recvFirstBlock = true;
        serverState = T1SERVER_STATE_CLOSED;
    }

}
