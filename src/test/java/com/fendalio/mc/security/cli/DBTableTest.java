/*
 * Runs the command line through MCCipherRun against a fresh home with keys and a live PostgreSQL
 * table. Each test then checks both the printed messages and the rows, which it reads straight
 * from the database. Every test starts from two known rows: one holds a clear password and one has
 * a NULL password. This lets the tests see that encryption leaves the NULL alone and that a second
 * run does not change cipher text.
 */
package com.fendalio.mc.security.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.FileReader;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;

/**
 * encrypt/decrypt -t and list -t on the table mc_credentials of the MC database (PostgreSQL on
 * port 5555, database mcdb, user mc), and encrypt/decrypt -a over every target.
 */
public class DBTableTest {

    private Path home;

    /**
     * JUnit runs this before each test, so each test gets a new home and the same two rows,
     * whatever earlier tests left in the shared table. The DELETE comes before the INSERT so the
     * rows with ids 1 and 2 are not added a second time.
     */
    @Before
    public void newHomeAndRows() throws Exception {
        home = MCCipherRun.newHomeWithKeys();
        sql("DELETE FROM mc_credentials",
                "INSERT INTO mc_credentials (id, username, password) VALUES (1, 'mcadmin', 'db-Secret6'), (2, 'reporter', NULL)");
    }

    /**
     * Each helper opens its own connection and closes it again, so no connection stays open
     * between the steps of a test.
     */
    private static Connection connect() throws Exception {
        return DriverManager.getConnection("jdbc:postgresql://localhost:5555/mcdb", "mc", "mc");
    }

    /**
     * Runs the statements in order on one statement object. The first one that throws stops the
     * ones after it.
     */
    private static void sql(String... statements) throws Exception {
        try (Connection c = connect(); Statement s = c.createStatement()) {
            for (String statement : statements) {
                s.execute(statement);
            }
        }
    }

    /** The passwords of the rows, by id. */
    private static List<String> passwords() throws Exception {
        List<String> passwords = new ArrayList<String>();
        // ORDER BY id puts the row with id 1 at index 0 and the row with id 2 at index 1, and the
        // tests rely on that order.
        try (Connection c = connect(); Statement s = c.createStatement();
                ResultSet rs = s.executeQuery("SELECT password FROM mc_credentials ORDER BY id")) {
            while (rs.next()) {
                passwords.add(rs.getString(1));
            }
        }
        return passwords;
    }

    @Test
    public void encryptLeavesCipherTextOnceAndTheNullRowAsItIs() throws Exception {
        String out = MCCipherRun.run(home, null, "encrypt", "-t", "mc_credentials").out;
        assertTrue(out, out.contains("MC DB Table has been encrypted successfully: mc_credentials"));
        List<String> encrypted = passwords();
        assertEquals(2, encrypted.size());
        assertTrue(encrypted.get(0), encrypted.get(0).startsWith("{AES}"));
        // The NULL password of row 2 is still NULL after encryption.
        assertNull(encrypted.get(1));

        // Encrypting a second time must not touch the table: a value that already starts with
        // "{AES}" is left as it is, so both reads give equal lists.
        MCCipherRun.run(home, null, "encrypt", "-t", "mc_credentials");
        assertEquals(encrypted, passwords());
    }

    @Test
    public void decryptGivesThePlainPasswordsBack() throws Exception {
        MCCipherRun.run(home, null, "encrypt", "-t", "mc_credentials");

        String out = MCCipherRun.run(home, null, "decrypt", "-t", "mc_credentials").out;
        assertTrue(out, out.contains("MC DB Table has been decrypted successfully: mc_credentials"));
        assertEquals("db-Secret6", passwords().get(0));
    }

    @Test
    public void encryptOfAnUnknownTableWarns() throws Exception {
        // An unknown table only produces a warning in the output. The test checks nothing else.
        String out = MCCipherRun.run(home, null, "encrypt", "-t", "nosuch").out;
        assertTrue(out, out.contains("WARNING: Can not encrypt MC DB Table: nosuch"));
    }

    @Test
    public void listShowsTheTableWithItsFieldsAndKey() throws Exception {
        String out = MCCipherRun.run(home, null, "list", "-t").out;
        assertTrue(out, out.contains("\nmc_credentials: password\tmc-db [JsafeJCE, AES, 256]\n"));
    }

    @Test
    public void allEncryptsAndDecryptsEveryTargetInOneRun() throws Exception {
        // The -a option covers preferences, DB tables and the config files in one run. Their
        // success messages come in that order, with a blank line between them.
        String out = MCCipherRun.run(home, null, "encrypt", "-a").out;
        assertTrue(out, out.contains("All MC Preferences have been encrypted successfully.\n\n"
                + "All MC DB Tables have been encrypted successfully.\n\n"
                + "All MCCLI config files have been encrypted successfully."));
        assertTrue(passwords().get(0).startsWith("{AES}"));
        assertTrue(mailPassword().startsWith("{AES}"));
        for (String file : new String[] { "etc/mc.xml", "etc/mcclimcs.xml" }) {
            String text = MCCipherRun.read(home.resolve(file));
            // Each file must hold cipher text and none of the clear values the test looks for.
            assertTrue(text, text.contains("{AES}") && !text.contains("Secret1") && !text.contains("Secret4"));
        }

        out = MCCipherRun.run(home, null, "decrypt", "-a").out;
        assertTrue(out, out.contains("All MC Preferences have been decrypted successfully.\n\n"
                + "All MC DB Tables have been decrypted successfully.\n\n"
                + "All MCCLI config files have been decrypted successfully."));
        assertEquals("db-Secret6", passwords().get(0));
        assertEquals("mail-Secret5", mailPassword());
        String prefs = MCCipherRun.read(home.resolve("etc/mc.xml"));
        assertTrue(prefs, prefs.contains(">mcdb-Secret1<") && prefs.contains(">smtp-Secret2<"));
        // After decryption, the text of the config file must equal the copy under stubs/mc-home
        // exactly, so decryption restores its whole layout and not only its values.
        assertEquals(MCCipherRun.read(Paths.get("stubs/mc-home/etc/mcclimcs.xml")), MCCipherRun.read(home.resolve("etc/mcclimcs.xml")));
    }

    /**
     * Reads the mail password from the home's mcserver.properties, which encrypt -a and decrypt -a
     * also change.
     */
    private String mailPassword() throws Exception {
        Properties properties = new Properties();
        try (FileReader reader = new FileReader(home.resolve("etc/mcserver.properties").toFile())) {
            properties.load(reader);
        }
        return properties.getProperty("mail.password");
    }
}
