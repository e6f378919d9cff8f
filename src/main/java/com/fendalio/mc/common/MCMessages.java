package com.fendalio.mc.common;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up localized message text from a resource bundle. A lookup never throws for an absent key.
 */
public class MCMessages {
	
    // Bundle for formatting messages
    private ResourceBundle messages;
    
    private static final String DEFAULT_MESSAGES_BUNDLE_NAME = "messages/mc-messages";

    public MCMessages() {
        this(DEFAULT_MESSAGES_BUNDLE_NAME);
    }

    public MCMessages(Locale locale) {
        this(DEFAULT_MESSAGES_BUNDLE_NAME, locale);
    }
    
    public MCMessages(String messagesFileName) {
        this(messagesFileName, Locale.getDefault());
    }
    
    public MCMessages(String messagesFileName, Locale locale) {
        // getBundle throws MissingResourceException if the bundle itself cannot be found, so a bad
        // name fails here rather than at lookup.
        messages = ResourceBundle.getBundle(messagesFileName, locale);
    }

    /**
     * Retrieves a message given its key.
     * 
     * @param key
     *            The key of the message to retrieve.
     * 
     * @return The message, or the key enclosed in '!' if it is missing.
     */
    public String getString(String key) {
        String msg;
        try {            
            msg = messages.getString(key);
        } catch (MissingResourceException e) {
            // An absent key "foo" yields "!foo!", so the gap shows in the output instead of
            // raising an error.
            msg = "!" + key + "!";
        }
        return msg;
    }
}
