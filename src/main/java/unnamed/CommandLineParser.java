/*
 * Parses a command line against an OptionParser. The subclass's splitArgs first reshapes the raw
 * arguments, then parseWith walks them with one ListIterator, sending known option tokens to
 * handleOption and everything else into the ParsedCommandLine as plain arguments. handleOption
 * takes the tokens that follow as values through processOptionValues, which steps the shared
 * iterator back when a token is not a value. Required options and groups are crossed off the
 * unprocessed list as they appear, and checkUnprocessed raises StringFault if any remain. The
 * parser, list and results are instance state reset on each parseWith call, so one instance must
 * not parse two lines at once.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public abstract class CommandLineParser
{

    private OptionParser parser;
    private java.util.List unprocessed;
    private ParsedCommandLine results;

    public abstract String[] splitArgs(OptionParser parser, String[] arguments, boolean stopAtNonOption);

    public final ParsedCommandLine parse(OptionParser parser, String[] arguments) throws MessageException2 {
        return this.parseWith(parser, arguments, false);
    }

    public final ParsedCommandLine parseWith(OptionParser parser, String[] arguments, boolean stopAtNonOption) throws MessageException2 {
        this.parser = parser;
        // The list is not copied here, so the removals in handleOption act on this same list
        // object.
        this.unprocessed = this.parser.optionNames;
        this.results = new ParsedCommandLine();
        arguments = this.splitArgs(parser, arguments, stopAtNonOption);
        List arguments2 = Arrays.asList(arguments);
        ListIterator argumentIterator = arguments2.listIterator();
        boolean argumentsDone = false;

        while (argumentIterator.hasNext()) {
            String argument = (String) argumentIterator.next();
            // After "--" every later token becomes an argument, and the drain loop below drops any
            // further "--" tokens.
            if ("--".equals(argument)) {
                argumentsDone = true;
            } else if ("-".equals(argument)) {
                // In stop mode a lone "-" ends option parsing and is itself dropped; otherwise it
                // is kept as an ordinary argument.
                if (stopAtNonOption) {
                    argumentsDone = true;
                } else {
                    this.results.addArgument(argument);
                }
            } else {
                if (argument.startsWith("-")) {
                    // In stop mode an unknown dash token becomes the first argument and ends
                    // parsing, instead of raising UnrecognizedOptionException.
                    if (stopAtNonOption && (!this.parser.hasOption(argument))) {
                        argumentsDone = true;
                        this.results.addArgument(argument);
                    } else {
                        this.handleOption(argument, argumentIterator);
                    }
                } else {
                    this.results.addArgument(argument);
                    if (stopAtNonOption) {
                        argumentsDone = true;
                    }
                }
            }
            // The drain loop sends every remaining token to the arguments. With stopAtNonOption
            // and the tokens "-a file -b", "-a" is handled, "file" is added, and "-b" is then
            // added as an argument rather than parsed as an option.
            if (argumentsDone) {
                while (argumentIterator.hasNext()) {
                    String operand = (String) argumentIterator.next();
                    if (!"--".equals(operand)) {
                        this.results.addArgument(operand);
                    }
                }
            }
        }
        this.checkUnprocessed();
        return this.results;
    }

    private void checkUnprocessed() throws StringFault {
        // The remaining names are joined with no separator. Group entries removed by object in
        // handleOption appear through their toString.
        if (this.unprocessed.size() > 0) {
            Iterator itr = this.unprocessed.iterator();
            StringBuffer message = new StringBuffer();
            while (itr.hasNext()) {
                message.append(itr.next());
            }
            throw new StringFault(message.toString());
        }
    }

    public final void processOptionValues(CommandOption option, ListIterator itr) throws MessageException2 {
        while (itr.hasNext()) {
            String argument = (String) itr.next();
            // Stepping back with previous() makes the outer loop see the rejected token next, so a
            // value list stops cleanly at the next option.
            if (this.parser.hasOption(argument)) {
                itr.previous();
                break;
            }
            boolean isValue = option.addValue(argument);
            if (!isValue) {
                itr.previous();
                break;
            }
        }
        // A null value list means no token was accepted. That is an error only when the option's
        // argument is not optional.
        if (option.getValues() == null && !option.optionalArg) {
            throw new PermissionValue("no argument for:" + option.shortName);
        }
    }

    private void handleOption(String argument, ListIterator iter) throws MessageException2 {
        boolean validOption = this.parser.hasOption(argument);
        if (!validOption) {
            throw new UnrecognizedOptionException("Unrecognized option: " + argument);
        }
        CommandOption option = this.parser.getOption(argument);
        if (option.required) {
            // A required option is removed under the key "-" plus its short name. A required group
            // is removed as the group object itself.
            this.unprocessed.remove("-" + option.shortName);
        }
        OptionGroup handler = null;
        if ((handler = this.parser.getHandler(option)) != null) {
            if (handler.required) {
                this.unprocessed.remove(handler);
            }
            handler.select(option);
        }
        if (option.hasArgument()) {
            this.processOptionValues(option, iter);
        }

        this.results.addOption(option);
    }
}
