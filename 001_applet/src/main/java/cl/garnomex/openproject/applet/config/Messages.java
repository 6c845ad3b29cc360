/*
 * Looks up user-facing text by key in one resource bundle, which is loaded once when the class is
 * first initialized.
 */
package cl.garnomex.openproject.applet.config;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "cl.garnomex.openproject.applet.config.messages";
	
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    	
    }
    /**
     * La función GetString obtiene la propiedad del archivo que cargamos en messages.properties
     */
    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key comes back wrapped in '!' marks instead of throwing, so "abc" becomes
            // "!abc!".
            return '!' + key + '!';
        }
    }
}
