package com.sun.javacard.apduio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HexFormat;

import org.junit.Test;

import com.sun.javacard.apduio.example.ApduExample;

/**
 * Exchanges through the clients of CadDevice and the example's echo card, which runs on
 * ServerT0Protocol / ServerT1Protocol at the other end of a loopback socket.
 */
public class ApduIOTest {

    private static final byte[] DATA = {0x11, 0x22, 0x33};

    private static Apdu apdu(int ins, int p1, byte[] data, int le) {
        Apdu apdu = new Apdu();
        apdu.command = new byte[] {0x00, (byte) ins, (byte) p1, 0x00};
        apdu.dataIn = data;
        apdu.Lc = data.length;
        apdu.Le = le;
        return apdu;
    }

    private static void exchange(CadClientInterface cad, Apdu apdu, byte[] expected) throws Exception {
        cad.exchangeApdu(apdu);
        assertArrayEquals(expected, apdu.dataOut);
        assertArrayEquals(new byte[] {(byte) 0x90, 0x00}, apdu.sw1sw2);
    }

    private static byte[] bytes(int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++)
            b[i] = (byte) i;
        return b;
    }

    // case 3 stores the data, case 2 reads it back, case 4 echoes, case 1 carries none
    private static void fourCases(byte protocol, byte[] atr) throws Exception {
        CadClientInterface cad = ApduExample.connect(protocol);
        assertArrayEquals(atr, cad.powerUp());
        exchange(cad, apdu(0xD6, 0, DATA, 0), new byte[0]);
        exchange(cad, apdu(0xB0, 0, new byte[0], 2), new byte[] {0x11, 0x22});
        exchange(cad, apdu(0x70, 0, new byte[] {0x44, 0x55}, 256), new byte[] {0x44, 0x55});
        exchange(cad, apdu(0x70, 0, new byte[0], 0), new byte[0]);
        cad.powerDown();
    }

    @Test
    public void t0FourShortCasesWithGetResponse() throws Exception {
        fourCases(CadDevice.PROTOCOL_T0, new byte[] {0x3B, 0x00});
    }

    @Test
    public void t1FourShortCases() throws Exception {
        fourCases(CadDevice.PROTOCOL_T1, new byte[] {0x3B, (byte) 0x80, 0x01, (byte) 0x81});
    }

    // 100 bytes go out in four blocks and come back in four, then the session goes on
    @Test
    public void t1CommandLongerThanOneBlockChainsBothWays() throws Exception {
        CadClientInterface cad = ApduExample.connect(CadDevice.PROTOCOL_T1);
        cad.powerUp();
        exchange(cad, apdu(0x70, 0, bytes(100), 256), bytes(100));
        exchange(cad, apdu(0xB0, 0, new byte[0], 40), bytes(40));
        exchange(cad, apdu(0x70, 0, DATA, 256), DATA);
        cad.powerDown();
    }

    // 31 and 63 data bytes and 90 00 end in a block of one byte: SW1 comes in the block before
    @Test
    public void t1StatusBytesSplitAcrossTheLastTwoBlocks() throws Exception {
        CadClientInterface cad = ApduExample.connect(CadDevice.PROTOCOL_T1);
        cad.powerUp();
        exchange(cad, apdu(0x70, 0, bytes(31), 256), bytes(31));
        exchange(cad, apdu(0x70, 0, bytes(63), 256), bytes(63));
        cad.powerDown();
    }

    // the card asks for waiting time before answering; the next command still goes through
    @Test
    public void t1CardAsksForWaitingTime() throws Exception {
        CadClientInterface cad = ApduExample.connect(CadDevice.PROTOCOL_T1);
        cad.powerUp();
        exchange(cad, apdu(0x70, 1, DATA, 256), DATA);
        exchange(cad, apdu(0x70, 1, bytes(50), 256), bytes(50));
        exchange(cad, apdu(0x70, 0, new byte[] {0x66}, 256), new byte[] {0x66});
        cad.powerDown();
    }

    // both ends of a loopback connection, the terminal's first
    private static Socket[] loopback() throws IOException {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Socket terminal = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
            return new Socket[] {terminal, server.accept()};
        }
    }

    // an extended case 4 command of 33 bytes goes out as 31 and 2 bytes, the two Le bytes
    // together; the card answers all the bytes it got
    @Test(timeout = 10000)
    public void t1ExtendedCommandOneByteOverABlock() throws Exception {
        Socket[] ends = loopback();
        Thread card = new Thread(() -> {
            try {
                ServerT1Protocol t1 = new ServerT1Protocol(ends[1].getInputStream(), ends[1].getOutputStream());
                t1.sendATR(new byte[] {0x3B, 0x00});
                byte[] got = new byte[40];
                short[] len = new short[1];
                int n = 0;
                do {
                    t1.t1RcvBlock(got, len, (short) n, (short) got.length);
                    n += len[0];
                } while (!t1.t1LastBlockReceived());
                got[n] = (byte) 0x90;   // 90 00
                t1.t1SndBlockRcvAck(got, 0, 32, true);
                t1.t1SndBlockRcvAck(got, 32, n + 2 - 32, false);
            } catch (Exception e) {
                // the terminal closes the connection after the answer
            }
        });
        card.setDaemon(true);
        card.start();
        CadClientInterface cad = CadDevice.getCadClientInstance(CadDevice.PROTOCOL_T1,
            ends[0].getInputStream(), ends[0].getOutputStream());
        cad.powerUp();
        exchange(cad, apdu(0x70, 0, bytes(24), 300),
                 HexFormat.of().parseHex("00700000000018" + HexFormat.of().formatHex(bytes(24)) + "012C"));
        ends[0].close();
    }

    // a frame that comes in two pieces is read as one block; a closed peer gives an IOException
    @Test(timeout = 10000)
    public void t1BlockReaderReadsWholeFrames() throws Exception {
        Socket[] ends = loopback();
        T1BlockReader reader = new T1BlockReader(ends[1]);
        ends[0].setTcpNoDelay(true);
        OutputStream out = ends[0].getOutputStream();
        out.write(new byte[] {(byte) 0xF0, 0x00});
        Thread.sleep(200);
        out.write(new byte[] {0x00, (byte) 0xF0});
        byte[] block = new byte[40];
        assertEquals(4, reader.readT1Block(block, false));
        assertArrayEquals(new byte[] {(byte) 0xF0, 0x00, 0x00, (byte) 0xF0}, Arrays.copyOf(block, 4));
        ends[0].close();
        try {
            reader.readT1Block(block, false);
            fail();
        } catch (IOException e) {
            // the peer has closed
        }
    }

    private static ByteArrayInputStream frames(String... frames) {
        return new ByteArrayInputStream((String.join("\u0003", frames) + "\u0003")
            .getBytes(StandardCharsets.US_ASCII));
    }

    // a power-up message with a bad LRC is answered by a transmission error (E0) and read
    // again; after six bad frames the card side gives up
    @Test
    public void tlp224BadLrcIsAnsweredByRetransmission() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new ServerT0Protocol(frames("60046E0000000B", "60046E0000000A"), out)
            .sendATR(new byte[] {0x3B, 0x00});
        assertEquals("E000E0\u00036006002802023B0075\u0003", out.toString("US-ASCII"));

        String bad = "60046E0000000B";
        try {
            new ServerT0Protocol(frames(bad, bad, bad, bad, bad, bad, bad), new ByteArrayOutputStream())
                .sendATR(new byte[] {0x3B, 0x00});
            fail();
        } catch (TLP224Exception e) {
            assertEquals("TLP224: too many transmission errors (0x1)", e.toString());
        }
    }

    @Test
    public void exceptionsPrintTheirBundleMessages() throws Exception {
        ByteArrayInputStream in = new ByteArrayInputStream(new byte[0]);
        try {
            CadDevice.getCadClientInstance(CadDevice.PROTOCOL_T0, in, new ByteArrayOutputStream())
                .exchangeApdu(apdu(0x70, 0, DATA, 0));
            fail();
        } catch (TLP224Exception e) {
            assertEquals("TLP224: the card has not been powered up (0x15)", e.toString());
        }
        try {
            CadDevice.getCadClientInstance(CadDevice.PROTOCOL_T1, in, new ByteArrayOutputStream())
                .exchangeApdu(apdu(0x70, 0, DATA, 0));
            fail();
        } catch (T1Exception e) {
            assertEquals("T=1: the card has not been powered up (0xffffff81)", e.toString());
        }
        // T=0 carries no extended APDU: an error with no message of its own
        CadClientInterface cad = ApduExample.connect(CadDevice.PROTOCOL_T0);
        cad.powerUp();
        try {
            cad.exchangeApdu(apdu(0xB0, 0, new byte[0], 300));
            fail();
        } catch (TLP224Exception e) {
            assertEquals("TLP224: unknown error (0xffffffff)", e.toString());
        }
        cad.powerDown();
    }

    @Test
    public void exampleRunsForT0AndT1() throws Exception {
        PrintStream stdout = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            ApduExample.main(new String[] {"T0"});
            ApduExample.main(new String[] {"T1"});
        } finally {
            System.setOut(stdout);
        }
        String expected = "Response: 01 02 03 04 05\nStatus: 90 00\n";
        assertEquals("ATR: 3B 00\n" + expected + "ATR: 3B 80 01 81\n" + expected,
                     buf.toString().replace("\r", ""));
    }
}
