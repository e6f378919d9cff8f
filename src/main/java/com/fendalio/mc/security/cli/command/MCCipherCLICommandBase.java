/*
 * Shared base for cipher commands. It holds the name, description and example, a commons-cli
 * option set, the parsed command line and a cipher engine created on first use. The constructor
 * calls the overridable addCliOptions so that subclasses register their options. init, run after
 * injection, builds message keys from the prefix and the name. setArgs checks the command name,
 * parses the arguments and sets argsValid, which execute checks before doing anything.
 */
package com.fendalio.mc.security.cli.command;

import com.fendalio.mc.security.cli.helper.CommandLineHelper;
import com.fendalio.mc.security.jce.MCCipherEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

public class MCCipherCLICommandBase implements IMCCipherCLICommand {

	protected Logger logger = Logger.getLogger(this.getClass().getName());

	// command-line options
	protected Options cliOptions = new Options();
	/**
	 * Messages queued here are printed and then cleared by sysPrint.
	 */
	protected List sysPrintMsg = new ArrayList();

	private String msgPrefix;
	private String name;
	private String description;
	private String example;
	private String help;
	private String usage = "sudo /usr/local/fendalio/bin/mccipher ";

	private CommandLineHelper cmdHelper;
	private CommandLine cmdLine;
	private MCCipherEngine cipherEngn;

	private boolean argsValid = false;

	public MCCipherCLICommandBase() {
		super();
		// Subclass overrides run here, before the subclass constructor body; cliOptions is already
		// set because field initializers run before this constructor body.
		addCliOptions();
	}

	protected void addCliOptions() {
		// add command line options
		Option help = new Option("h", "help", false, "print this message");
		cliOptions.addOption(help);
	}

	@PostConstruct
	public void init() {
		// Message keys are the prefix followed directly by the name, e.g. prefix "cmd." and name
		// "digest" give "cmd.digest.description".
		msgPrefix = msgPrefix + getName();
		description = Msg.get(msgPrefix + ".description");
		example = Msg.get(msgPrefix + ".example");
	}

	public void initCipherEngn() {
		cipherEngn = new MCCipherEngine();
		logger.finer("MCCipherEngine has been initialized: " + cipherEngn);
		logger.finer("MCCipherEngine KeyStoreName(): " + cipherEngn.getKeyStoreName());
	}

	/**
	 * The engine is created once per command object and reused by every later call.
	 */
	public MCCipherEngine getCipherEngn() {
		if (cipherEngn == null) {
			initCipherEngn();
		}
		return cipherEngn;
	}
	
	public Options getCliOptions() {
		return cliOptions;
	}

	public void setMsgPrefix(String msgPrefix) {
		this.msgPrefix = msgPrefix;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getExample() {
		return example;
	}

	public String getHelp() {
		return help;
	}

	public void execute() {
		// Does nothing unless setArgs finished parsing.
		if (!argsValid) return;
		logger.finer("method \"execute\" of command \""+getName()+"\"");
	}
	
	public void setArgs(String[] args) throws IllegalArgumentException {
		try {
			validateCommand(args);
			logger.finer("method \"setArgs\" of command \""+ getName() + "\"");
			// The usage line shown in help is the base command text, the command name and "
			// [OPTIONS]".
			cmdHelper = new CommandLineHelper(usage + getName() + " [OPTIONS]\n", getCliOptions());
			cmdLine = cmdHelper.parse(args);
			argsValid = true;
		} catch (Exception e) {
			logger.finer("ERROR: " + e.getMessage() + "\n");
			cmdHelper.displayHelp();
			// Any failure, including a name mismatch from validateCommand, is rethrown as
			// IllegalArgumentException, and argsValid is left unchanged.
			throw new IllegalArgumentException("\nERROR: " + e.getMessage() + "\n");
		}
	}
	
    public void validateCommand(String[] args) throws IllegalArgumentException {
    	// Validate command
        if (ArrayUtils.isEmpty(args) || StringUtils.isEmpty(args[0]) 
        		|| !getName().equalsIgnoreCase(args[0])) {
            logger.severe("ERROR: Command \"" + getName() + "\" required.");
        	throw new IllegalArgumentException("ERROR: Command is absent or not valid.");
        }
        // The caller's array is changed: {"digest"} becomes {"--help"}, so the parser sees the
        // help option instead of running with no options.
        if (args.length == 1) {
        	args[0] = "--help"; // if intend to perform command without additional options, "--help" should be shown
        }
	}
    
	

	public CommandLineHelper getCmdHelper() {
		return cmdHelper;
	}

	public CommandLine getCmdLine() {
		return cmdLine;
	}

	public void sysPrint() {
		for (Object o : sysPrintMsg) {
			System.out.println(o);
		}
		sysPrintMsg.clear();
	}

	protected void putKeyStoreInfo() {
		// Queues the key store name and URL for the next sysPrint.
		sysPrintMsg.add("KeyStore: " + getCipherEngn().getKeyStoreName() + " (" + getCipherEngn().getKeyStoreURL() + ")");
	}

	protected void printHintShowPasswords() {
	}

	protected void printSeeLog() {
		System.out.println("See MCCipher log for details.");
	}

	public boolean isArgsValid() {
		return argsValid;
	}

}
