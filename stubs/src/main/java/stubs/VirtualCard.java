package stubs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;

/**
 * Stand-in for a smart card in the virtual PC/SC reader (see README): connects to vpcd at
 * localhost:35963, which inserts it in reader "Virtual PCD 00 00", and answers vpcd's messages
 * (2-byte big-endian length, then the bytes): power off / on / reset get no answer, the ATR
 * request gets ATR, and each command APDU gets the command's data followed by 90 00 (an echo
 * card). Runs until vpcd closes the connection.
 */
public class VirtualCard {

	// TS 3B (direct convention), T0 00: no interface nor historical bytes, T=0
	public static final byte[] ATR = { (byte) 0x3B, (byte) 0x00 };

	public static void main(String[] args) throws IOException {
		Socket objSocket = new Socket("localhost", 35963);
		DataInputStream objIn = new DataInputStream(objSocket.getInputStream());
		DataOutputStream objOut = new DataOutputStream(objSocket.getOutputStream());
		try {
			while (true) {
				byte[] bytMsg = new byte[objIn.readUnsignedShort()];
				objIn.readFully(bytMsg);
				if (bytMsg.length == 1) {
					// 0x00 power off, 0x01 power on, 0x02 reset, 0x04 ATR
					if (bytMsg[0] == 0x04)
						send(objOut, ATR);
				} else {
					send(objOut, echo(bytMsg));
				}
			}
		} catch (EOFException e) {
			// vpcd closed the connection
		} finally {
			objSocket.close();
		}
	}

	// The command's data (after Lc, short or extended) followed by 90 00.
	static byte[] echo(byte[] bytCommand) {
		int intOffset = 0;
		int intLc = 0;
		if (bytCommand.length > 5 && bytCommand[4] != 0) {
			intOffset = 5;
			intLc = bytCommand[4] & 0xFF;
		} else if (bytCommand.length > 7 && bytCommand[4] == 0) {
			intOffset = 7;
			intLc = ((bytCommand[5] & 0xFF) << 8) | (bytCommand[6] & 0xFF);
		}
		byte[] bytResponse = new byte[intLc + 2];
		System.arraycopy(bytCommand, intOffset, bytResponse, 0, intLc);
		bytResponse[intLc] = (byte) 0x90;
		bytResponse[intLc + 1] = (byte) 0x00;
		return bytResponse;
	}

	private static void send(DataOutputStream objOut, byte[] bytMsg) throws IOException {
		objOut.writeShort(bytMsg.length);
		objOut.write(bytMsg);
		objOut.flush();
	}
}
