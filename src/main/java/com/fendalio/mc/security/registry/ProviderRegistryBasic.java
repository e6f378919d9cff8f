package com.fendalio.mc.security.registry;

import com.fendalio.mc.security.common.CommonSecure;

import java.security.Provider;
import java.security.Security;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This is CLASS is used to register RSA J! Classes. Also provides convenience methods to verify provider installation.
 *
 */
public class ProviderRegistryBasic extends CommonSecure {

    /**
     * Constants
     */

    /** Logger. */
    private static Logger logger = Logger.getLogger(ProviderRegistryBasic.class.getName());

    /** The name of the system property holding the provider position. */
    private String propertyNamePosition;

    /** The Constant LAST. */
    public static final int LAST = 0;

    /** The Constant FIRST. */
    public static final int FIRST = 1;

    /** The provider position. */
    protected int providerPosition = FIRST;

    /**
     * Default constructor.
     */
    public ProviderRegistryBasic() {
        // No property name is set here, so getPropertyNamePosition returns null for instances
        // built this way.
        providerPosition = FIRST;
    }

    /**
     * Constructor with param.
     * 
     * @param propertyNamePosition
     *            the property name position
     */
    public ProviderRegistryBasic(String propertyNamePosition) {
        setPropertyNamePosition(propertyNamePosition);
        String prop = System.getProperty(getPropertyNamePosition());
        if (null != prop && prop.length() > 0) {
            // "last" in any letter case selects LAST (append); any other value must parse as an
            // integer.
            if ("LAST".equalsIgnoreCase(prop)) {
                providerPosition = LAST;
            } else {
                try {
                    // Positions are 1-based as in java.security.Security. 0 behaves like LAST, and
                    // out-of-range values make insertProviderAt append at the end.
                    providerPosition = Integer.valueOf(prop);
                } catch (NumberFormatException e) {
                    // Unchecked, so a malformed property aborts construction of the registry.
                    throw new ProviderRegistryException("Cannot parse System property '" + propertyNamePosition + "'."
                            + "\nCurrent value is '" + prop + "'." + "\nIf present must be valid integer (e.g. " + FIRST
                            + ", 2, 3 etc) or string 'last', 'LAST'.", e);
                }
            }
        }
    }

    /**
     * Sets the property name position.
     * 
     * @param propertyPosition
     *            the new property name position
     */
    protected void setPropertyNamePosition(String propertyPosition) {
        this.propertyNamePosition = propertyPosition;
    }

    /**
     * Getter for property {@link #propertyNamePosition}.
     * 
     * @return the property name position
     */
    public String getPropertyNamePosition() {
        return propertyNamePosition;
    }

    /**
     * Register.
     * 
     * @param prv
     *            the prv
     */
    public void register(Provider prv) {
        register(prv, providerPosition);
    }

    /**
     * Register last.
     * 
     * @param prv
     *            the prv
     */
    public void registerLast(Provider prv) {
        register(prv, LAST);
    }

    /**
     * Register.
     * 
     * @param prv
     *            the prv
     * @param position
     *            the position
     */
    public void register(Provider prv, int position) {
        if (prv == null) {
            throw new IllegalArgumentException("ERROR: Security Provider can not be null.");
        }

        // Identity is by name. An already installed provider of the same name is left in place,
        // and setup is not run again.
        if (Security.getProvider(prv.getName()) == null) {
            try {
                int positionAdded;
                // add provider
                if (position == LAST) {
                    positionAdded = Security.addProvider(prv);
                } else {
                    // The returned position may differ from the requested one, for example when
                    // the request exceeds the current provider count.
                    positionAdded = Security.insertProviderAt(prv, position);
                }

                logger.info("Provider \"" + prv + "\" is registered at position " + positionAdded);
                // Receives the requested position, not positionAdded. If setup throws, the
                // provider stays installed and the error is only logged.
                specificProviderSetup(prv, position);
            } catch (Exception e) {
                // Registration failures are logged, never rethrown, so callers cannot tell success
                // from failure without checking afterwards.
                logger.log(Level.SEVERE, "ERROR: Can not register Security Provider: " + prv, e);
            }
        } else {
            logger.info("Provider is already registered:" + prv);
        }
    }

    /**
     * Specific setup for provider implementation.
     * 
     * @param prv
     *            the prv
     * @param position
     *            the position
     * @throws Exception
     *             the exception
     */
    protected void specificProviderSetup(Provider prv, int position) throws Exception {
        // may be overriden in derived classes
    }

    /**
     * Removes provider by name.
     * 
     * @param providerName
     *            the provider name
     */
    public static void remove(String providerName) {
        if (providerName == null) {
            // A null name is logged and ignored rather than thrown, unlike register.
            logger.severe("ERROR: Security Provider Name can not be null.");
            return;
        }

        if (Security.getProvider(providerName) != null) {
            try {
                Security.removeProvider(providerName);
                logger.info("Provider '" + providerName + "' has been removed successfully.");
            } catch (Exception e) {
                logger.log(Level.SEVERE, "ERROR: Can not remove Security Provider '" + providerName + "'.", e);
            }
        } else {
            logger.info("Provider '" + providerName + "' is not registered.");
        }
    }

    /**
     * Gets the registered providers.
     * 
     * @return the registered providers
     */
    public static List<Provider> getRegisteredProviders() {
        // A fixed-size snapshot: providers added or removed later are not reflected in the
        // returned list.
        return Arrays.asList(Security.getProviders());
    }

    /**
     * Checks if is registered.
     * 
     * @param pr
     *            the pr
     * @return true, if is registered
     */
    public static boolean isRegistered(Provider pr) {
        return getRegisteredProviders().contains(pr);
    }

    /**
     * Checks if is registered by name.
     * 
     * @param providerName
     *            the provider name
     * @return true, if is registered
     */
    public static boolean isRegistered(String providerName) {
        boolean success = false;

        List<Provider> providers = getRegisteredProviders();
        for (Provider pr : providers) {
            // The name match is case-sensitive, unlike getProviderPosition.
            if (pr.getName().equals(providerName)) {
                success = true;
                break;
            }
        }

        return success;
    }

    /**
     * Gets the provider position.
     * 
     * @param providerName
     *            the provider name
     * @return the provider position
     */
    public static int getProviderPosition(String providerName) {
        // Returns a 1-based position, matching by name case-insensitively, or -1 when no provider
        // matches.
        int providerPosition = -1;

        List<Provider> providers = getRegisteredProviders();
        int i = 0;
        for (Provider pr : providers) {
            i++;
            if (pr.getName().equalsIgnoreCase(providerName)) {
                providerPosition = i;
                break;
            }
        }

        return providerPosition;
    }

    /**
     * Prints the provider info.
     */
    public void printProviderInfo() {
        printProviderInfo(getRegisteredProviders());
    }

    /**
     * Prints the provider info.
     * 
     * @param providers
     *            the providers
     */
    public void printProviderInfo(List<Provider> providers) {
        for (Provider provider : providers) {
            printProviderInfo(provider);
        }
    }

    /**
     * Prints the provider info.
     * 
     * @param provider
     *            the provider
     */
    public void printProviderInfo(Provider provider) {
        // Each provider produces three log lines: name, version and info. The info line ends with
        // an extra blank line.
        logger.info(msg.getString("mc.security.registry.provider-name") + provider.getName());
        logger.info(msg.getString("mc.security.registry.provider-version") + provider.getVersion());
        logger.info(msg.getString("mc.security.registry.provider-information") + provider.getInfo() + "\n");
    }

}
