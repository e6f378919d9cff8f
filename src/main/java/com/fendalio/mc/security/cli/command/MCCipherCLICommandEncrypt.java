/*
 * Parses encrypt options from the command line and hands each requested target to the cipher
 * engine: one preference (-p), one database table (-t), MCCLI config profiles (-c), or every known
 * target (-a). setArgs must run before execute, because it fills the option fields that execute
 * reads. The options are not exclusive, so one run can encrypt several targets, and each reports
 * success or a warning on standard output.
 */
package com.fendalio.mc.security.cli.command;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;

public class MCCipherCLICommandEncrypt extends MCCipherCLICommandBase {
	
	/**
	 * Filled by setArgs; a null String means the option was not given, and aValue stays false
	 * unless -a is present.
	 */
	String pValue;
	String tValue;
	String cValue;
	boolean aValue;

	@Override
	protected void addCliOptions() {
		
		// The base options are registered first so they stay available next to the options added
		// here.
		super.addCliOptions();

		cliOptions.addOption(OptionBuilder.withArgName("pref")
				.withLongOpt("pref").hasArg()
				.withDescription("Encrypt given MC Preference with configured key.").create("p"));
		
		cliOptions.addOption(OptionBuilder.withArgName("table")
				.withLongOpt("table").hasArg()
				.withDescription("Encrypt given MC DB Table with configured key.").create("t"));		
		
		cliOptions.addOption(OptionBuilder.withArgName("cli").withLongOpt("cli").hasArg()
				.withDescription("Encrypt given MCS profile(s) at known MCCLI config files (mcclimcs.xml)").create("c"));
		
		cliOptions.addOption(new Option("a", "all", false, 
			"Encrypt all known Encryption targets (MC Preferences, DB Tables) in current MC Security Configuration with assigned keys" ));		
	}
	
	@Override
	public void setArgs(String[] args) {
		super.setArgs(args);
		// On invalid arguments the fields keep their defaults (null and false), so execute has
		// nothing to dispatch.
		if(!isArgsValid()){
			System.out.println("ERROR: Arguments are not valid.");
			return;
		}
		pValue = getCmdLine().getOptionValue("p");
		cValue = getCmdLine().getOptionValue("c");
		tValue = getCmdLine().getOptionValue("t");

		aValue = getCmdLine().hasOption("a");

		logger.finer("p: " + pValue);
		logger.finer("c: " + cValue);
		logger.finer("t: " + tValue);
		logger.finer("a: " + aValue);
	}
	

	
	@Override
	public void execute() {
		// Checked again here because setArgs only prints an error and does not stop the caller.
		if(!isArgsValid()){
			return;
		}
		super.execute();
		// The branches are independent and run in this fixed order, so "-p x -a" encrypts
		// preference x and then runs the full bulk encryption.
		if(pValue != null){
			prefExec();
		}
		if(cValue != null){
			cliExec();
		}
		if(tValue != null){
			dbtableExec();
		}		
		if(aValue){
			allExec();
		}

	}
	
	private void prefExec() {
		// Only the preference key is trimmed; the -c and -t values go to the engine exactly as
		// given.
		String prefKey = pValue.trim();
		logger.finer("Requested MC Preference: " + prefKey);	
		boolean success = getCipherEngn().encryptPreferences(prefKey);
		if(!success){
			System.out.println("WARNING: Can not encrypt MC Preference: " + prefKey);
		}
		printSeeLog();
		printHintShowPasswords();
	}	
	
	private void cliExec() {
		logger.finer("Encrypt all known MCCLI config files (mcclimcs.xml), profile(s):" + cValue);	
		// The whole -c value is passed as one string, and the engine decides how several profiles
		// in it are split.
		boolean success = getCipherEngn().encryptMCSConfigs(cValue);
		if(success){
			System.out.println("All MCCLI config files have been encrypted successfully.");
		}else{
			System.out.println("WARNING: Can not encrypt some or all MCCLI config files.");
		}
		printSeeLog();
		printHintShowPasswords();
	}	
	

	private void dbtableExec() {
		logger.finer("Requested DB Table: " + tValue);	
		boolean success = getCipherEngn().encryptDBTable(tValue);
		if(success){
			System.out.println("MC DB Table has been encrypted successfully: " + tValue);
		}else{
			System.out.println("WARNING: Can not encrypt MC DB Table: " + tValue);
		}
		printSeeLog();
		printHintShowPasswords();
	}
	

	/**
	 * Runs three bulk steps in order: preferences, then tables, then config files. A failed step
	 * only prints a warning, and the later steps still run.
	 */
	private void allExec() {
		boolean success = getCipherEngn().encryptAllPreferences();
		if(success){
			System.out.println("All MC Preferences have been encrypted successfully.");
		}else{
			System.out.println("WARNING: Can not encrypt some or all MCS Preferences.");
		}
		System.out.println();
		success = getCipherEngn().encryptAllDBTables();
		if(success){
			System.out.println("All MC DB Tables have been encrypted successfully.");
		}else{
			System.out.println("WARNING: Can not encrypt some or all MC DB Tables.");
		}
		System.out.println();
		success = getCipherEngn().encryptAllMCSConfig();
		if(success){
			System.out.println("All MCCLI config files have been encrypted successfully.");
		}else{
			System.out.println("WARNING: Can not encrypt some or all MCCLI config files.");
		}
		System.out.println();
		printSeeLog();
		printHintShowPasswords();
	}
	
}
