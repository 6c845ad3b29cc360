package com.sun.javacard.apduio;

import java.util.EventListener;

/**
 * Told by the card side (<tt>ServerT0Protocol</tt>, <tt>ServerT1Protocol</tt>) when the
 * terminal powers the card up or down.
 */
public interface CadServerListener extends EventListener {

    /**
     * The event source tells which card-side protocol object saw the power change.
     */
    public void powerUp(CadEvent event);

    public void powerDown(CadEvent event);
}
