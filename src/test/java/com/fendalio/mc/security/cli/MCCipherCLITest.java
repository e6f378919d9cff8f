/*
 * Checks usage text, command lookup and option parsing, using an empty temporary directory as the
 * MC home, so nothing beyond argument handling can succeed. Each test reads only the standard
 * output of one child run.
 */
package com.fendalio.mc.security.cli;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

/**
 * The start: usage, command lookup and option parsing, on an MC home with no key store, no
 * lockbox and no database.
 */
public class MCCipherCLITest {

    /**
     * The first line of the list command's help, expected both when list gets no options and when
     * it gets an unknown one.
     */
    private static final String HELP_OF_LIST = "usage: sudo /usr/local/fendalio/bin/mccipher list [OPTIONS]";

    private Path emptyHome() throws Exception {
        return Files.createTempDirectory("mc-home");
    }

    @Test
    public void usageShowsThePublicCommandsWithDescriptionsAndExamples() throws Exception {
        String out = MCCipherRun.run(emptyHome(), null).out;

        assertTrue(out, out.contains("Usage: mccipher COMMAND [OPTIONS]"));
        // Each public command must appear both as a described entry and in an example line.
        for (String command : new String[] { "encrypt", "digest", "list", "verify" }) {
            assertTrue(out, out.contains("\n  " + command + "\t"));
            assertTrue(out, out.contains("\n  mccipher " + command + " "));
        }
        // decrypt, generate and delete are accepted by other tests, yet they must stay out of the
        // usage listing.
        assertFalse(out, out.contains("  decrypt\t") || out.contains("  generate\t") || out.contains("  delete\t"));
        assertFalse(out, out.contains("!cmd."));
        assertTrue(out, out.contains("\u00A9 2012 Acme Corporation. All rights reserved."));
    }

    @Test
    public void unknownCommandIsRefusedWithTheUsage() throws Exception {
        String out = MCCipherRun.run(emptyHome(), null, "frobnicate").out;

        assertTrue(out, out.contains("ERROR: Command \"frobnicate\" is not a valid MCCipher command."));
        assertTrue(out, out.contains("Usage: mccipher COMMAND [OPTIONS]"));
    }

    @Test
    public void commandAloneShowsItsHelpAndAnUnknownOptionAnError() throws Exception {
        String out = MCCipherRun.run(emptyHome(), null, "list").out;
        assertTrue(out, out.contains(HELP_OF_LIST));
        // A command given with no options shows its help without reporting an error.
        assertFalse(out, out.contains("ERROR"));

        out = MCCipherRun.run(emptyHome(), null, "list", "-x").out;
        assertTrue(out, out.contains(HELP_OF_LIST));
        assertTrue(out, out.contains("ERROR: Unrecognized option: -x"));
    }
}
