/*
 * Drives the key store commands generate, delete and list through MCCipherRun, each test in a
 * fresh copy of the template MC home, so no key store carries over from one test to another. Each
 * test runs the command line in a child JVM and checks the text it prints. A later command in the
 * same home then shows that the earlier one's change to etc/mc.keystore was kept. The order of
 * runs matters: list and delete only find keys that an earlier generate wrote into that same home.
 */
package com.fendalio.mc.security.cli;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Before;
import org.junit.Test;

/**
 * generate, delete and list -s/-k/-v on the key store file of the MC home.
 */
public class KeyStoreTest {

    /**
     * Made anew before each test; the encoded-URL test moves this home and points the field at the
     * new place.
     */
    private Path home;

    @Before
    public void newHome() throws Exception {
        home = MCCipherRun.newHome();
    }

    @Test
    public void generateStoresTheKeyForALaterRun() throws Exception {
        // -s names one configured key specification, whose alias, provider, algorithm and size are
        // echoed before the success line.
        String out = MCCipherRun.run(home, null, "generate", "-s", "mc-default").out;
        assertTrue(out, out.contains("Alias: mc-default\nProvider: JsafeJCE\nAlgorithm: AES\nKeySize: 256"));
        assertTrue(out, out.contains("Secret Key has been generated successfully."));
        assertTrue(Files.exists(home.resolve("etc/mc.keystore")));

        out = MCCipherRun.run(home, null, "list", "-k").out;
        // The store is reported as a file URL built from the home path, so the expected text
        // follows wherever the temporary home was created.
        assertTrue(out, out.contains("KeyStore: mc.keystore (file://" + home + "/etc/mc.keystore)"));
        assertTrue(out, out.contains("\nmc-default [JsafeJCE, AES, 256]\nTotal existing Secret Keys: 1"));
    }

    @Test
    public void aKeyStoreURLWithAnEncodedCharacterIsWrittenWhereItIsRead() throws Exception {
        // The home is moved into a directory literally named mc%20home, while a directory with a
        // real space in its name already waits beside it.
        Path parent = Files.createTempDirectory("mc");
        Files.createDirectories(parent.resolve("mc home/etc"));
        home = Files.move(home, parent.resolve("mc%20home"));

        MCCipherRun.run(home, null, "generate", "-s", "mc-default");
        // A key store that lands in the directory with the space shows that the store's URL was
        // decoded for writing. The later list that finds the key shows that reading decodes it the
        // same way.
        assertTrue(Files.exists(parent.resolve("mc home/etc/mc.keystore")));
        String out = MCCipherRun.run(home, null, "list", "-k").out;
        assertTrue(out, out.contains("\nmc-default [JsafeJCE, AES, 256]\nTotal existing Secret Keys: 1"));
    }

    @Test
    public void generateOfAnUnknownSpecificationIsAnError() throws Exception {
        // A name missing from the configuration must end in a plain error message, with no stack
        // trace in the output.
        String out = MCCipherRun.run(home, null, "generate", "-s", "nosuch").out;
        assertTrue(out, out.contains("ERROR: SecretKey Configuration can't be null."));
        assertFalse(out, out.contains("Exception"));
    }

    @Test
    public void deleteRemovesTheKeysThatExist() throws Exception {
        // -a generates every configured key, which includes mc-db and mc-default, so two keys
        // exist before any delete.
        MCCipherRun.run(home, null, "generate", "-a");

        String out = MCCipherRun.run(home, null, "delete", "-k", "mc-db").out;
        assertTrue(out, out.contains("Key has been deleted successfully: mc-db"));
        // Deleting an alias that is not in the store reports an error rather than success.
        out = MCCipherRun.run(home, null, "delete", "-k", "nosuch").out;
        assertTrue(out, out.contains("ERROR: KeyStoreEntry has not been deleted: nosuch"));
        out = MCCipherRun.run(home, null, "list", "-k").out;
        // After the one successful delete only mc-default remains, so the count is 1.
        assertTrue(out, out.contains("\nmc-default [JsafeJCE, AES, 256]\nTotal existing Secret Keys: 1"));

        out = MCCipherRun.run(home, null, "delete", "-a").out;
        assertTrue(out, out.contains("All Secret Keys have been deleted successfully."));
        out = MCCipherRun.run(home, null, "list", "-k").out;
        assertTrue(out, out.contains("Total existing Secret Keys: 0"));
    }

    @Test
    public void listShowsSpecificationsAndTheAliasesValidInStoreAndConfiguration() throws Exception {
        MCCipherRun.run(home, null, "generate", "-s", "mc-db");

        // -s lists every configured specification. -v adds the aliases that are both in the store
        // and in the configuration, which is only mc-db, since only mc-db was generated.
        String out = MCCipherRun.run(home, null, "list", "-s", "-v").out;
        assertTrue(out, out.contains("mc-db [JsafeJCE, AES, 256]\nmc-default [JsafeJCE, AES, 256]\n"
                + "Total configured Secret Key Specifications: 2"));
        assertTrue(out, out.contains("List of valid aliases\n-----------------------------------------------\n"
                + "KeyStore: mc.keystore (file://" + home + "/etc/mc.keystore)\nmc-db [JsafeJCE, AES, 256]\nTotal valid aliases: 1"));
    }

    @Test
    public void aKeyStoreThatTheLockboxPasswordDoesNotOpenStopsTheCommand() throws Exception {
        MCCipherRun.run(home, null, "generate", "-a");
        // Overwriting etc/lockbox with a different password leaves a store that was written under
        // the old one, so opening it must fail.
        Files.write(home.resolve("etc/lockbox"), "another-Passw0rd\n".getBytes());

        String out = MCCipherRun.run(home, null, "list", "-k").out;
        assertTrue(out, out.contains("ERROR: Can not initialize MC KeyStore Specification."));
        // Once the store can't be opened, no key line may be printed.
        assertFalse(out, out.contains("mc-default ["));
    }
}
