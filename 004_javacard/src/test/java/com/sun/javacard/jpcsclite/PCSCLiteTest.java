/*
 * Checks that PCSCLite's constants hold the standard PC/SC values once initialize() has set them.
 */
package com.sun.javacard.jpcsclite;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PCSCLiteTest {

    @Test
    public void constantsHaveTheirPCSCValuesAfterInitialize() {
        // Called directly, because the constants get their values only here.
        PCSCLite.initialize();
        assertEquals(0, PCSCLite.SUCCESS);
        assertEquals(2, PCSCLite.SCOPE_SYSTEM);
        assertEquals(1, PCSCLite.PROTOCOL_T0);
        assertEquals(2, PCSCLite.PROTOCOL_T1);
        assertEquals(3, PCSCLite.PROTOCOL_ANY);
        assertEquals(2, PCSCLite.SHARE_SHARED);
        assertEquals(2, PCSCLite.UNPOWER_CARD);
        assertEquals(0x40, PCSCLite.SPECIFIC);
        assertEquals(0x20, PCSCLite.STATE_PRESENT);
        assertEquals(0x8010000C, PCSCLite.E_NO_SMARTCARD);
        assertEquals(0x80100069, PCSCLite.W_REMOVED_CARD);
        assertEquals(0x8010001E, PCSCLite.E_SERVICE_STOPPED);
    }
}
