package com.sun.javacard.apduio.example;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HexFormat;

import com.sun.javacard.apduio.Apdu;
import com.sun.javacard.apduio.CadClientInterface;
import com.sun.javacard.apduio.CadDevice;
import com.sun.javacard.apduio.CadEvent;
import com.sun.javacard.apduio.CadServerListener;
import com.sun.javacard.apduio.CadTransportException;
import com.sun.javacard.apduio.ServerT0Protocol;
import com.sun.javacard.apduio.ServerT1Protocol;

/**
 * Example of the library: powers a card up, prints its ATR, sends a case 4 command, prints the
 * response data and status, and powers the card down.
 * <p>
 * usage: ApduExample T0|T1 - the card is the echo card below, run in a thread of this program
 * at the other end of a loopback socket.
 * <p>
 * usage: ApduExample PCSC [reader] - the card in that PC/SC reader (0 if none is given).
 * <p>
 * The echo card keeps the last data it got: INS B0 (and GET RESPONSE) read it back, INS D6 only
 * stores it, any other INS stores it and echoes it back, always with 90 00; in T=0 the echo
 * goes through 61 xx and GET RESPONSE. In T=1 a P1 of 01 makes the card ask for waiting time.
 */
public class ApduExample implements CadServerListener {

    private static final byte[] ATR_T0 = {0x3B, 0x00};
    private static final byte[] ATR_T1 = {0x3B, (byte) 0x80, 0x01, (byte) 0x81};

    /**
     * Empty until a command carries data, so an early read returns no data with 90 00.
     */
    private byte[] abLast = new byte[0];
    private boolean blnPoweredDown = false;

    public static void main(String[] args) throws Exception {
        CadClientInterface objCad;
        String strProtocol = args.length > 0 ? args[0] : "";
        if (strProtocol.equals("T0"))
            objCad = connect(CadDevice.PROTOCOL_T0);
        else if (strProtocol.equals("T1"))
            objCad = connect(CadDevice.PROTOCOL_T1);
        else if (strProtocol.equals("PCSC"))
            objCad = CadDevice.getPCSCClientInstance(args.length > 1 ? Integer.parseInt(args[1]) : 0);
        else {
            System.out.println("usage: ApduExample T0|T1|PCSC [reader]");
            return;
        }

        System.out.println("ATR: " + hex(objCad.powerUp()));
        Apdu objApdu = new Apdu();
        objApdu.command = new byte[] {0x00, 0x70, 0x00, 0x00};
        objApdu.dataIn = new byte[] {0x01, 0x02, 0x03, 0x04, 0x05};
        objApdu.Lc = objApdu.dataIn.length;
        // 256 takes whatever the card has; the echo card returns the five bytes sent.
        objApdu.Le = 256;
        objCad.exchangeApdu(objApdu);
        System.out.println("Response: " + hex(objApdu.dataOut));
        System.out.println("Status: " + hex(objApdu.sw1sw2));
        objCad.powerDown();
    }

    /** Starts the echo card at one end of a loopback socket and returns a client at the other. */
    public static CadClientInterface connect(byte bytProtocol) throws IOException {
        Socket objClient;
        Socket objCard;
        // Port 0 picks a free port; the backlog of 1 holds the client's connection until accept.
        try (ServerSocket objServer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            objClient = new Socket(InetAddress.getLoopbackAddress(), objServer.getLocalPort());
            objCard = objServer.accept();
        }
        // A new instance per connection, so stored data is not shared between sessions.
        Thread objThread = new Thread(() -> new ApduExample().runCard(bytProtocol, objCard));
        // Daemon: the card loop only ends on an error and must not keep the JVM alive.
        objThread.setDaemon(true);
        objThread.start();
        return CadDevice.getCadClientInstance(bytProtocol, objClient.getInputStream(),
                                              objClient.getOutputStream());
    }

    private void runCard(byte bytProtocol, Socket objSocket) {
        try (objSocket) {
            if (bytProtocol == CadDevice.PROTOCOL_T0)
                runT0(objSocket.getInputStream(), objSocket.getOutputStream());
            else
                runT1(objSocket.getInputStream(), objSocket.getOutputStream());
        } catch (IOException | CadTransportException e) {
            // the T=1 card side leaves with an exception when the terminal powers it down
            if (!blnPoweredDown)
                System.err.println("card: " + e);
        }
    }

    private void runT0(InputStream in, OutputStream out) throws IOException, CadTransportException {
        ServerT0Protocol objT0 = new ServerT0Protocol(in, out);
        objT0.addCadServerListener(this);
        objT0.sendATR(ATR_T0);
        byte[] abCmd = new byte[5];
        byte bytClosed = objT0.t0RcvCommand(abCmd);
        while (bytClosed == 0) {
            int intP3 = abCmd[4] & 0xff;
            short shtSW = (short) 0x9000;
            if (abCmd[1] == (byte) 0xB0 || abCmd[1] == (byte) 0xC0) {
                // the terminal reads at most P3 bytes, 00 standing for 256
                byte[] abOut = answer(abCmd[1], new byte[0]);
                // e.g. 3 stored bytes and P3 02 send 2; P3 00 sends all 3.
                int intLen = Math.min(abOut.length, intP3 == 0 ? 256 : intP3);
                objT0.t0SndData(abOut, (short) intLen, (short) 0, abCmd[1]);
            } else {
                // Here P3 is Lc; the response data waits for GET RESPONSE.
                byte[] abData = new byte[intP3];
                if (intP3 > 0)
                    objT0.t0RcvData(abData, (short) 0, (short) intP3, abCmd[1]);
                byte[] abOut = answer(abCmd[1], abData);
                if (abOut.length > 0)
                    shtSW = (short) (0x6100 | abOut.length);
            }
            bytClosed = objT0.t0SndStatusRcvCommand(abCmd, shtSW);
        }
    }

    private void runT1(InputStream in, OutputStream out) throws IOException, CadTransportException {
        ServerT1Protocol objT1 = new ServerT1Protocol(in, out);
        objT1.addCadServerListener(this);
        objT1.sendATR(ATR_T1);
        // 4 header bytes, Lc, up to 255 data bytes and Le: the longest short APDU.
        byte[] abApdu = new byte[261];
        short[] ashtLen = new short[1];
        while (true) {
            // CLA INS P1 P2 [Lc data] [Le], maybe in several blocks
            int intLen = 0;
            do {
                objT1.t1RcvBlock(abApdu, ashtLen, (short) intLen, (short) abApdu.length);
                intLen += ashtLen[0];
            } while (!objT1.t1LastBlockReceived());
            // Only a command longer than 5 bytes has Lc; in a 5-byte command the fifth byte is Le.
            int intLc = intLen > 5 ? abApdu[4] & 0xff : 0;
            int intLe = 0;
            // Le is last in case 2 (5 bytes) and case 4 (6 + Lc); cases 1 and 3 get Le 0 and so
            // only the status.
            if (intLen == 5 || intLen == 6 + intLc)
                intLe = ((abApdu[intLen - 1] - 1) & 0xff) + 1;     // 00 stands for 256
            if (abApdu[2] == 0x01)
                objT1.t1Wait();
            byte[] abOut = answer(abApdu[1], Arrays.copyOfRange(abApdu, 5, 5 + intLc));
            // Data cut to Le plus room for 90 00, e.g. 100 stored bytes and Le 40 give 42 bytes.
            byte[] abResp = Arrays.copyOf(abOut, Math.min(abOut.length, intLe) + 2);
            abResp[abResp.length - 2] = (byte) 0x90;
            abResp[abResp.length - 1] = 0x00;
            // blocks of at most IFSD bytes
            int intOff = 0;
            while (true) {
                // e.g. with an IFSD of 32, 102 bytes go as 32, 32, 32 and 6.
                int intSize = Math.min(objT1.t1GetIFSD(), abResp.length - intOff);
                boolean blnMore = intOff + intSize < abResp.length;
                objT1.t1SndBlockRcvAck(abResp, intOff, intSize, blnMore);
                if (!blnMore)
                    break;
                intOff += intSize;
            }
        }
    }

    private byte[] answer(byte bytIns, byte[] abData) {
        if (bytIns == (byte) 0xB0 || bytIns == (byte) 0xC0)
            return abLast;
        // A command without data keeps the stored data; reads above never change it.
        if (abData.length > 0)
            abLast = abData;
        return bytIns == (byte) 0xD6 ? new byte[0] : abData;
    }

    public void powerUp(CadEvent objEvent) {
    }

    public void powerDown(CadEvent objEvent) {
        blnPoweredDown = true;
    }

    private static String hex(byte[] abData) {
        return HexFormat.ofDelimiter(" ").withUpperCase().formatHex(abData);
    }
}
