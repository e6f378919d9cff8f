/*
 * Answers JAAS password callbacks for keystore entries by looking only at the first callback in
 * the array. If it is a PasswordCallback, the handler either logs the requested item name and
 * returns (when FINEST logging is on) or throws UnsupportedOperationException. Any other callback
 * type throws UnsupportedCallbackException.
 */
package com.fendalio.mc.security.password;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/** A simple example of LockBoxPasswordCallbackHandler.
 * <p>
 * This class implementation explicitly for KeyStore
 */

class LockBoxPasswordCallbackHandler implements CallbackHandler {

    private static Logger logger = Logger.getLogger(LockBoxPasswordCallbackHandler.class.getName());

    @Override
    public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {

        // An empty array falls straight through and returns without doing anything. Otherwise the
        // first element always returns or throws, so later callbacks are never examined.
        for(int index = 0; index < callbacks.length; index++) {

            // Processed only one PasswordCallback
            if(callbacks[index] instanceof PasswordCallback) {

                PasswordCallback pc = (PasswordCallback)callbacks[index];

                if (logger.isLoggable(Level.FINEST)) {
                    // The callback's password field carries the item name here, because
                    // MCPasswordHandler fills it with the alias before calling handle.
                    logger.finer("Requested LockBox entry with itemName: " + String.valueOf(pc.getPassword()));
                    // Returning leaves that password field unchanged, so the caller reads back
                    // whatever it put there.
                    return;
                }

                String eMsg = "LockBoxPasswordCallbackHandler is not implemented yet. "
                        + "See RSA CST 2.1 for how to retrive LockBox items."
                        + "For more implementation detail see RSA CST 2.1 samples at CSTDemo/com/emc/cst/samples/LockboxServiceDemo";
                // This is an unchecked exception, so it passes through MCPasswordHandler's
                // IOException and UnsupportedCallbackException catches to the caller.
                throw new UnsupportedOperationException(eMsg);
            } else {
                throw new UnsupportedCallbackException(callbacks[index], "Unrecognized Callback");
            }
        }
    }
}
