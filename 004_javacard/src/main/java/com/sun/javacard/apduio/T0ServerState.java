/*
 * Gives every T=0 server state its default behaviour: each call receives the ServerT0Protocol it
 * acts for, and any call a subclass does not override is refused through refuse, which prints a
 * message to standard error and returns 1.
 */
package com.sun.javacard.apduio;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Base of the states of a T0 server (closed, open, active). A state overrides the calls it
 * accepts; the others are refused here with a message and a return value of 1.
 */
abstract class T0ServerState {

    protected static ResourceBundle _messages =
	PropertyResourceBundle.getBundle ("com/sun/javacard/apduio/MessagesBundle");

    /**
     * Passes the new state to the server's own changeState, so a subclass can move the server on
     * from here.
     */
    void changeState(ServerT0Protocol t0Server, T0ServerState state) {
        t0Server.changeState(state);
    }

    int t0RcvCommand(ServerT0Protocol t0Server, byte[] header) throws IOException, TLP224Exception {
        return refuse("t0RcvCommand");
    }

    int t0SndStatusRcvCommand(ServerT0Protocol t0Server, byte[] header,
                              short status) throws IOException, TLP224Exception {
        return refuse("t0SndStatusRcvCommand");
    }

    int t0RcvData(ServerT0Protocol t0Server, byte[] data,
                  short offset, short length, byte procByte) throws IOException, TLP224Exception {
        return refuse("t0RcvData");
    }

    int t0SndData(ServerT0Protocol t0Server, byte[] data,
                  short offset, short length, byte procByte) throws IOException, TLP224Exception {
        return refuse("t0SndData");
    }

    int t0SndData(ServerT0Protocol t0Server, byte[] data,
                  short offset, short length) throws IOException, TLP224Exception {
        return refuse("t0SndData");
    }

    /**
     * Having no return value, a refused sendATR leaves only the printed message as a trace.
     */
    void sendATR(ServerT0Protocol t0Server, byte[] atrData) throws IOException, TLP224Exception {
        refuse("sendATR");
    }

    /**
     * Fills the state.refused pattern with the call name as its first argument and this state, by
     * its toString, as the second.
     */
    private int refuse(String call) {
        System.err.println(MessageFormat.format(_messages.getString("state.refused"), call, this));
        return 1;
    }
}
