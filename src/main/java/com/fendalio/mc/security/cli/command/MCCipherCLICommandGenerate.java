/*
 * Generates secret keys through the cipher engine, either every key registered in configuration
 * (-a) or the one specification named by -s. setArgs must run first, because it fills the option
 * fields that execute reads.
 */
package com.fendalio.mc.security.cli.command;

import com.fendalio.mc.security.key.SecretKeyEntryConfig;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;

public class MCCipherCLICommandGenerate extends MCCipherCLICommandBase {

	String sValue;
	boolean aValue;
	
	
	@Override
	protected void addCliOptions() {
		
		super.addCliOptions();

		cliOptions.addOption(OptionBuilder.withArgName("spec")
				.withLongOpt("spec").hasArg().withDescription("Generate Secret Key according to the Specification").create("s"));
		
		cliOptions.addOption(new Option("a", "all", false, "Generate all known (registered in configuration) Secret Keys" ));		
	}
	
	@Override
	public void setArgs(String[] args) {
		super.setArgs(args);
		if(!isArgsValid()){
			System.out.println("ERROR: Arguments are not valid.");
			return;
		}
		// Stays null when -s is absent, and execute uses that to skip the single-key step.
		sValue = getCmdLine().getOptionValue("s");
		
		aValue = getCmdLine().hasOption("a");		
		
		logger.finer("s: " + sValue);
		logger.finer("a: " + aValue);
	}
	
	@Override
	public void execute() {
		if(!isArgsValid()){
			return;
		}
		super.execute();
		// If both options are given, all keys are generated first, and then the -s key is
		// generated again as a separate step.
		if(aValue){
			allExec();
		}
		if(sValue != null){
			specExec();
		}
	}

	private void specExec(){
		logger.info("Try to generate key " + sValue);	
		// The name is looked up as given, without trimming, and the config found is passed
		// straight to the engine.
		SecretKeyEntryConfig skCfg = getCipherEngn().getSecretKeyConfig(sValue);
		boolean success = getCipherEngn().generateAndStoreSecretKey(skCfg);
		if(success){
			System.out.println("Secret Key has been generated successfully.");			
		}else{
			System.out.println("ERROR: Secret Key has not been generated successfully.");			
		}
	}
	
	private void allExec() {
		logger.info("Try to generate all keys.");	
		// The engine returns one combined result, so a false prints a single error line that does
		// not say which keys failed.
		boolean success = getCipherEngn().generateAllSecretKeys();
		if(success){
			System.out.println("All Secret Keys have been generated successfully.");			
		}else{
			System.out.println("ERROR: Several (all) Secret Keys have not been generated successfully.");			
		}	
	}
}
