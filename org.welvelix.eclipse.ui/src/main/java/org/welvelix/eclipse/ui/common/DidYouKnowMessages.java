package org.welvelix.eclipse.ui.common;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The "Did you know?" texts of the service configuration wizard pages, read from
 * DidYouKnowMessages.properties beside this class. The texts may hold the tags of a FormText
 * paragraph (for example &lt;b&gt;).
 */
public class DidYouKnowMessages {

    private static final String BUNDLE_NAME = "org.welvelix.eclipse.ui.common.DidYouKnowMessages";

    /**
     * The bundle is loaded once, when the class is initialised. If the properties file cannot be
     * found, the MissingResourceException surfaces from that initialisation and the class cannot
     * be used afterwards.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    /**
     * Only the static getString is meant to be used, so no instances are made.
     */
    private DidYouKnowMessages() {
    }

    /**
     * Returns the text for the key, or the key between '!' marks when there is none.
     * 
     * @param pKey the key of the text.
     * @return a <code>String</code>.
     */
    public static String getString(String pKey) {
        try {
            return RESOURCE_BUNDLE.getString(pKey);
        } catch (MissingResourceException e) {
            // A missing key shows in the page as the key between '!' marks instead of failing the
            // wizard. A null key still throws NullPointerException, which is not caught here.
            return '!' + pKey + '!';
        }
    }
}
