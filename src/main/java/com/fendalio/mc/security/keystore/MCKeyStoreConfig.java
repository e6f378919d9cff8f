package com.fendalio.mc.security.keystore;

import com.fendalio.mc.security.key.SecretKeyEntryConfig;

import java.security.KeyStore;
import java.util.Map;

/**
 * Configuration of a key store: where it lives, how it is opened and the secret keys that it is
 * configured to hold, by alias.
 */
public class MCKeyStoreConfig {

    private String storeName;
    private String storeURL;
    private String storeType;
    private String providerName;
    private KeyStore.LoadStoreParameter storeParameter;
    private Map<String, SecretKeyEntryConfig> secretKeyConfigs;

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getStoreURL() {
        return storeURL;
    }

    public void setStoreURL(String storeURL) {
        this.storeURL = storeURL;
    }

    public String getStoreType() {
        return storeType;
    }

    public void setStoreType(String storeType) {
        this.storeType = storeType;
    }

    public String getProviderName() {
        return providerName;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public KeyStore.LoadStoreParameter getStoreParameter() {
        return storeParameter;
    }

    public void setStoreParameter(KeyStore.LoadStoreParameter storeParameter) {
        this.storeParameter = storeParameter;
    }

    public Map<String, SecretKeyEntryConfig> getSecretKeyConfigs() {
        return secretKeyConfigs;
    }

    public void setSecretKeyConfigs(Map<String, SecretKeyEntryConfig> secretKeyConfigs) {
        this.secretKeyConfigs = secretKeyConfigs;
    }

    /**
     * @return the configuration of the secret key with this alias, or null when none is configured
     */
    public SecretKeyEntryConfig getSecretKeyEntryConfig(String alias) {
        return secretKeyConfigs.get(alias);
    }
}
