/*
 * Connects to a card through a PC/SC reader chosen by number. powerUp creates a ClientPCSCProtocol
 * and opens the card, returning openCard's result; exchangeApdu forwards APDUs to it, and
 * powerDown closes the card. protocol is null before a successful powerUp and after a final
 * power-down, and exchangeApdu then throws IOException.
 */
package com.sun.javacard.apduio;

import java.io.IOException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public class CadPCSCClient extends CadDevice implements CadClientInterface
{
	protected ClientPCSCProtocol protocol;
	protected static ResourceBundle _messages =
	PropertyResourceBundle.getBundle ("com/sun/javacard/apduio/MessagesBundle");

	private int readerNumber;

	public CadPCSCClient(int reader){
		super(PROTOCOL_PCSC);
		readerNumber = reader;
	}

	public void exchangeApdu(Apdu apdu) throws IOException, CadTransportException{
		if(protocol == null)
			throw new IOException(_messages.getString("pcsc.2"));

		protocol.exchangeApdu(apdu);
	}

	public void powerDown(boolean finalDown) throws IOException, CadTransportException{
		protocol.closeCard();
		if(finalDown)
			protocol = null;
	}

	public void powerDown() throws IOException, CadTransportException{
		powerDown(true);
	}

	public byte[] powerUp() throws IOException, CadTransportException{
		try{
			protocol = new ClientPCSCProtocol();
			return protocol.openCard(readerNumber);
		} catch (Exception e){
			// Any failure drops the half-built protocol, so later exchangeApdu calls are rejected.
			protocol = null;
			throw new IOException(_messages.getString("pcsc.1"));
		}
	}
}
