/*
 * Prints listings of the cipher configuration, each chosen by its own flag: key specifications,
 * keystore aliases, preferences, MCCLI config files, database tables and valid aliases. setArgs
 * turns the flags into booleans, and execute runs one section for each flag that is set, in a
 * fixed order. Each section appends lines to the shared sysPrintMsg buffer and then calls
 * sysPrint. Listings built from maps sort their keys so the output order is stable, while alias
 * lists keep the order the engine returns.
 */
package com.fendalio.mc.security.cli.command;

import com.fendalio.mc.security.db.MCDBTableConfig;
import com.fendalio.mc.security.key.SecretKeyEntryConfig;
import com.fendalio.mc.security.preferences.MCPrefsConfig;
import com.fendalio.mc.security.preferences.mccli.MCSConfigSpec;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.cli.Option;
import org.apache.commons.lang.StringUtils;

public class MCCipherCLICommandList extends MCCipherCLICommandBase {

	
	/**
	 * One boolean per flag, all false until setArgs reads the command line; none of these options
	 * takes an argument.
	 */
	boolean sValue;
	boolean kValue;
	boolean pValue;
	boolean cValue;
	boolean tValue;
	boolean vValue;
	boolean aValue;

	@Override
	protected void addCliOptions() {
		super.addCliOptions();
		cliOptions.addOption(new Option("s", "spec", false, "List all available configured Secret Key Specifications" ));
		cliOptions.addOption(new Option("k", "key", false, "List aliases of all existing Secret Keys in default KeyStore" ));
		cliOptions.addOption(new Option("p", "pref", false, "List all known Preferences to digest or encrypt (with assigned key aliases)" ));
		cliOptions.addOption(new Option("c", "cli", false, "List all known MCCLI/MCSConfig files (mcclimcs.xml) to encrypt (with assigned key aliases)" ));		
		cliOptions.addOption(new Option("t", "table", false, "List all known DB Tables and columns to digest or encrypt (with assigned key aliases)" ));
		cliOptions.addOption(new Option("v", "valid", false, "List all valid aliases. Alias is valid if it exists in both KeyStore instance and correspondent MC KeyStore Specification (configuration)." ));
		cliOptions.addOption(new Option("a", "all", false, "List all options. The same as -s -k -p -v" ));
	}
	
	@Override
	public void setArgs(String[] args) throws IllegalArgumentException{
		super.setArgs(args);

		// On invalid arguments the error goes to the logger at severe level, not to standard
		// output, and every flag stays false.
		if(!isArgsValid()){
			logger.severe("ERROR: Arguments are not valid.");
			return;
		}
		
		sValue = getCmdLine().hasOption("s");
		kValue = getCmdLine().hasOption("k");
		pValue = getCmdLine().hasOption("p");
		cValue = getCmdLine().hasOption("c");
		tValue = getCmdLine().hasOption("t");
		vValue = getCmdLine().hasOption("v");
		aValue = getCmdLine().hasOption("a");			
		
		logger.finer("s: " + sValue);
		logger.finer("k: " + kValue);
		logger.finer("p: " + pValue);
		logger.finer("c: " + cValue);
		logger.finer("t: " + tValue);
		logger.finer("v: " + vValue);
		logger.finer("a: " + aValue);
	}
	
	
	@Override
	public void execute() {
		if(!isArgsValid()){
			return;
		}
		super.execute();
		
		// -a switches on the spec, key, preference, table and valid-alias sections, but not the
		// MCCLI file section, which still needs -c. The fields are overwritten here, so they stay
		// set on this object after the call.
		if(aValue){
			tValue = true;
			vValue = true;
			pValue = true;
			kValue = true;
			sValue = true;
		}
		
		// Sections always print in this order, whatever order the flags had on the command line.
		if(sValue){
			specExec();
		}
		if(kValue){
			keyExec();
		}		
		if(pValue){
			prefExec();
		}
		if(cValue){
			cliExec();
		}
		if(tValue){
			dbtableExec();
		}		
		if(vValue){
			validExec();
		}			
	}
	
	private void specExec(){
		
		// Only the map keys, the specification names, are listed; putAliases looks each name up
		// again to print its details.
		Map<String, SecretKeyEntryConfig> secretKeyConfigs = getCipherEngn().getSecretKeyConfigs();
		ArrayList<String> skConfigs = new ArrayList<String>(secretKeyConfigs.keySet());
		Collections.sort(skConfigs);
		
		putAliases("configured Secret Key Specifications", skConfigs);
		sysPrint();
	}
	
	private void keyExec() {
		// Uses the same formatting as the valid-alias listing: a keystore alias that also has a
		// configured specification shows its details, and one without shows only its name.
		putAliases("existing Secret Keys", getCipherEngn().getSecretKeyAliases());
		sysPrint();
	}
	
	/**
	 * Adds a section of aliases, each with [provider, algorithm, keySize] where it is configured.
	 */
	private void putAliases(String title, List<String> aliases) {
		sysPrintMsg.add("\nList of " + title);
		sysPrintMsg.add("-----------------------------------------------");
		putKeyStoreInfo();
		// For example, an alias whose config has provider X, algorithm AES and key size 128 prints
		// as "alias [X, AES, 128]", and an alias with a null config prints on its own.
		for(String alias:aliases){
			SecretKeyEntryConfig skCfg = getCipherEngn().getSecretKeyConfig(alias);
			sysPrintMsg.add(skCfg == null ? alias : alias
					+" ["+skCfg.getProviderName()+", " + skCfg.getAlgorithm() + ", " + skCfg.getKeySize()+"]");
		}
		// The total counts every alias passed in, including those that have no configuration.
		sysPrintMsg.add("Total " + title + ": " + aliases.size());
	}
	
	
	private void prefExec() {
		Map<String, MCPrefsConfig> knownPrefsConfigs = getCipherEngn().getKnownMCPrefsConfigs();
		ArrayList<String> prefKeys = new ArrayList<String>(knownPrefsConfigs.keySet());
		Collections.sort(prefKeys);
		
		sysPrintMsg.add("\nList of known Preferences to digest or encrypt");
		sysPrintMsg.add("-----------------------------------------------");
		putKeyStoreInfo();
		sysPrintMsg.add("Preferences to digest or encrypt:");
		for(String key:prefKeys){
			// Each line is the preference key, a tab, then the alias and the provider, algorithm
			// and key size from that preference's own key config.
			SecretKeyEntryConfig skCfg = knownPrefsConfigs.get(key).getSecretKeyEntryConfig();
			sysPrintMsg.add(key+"\t"+skCfg.getAlias()
					+" ["+skCfg.getProviderName()+", " + skCfg.getAlgorithm() + ", " + skCfg.getKeySize()+"]");
		}
		sysPrintMsg.add("Total configured Preferences: " + prefKeys.size());
		
		sysPrint();
	}
	

	
	
	private void cliExec() {
		// Not sorted, so config files appear in the order the engine returns them.
		List<MCSConfigSpec> list = getCipherEngn().getKnownMCSConfigSpec();	
		sysPrintMsg.add("\nList of known MCCLI/MCSConfig files to digest or encrypt");
		sysPrintMsg.add("-----------------------------------------------");
		putKeyStoreInfo();
		sysPrintMsg.add("MCCLI/MCSConfig files to encrypt:");
		for (MCSConfigSpec spec : list) {
			SecretKeyEntryConfig skCfg = spec.getPrefsConfig().getSecretKeyEntryConfig();
			String mcsConfigFileName = spec.getMcsConfigFileName();
			// If the file name is empty or the path does not exist on disk, it is replaced by a
			// warning that names the preferences system root from the spec's node config, so the
			// line still shows where the file was expected.
			if (StringUtils.isEmpty(mcsConfigFileName)
						|| !new File(mcsConfigFileName).exists()) {
				mcsConfigFileName = "WARNING: File does not exist (in): " + spec.getPrefsConfig().getNodeConfig().getPrefsSystemRoot();
			}			
			sysPrintMsg.add(mcsConfigFileName+"\t"+skCfg.getAlias()
					+" ["+skCfg.getProviderName()+", " + skCfg.getAlgorithm() + ", " + skCfg.getKeySize()+"]");
		}
		// Counts every spec in the list, including those whose file is missing.
		sysPrintMsg.add("Total configured Preferences: " + list.size());
		sysPrint();
	}
	
	private void dbtableExec() {
		Map<String, MCDBTableConfig> knownDBTableConfigs = getCipherEngn().getKnownDBTableConfigs();
		ArrayList<String> tblConfigs = new ArrayList<String>(knownDBTableConfigs.keySet());
		Collections.sort(tblConfigs);
		
		sysPrintMsg.add("\nList of known DB Tables and columns to digest or encrypt");
		sysPrintMsg.add("-----------------------------------------------");
		putKeyStoreInfo();
		sysPrintMsg.add("DB Tables and columns to digest or encrypt:");
		for(String key:tblConfigs){
			SecretKeyEntryConfig skCfg = knownDBTableConfigs.get(key).getSecretKeyEntryConfig();
			// The line shows the table name and its fields to encrypt, as string concatenation
			// renders them, then the assigned alias and key details; the sorted map key is used
			// only for ordering and lookup.
			sysPrintMsg.add(knownDBTableConfigs.get(key).getTable()+": "+knownDBTableConfigs.get(key).getFieldsToEncrypt()
					+"\t"+skCfg.getAlias()
					+" ["+skCfg.getProviderName()+", " + skCfg.getAlgorithm() + ", " + skCfg.getKeySize()+"]");
		}
		sysPrintMsg.add("Total configured DB Tables: " + tblConfigs.size());
		
		sysPrint();
	}
	

	private void validExec() {
		// The engine supplies this list, which is printed in the order returned with the same
		// per-alias formatting as the keystore listing.
		putAliases("valid aliases", getCipherEngn().getValidAliases());
		sysPrint();
	}
	

}
