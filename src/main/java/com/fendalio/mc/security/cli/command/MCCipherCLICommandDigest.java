package com.fendalio.mc.security.cli.command;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

/**
 * Digest command. -p names a preference, -f a file of preferences, -a all preferences marked for
 * digest, and -t asks to verify a hash.
 */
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
		super.setArgs(args);
		// super.setArgs throws on any failure, so whenever this line runs a parsed command line is
		// set.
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
		super.execute();
	}

}
