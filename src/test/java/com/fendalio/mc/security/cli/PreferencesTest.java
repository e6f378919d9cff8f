/*
 * Runs encrypt, decrypt, verify and list with -p against the preferences file etc/mc.xml, in a
 * copy of a home whose keys were made once, and checks the file's text after each run. A
 * preference is chosen by a regexp on its full prefKey, of the form mc:<system root>:<node
 * path>/<key>, so a short pattern such as .*mcdb.password matches a single entry. One test instead
 * calls MCPrefsConfigManager directly in this JVM, to check that a failed put restores the system
 * property it changes.
 */
package com.fendalio.mc.security.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fendalio.mc.security.preferences.MCPrefsConfig;
import com.fendalio.mc.security.preferences.MCPrefsConfigManager;
import com.fendalio.mc.security.preferences.MCPrefsNodeConfig;
import com.fendalio.mc.util.MCPreferencesFactory;

import java.nio.file.Path;
import java.util.prefs.Preferences;

import org.junit.Before;
import org.junit.Test;

/**
 * encrypt -p, decrypt -p, verify and list -p on the MC Preferences in etc/mc.xml, with keys made
 * in an earlier run.
 */
public class PreferencesTest {

    private Path home;
    private Path prefs;

    @Before
    public void newHome() throws Exception {
        home = MCCipherRun.newHomeWithKeys();
        // The MC Preferences file that the child runs read and rewrite.
        prefs = home.resolve("etc/mc.xml");
    }

    @Test
    public void encryptLeavesCipherTextOnceAndOnlyInTheMatchingPreference() throws Exception {
        MCCipherRun.run(home, null, "encrypt", "-p", ".*mcdb.password");
        String encrypted = MCCipherRun.read(prefs);
        assertTrue(encrypted, encrypted.contains("\"/com/fendalio/mc/mcdb.password\">{AES}"));
        // The smtp password stays plain because the pattern matches only mcdb.password.
        assertTrue(encrypted, encrypted.contains("\"/com/fendalio/mc/smtp.password\">smtp-Secret2<"));

        // A second encrypt of the same preference must leave the file unchanged, so a value that
        // is already encrypted is not encrypted again.
        MCCipherRun.run(home, null, "encrypt", "-p", ".*mcdb.password");
        assertEquals(encrypted, MCCipherRun.read(prefs));
    }

    @Test
    public void aPutThatFailsSetsTheSystemRootBack() throws Exception {
        // The node config points at this home's etc directory and at the same preferences factory
        // that the child runs use.
        MCPrefsNodeConfig nodeConfig = new MCPrefsNodeConfig();
        nodeConfig.setNodePathName("com/fendalio/mc");
        nodeConfig.setPrefsSystemRoot(home.resolve("etc").toString());
        nodeConfig.setPrefsFactoryClassName(MCPreferencesFactory.class.getName());
        MCPrefsConfig prefsConfig = new MCPrefsConfig();
        prefsConfig.setNodeConfig(nodeConfig);
        prefsConfig.setPrefKey("mcdb.password");
        // The property's value before the call, kept to compare with its value after the failed
        // put.
        String systemRoot = System.getProperty("java.util.prefs.systemRoot");

        // One character over the longest value Preferences allows makes the put fail, so
        // putMCPreference must return false.
        String tooLong = "x".repeat(Preferences.MAX_VALUE_LENGTH + 1);
        assertFalse(new MCPrefsConfigManager().putMCPreference(prefsConfig, tooLong));
        // The system root must be the same after the failed put as before it.
        assertEquals(systemRoot, System.getProperty("java.util.prefs.systemRoot"));
    }

    @Test
    public void encryptOfAnUnknownPreferenceWarns() throws Exception {
        String out = MCCipherRun.run(home, null, "encrypt", "-p", "nosuch").out;
        // A pattern that matches nothing gives a warning, not an error.
        assertTrue(out, out.contains("prefKey nosuch not found in prefsConfigs"));
        assertTrue(out, out.contains("WARNING: Can not encrypt MC Preference: nosuch"));
    }

    @Test
    public void decryptGivesThePlainPasswordBack() throws Exception {
        // Both passwords are encrypted and then only mcdb is decrypted, so smtp must keep its
        // {AES} value.
        MCCipherRun.run(home, null, "encrypt", "-p", ".*password");
        MCCipherRun.run(home, null, "decrypt", "-p", ".*mcdb.password");

        String decrypted = MCCipherRun.read(prefs);
        assertTrue(decrypted, decrypted.contains("\"/com/fendalio/mc/mcdb.password\">mcdb-Secret1<"));
        assertTrue(decrypted, decrypted.contains("\"/com/fendalio/mc/smtp.password\">{AES}"));
    }

    @Test
    public void verifyComparesThePlainPasswordWithTheEncryptedPreference() throws Exception {
        // The full prefKey form: prefix, preferences system root, node path and key.
        String prefKey = "mc:" + home + "/etc:com/fendalio/mc/mcdb.password";
        MCCipherRun.run(home, null, "encrypt", "-p", prefKey);

        MCCipherRun run = MCCipherRun.run(home, null, "verify", "-p", prefKey, "-t", "mcdb-Secret1");
        assertTrue(run.out, run.out.contains("0, successfully to verify MC Preference: " + prefKey));
        run = MCCipherRun.run(home, null, "verify", "-p", prefKey, "-t", "wrong");
        // A wrong plain text gives code -99 on standard error, while a match gives 0 on standard
        // output.
        assertTrue(run.err, run.err.contains("-99, failed to verify MC Preference: " + prefKey));
    }

    @Test
    public void listShowsEachFullPrefKeyWithItsKey() throws Exception {
        String out = MCCipherRun.run(home, null, "list", "-p").out;
        // Each listed entry is the full prefKey under this home's system root, followed by the key
        // specification that protects it.
        String root = "mc:" + home + "/etc:com/fendalio/mc/";
        assertTrue(out, out.contains(root + "mcdb.password\tmc-default [JsafeJCE, AES, 256]\n"
                + root + "smtp.password\tmc-default [JsafeJCE, AES, 256]\nTotal configured Preferences: 2"));
    }
}
