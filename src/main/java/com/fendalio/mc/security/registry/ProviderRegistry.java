package com.fendalio.mc.security.registry;

import com.rsa.jsafe.crypto.CryptoJ;
import com.rsa.jsafe.crypto.JSAFE_InvalidUseException;
import com.rsa.jsafe.provider.JsafeJCE;

import java.security.Provider;
import java.util.logging.Logger;

/**
 * This is CLASS is used to register RSA J! Classes. Also provides convenience methods to verify provider installation.
 */
public class ProviderRegistry extends ProviderRegistryBasic {

    /**
     * Constants
     */

    /** Logger. */
    private static Logger logger = Logger.getLogger(ProviderRegistry.class.getName());

    /** The Constant JsafeJCE. */
    public static final String JsafeJCE = "JsafeJCE";

    /** The Constant propertyNamePositionJsafeJCE. */
    public static final String propertyNamePositionJsafeJCE = "security.provider.rsa." + JsafeJCE + ".position";

    /**
     * Default constructor.
     */
    public ProviderRegistry() {
        // The position comes from the system property security.provider.rsa.JsafeJCE.position; an
        // unset or empty value keeps FIRST.
        super(propertyNamePositionJsafeJCE);
    }

    /**
     * Register.
     */
    public void register() {
        // A new instance is created on each call, but it is only installed if no provider with
        // that name is present yet.
        Provider jsafeProvider = new JsafeJCE();
        register(jsafeProvider);
    }

    /**
     * Extra initialization activities for JsafeJCE provider.
     * 
     * @param provider
     *            the provider
     * @param position
     *            the position
     * @throws JSAFE_InvalidUseException
     *             the JSAFE invalid use exception
     */
    @Override
    protected void specificProviderSetup(Provider provider, int position) throws JSAFE_InvalidUseException {

        // Here JsafeJCE resolves to the String constant, not the provider class, because a field
        // name takes precedence over a type name.
        if (JsafeJCE.equals(provider.getName())) {

            if (CryptoJ.isFIPS140Compliant()) {
                logger.info("FIPS140 RSA Crypto-J toolkit in classpath.");
            } else {
                logger.warning("Non-FIPS140 RSA Crypto-J toolkit in classpath.");
            }

            // Set FIPS 140 mode
            CryptoJ.setMode(1);
            // The mode is set even when a non-FIPS toolkit is reported, so this line logs the mode
            // actually in effect.
            logger.info("FIPS140 mode: " + CryptoJ.isInFIPS140Mode());
        }
    }

    /**
     * Removes Jsafe class.
     */
    public static void remove() {
        remove(JsafeJCE);
    }

}
