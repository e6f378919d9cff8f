/*
 * Resolves passwords for keystores and their entries from a KeyStore.ProtectionParameter. The
 * alias-taking getPassword dispatches on the parameter's type: it reads a PasswordProtection
 * directly, or runs one PasswordCallback through a CallbackHandlerProtection's handler. The
 * keystore and secret-key helpers pass in a config's parameter together with its store name or
 * alias. getEntryPassword first fetches the entry config as a bean from the Spring context. A null
 * parameter, handler or bean, and handler IOException or UnsupportedCallbackException, are logged
 * and yield null.
 */
package com.fendalio.mc.security.password;

import com.fendalio.mc.common.MCSpringContext;
import com.fendalio.mc.security.key.EntryConfig;
import com.fendalio.mc.security.key.SecretKeyEntryConfig;
import com.fendalio.mc.security.keystore.MCKeyStoreConfig;

import java.io.IOException;
import java.security.KeyStore;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Password handler implementation for Fendalio MC.
 * <br>
 */
public class MCPasswordHandler {

    private static Logger logger = Logger.getLogger(MCPasswordHandler.class.getName());

    /**
     * Runs the handler on a single PasswordCallback whose prompt names the alias, then returns a
     * copy of the password the handler left in that callback.
     */
    public char[] getPassword(KeyStore.CallbackHandlerProtection chp, String alias) {
        char[] password = null;

        CallbackHandler callbackHandler = chp.getCallbackHandler();
        if (callbackHandler == null) {
            logger.severe("Error: no CallbackHandler available to garner authentication information.");
            return null;
        }

        Callback[] callbacks = new Callback[1];
        // echoOn is false, so any console prompt hides what is typed.
        PasswordCallback pwdClbck = new PasswordCallback("Enter password for <" + alias + ">:", false);
        // The alias is passed to the handler through the callback's password field
        pwdClbck.setPassword(alias.toCharArray());
        callbacks[0] = pwdClbck;

        try {
            callbackHandler.handle(callbacks);
            // If the handler never calls setPassword, this still holds the alias characters that
            // were set above.
            char[] tmpPassword = pwdClbck.getPassword(); // Assign from PasswordCallback

            if (tmpPassword == null) {
                tmpPassword = new char[0]; // Password can not be 'null'.
            }

            // The copy is taken before clearPassword, which blanks the callback's own stored array
            // and leaves the returned copy intact.
            password = new char[tmpPassword.length];
            System.arraycopy(tmpPassword, 0, password, 0, tmpPassword.length);
            pwdClbck.clearPassword();

        } catch (IOException ioe) {
            logger.log(Level.SEVERE, "Error: Can not get password. " + ioe.getMessage(), ioe);
        } catch (UnsupportedCallbackException uce) {
            logger.log(Level.SEVERE, "Error: " + uce.getCallback().toString() +
                    " not available to garner authentication information.", uce);
        }

        return password;
    }

    /**
     * Returns whatever the protection object hands out. For MCObfPasswordProtectionParameter that
     * is the LockBox-derived password rather than the value it was constructed with.
     */
    public char[] getPassword(KeyStore.PasswordProtection pp) {
        return pp.getPassword();
    }

    public char[] getKeyStorePassword(MCKeyStoreConfig keyStoreConfig) {
        // keyStoreConfig must be non-null; its store name becomes the alias shown in any callback
        // prompt.
        return getKeyStorePassword(keyStoreConfig.getStoreParameter(), keyStoreConfig.getStoreName());
    }

    public char[] getKeyStorePassword(KeyStore.LoadStoreParameter lsp, String keyStoreName) {
        if(lsp == null) {
            logger.severe("ERROR: LoadStoreParameter can not be NULL");
            return null;
        }
        // A null protection parameter from lsp is caught by the null check in getPassword below.
        return getPassword(lsp.getProtectionParameter(), keyStoreName);
    }

    /**
     * Returns password for "this" instance of SecretKeyEntryConfig.
     * @param skec configuration of the secret key entry in the KeyStore
     * @return password char array for the corresponding entry.
     */
    public char[] getSecretKeyPassword(SecretKeyEntryConfig skec) {
        return getPassword(skec.getProtectionParameter(), skec.getAlias());
    }

    /**
     * Retrieves password for specified Protection Parameter.<br>
     * @param pp ProtectionParameter - Password for protection parameter.
     * @param alias StoreName or EntryName for CallbackHandlerProtection.
     * @return Password array or null if password can not be retrieved.
     */
    public char[] getPassword(KeyStore.ProtectionParameter pp, String alias) {
        if(pp == null) {
            logger.severe("ERROR: ProtectionParameter can not be NULL");
            return null;
        }
        if(pp instanceof KeyStore.PasswordProtection) {
            return getPassword((KeyStore.PasswordProtection)pp);
        } else if(pp instanceof KeyStore.CallbackHandlerProtection) {
            return getPassword((KeyStore.CallbackHandlerProtection)pp, alias);
        } else {
            // Any other ProtectionParameter implementation ends up here; an instance of a subclass
            // of either supported type is routed by the checks above instead.
            logger.severe("ERROR: Unknown instance of ProtectionParameter: " + pp.getClass().getCanonicalName());
            return null;
        }
    }

    /**
     * Static, so callers need no handler instance. entryContextId is the bean name, while the
     * entry's own alias is what reaches the callback.
     */
    public static char[] getEntryPassword(String entryContextId) {

        // A bean that is not an EntryConfig makes this cast throw ClassCastException.
        EntryConfig entryConfig = (EntryConfig) MCSpringContext.getBeanFromContext(entryContextId);
        if (entryConfig == null) {
            logger.severe("ERROR: Can't get Configuration for Entry with alias \"" + entryContextId + "\".");
            return null;
        }

        // A fresh instance is fine here because the class keeps no instance state.
        MCPasswordHandler mcph = new MCPasswordHandler();

        return mcph.getPassword(entryConfig.getProtectionParameter(), entryConfig.getAlias());
    }
}
