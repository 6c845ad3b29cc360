/*
 * Looks up strings by key in one resource bundle loaded once at class initialization; the private
 * constructor prevents instances.
 */
package cl.garnomex.openproject.applet.config;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class getconfig {
	    private static final String BUNDLE_NAME = "cl.garnomex.openproject.applet.config.configuration";
	    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
	    
	    private getconfig(){}
	    
	    /** Retorna la propiedad dentro del archivo */
	    public static String getString(final String key){
	        try {
	            return RESOURCE_BUNDLE.getString(key);
	        }catch (MissingResourceException e){
	            // A missing key returns the key between exclamation marks, so "title" gives
	            // "!title!", rather than throwing.
	            return '!' + key + '!';
	        }
	    }
}
