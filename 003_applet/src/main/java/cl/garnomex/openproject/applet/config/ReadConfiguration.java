/*
 * Looks up configuration strings by key from a resource bundle loaded once at class
 * initialization; a missing key returns a marker string instead of throwing.
 */
package cl.garnomex.openproject.applet.config;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ReadConfiguration {
    private static final String BUNDLE_NAME = "cl.garnomex.openproject.applet.config.configuration"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private ReadConfiguration() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key such as "port" returns "!port!", so callers get visible text rather
            // than an exception.
            return '!' + key + '!';
        }
    }
}
