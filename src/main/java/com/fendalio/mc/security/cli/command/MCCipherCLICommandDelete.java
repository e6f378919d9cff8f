/*
 * Implements the delete command: -k removes one key store entry by alias, and -a removes all
 * secret keys. When both are given, both run, with the all-keys delete first.
 */
package com.fendalio.mc.security.cli.command;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

public class MCCipherCLICommandDelete extends MCCipherCLICommandBase {

	String kValue;
	boolean aValue;

	@SuppressWarnings("static-access")
	@Override
	protected void addCliOptions() {
		super.addCliOptions();

		cliOptions.addOption(OptionBuilder.withArgName("key").withLongOpt("key")
				.hasArg().withDescription("Delete Secret Key with given alias").create("k"));
		cliOptions.addOption(new Option("a", "all", false, 
				"Delete all existing Secret Keys in MC default Key Store"));
	}
	
	public void setArgs(String[] args) {
		// A parse failure throws from super.setArgs, so the values below are read only after a
		// successful parse.
		super.setArgs(args);
		if (!isArgsValid()) {
			System.out.println("ERROR: Arguments are not valid.");
			return;
		}
		kValue = getCmdLine().getOptionValue("k");
		aValue = getCmdLine().hasOption("a");
		
		logger.finer("k: " +kValue);
		logger.finer("a: " +aValue);
	}
	
	@Override
	public void execute() {		
		if (!isArgsValid()) return;
		
		super.execute();
		
		// The all-keys delete runs before the single-alias delete when both options are present.
		if (aValue) {
			allExec();
		}	
		if (kValue != null) {
			keyExec();
		}

	}

	private void keyExec() {
		logger.info("Try to delete key " + kValue);
		// The engine's boolean result selects either the success line or the error line; nothing
		// is thrown.
		boolean success = getCipherEngn().deleteKeyStoreEntry(kValue);
		if (success) {
			System.out.println("Key has been deleted successfully: " + kValue);
		} else {
			System.out.println("ERROR: KeyStoreEntry has not been deleted: "	+ kValue);
		}
	}

	private void allExec() {
		logger.info("Try to delete all keys.");
		boolean success = getCipherEngn().deleteAllSecretKeys();
		if (success) {
			System.out.println("All Secret Keys have been deleted successfully.");
		} else {
			System.out.println("ERROR: Can not delete all or some Secret Keys.");
		}
	}

}
