/*
 * Implements the digest command, which hashes MC preferences through the cipher engine. A
 * preference is chosen by key with -p, by a file of patterns with -f, or as all marked preferences
 * with -a. With -t, the -p step instead checks a typed clear-text password against the stored
 * hash. Steps run in the order p, f, a.
 */
package com.fendalio.mc.security.cli.command;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Scanner;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

public class MCCipherCLICommandDigest extends MCCipherCLICommandBase {
	
	String pValue;
	String fValue;
	boolean aValue;
	boolean tValue;
	
	@SuppressWarnings("static-access")
	@Override
	protected void addCliOptions() {
		super.addCliOptions();

		cliOptions.addOption(OptionBuilder.withArgName("pref").withLongOpt("pref")
				.hasArg().withDescription("Digest given MC Preference with default pre-configured hash function").create("p"));
		cliOptions.addOption(OptionBuilder.withArgName("file").withLongOpt("file")
				.hasArg().withDescription("File with Preferences").create("f"));
		cliOptions.addOption(new Option("a", "all", false, 
				"Digest all known MC Preferences (marked for digest in configuration)"));
		cliOptions.addOption(new Option("t", "test", false, 
				"Test (verify) hashed password. You will be asked for original clear text password"));
	}
	
	public void setArgs(String[] args) {
		// super.setArgs throws on a parse failure, so the option values are read only from a
		// parsed command line.
		super.setArgs(args);
		pValue = getCmdLine().getOptionValue("p");
		fValue = getCmdLine().getOptionValue("f");
		aValue = getCmdLine().hasOption("a");
		tValue = getCmdLine().hasOption("t");
		
		logger.finer("p: " +pValue);
		logger.finer("f: " +fValue);
		logger.finer("a: " +aValue);
		logger.finer("t: " +tValue);
	}
	

	@Override
	public void execute() {		
		if (!isArgsValid()) return;
		
		super.execute();
		
		if (pValue != null) {
			prefExec();
		}
		if (fValue != null) {
			fileExec();
		}
		if (aValue) {
			allExec();
		}
	}

	private void prefExec() {
		String prefKey = pValue.trim();
		// -t only changes the -p step; with -f or -a it has no effect.
		if (tValue) {
			testExec(prefKey);
			return;
		}
		logger.finer("Requested MC Preference: " + prefKey);
		printResult(getCipherEngn().digestPreferences(prefKey), prefKey);
	}

	private void fileExec() {
		logger.finer("Requested file of MC Preferences: " + fValue);
		try {
			// one prefKey regular expression per line: a prefKey matching any of them is digested
			String regexp = String.join("|", Files.readAllLines(Paths.get(fValue)));
			printResult(getCipherEngn().digestPreferences(regexp), fValue);
		} catch (IOException e) {
			System.out.println("WARNING: Can not read file: " + fValue);
		}
	}

	private void allExec() {
		printResult(getCipherEngn().digestAllPreferences(), "all marked for digest");
	}

	/**
	 * Prints the outcome for the given label and then the log hint.
	 */
	private void printResult(boolean success, String prefKey) {
		if (success) {
			System.out.println("MC Preferences have been digested successfully: " + prefKey);
		} else {
			System.out.println("WARNING: Can not digest MC Preference: " + prefKey);
		}
		printSeeLog();
	}

	/**
	 * Asks for the original clear text password and tests it against the hashed preference, and
	 * reports the result as verify does.
	 */
	private void testExec(String prefKey) {
		String prompt = "Enter the original clear text password: ";
		String clearText;
		// With a console, the password is read without echo; otherwise one line is read from
		// standard input, or an empty string at end of input.
		if (System.console() != null) {
			clearText = new String(System.console().readPassword(prompt));
		} else {
			System.out.println(prompt);
			Scanner sc = new Scanner(System.in);
			clearText = sc.hasNextLine() ? sc.nextLine() : "";
		}
		if (getCipherEngn().verifyDigestedPreferences(prefKey, clearText)) {
			// Success prints a line starting with 0 to standard output; failure prints a line
			// starting with -99 to standard error.
			System.out.println("0, successfully to verify hashed MC Preference: " + prefKey);
		} else {
			System.err.println("-99, failed to verify hashed MC Preference: " + prefKey);
		}
	}

}
