/*
 * Checks a plain-text password against a stored MC preference using the cipher engine's
 * verifyPreferences. Both -p and -t are marked required, and the result is printed as a status
 * code followed by a message.
 */
package com.fendalio.mc.security.cli.command;

import org.apache.commons.cli.OptionBuilder;

public class MCCipherCLICommandVerify extends MCCipherCLICommandBase {
	
	String pValue;
	String tValue;

	
	/**
	 * Printed as the leading code of the failure line on standard error; on success, 0 is printed
	 * on standard output instead.
	 */
	private static final int EXIT_WITH_ERROR_CODE = -99;

	@Override
	protected void addCliOptions() {
		
		super.addCliOptions();

		// Because both options use isRequired, Commons CLI parsing fails when either one is
		// missing.
		cliOptions.addOption(OptionBuilder.withArgName("pref")
				.withLongOpt("pref").hasArg().isRequired()
				.withDescription("Decrypt given MC Preference with configured key.").create("p"));
		

		cliOptions.addOption(OptionBuilder.withArgName("plain-text-password").withLongOpt("plain-text-password")
				.hasArg().isRequired().withDescription("Plain text password").create("t"));
	}
	
	@Override
	public void setArgs(String[] args) {
		super.setArgs(args);
		if(!isArgsValid()){
			System.out.println("ERROR: Arguments are not valid.");
			return;
		}
		pValue = getCmdLine().getOptionValue("p");
		tValue = getCmdLine().getOptionValue("t");		
		logger.finer("p: " + pValue);
		// the plain text password itself is never logged
		logger.finer("t: " + (tValue != null ? "******" : null));

	}
	
	@Override
	public void execute() {
		if(!isArgsValid()){
			return;
		}
		super.execute();
		// Both values are still checked here because the fields stay null when setArgs returned
		// early.
		if(pValue != null &&  tValue!=null){
			verifyExec();
		}
	}

	private void verifyExec() {
		String prefKey = pValue.trim();
		// The key and the password are both trimmed, so leading or trailing spaces in the password
		// are not part of the check.
		String plainTextPassword = tValue.trim();
		logger.finer("Verify MC Preference: " + prefKey + " with plain text password ");	
		boolean success = getCipherEngn().verifyPreferences(prefKey, plainTextPassword);
		if (!success) {
			System.err.println(EXIT_WITH_ERROR_CODE +", " + "failed to verify MC Preference: " + prefKey);
		}else{
			System.out.println("0, successfully" + " to verify MC Preference: " + prefKey);
		}
	}	
}
