/*
 * Command-line entry point that selects a cipher command by its first argument and runs it. The
 * commands come from the Spring list bean "cipherCommands" and are loaded once into a map keyed by
 * command name. setCommand looks that name up and passes the whole argument array to the command's
 * setArgs, and runCommand then calls execute. A failed lookup prints usage and ends in
 * IllegalArgumentException. runCommand(String[]) prints that message and then always prints the
 * closing notice.
 */
package com.fendalio.mc.security.cli;

import com.fendalio.mc.common.MCSpringContext;
import com.fendalio.mc.security.cli.command.IMCCipherCLICommand;
import com.fendalio.mc.security.cli.command.MCCipherCLICommandDecrypt;
import com.fendalio.mc.security.cli.command.MCCipherCLICommandDelete;
import com.fendalio.mc.security.cli.command.MCCipherCLICommandGenerate;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Scanner;
import java.util.logging.Logger;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

public class MCCipherCLI {

    private static Logger logger = Logger.getLogger(MCCipherCLI.class.getName());

    private static final String COMMAND_MAP_NAME = "cipherCommands";
    
    /**
     * Static cache shared by all instances; insertion order keeps the usage listing in the bean
     * list's order, and a repeated name keeps the later command.
     */
    private static LinkedHashMap<String, IMCCipherCLICommand> commands;

    // The name of the command
    private String commandName = null;
    // The commandadapter associated with this command
    private IMCCipherCLICommand commandBean = null;
    private boolean commandValid = false;
    

    public MCCipherCLI() {
        System.out.println("\n**********************************************************************************");
        System.out.println("* Acme Fendalio Management Console (MC).                                           *");        
        System.out.println("* MC Security Tool for Secret Key generation, encryption, decryption and digest. *");
        System.out.println("**********************************************************************************\n");
    }
    
    public MCCipherCLI(String[] args) {
    	setCommand(args);
    }

    public void setCommand(String[] args) throws IllegalArgumentException {
        // commandValid is assigned from the validation result before branching, so isCommandValid
        // reflects the latest setCommand call; usage has already been printed, hence the empty
        // message.
        if (!(commandValid = validateCommand(args))) {
        	throw new IllegalArgumentException("");
        } else {
    		// The command name stays in args[0], since each command checks it against its own name
    		// before parsing.
    		commandBean.setArgs(args);        	
        }
    }

    public void runCommand() throws IllegalArgumentException {
    	// This form needs an earlier successful setCommand, for example through the constructor
    	// that takes arguments.
    	if (!isCommandValid()) {
    		throw new IllegalArgumentException("ERROR: Command is absent or not a valid MCCipher command.");
    	} else {
    		commandBean.execute();
    	}
    }

    /**
     * This runs the command for this method invocation with the given
     * arguments.
     * 
     * @param args
     *            The args list
     */
    public void runCommand(String[] args) {
    	try {
    		setCommand(args);
    		commandBean.execute();
		} catch (IllegalArgumentException e) {
			System.out.println(e.getMessage());
		} finally {
			System.out.println("\n\u00A9 2012 Acme Corporation. All rights reserved.");
		}
    }

    private boolean validateCommand(String[] args) {
    	// Validate command
        if (ArrayUtils.isEmpty(args) || StringUtils.isEmpty(args[0])) {
        	printUsageInfo();
            return false;
        }
        commandName = args[0];
        logger.finer("commandName: " +getCommandName());
        
        // Obtain the adapter for this command name      
        commandBean = getCommands().get(getCommandName());
        // The lookup uses the exact map key, so it is case-sensitive even though the command's own
        // name check ignores case.
        if (commandBean == null) {        	
            System.out.println("ERROR: Command \"" + commandName + "\" is not a valid MCCipher command.");
        	printUsageInfo();
            return false;
        }
        return true;
    }  
    
    public boolean isCommandValid() {
		return commandValid;
	}
    
    protected void setCommandValid(boolean commandValid) {
		this.commandValid = commandValid;
	}


    private void printUsageInfo() {
        System.out.println("\nUsage: mccipher COMMAND [OPTIONS]");
        System.out.println("\nCommands:");
        for (IMCCipherCLICommand cmd : getCommands().values()) {
        	// Decrypt, generate and delete commands are left out of the usage text but can still
        	// be run by name.
        	if (cmd instanceof MCCipherCLICommandDecrypt
        			|| cmd instanceof MCCipherCLICommandGenerate
        			|| cmd instanceof MCCipherCLICommandDelete)
        		continue;
        	System.out.println("  " + cmd.getName() + "\t" + cmd.getDescription());
        }

        System.out.println("\nExamples:");
        for (IMCCipherCLICommand cmd : getCommands().values()) {
        	if (cmd instanceof MCCipherCLICommandDecrypt
        			|| cmd instanceof MCCipherCLICommandGenerate
        			|| cmd instanceof MCCipherCLICommandDelete)
        		continue;
        	System.out.println("\n  " + cmd.getExample());
        }

    }
    
    public static void main(String[] args) {
    	// A trailing "--wait" pauses for Enter and is then blanked; if it was the only argument,
    	// args[0] is empty and usage is printed, while "digest -a --wait" reaches the command as
    	// {"digest","-a",""}.
    	if ( (args != null) && (args.length > 0) && "--wait".equals(args[args.length-1]) ) {
    		waitForInput("Waiting... Press Enter to continue...");
    		args[args.length-1] = ""; // Command will be empty then and the "help" should be shown
    	}
    	// This constructor prints the banner; the command is set and run afterwards.
    	MCCipherCLI mcCipher = new MCCipherCLI();
    	mcCipher.runCommand(args);
    }
    

	@SuppressWarnings("unchecked")
	public static LinkedHashMap<String, IMCCipherCLICommand> getCommands() {
    	if (commands == null) {
        	commands = new LinkedHashMap<String, IMCCipherCLICommand>();
        	// The bean is cast to LinkedList, so the Spring configuration must define it as that
        	// list type.
        	LinkedList<IMCCipherCLICommand> cmdList = (LinkedList<IMCCipherCLICommand>) MCSpringContext
    				.getBeanFromContext(COMMAND_MAP_NAME);
        	for (IMCCipherCLICommand cmd : cmdList) {
        		commands.put(cmd.getName(), cmd);
        	}
    	}
    	return commands;
    }

	public String getCommandName() {
		return commandName;
	}
	

	public IMCCipherCLICommand getCommandBean() {
		return commandBean;
	}
	

	public static void waitForInput(String prompt) {
	    System.out.println(prompt);
		Scanner sc = new Scanner(System.in);
	    sc.nextLine();
	}

}
