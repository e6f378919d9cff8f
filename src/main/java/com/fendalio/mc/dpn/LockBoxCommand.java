package com.fendalio.mc.dpn;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Gets the key store password from the lockbox, the secure store that keeps it: runs the lockbox
 * command that the setting mc.lockbox.command names (by default ${mc.home}/bin/lockbox) and takes
 * the first line that it prints.
 */
public class LockBoxCommand {

    private static Logger logger = Logger.getLogger(LockBoxCommand.class.getName());

    private static final LockBoxCommand instance = new LockBoxCommand();

    public static LockBoxCommand getInstance() {
        return instance;
    }

    /**
     * @return the key store password, or null when the lockbox command fails
     */
    public String getKeyStorePwd() {
        String command = System.getProperty("mc.lockbox.command",
                System.getProperty("mc.home", "/usr/local/fendalio") + "/bin/lockbox");
        try {
            Process process = new ProcessBuilder(command).start();
            String pwd = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
            if (process.waitFor() == 0 && pwd != null) {
                return pwd;
            }
            logger.severe("ERROR: LockBox command gave no password: " + command);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "ERROR: Can not run LockBox command: " + command, e);
        }
        return null;
    }
}
