package unnamed;

import java.util.Iterator;

import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;

/**
 * Prints the usage text of the command-line options (the "javaws" start line and one line for each
 * option) to standard output; it starts nothing.
 */
public final class JavawsLauncher {

	/**
	 * With autoUsage the start line lists the options as well.
	 */
	public final void launch(String cmdLineSyntax, OptionParser options, boolean autoUsage) {
		Options usage = new Options();
		for (Iterator it = options.allOptions().iterator(); it.hasNext();) {
			Option option = (Option) it.next();
			org.apache.commons.cli.Option line = new org.apache.commons.cli.Option(option.shortName, option.longName,
					option.hasArgument(), option.description);
			// Shows the option as taking any number of values.
			if (option.fileType == Option.UNLIMITED_VALUES)
				line.setArgs(org.apache.commons.cli.Option.UNLIMITED_VALUES);
			line.setArgName(option.comment);
			line.setOptionalArg(option.optionalArg);
			usage.addOption(line);
		}
		new HelpFormatter().printHelp(cmdLineSyntax, usage, autoUsage);
	}
}
