/*
 * Checked exception for a message that was already processed; the EncryptionStatus constructor
 * uses the status description as its message, and the others pass straight to Exception.
 */
package com.fendalio.mc.security.jce;

public class MessageAlreadyProcessedException extends Exception {

    private static final long serialVersionUID = 1L;

    public MessageAlreadyProcessedException(final EncryptionStatus encryptionStatus) {
        this(encryptionStatus.getDescription());
    }

    public MessageAlreadyProcessedException(String message) {
        super(message);
    }

    public MessageAlreadyProcessedException(Throwable cause) {
        super(cause);
    }

    public MessageAlreadyProcessedException(String message, Throwable cause) {
        super(message, cause);
    }
}
