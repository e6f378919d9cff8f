/*
 * Runs encrypt, decrypt and list with -c against etc/mcclimcs.xml, in a copy of a home whose keys
 * were generated once and are shared by all tests. The filter is a regexp on the config file path,
 * optionally followed by a colon and a regexp on profile names. After each run the tests read the
 * file's text directly. Each test gets its own copy, so a file changed by one test is never seen
 * by another.
 */
package com.fendalio.mc.security.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Before;
import org.junit.Test;

/**
 * encrypt -c, decrypt -c and list -c on the MCCLI config file that the MCCLI settings name.
 */
public class MCCLIConfigTest {

    private Path home;
    /**
     * The MCCLI config file whose password attributes the commands rewrite.
     */
    private Path mcsConfig;

    @Before
    public void newHome() throws Exception {
        home = MCCipherRun.newHomeWithKeys();
        mcsConfig = home.resolve("etc/mcclimcs.xml");
    }

    @Test
    public void encryptTakesTheLocalProfileUnlessTheFilterNamesProfiles() throws Exception {
        // With no profile part, only the local profile's password is encrypted, as its {AES}
        // prefix shows, while the backup profile keeps its plain value.
        MCCipherRun.run(home, null, "encrypt", "-c", ".*mcclimcs.xml");
        String encrypted = MCCipherRun.read(mcsConfig);
        assertTrue(encrypted, encrypted.contains("mcsprofile=\"local\" mcshost=\"localhost\" mcsuser=\"admin\" mcspasswd=\"{AES}"));
        assertTrue(encrypted, encrypted.contains("mcspasswd=\"backup-Secret4\""));

        // The (.*) profile part selects every profile, so no plain password ending in -Secret is
        // left.
        String out = MCCipherRun.run(home, null, "encrypt", "-c", ".*mcclimcs.xml:(.*)").out;
        assertTrue(out, out.contains("All MCCLI config files have been encrypted successfully."));
        encrypted = MCCipherRun.read(mcsConfig);
        assertFalse(encrypted, encrypted.contains("-Secret"));
    }

    @Test
    public void encryptOfAllProfilesGoesOnPastOneAlreadyEncrypted() throws Exception {
        // The backup profile is encrypted first, so the later all-profiles run meets a value that
        // is already encrypted and must still encrypt the rest.
        MCCipherRun.run(home, null, "encrypt", "-c", ".*mcclimcs.xml:backup");

        MCCipherRun.run(home, null, "encrypt", "-c", ".*mcclimcs.xml:(.*)");
        String encrypted = MCCipherRun.read(mcsConfig);
        assertFalse(encrypted, encrypted.contains("-Secret"));
    }

    @Test
    public void decryptGivesTheFileBackAsItWas() throws Exception {
        // The plain text is kept before encrypting, so the full round trip can be compared as a
        // whole.
        String plain = MCCipherRun.read(mcsConfig);
        MCCipherRun.run(home, null, "encrypt", "-c", ".*mcclimcs.xml:(.*)");

        String out = MCCipherRun.run(home, null, "decrypt", "-c", ".*mcclimcs.xml:(.*)").out;
        assertTrue(out, out.contains("All MCCLI config files have been decrypted successfully."));
        assertEquals(plain, MCCipherRun.read(mcsConfig));
    }

    @Test
    public void anEmptyFilterIsAnError() throws Exception {
        // An empty filter is refused with a message and no stack trace.
        String out = MCCipherRun.run(home, null, "encrypt", "-c", "").out;
        assertTrue(out, out.contains("ERROR: MCCLI MCSConfigs filter RegExp can not be null or empty."));
        assertFalse(out, out.contains("Exception"));
    }

    @Test
    public void listShowsTheFileFoundUnderThePrefsSystemRoot() throws Exception {
        // With the settings naming the file by an absolute path, the file is still found in the
        // home and listed with the key that protects it.
        String out = MCCipherRun.run(home, null, "list", "-c").out;
        assertTrue(out, out.contains("\n" + mcsConfig + "\tmc-default [JsafeJCE, AES, 256]\n"));

        Path prefs = home.resolve("etc/mc.xml");
        // Replacing the absolute path with a bare file name leaves the tool only the preferences
        // system root to go on, which MCCipherRun sets to the home's etc directory. The same
        // listing line must appear.
        Files.write(prefs, MCCipherRun.read(prefs).replace("/usr/local/fendalio/lib/mcclimcs.xml", "mcclimcs.xml").getBytes());
        out = MCCipherRun.run(home, null, "list", "-c").out;
        assertTrue(out, out.contains("\n" + mcsConfig + "\tmc-default [JsafeJCE, AES, 256]\n"));
    }
}
