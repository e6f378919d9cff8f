/*
 * Looks up configurations by bean id in the application context through MCSpringContext. Each
 * lookup casts the bean to the type the caller asks for, so a bean of any other type fails with
 * ClassCastException.
 */
package com.fendalio.mc.security.keystore;

import com.fendalio.mc.common.MCSpringContext;
import com.fendalio.mc.security.key.SecretKeyEntryConfig;

import java.util.List;

/**
 * Hands out the key store and secret key configurations of the application context.
 */
public class MCCipherConfigurationManager {

    private static final String DEFAULT_KEYSTORE_CONFIG_ID = "default-keystore";

    public static MCKeyStoreConfig getDefaultKeyStoreConfig() {
        return (MCKeyStoreConfig) MCSpringContext.getBeanFromContext(DEFAULT_KEYSTORE_CONFIG_ID);
    }

    public static SecretKeyEntryConfig getSecretKeyEntryConfig(String configId) {
        return (SecretKeyEntryConfig) MCSpringContext.getBeanFromContext(configId);
    }

    /**
     * The cast checks only that the bean is a List. Its elements are not checked until they are
     * used.
     */
    @SuppressWarnings("unchecked")
    public static List<SecretKeyEntryConfig> getSecretKeyEntryConfigList(String listId) {
        return (List<SecretKeyEntryConfig>) MCSpringContext.getBeanFromContext(listId);
    }
}
