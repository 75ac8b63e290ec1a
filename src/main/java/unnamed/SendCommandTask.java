package unnamed;

import java.util.Hashtable;

/**
 * A queue item that sends one raw command to the source site (transfer type 10).
 */
public class SendCommandTask extends TransferTask {
	// the raw command line
	public String command = "";

	public SendCommandTask() {
		transferType = 10;
	}

	public void applyOptions(Hashtable optionList) {
		super.applyOptions(optionList);
		// A missing cmd option keeps the current command.
		if (optionList.containsKey("cmd"))
			command = (String) optionList.get("cmd");
	}

	// the command is quoted the way create() reads quoted values back
	public String toOptionString() {
		String s = super.toOptionString();
		if (s.length() > 0)
			s += ",";
		// Quotes inside are doubled, e.g. say "hi" becomes cmd="say ""hi""".
		return s + "cmd=\"" + command.replaceAll("\"", "\"\"") + "\"";
	}
}
