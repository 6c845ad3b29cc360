package com.sun.javacard.apduio;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/** A <tt>CadDevice</tt> object represents a transport connection to a
 * smart card.
 * <P>
 * Since this class is abstract, the static method
 * <tt>getCadClientInstance()</tt> is used to create an object
 * corresponding to the device protocol being used
 * (<tt>PROTOCOL_PCSC</tt>, <tt>PROTOCOL_T0</tt> or <tt>PROTOCOL_T1</tt>).
 * <tt>getPCSCClientInstance()</tt> creates a PC/SC client for a given
 * reader number.
 * <p>
 * Once the object is created, use <tt>getDeviceProtocol()</tt> to
 * find out what protocol this device object uses.
 *
 * @see CadT0
 * @see Apdu
 */
public abstract class CadDevice
{
    protected static ResourceBundle _messages =
	PropertyResourceBundle.getBundle ("com/sun/javacard/apduio/MessagesBundle");

    protected InputStream in;
    protected OutputStream out;
    protected boolean debug = false;

    static public final byte PROTOCOL_T0      = 0x00;
    static public final byte PROTOCOL_T1      = 0x01;
    static public final byte PROTOCOL_TCL     = (byte)0x5b;
    static public final byte PROTOCOL_PCSC    = (byte)0xab;

    protected byte deviceProtocol;

    protected CadDevice (byte deviceProtocol, InputStream in, OutputStream out)
    {
	this.in = in;
	this.out = out;
	// Only bit 0 of the apduIODebug system property turns on debug output; an unset property reads
	// as 0, leaving debug off.
	if((Integer.getInteger("apduIODebug",0).intValue()&1)==1)
                debug=true;
        this.deviceProtocol = deviceProtocol;
    }

    /**
     * Leaves in and out null, so close() on an object built this way throws NullPointerException.
     */
    protected CadDevice (byte deviceProtocol)
    {
	if((Integer.getInteger("apduIODebug",0).intValue()&1)==1)
                debug=true;
        this.deviceProtocol = deviceProtocol;
    }

    public byte getDeviceProtocol()
    {
        return deviceProtocol;
    }

    /**
     * Returns null for any protocol other than PCSC, T0 or T1, including PROTOCOL_TCL. For PCSC
     * the streams are ignored and reader 0 is used.
     */
    public static CadClientInterface getCadClientInstance(byte protocol,
      InputStream in, OutputStream out)
    {
	CadClientInterface temp;

	switch(protocol){
		case(PROTOCOL_PCSC):
		{
			temp = new CadPCSCClient(0);
			break;
		}
		case(PROTOCOL_T0):
		{
			temp = new CadT0Client(in, out);
			break;
		}
		case(PROTOCOL_T1):
		{
			temp = new CadT1Client(in, out);
			break;
		}
		default:
		{
			return null;
		}
	}
	return temp;
    }

    public static CadClientInterface getPCSCClientInstance(int readerNumber){
	return new CadPCSCClient(readerNumber);
    }

    /**
     * Output is flushed before it is closed so buffered bytes reach the device. Calling close() a
     * second time throws NullPointerException because both streams are set to null.
     */
    public void close() throws IOException{
    	in.close();
    	in=null;
    	out.flush();
    	out.close();
    	out=null;
    }
}
