/*
 * Inserts the echo card through VirtualCard once for the class, then drives the PC/SC client of
 * CadDevice against reader 0 (power up, one case 4 exchange, power down) and against reader 1,
 * where calls are refused. The expected refusal texts come from the library's message bundle, so
 * the tests follow its wording.
 */
package com.sun.javacard.apduio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.ResourceBundle;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.VirtualCard;

/**
 * PC/SC client against pcscd and vpcd (which must be running), with the stand-in echo card
 * inserted in reader 0 by this test.
 */
public class CadPCSCClientTest {

    /**
     * Shared by the refusal test to look up the exact texts that the client puts in its
     * IOException messages.
     */
    static ResourceBundle messages = ResourceBundle.getBundle("com/sun/javacard/apduio/MessagesBundle");

    @BeforeClass
    public static void insertCard() {
        // A daemon thread, so a VirtualCard.main that keeps running does not stop the JVM from
        // exiting after the tests.
        Thread card = new Thread(() -> {
            try {
                VirtualCard.main(new String[0]);
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
        card.setDaemon(true);
        card.start();
    }

    @Test
    public void reader0GivesTheCardsAtrAndEchoesTheData() throws Exception {
        CadClientInterface cad = CadDevice.getCadClientInstance(CadDevice.PROTOCOL_PCSC, null, null);
        byte[] atr = null;
        // pcscd sees the card a moment after it connects to vpcd
        for (int i = 0; atr == null; i++) {
            try {
                atr = cad.powerUp();
            } catch (IOException e) {
                if (i == 40)
                    throw e;
                Thread.sleep(250);
            }
        }
        assertArrayEquals(VirtualCard.ATR, atr);

        Apdu apdu = new Apdu();
        // Case 4 with CLA 80: three data bytes out (Lc 3) and three expected back (Le 3), so an
        // echo fills the whole Le.
        apdu.command = new byte[] { (byte) 0x80, 0x10, 0x01, 0x02 };
        apdu.dataIn = new byte[] { 0x11, 0x22, 0x33 };
        apdu.Lc = 3;
        apdu.Le = 3;
        cad.exchangeApdu(apdu);
        assertArrayEquals(apdu.dataIn, apdu.dataOut);
        assertArrayEquals(new byte[] { (byte) 0x90, 0x00 }, apdu.sw1sw2);
        cad.powerDown();
    }

    @Test
    public void reader1WithoutCardAndExchangeBeforePowerUpAreRefused() throws Exception {
        // Reader index 1; the test expects no card to be there.
        CadClientInterface cad = CadDevice.getPCSCClientInstance(1);
        try {
            // Sending before powerUp has to fail with pcsc.2, so this check comes before powerUp
            // is tried.
            cad.exchangeApdu(new Apdu());
            fail();
        } catch (IOException e) {
            assertEquals(messages.getString("pcsc.2"), e.getMessage());
        }
        try {
            // With no card in the reader, powerUp fails with pcsc.1.
            cad.powerUp();
            fail();
        } catch (IOException e) {
            assertEquals(messages.getString("pcsc.1"), e.getMessage());
        }
    }
}
