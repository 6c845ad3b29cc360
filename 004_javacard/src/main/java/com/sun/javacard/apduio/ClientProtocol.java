package com.sun.javacard.apduio;

import java.io.IOException;

/** Runs an APDU exchange over the device it was made for. */
public abstract class ClientProtocol {

    /**
     * Set by the subclass constructor; ClientT0Protocol casts it back to its own device type.
     */
    protected CadDevice cad;

    public abstract void exchangeApdu(Apdu apdu) throws IOException, CadTransportException;
}
