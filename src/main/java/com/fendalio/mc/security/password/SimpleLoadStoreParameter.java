package com.fendalio.mc.security.password;

import java.security.KeyStore;

/**
 *  A simple, bare-bones implementation of {@link KeyStore.LoadStoreParameter}.
 *  The user of this class provides the {@link KeyStore.ProtectionParameter}.
 */
public class SimpleLoadStoreParameter implements KeyStore.LoadStoreParameter {

    private final KeyStore.ProtectionParameter protection;

    /**
     * The parameter is stored as given, including null, which makes MCPasswordHandler log an error
     * and return null.
     */
    SimpleLoadStoreParameter(KeyStore.ProtectionParameter protection) {
        this.protection = protection;
    }

    @Override
    public KeyStore.ProtectionParameter getProtectionParameter() {
        return protection;
    }
}
