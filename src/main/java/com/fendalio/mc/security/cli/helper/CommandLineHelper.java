/*
 * Wraps Apache Commons CLI parsing around a fixed option set. The constructor records the short
 * name of every String-keyed required option. parse() rejects an empty argument array when
 * anything is required, parses POSIX-style, then runs checkSanity(). checkSanity() prints help
 * when "h" is present and otherwise throws on the first missing required option. The parsed line
 * is kept for getParsedCmdLine() and getUnparsedArgs().
 */
package com.fendalio.mc.security.cli.helper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.PosixParser;

public class CommandLineHelper{

    private Options cmdLineOptions = null;

    private Set<String> requiredOptions = new HashSet<String>();

    private CommandLine parsedCmdLine = null;

    private String usage = null;

    public CommandLineHelper(String usage, Options cliOptions) throws Exception{
        setRequiredOptions(cliOptions);
        this.cmdLineOptions = cliOptions;
        this.usage = usage;
    }

    private void setRequiredOptions(final Options cliOptions) {
        List<String> requiredOptions = cliOptions.getRequiredOptions();
        // getRequiredOptions() is typed as a raw List here; entries that are not Strings are
        // skipped, so they never enter the required check.
        for(Object opt : requiredOptions){
            if(opt != null && opt instanceof String){
                if (cliOptions.hasOption(opt.toString())){
                    // Stored under the option's short name because checkSanity() later tests each
                    // entry with cmd.hasOption().
                    this.requiredOptions.add(cliOptions.getOption(opt.toString()).getOpt());
                }
            }
        }
    }

    public void displayHelp() {
        new HelpFormatter().printHelp(this.usage, this.cmdLineOptions);
        System.out.flush();
    }

    public CommandLine parse(final String[] args) throws Exception {

        // No arguments given although some are required: show usage and fail
        if (args.length == 0 && this.requiredOptions.size() != 0){

            displayHelp();

            throw new Exception("Missing command line arguments");
        }

        CommandLineParser parser = new PosixParser();
        // Stored before the sanity check, so getParsedCmdLine() and getUnparsedArgs() return this
        // result even when checkSanity() throws.
        this.parsedCmdLine = parser.parse(this.cmdLineOptions, args);

        return checkSanity(this.parsedCmdLine);
    }

    public CommandLine getParsedCmdLine() {
        return parsedCmdLine;
    }

    private CommandLine checkSanity(CommandLine cmd) throws Exception {

        // With "h" present the required check is skipped entirely, so "-h" alone returns normally
        // and the caller must test for "h" itself.
        if (cmd.hasOption("h")){

            displayHelp();

        }else{

            for(String option : this.requiredOptions){

                if (!cmd.hasOption(option)) {
                    throw new Exception("Required command line argument missing: "+option);
                }
            }
        }
        return cmd;
    }

    public String[] getUnparsedArgs() {
        // Stays null until parse() gets past the empty-arguments check and the parser succeeds.
        if(parsedCmdLine == null){
            return null;
        }
        return parsedCmdLine.getArgs();
    }

}
