/*
 * Binds Java to a native PC/SC access library and fills the status, protocol, sharing,
 * disposition, card-state, reader-state and error constants from values the native side reports.
 * initialize must run before any constant is read. It loads the jpcsclite bundle, loads the
 * library from the directory named there, compares version strings, then copies the native array
 * into the static fields by position. Until then every such field holds 0.
 */
package com.sun.javacard.jpcsclite;

import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public final class PCSCLite {

    // java native lib params
    public static final String NATIVE_LIB_NAME 	= "jpcsclite";
    /**
     * Key in the jpcsclite bundle whose value is the directory holding the native library;
     * loadNativeLib reads it.
     */
    public static final String LIB_PATH_PROP_NAME 	= "lib.path";
    public static final String PROP_FILE_NAME 		= "jpcsclite";
    
    // PC/SC constants
    public static int SUCCESS;
    // Scope constants
    public static int SCOPE_USER;
    public static int SCOPE_TERMINAL;
    public static int SCOPE_SYSTEM;
    public static int SCOPE_GLOBAL;
    // Protocol constants
    public static int PROTOCOL_T0;
    public static int PROTOCOL_T1;
    public static int PROTOCOL_RAW;
    public static int PROTOCOL_ANY;
    // Share constants
    public static int SHARE_EXCLUSIVE;
    public static int SHARE_SHARED;
    /**
     * Private, unlike its neighbours, but it still takes its slot in the native array so the
     * fields after it line up.
     */
    private static int SHARE_DIRECT;
    // Disposition constants
    public static int LEAVE_CARD;
    public static int RESET_CARD;
    public static int UNPOWER_CARD;
    public static int EJECT_CARD;
    // SmartCard state constants
    public static int UNKNOWN;
    public static int ABSENT;
    public static int PRESENT;
    public static int SWALLOWED;
    public static int POWERED;
    public static int NEGOTIABLE;
    public static int SPECIFIC;    
    // Reader state constants
    public static int STATE_UNAWARE;
    public static int STATE_IGNORE;
    public static int STATE_CHANGED;
    public static int STATE_UNKNOWN;
    public static int STATE_UNAVAILABLE;
    public static int STATE_EMPTY;
    public static int STATE_PRESENT;
    public static int STATE_ATRMATCH;
    public static int STATE_EXCLUSIVE;
    public static int STATE_INUSE;
    public static int STATE_MUTE;
    // Error constants
    public static int E_CANCELLED;
    public static int E_CANT_DISPOSE;
    public static int E_INSUFFICIENT_BUFFER;
    public static int E_INVALID_ATR;
    public static int E_INVALID_HANDLE;
    public static int E_INVALID_PARAMETER;
    public static int E_INVALID_TARGET;
    public static int E_INVALID_VALUE;
    public static int E_NO_MEMORY;
    public static int F_COMM_ERROR;
    public static int F_INTERNAL_ERROR;
    public static int F_UNKNOWN_ERROR;
    public static int F_WAITED_TOO_LONG;
    public static int E_UNKNOWN_READER;
    public static int E_TIMEOUT;
    public static int E_SHARING_VIOLATION;
    public static int E_NO_SMARTCARD;
    public static int E_UNKNOWN_CARD;
    public static int E_PROTO_MISMATCH;
    public static int E_NOT_READY;
    public static int E_SYSTEM_CANCELLED;
    public static int E_NOT_TRANSACTED;
    public static int E_READER_UNAVAILABLE;
    public static int W_UNSUPPORTED_CARD;
    public static int W_UNRESPONSIVE_CARD;
    public static int W_UNPOWERED_CARD;
    public static int W_RESET_CARD;
    public static int W_REMOVED_CARD;

    public static int E_PCI_TOO_SMALL;
    public static int E_READER_UNSUPPORTED;
    public static int E_DUPLICATE_READER;
    public static int E_CARD_UNSUPPORTED;
    public static int E_NO_SERVICE;
    public static int E_SERVICE_STOPPED;

    private static final int CODES_COUNT 	= 70;
    /**
     * Compared with getNativeLibVersion during initialize and returned by getVersion; a mismatch
     * only prints a warning to standard error, and setup continues.
     */
    private static final String JAVA_PCSC_LITE_ACCESS_LIB_VERSION = "1.0.0";
    
    // package private
    static ResourceBundle prop;
    
    /**
     * Order matters: prop must be set before loadNativeLib reads lib.path, and the library must be
     * loaded before either native method is called, since calling an unlinked native method throws
     * UnsatisfiedLinkError. getBundle throws MissingResourceException here if no jpcsclite bundle
     * is found, and this method does not catch it.
     */
    static void initialize() {
    	
    	prop = PropertyResourceBundle.getBundle(PROP_FILE_NAME);
        /*** load native java access lib ***/
        loadNativeLib(); 
        // make sure the jni and java lib versions match
        if (!getNativeLibVersion().equals(JAVA_PCSC_LITE_ACCESS_LIB_VERSION))
        	System.err.println("Warning: PCSCLite lib: " +
        			"mismatch between Java lib version (" 
        			+ JAVA_PCSC_LITE_ACCESS_LIB_VERSION + 
        			") and native lib version ("
        			+ getNativeLibVersion());
        
        /*** get the constants from native code and init static variables ***/
        int[] codes = NativeInitialize(ConnectionType.class, Card.class, State.class);
        
        // re-initialize codes in static int
        int i=0;
        // Return code
        SUCCESS						= codes[i++];
        // Scope constants
        SCOPE_USER 					= codes[i++];
        // Each assignment takes the next index, so these fields must keep the same order as the
        // native array: SUCCESS is index 0, SCOPE_USER 1, this one 2, and so on.
        SCOPE_TERMINAL 				= codes[i++];
        SCOPE_SYSTEM 				= codes[i++];
        SCOPE_GLOBAL 				= codes[i++];
        
        // Protocol constants
        PROTOCOL_T0 				= codes[i++];
        PROTOCOL_T1 				= codes[i++];
        PROTOCOL_RAW 				= codes[i++];
        PROTOCOL_ANY 				= codes[i++];
        // Share constants
        SHARE_EXCLUSIVE 			= codes[i++];
        SHARE_SHARED 				= codes[i++];
        SHARE_DIRECT 				= codes[i++];
        // Disposition constants
        LEAVE_CARD 					= codes[i++];
        RESET_CARD 					= codes[i++];
        UNPOWER_CARD 				= codes[i++];
        EJECT_CARD 					= codes[i++];
        
        // SmartCard state constants
        UNKNOWN						= codes[i++];
        ABSENT						= codes[i++];
        PRESENT						= codes[i++];
        SWALLOWED					= codes[i++];
        POWERED						= codes[i++];
        NEGOTIABLE					= codes[i++];
        SPECIFIC					= codes[i++];
        
        // Reader state constants
        STATE_UNAWARE				= codes[i++];
        STATE_IGNORE				= codes[i++];
        STATE_CHANGED				= codes[i++];
        STATE_UNKNOWN				= codes[i++];
        STATE_UNAVAILABLE			= codes[i++];
        STATE_EMPTY					= codes[i++];
        STATE_PRESENT				= codes[i++];
        STATE_ATRMATCH				= codes[i++];
        STATE_EXCLUSIVE				= codes[i++];
        STATE_INUSE					= codes[i++];
        STATE_MUTE					= codes[i++];
        
        // Error constants
        E_CANCELLED					= codes[i++];
        E_CANT_DISPOSE				= codes[i++];
        E_INSUFFICIENT_BUFFER		= codes[i++];
        E_INVALID_ATR				= codes[i++];
        E_INVALID_HANDLE			= codes[i++];
        E_INVALID_PARAMETER			= codes[i++];
        E_INVALID_TARGET			= codes[i++];
        E_INVALID_VALUE				= codes[i++];
        E_NO_MEMORY					= codes[i++];
        F_COMM_ERROR				= codes[i++];
        F_INTERNAL_ERROR			= codes[i++];
        F_UNKNOWN_ERROR				= codes[i++];
        F_WAITED_TOO_LONG			= codes[i++];
        E_UNKNOWN_READER			= codes[i++];
        E_TIMEOUT					= codes[i++];
        E_SHARING_VIOLATION			= codes[i++];
        E_NO_SMARTCARD				= codes[i++];
        E_UNKNOWN_CARD				= codes[i++];
        E_PROTO_MISMATCH			= codes[i++];
        E_NOT_READY					= codes[i++];
        E_SYSTEM_CANCELLED			= codes[i++];
        E_NOT_TRANSACTED			= codes[i++];
        E_READER_UNAVAILABLE		= codes[i++];
        W_UNSUPPORTED_CARD			= codes[i++];
        W_UNRESPONSIVE_CARD			= codes[i++];
        W_UNPOWERED_CARD			= codes[i++];
        W_RESET_CARD				= codes[i++];
        W_REMOVED_CARD				= codes[i++];
        
        // These last six entries bring the count read to 68 (indexes 0 to 67); a native array
        // shorter than that throws ArrayIndexOutOfBoundsException partway, leaving the later
        // fields at their previous values.
        E_PCI_TOO_SMALL				= codes[i++];
        E_READER_UNSUPPORTED		= codes[i++];
        E_DUPLICATE_READER			= codes[i++];
        E_CARD_UNSUPPORTED			= codes[i++];
        E_NO_SERVICE				= codes[i++];
        E_SERVICE_STOPPED			= codes[i++];
        
    }
    
    /**
     * Reports the native library's version string; initialize calls it twice, once for the
     * comparison and once for the warning text.
     */
    private static native String getNativeLibVersion();

    // initializes constants in PCSCLite class
    // the return value is a filled array of int[]
    // the int array order should be exactly the order in PCSCLite class
    static native int[] NativeInitialize(Class constantClassType, Class constantClassCard, Class constantClassReader);
    
    // the native access lib name is set in NATIVE_LIB_NAME const
    static void loadNativeLib() {
    	
        try {
        	// Throws MissingResourceException if the key is absent; that is caught below and
        	// printed, so initialize continues and fails at its first native call.
        	String libPath = prop.getString(LIB_PATH_PROP_NAME);
	        // For a lib.path of dir, this gives dir/libjpcsclite.so on Linux or dir\jpcsclite.dll
	        // on Windows, because mapLibraryName adds the platform's prefix and suffix.
	        String libFile = libPath + 
	        				System.getProperty("file.separator") + 
	        				System.mapLibraryName(NATIVE_LIB_NAME);
	        // Runtime.load needs an absolute file name; a failed load throws UnsatisfiedLinkError,
	        // an Error that the catch of Exception does not take, so it passes out of initialize.
	        Runtime.getRuntime().load(libFile);
        }
        catch (Exception e) {
        	e.printStackTrace();
        }
    }


	/**
	 * Returns the Java-side version constant only; the native version is read only through the
	 * private getNativeLibVersion.
	 */
	public static String getVersion() {
		return JAVA_PCSC_LITE_ACCESS_LIB_VERSION;
	}
}
