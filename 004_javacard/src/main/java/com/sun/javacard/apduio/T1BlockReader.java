package com.sun.javacard.apduio;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Reads T=1 blocks on its own thread and hands one block at a time to readT1Block; the ready flag
 * alternates ownership of recvBuffer.
 */
class T1BlockReader implements Runnable {
    
	protected static ResourceBundle _messages = 
			PropertyResourceBundle.getBundle(
					"com/sun/javacard/apduio/MessagesBundle");
	
    private static final int BLOCKPROTOCOL_OFFSET_OPCODE = 0;

    private static final int BLOCKPROTOCOL_OFFSET_LENGTH = 1;

    private static final int BLOCKPROTOCOL_OFFSET_MESSAGE = 3;

    private static final int BLOCKPROTOCOL_HEADER_SIZE = 3;

    private static final int BLOCKPROTOCOL_OVERHEAD_SIZE = 4;
    
    private InputStream in;
    
    private volatile boolean ready = false;
    
    private Thread t;
    
    /**
     * 40 bytes hold the 3-byte header, the message and the LRC, so a message may be at most 36
     * bytes.
     */
    private byte[] recvBuffer = new byte[40];
    
    private int recvLen;
    
    private IOException exc;
    
    private boolean firstTime = true;
    
    private static final int FIRST_BYTE_OF_POWERUP_IN_T1 = 0xf0;
    
    public T1BlockReader(Socket socket) throws IOException {
        // Turning off Nagle's algorithm stops small blocks from being held back, since every block
        // waits for a reply.
        socket.setTcpNoDelay(true);
        
        in = socket.getInputStream();
        
        t = new Thread(this);
        t.start();
    }
    
    public void run() {
        try {
            while (true) {
                synchronized(this) {
                    // wait for readT1Block() to signal access.
                    try {
                        // The reader waits until the previous block has been taken, so recvBuffer
                        // is never overwritten while it is still unread.
                        while (ready) 
                            wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    
                    if (firstTime) {
                        // read the first byte that represents the opcode
                        recvLen = in.readNBytes(recvBuffer, 0, 1);
                        // The first block must be a power up
                        if(recvBuffer[0] != (byte) FIRST_BYTE_OF_POWERUP_IN_T1)
                        {
                          System.err.println(_messages.getString("cad.3"));
                          // The first byte must be the power-up opcode; any other first byte ends
                          // the whole JVM.
                          System.exit(1);
                        }
                        // read the following two bytes
                        recvLen = in.readNBytes(recvBuffer, 1, 2);
                        recvLen ++; // incr due to one already read
                        firstTime = false;
                    } else {
                        // receive the first three bytes of the header.
                        // The last two bytes give the message length.
                        recvLen = in.readNBytes(recvBuffer, 0, 3);
                    }
                    
                    // read the message followed by the LRC byte
                    int msgLen = ((recvBuffer[BLOCKPROTOCOL_OFFSET_LENGTH] & 0xFF) << 8) |
                            (recvBuffer[BLOCKPROTOCOL_OFFSET_LENGTH+1] & 0xFF);
                    // Checked before reading, so an oversized length cannot write past recvBuffer.
                    // With msgLen 36 the message and LRC fill indexes 3 to 39 exactly.
                    if (msgLen + 1 > recvBuffer.length - BLOCKPROTOCOL_OFFSET_MESSAGE) {
                        throw new IOException("T=1 block length " + msgLen
                                + " exceeds receive buffer");
                    }
                    recvLen += in.readNBytes(recvBuffer, BLOCKPROTOCOL_OFFSET_MESSAGE,
                            msgLen + 1);
                    // readNBytes stops short only at the end of the stream: the peer has closed
                    if (recvLen != msgLen + BLOCKPROTOCOL_OVERHEAD_SIZE)
                        throw new EOFException();

                    ready = true;
                    notifyAll();
                } // sync
            }
        } catch (IOException e) {
            synchronized(this) {
                // recvLen -1 with ready set tells readT1Block to rethrow exc; the reader thread
                // then ends and later calls rethrow the same exception.
                exc = e;  // pass exception to other
                recvLen = -1;
                ready = true;
                notifyAll();
            }
            return;
        }
    }
    
    public int readT1Block(byte[] rcvBuf, boolean nonBlocking)
    throws IOException {

        // In non-blocking mode, 0 is returned when no block is ready yet.
        if (!nonBlocking) {
            synchronized(this) {
                // let the other thread do its job.
                while (!ready) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        continue;
                    }
                }
            }
        }
            
        if (ready) {
            if (recvLen < 0)
                throw exc;
            synchronized(this) {
                System.arraycopy(recvBuffer, 0, rcvBuf, 0, recvLen);
                int ret = recvLen;
                // Clearing ready hands recvBuffer back to the reader thread for the next block.
                ready = false;
                notifyAll();  //signal reading thread
                return ret;
            }
        }
        
        return 0;
    }
}
