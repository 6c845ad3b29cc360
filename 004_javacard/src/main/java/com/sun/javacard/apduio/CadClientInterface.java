package com.sun.javacard.apduio;

import java.io.IOException;

/**
 * What a terminal program uses to talk to a card, whatever the protocol.
 *
 * @see CadDevice#getCadClientInstance
 */
public interface CadClientInterface {

    /** Powers the card up and returns its ATR. */
    public byte[] powerUp() throws IOException, CadTransportException;

    /**
     * In CadT1Client, exchangeApdu throws after this until the next powerUp.
     */
    public void powerDown() throws IOException, CadTransportException;

    /** Sends the command of apdu to the card and fills in its response. */
    public void exchangeApdu(Apdu apdu) throws IOException, CadTransportException;
}
