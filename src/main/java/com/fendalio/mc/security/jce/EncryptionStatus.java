package com.fendalio.mc.security.jce;

/**
 * The state a message is found in when it is already processed.
 */
public enum EncryptionStatus {

    ENCRYPTED("Message is already encrypted."),
    DECRYPTED("Message is already decrypted (not encrypted).");

    private final String description;

    private EncryptionStatus(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
