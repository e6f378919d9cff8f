/*
 * Implements the decrypt command. It adds -p, -t, -c and -a options, copies their values in
 * setArgs, and in execute runs one decrypt step for each option given. Steps run in a fixed order:
 * preference, MCCLI configs, DB table, then all. Each step asks the cipher engine, prints a
 * success line or a warning, and then the log hint. Giving several options in one call runs all of
 * their steps.
 */
package com.fendalio.mc.security.cli.command;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

public class MCCipherCLICommandDecrypt extends MCCipherCLICommandBase {
	
	String pValue;
	String tValue;
	String cValue;
	boolean aValue;
	
	@SuppressWarnings("static-access")
	@Override
	protected void addCliOptions() {
		super.addCliOptions();

		cliOptions.addOption(OptionBuilder.withArgName("pref").withLongOpt("pref")
				.hasArg().withDescription("Decrypt given MC Preference with configured key.").create("p"));
		cliOptions.addOption(OptionBuilder.withArgName("table").withLongOpt("table")
				.hasArg().withDescription("Decrypt given MC DB Table with configured key.").create("t"));
		cliOptions.addOption(OptionBuilder.withArgName("cli").withLongOpt("cli")
				.hasArg().withDescription("Decrypt given MCS profile(s) at known MCCLI config files (mcclimcs.xml)").create("c"));
		cliOptions.addOption(new Option("a", "all", false, 
				"Decrypt all known Encryption targets (MC Preferences, DB Tables) in current MC Security Configuration with assigned keys"));
	}
	
	public void setArgs(String[] args) {
		super.setArgs(args);
		if (!isArgsValid()) {
			System.out.println("ERROR: Arguments are not valid.");
			return;
		}
		// An option that is absent yields null or false, and those values decide which steps
		// execute runs.
		pValue = getCmdLine().getOptionValue("p");
		cValue = getCmdLine().getOptionValue("c");
		tValue = getCmdLine().getOptionValue("t");
		aValue = getCmdLine().hasOption("a");
		
		logger.finer("p: " +pValue);
		logger.finer("c: " +cValue);
		logger.finer("t: " +tValue);
		logger.finer("a: " +aValue);
	}
	

	@Override
	public void execute() {		
		if (!isArgsValid()) return;
		
		super.execute();
		
		if (pValue != null) {
			prefExec();
		}
		if (cValue != null) {
			cliExec();
		}
		if (tValue != null) {
			dbtableExec();
		}	
		if (aValue) {
			allExec();
		}

	}

	private void prefExec() {
		// Only the preference key is trimmed; the table and profile values go to the engine as
		// typed.
		String prefKey  = pValue.trim();
		logger.finer("Requested MC Preference: "+ prefKey);
		boolean success = getCipherEngn().decryptPreferences(prefKey);
		if (!success) {
			System.out.println("WARNING: Can not decrypt MC Preference: "+prefKey);
		}
		printSeeLog();	
		// printHintShowPasswords does nothing in the base class.
		printHintShowPasswords();
	}

	private void cliExec() {
		logger.finer("Decrypt all known MCCLI config files (mcclimcs.xml), profile(s):"+ cValue);
		boolean success = getCipherEngn().decryptMCSConfigs(cValue);
		if (success) {
			System.out.println("All MCCLI config files have been decrypted successfully." );
		} else {
			System.out.println("WARNING: Can not decrypt some or all MCCLI config files.");
		}
		printSeeLog();	
		printHintShowPasswords();
	}

	private void dbtableExec() {
		logger.finer("Requested DB Table: "+ tValue);
		boolean success = getCipherEngn().decryptDBTable(tValue);
		if (success) {
			System.out.println("MC DB Table has been decrypted successfully: "+tValue);
		} else {
			System.out.println("WARNING: Can not decrypt MC DB Table: "+tValue);
		}
		printSeeLog();	
		printHintShowPasswords();
	}

	private void allExec() {
		// The three engine calls run one after another whatever the earlier results, and each
		// reports its own outcome; -a therefore also decrypts the MCCLI config files.
		boolean success = getCipherEngn().decryptAllPreferences();
		if (success) {
			System.out.println("All MC Preferences have been decrypted successfully.");
		} else {
			System.out.println("WARNING: Can not decrypt some or all MCS Preferences.");
		}
		System.out.println();
		
		success = getCipherEngn().decryptAllDBTables();
		if (success) {
			System.out.println("All MC DB Tables have been decrypted successfully.");
		} else {
			System.out.println("WARNING: Can not decrypt some or all MC DB Tables.");
		}
		System.out.println();

		success = getCipherEngn().decryptAllMCSConfig();
		if (success) {
			System.out.println("All MCCLI config files have been decrypted successfully." );
		} else {
			System.out.println("WARNING: Can not decrypt some or all MCCLI config files.");
		}
		System.out.println();

		printSeeLog();			
		printHintShowPasswords();
	}

}
