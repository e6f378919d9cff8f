package com.fendalio.mc.security.password;

import com.fendalio.mc.dpn.LockBoxCommand;

import java.security.KeyStore;
import java.util.logging.Logger;

/**
 * KeyStore password protection whose password is taken from the LockBox
 * command rather than from the value given at construction.
 */
public class MCObfPasswordProtectionParameter extends KeyStore.PasswordProtection {

    private static Logger logger = Logger.getLogger(MCObfPasswordProtectionParameter.class.getName());

    private String keystorePwd;

    /**
     * See {@link com.fendalio.mc.dpn.LockBoxCommand}
     * @param mcobfPasswd - password passed to the base PasswordProtection
     */
    MCObfPasswordProtectionParameter(String mcobfPasswd) {

        // The constructor argument only seeds the base class; getPassword below returns the
        // LockBox value instead.
        super(mcobfPasswd.toCharArray());

        LockBoxCommand lockBoxCommand = LockBoxCommand.getInstance();
        this.keystorePwd = lockBoxCommand.getKeyStorePwd();

        // This check only decides whether to log; a null or short password is still stored.
        if (keystorePwd != null && keystorePwd.length() >= 4) {
            logger.finer("Initiating keystore password protection...");
        }
    }

    /**
     * Returns the keystore password obtained from LockBoxCommand.
     *
     * @return password char array
     */
    @Override
    public char[] getPassword() {
        // String.toCharArray gives a new array on each call, so a caller clearing it does not
        // affect later calls.
        return this.keystorePwd.toCharArray();
    }
}
