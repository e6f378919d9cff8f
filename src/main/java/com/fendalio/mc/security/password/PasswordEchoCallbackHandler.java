/*
 * Callback handler that looks only at the first callback in the array: a password callback ends
 * handling after an optional finest-level log entry, and any other kind is rejected with an
 * exception.
 */
package com.fendalio.mc.security.password;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

class PasswordEchoCallbackHandler implements CallbackHandler {
	private static Logger logger = Logger.getLogger(PasswordEchoCallbackHandler.class.getName());
	@Override
	public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
		// At most one pass happens, because each branch returns or throws; an empty array returns
		// without doing anything.
		for (int i = 0; i < callbacks.length; i++) {
			if (callbacks[i] instanceof PasswordCallback) {			
				PasswordCallback pc = (PasswordCallback) callbacks[i];
				if (logger.isLoggable(Level.FINEST)) {
					logger.finest(String.copyValueOf(pc.getPassword()));
				}
				// Later callbacks are never examined, and the callback's password is not set here.
				return;
			} else {
				throw new UnsupportedCallbackException(callbacks[i], "Unrecognized Callback");
			}
		}
	}

}
