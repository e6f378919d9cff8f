package com.fendalio.mc.security.preferences;

import com.fendalio.mc.security.key.SecretKeyEntryConfig;

/**
 * Configuration of an encrypted entry in a preferences Node.
 */
public class MCPrefsConfig {

    /*
     * Prefs Node that holds the value.
     */
    private MCPrefsNodeConfig nodeConfig;

    /*
     * The key (within the configured Node) under which the value will be
     * stored.
     */
    private String prefKey;

    /*
     * Default value for an un-assigned preference.
     */
    private String defaultValue;

    /*
     * The SecretKeyEntryConfig bean that is configured with the
     * proper KeyStore parameters.
     */
    private SecretKeyEntryConfig secretKeyEntryConfig;

    /**
     * None of the setters validate, so each property stays null until it is assigned.
     */
    public MCPrefsNodeConfig getNodeConfig() {
        return nodeConfig;
    }

    public void setNodeConfig(MCPrefsNodeConfig nodeConfig) {
        this.nodeConfig = nodeConfig;
    }

    public String getPrefKey() {
        return prefKey;
    }

    public void setPrefKey(String prefKey) {
        this.prefKey = prefKey;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public SecretKeyEntryConfig getSecretKeyEntryConfig() {
        return secretKeyEntryConfig;
    }

    /**
     * This entry config supplies the alias and protection parameter that
     * MCPasswordHandler.getSecretKeyPassword uses to get the key password.
     */
    public void setSecretKeyEntryConfig(SecretKeyEntryConfig secretKeyEntryConfig) {
        this.secretKeyEntryConfig = secretKeyEntryConfig;
    }
}
