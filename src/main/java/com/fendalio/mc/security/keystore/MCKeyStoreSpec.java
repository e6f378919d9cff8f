package com.fendalio.mc.security.keystore;

import com.fendalio.mc.security.key.SecretKeyEntryConfig;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An opened key store with the configuration it was opened by.
 */
public class MCKeyStoreSpec {

    private final MCKeyStoreConfig keyStoreConfig;
    private final KeyStore keyStore;

    public MCKeyStoreSpec(MCKeyStoreConfig keyStoreConfig, KeyStore keyStore) {
        this.keyStoreConfig = keyStoreConfig;
        this.keyStore = keyStore;
    }

    public MCKeyStoreConfig getKeyStoreConfig() {
        return keyStoreConfig;
    }

    public KeyStore getKeyStore() {
        return keyStore;
    }

    /**
     * @return the sorted aliases that stand both in the key store and in the configuration
     */
    public List<String> getValidAliases() {
        List<String> aliases = new ArrayList<String>();
        try {
            for (SecretKeyEntryConfig skConfig : keyStoreConfig.getSecretKeyConfigs().values()) {
                if (keyStore.containsAlias(skConfig.getAlias())) {
                    aliases.add(skConfig.getAlias());
                }
            }
        } catch (KeyStoreException e) {
            throw new IllegalStateException(e);
        }
        Collections.sort(aliases);
        return aliases;
    }
}
