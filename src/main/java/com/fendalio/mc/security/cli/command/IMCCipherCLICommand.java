/*
 * Contract for a named cipher command: metadata for usage output, setArgs to parse arguments, and
 * execute to run it.
 */
package com.fendalio.mc.security.cli.command;

public interface IMCCipherCLICommand {

    public String getName();

    public String getDescription();

    public String getExample();
    
    public String getHelp();

    public void setArgs(String[] args) throws IllegalArgumentException;

	public void execute();

	public void validateCommand(String[] args) throws IllegalArgumentException;
}
