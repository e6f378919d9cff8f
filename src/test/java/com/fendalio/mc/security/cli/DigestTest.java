/*
 * Runs digest on a fresh home with keys and reads the preferences file etc/mc.xml back as text.
 * The tests check that the marked preference is replaced by a Base64 SHA-256 hash behind a
 * "{SHA-256}" prefix and that the other preferences stay clear. They also check that -t compares
 * typed text against the hash without changing the file.
 */
package com.fendalio.mc.security.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Base64;

import org.junit.Before;
import org.junit.Test;

/**
 * digest -p, -t, -f and -a on the MC Preference marked for digest, admin.password.
 */
public class DigestTest {

    /**
     * This is the XML text of the digested entry up to its value: the key attribute, the closing
     * quote and angle bracket, then the prefix. The tests add the hash and the "<" that closes the
     * value.
     */
    private static final String DIGEST_ENTRY = "\"/com/fendalio/mc/admin.password\">{SHA-256}";

    private Path home;
    private Path prefs;

    @Before
    public void newHome() throws Exception {
        home = MCCipherRun.newHomeWithKeys();
        prefs = home.resolve("etc/mc.xml");
    }

    /**
     * Hashes the text's bytes in the platform default charset and Base64-encodes the 32-byte
     * result. That gives the 44-character value the file must hold.
     */
    private static String sha256(String text) throws Exception {
        return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(text.getBytes()));
    }

    @Test
    public void digestReplacesThePreferenceByItsHashOnce() throws Exception {
        String out = MCCipherRun.run(home, null, "digest", "-p", ".*admin.password").out;
        assertTrue(out, out.contains("MC Preferences have been digested successfully: .*admin.password"));
        String digested = MCCipherRun.read(prefs);
        assertTrue(digested, digested.contains(DIGEST_ENTRY + sha256("admin-Secret0") + "<"));
        assertTrue(digested, digested.contains("\"/com/fendalio/mc/mcdb.password\">mcdb-Secret1<"));

        // Running the digest again must leave the file unchanged, so a value that is already
        // hashed is not hashed a second time.
        MCCipherRun.run(home, null, "digest", "-p", ".*admin.password");
        assertEquals(digested, MCCipherRun.read(prefs));

        // A name that matches no preference gives only a warning.
        out = MCCipherRun.run(home, null, "digest", "-p", "nosuch").out;
        assertTrue(out, out.contains("WARNING: Can not digest MC Preference: nosuch"));
    }

    @Test
    public void testComparesTheClearTextTypedWithTheHash() throws Exception {
        MCCipherRun.run(home, null, "digest", "-p", ".*admin.password");

        // With -t, the clear text is read from standard input, and the newline ends the typed
        // line. A match prints code 0 on standard output; a mismatch prints -99 on standard error.
        MCCipherRun run = MCCipherRun.run(home, "admin-Secret0\n", "digest", "-p", ".*admin.password", "-t");
        assertTrue(run.out, run.out.contains("0, successfully to verify hashed MC Preference: .*admin.password"));
        run = MCCipherRun.run(home, "wrong\n", "digest", "-p", ".*admin.password", "-t");
        assertTrue(run.err, run.err.contains("-99, failed to verify hashed MC Preference: .*admin.password"));
        // The failed check leaves the stored hash as it was.
        assertTrue(MCCipherRun.read(prefs).contains(DIGEST_ENTRY + sha256("admin-Secret0") + "<"));
    }

    @Test
    public void fileDigestsThePreferencesItNames() throws Exception {
        Path file = home.resolve("digest.txt");
        // The file names one preference per line. The unknown first line does not stop the second
        // line from being digested, and the run still reports success.
        Files.write(file, "nosuch\n.*admin.password\n".getBytes());

        String out = MCCipherRun.run(home, null, "digest", "-f", file.toString()).out;
        assertTrue(out, out.contains("MC Preferences have been digested successfully: " + file));
        assertTrue(MCCipherRun.read(prefs).contains(DIGEST_ENTRY + sha256("admin-Secret0") + "<"));
    }

    @Test
    public void allDigestsThePreferencesMarkedForDigest() throws Exception {
        String out = MCCipherRun.run(home, null, "digest", "-a").out;
        assertTrue(out, out.contains("MC Preferences have been digested successfully"));
        String digested = MCCipherRun.read(prefs);
        assertTrue(digested, digested.contains(DIGEST_ENTRY + sha256("admin-Secret0") + "<"));
        // The -a option digests only the preferences marked for digest, so smtp.password stays
        // clear while admin.password is hashed.
        assertTrue(digested, digested.contains("\"/com/fendalio/mc/smtp.password\">smtp-Secret2<"));
    }
}
