/*
 * Serves the card side of a T=0 link over a pair of streams, using a CadT0 built on them and a
 * TLP224Message. Each public call hands itself and its arguments to the current state object,
 * which does the work and may call changeState to move to another state. Registered listeners hear
 * powerUp or powerDown as the state becomes open or closed.
 */
package com.sun.javacard.apduio;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public class ServerT0Protocol {
    
    CadT0 cad;

    private T0ServerState state_;

    TLP224Message tlp224Msg;
        
    private Vector listeners;


    public ServerT0Protocol( InputStream in, OutputStream out ) {

        listeners = new Vector();

        cad = new CadT0( in, out );
        tlp224Msg = new TLP224Message();
        // Starts closed; listeners are not told, since changeState is not called here.
        state_ = T0ServerClosed.instance();
        
    }

    /** Internal change state method
     */
    void changeState( T0ServerState state ) {
        
	    this.state_ = state;

        // Iterate over a copy so a listener can add or remove listeners from inside its callback
        // without upsetting this loop.
        Vector l = ( Vector ) listeners.clone();
        
        for( int i=0; i<l.size(); i++ ) {
            
            // Only the closed and open states raise events; any other state object notifies no
            // one. Each listener gets its own CadEvent.
            if ( this.state_ instanceof T0ServerClosed )
                ( ( CadServerListener ) l.elementAt( i ) ).powerDown( new CadEvent( this ) );
            else if ( this.state_ instanceof T0ServerOpen )
                ( ( CadServerListener ) l.elementAt( i ) ).powerUp( new CadEvent( this ) );
        }
        
    }
    
	
    /** Client register for events method
     */
    public void addCadServerListener( CadServerListener listener ) {
        
        listeners.addElement( listener );
        
    }


    /** Client unregister for events method
     */
    public void removeCadServerListener( CadServerListener listener ) {
        
        listeners.removeElement( listener );
        
    }


    /** receive command header
     */
    public byte t0RcvCommand( byte[] cmd ){

        try {
            return ( byte ) state_.t0RcvCommand( this, cmd );
        } catch ( TLP224Exception e ) {
            // Both failure kinds become the status 1, so the caller cannot tell a TLP224 error
            // from a stream error.
            return 1;
        } catch ( IOException e ) {
            return 1;
        }
    }

    /** Return SW1/SW2 + receive command header method.
     */
    public byte t0SndStatusRcvCommand( byte[] cmd, short sw ){
        
        try {
            return ( byte ) state_.t0SndStatusRcvCommand( this, cmd, sw );
        } catch ( TLP224Exception e ) {
            return 1;
        } catch ( IOException e ) {
            return 1;
        }
    }


    /** Receive data sent to the card method
     */
    public byte t0RcvData( byte[] data, short offset, short length, byte getP3 ) {
        
        try {
            return ( byte ) state_.t0RcvData( this, data, offset, length, getP3 );
        } catch ( TLP224Exception e ) {
            return 1;
        } catch ( IOException e ) {
            return 1;
        }
    }
    

    /** Send data to the terminal during a T=0 session method
     */
    public byte t0SndData( byte [] data, short length, short offset, byte procByte ) {

        try {
            // The parameters arrive as length then offset but are handed to the state as offset
            // then length.
            return ( byte ) state_.t0SndData( this, data, offset, length, procByte );
        } catch ( TLP224Exception e ) {
            return 1;
        } catch ( IOException e ) {
            return 1;
        }
    }


    /** Send data to the terminal method
     */
    public byte t0SndData( byte[] cmd, short length, short sw ){
        
        try {
            return ( byte ) state_.t0SndData( this, cmd, length, sw );
        } catch ( TLP224Exception e ) {
            return 1;
        } catch ( IOException e ) {
            return 1;
        }
    }


    /** Send ATR to terminal method
     */
    public void sendATR( byte[] atrdata ) throws IOException, TLP224Exception {

	    // Unlike the other calls, errors here are thrown to the caller rather than turned into a
	    // status.
	    state_.sendATR( this, atrdata );

    }
}
