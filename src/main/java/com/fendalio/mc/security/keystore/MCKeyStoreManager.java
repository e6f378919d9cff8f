package com.fendalio.mc.security.keystore;

import com.fendalio.mc.security.key.SecretKeyEntryConfig;
import com.fendalio.mc.security.key.SecretKeyEntrySpec;
import com.fendalio.mc.security.password.MCPasswordHandler;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Opens a key store from its configuration, and stores, reads and deletes its secret keys. Each
 * change is written back to the store's URL at once.
 */
public class MCKeyStoreManager {

    private static Logger logger = Logger.getLogger(MCKeyStoreManager.class.getName());

    private final MCPasswordHandler passwordHandler = new MCPasswordHandler();

    private MCKeyStoreSpec keyStoreSpec;

    /**
     * Opens the store; while no store exists at its URL it starts empty. On failure the spec
     * stays null.
     */
    public MCKeyStoreManager(MCKeyStoreConfig keyStoreConfig) {
        try (InputStream is = MCKeyStoreStreamHandler.getInputStream(keyStoreConfig.getStoreURL())) {
            KeyStore keyStore = KeyStore.getInstance(keyStoreConfig.getStoreType(), keyStoreConfig.getProviderName());
            keyStore.load(is, passwordHandler.getKeyStorePassword(keyStoreConfig));
            keyStoreSpec = new MCKeyStoreSpec(keyStoreConfig, keyStore);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "ERROR: Can not open KeyStore: " + keyStoreConfig.getStoreURL(), e);
        }
    }

    public MCKeyStoreSpec getMCKeyStoreSpec() {
        return keyStoreSpec;
    }

    /**
     * @return the sorted aliases of the secret keys in the store
     */
    public List<String> getSecretKeyAliases() {
        List<String> aliases = new ArrayList<String>();
        try {
            KeyStore keyStore = keyStoreSpec.getKeyStore();
            for (String alias : Collections.list(keyStore.aliases())) {
                if (keyStore.entryInstanceOf(alias, KeyStore.SecretKeyEntry.class)) {
                    aliases.add(alias);
                }
            }
        } catch (KeyStoreException e) {
            throw new IllegalStateException(e);
        }
        Collections.sort(aliases);
        return aliases;
    }

    public boolean storeSecretKey(MCKeyStoreSpec spec, SecretKeyEntrySpec skSpec) {
        return storeSecretKey(spec, Collections.singletonList(skSpec));
    }

    /**
     * Stores each key under its alias, protected by the password of its entry configuration. A
     * null in the list is a key that could not be generated: the rest are stored, the result is
     * false.
     */
    public boolean storeSecretKey(MCKeyStoreSpec spec, List<SecretKeyEntrySpec> skSpecList) {
        boolean success = true;
        try {
            for (SecretKeyEntrySpec skSpec : skSpecList) {
                if (skSpec == null) {
                    success = false;
                    continue;
                }
                spec.getKeyStore().setEntry(skSpec.getAlias(), new KeyStore.SecretKeyEntry(skSpec.getSecretKey()),
                        new KeyStore.PasswordProtection(passwordHandler.getSecretKeyPassword(skSpec.getSecretKeyEntryConfig())));
            }
        } catch (KeyStoreException e) {
            logger.log(Level.SEVERE, "ERROR: Can not store Secret Key: " + e.getMessage(), e);
            return false;
        }
        return writeKeyStore(spec) && success;
    }

    public boolean deleteKeyStoreEntry(MCKeyStoreSpec spec, String alias) {
        return deleteKeyStoreEntries(spec, Collections.singletonList(alias));
    }

    /**
     * Deletes the entries that are there; an alias that the store lacks makes the result false.
     */
    public boolean deleteKeyStoreEntries(MCKeyStoreSpec spec, List<String> aliases) {
        boolean success = true;
        try {
            for (String alias : aliases) {
                if (spec.getKeyStore().containsAlias(alias)) {
                    spec.getKeyStore().deleteEntry(alias);
                } else {
                    logger.warning("KeyStore has no entry: " + alias);
                    success = false;
                }
            }
        } catch (KeyStoreException e) {
            logger.log(Level.SEVERE, "ERROR: Can not delete KeyStore entry: " + e.getMessage(), e);
            return false;
        }
        return writeKeyStore(spec) && success;
    }

    public boolean deleteSecretKeyEntryByConfigId(MCKeyStoreSpec spec, String configId) {
        SecretKeyEntryConfig skConfig = MCCipherConfigurationManager.getSecretKeyEntryConfig(configId);
        return skConfig != null && deleteKeyStoreEntry(spec, skConfig.getAlias());
    }

    /**
     * Reads the secret key of the configured entry with the entry's password.
     *
     * @exception IllegalArgumentException when the store holds no such key or it can't be read
     */
    public SecretKeyEntrySpec getSecretKeyEntrySpec(KeyStore keyStore, SecretKeyEntryConfig skConfig) {
        KeyStore.Entry entry;
        try {
            entry = keyStore.getEntry(skConfig.getAlias(),
                    new KeyStore.PasswordProtection(passwordHandler.getSecretKeyPassword(skConfig)));
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("Can not read Secret Key: " + skConfig.getAlias(), e);
        }
        if (!(entry instanceof KeyStore.SecretKeyEntry)) {
            throw new IllegalArgumentException("Secret Key is not in KeyStore: " + skConfig.getAlias());
        }
        SecretKeyEntrySpec skSpec = new SecretKeyEntrySpec();
        skSpec.setAlias(skConfig.getAlias());
        skSpec.setSecretKey(((KeyStore.SecretKeyEntry) entry).getSecretKey());
        skSpec.setSecretKeyEntryConfig(skConfig);
        return skSpec;
    }

    private boolean writeKeyStore(MCKeyStoreSpec spec) {
        MCKeyStoreConfig keyStoreConfig = spec.getKeyStoreConfig();
        try (OutputStream os = MCKeyStoreStreamHandler.getOutputStream(keyStoreConfig.getStoreURL())) {
            spec.getKeyStore().store(os, passwordHandler.getKeyStorePassword(keyStoreConfig));
            return true;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "ERROR: Can not write KeyStore: " + keyStoreConfig.getStoreURL(), e);
            return false;
        }
    }
}
