/*
 * Splits command-line arguments into a flat token list using the parser's option table. "--" and
 * everything after it are copied verbatim. A lone "-" is kept as-is. An option the parser knows is
 * copied unchanged. An unknown one is split when its first two characters name an option. The
 * result list is a field that is cleared on each call and reused, so calls must not overlap.
 */
package unnamed;

import java.util.ArrayList;

public final class OptionArgumentSplitter extends AbstractArgumentSplitter {
    private ArrayList items = new ArrayList();

    private void clearItems() {
        items.clear();
    }

    @Override
    public final String[] splitArgs(OptionParser parser, String[] args, boolean finishAtNonOptionArgument) {
        this.clearItems();

        boolean onlyOperands = false;

        CommandOption option;
        Object prefixOption = null;
        CommandOption matched = null;

        int i = 0;
        while (i < args.length) {
            if ("--".equals(args[i])) {
                onlyOperands = true;
                items.add("--");
            } else if ("-".equals(args[i])) {
                this.items.add("-");
            } else if (args[i].startsWith("-")) {
                if ((option = parser.getOption(args[i])) != null) {
                    matched = option;

                    if (((prefixOption = parser.getOption(args[i].substring(0, 2))) != null) && (option == null)) {
                        items.add(args[i].substring(0, 2));
                        items.add(args[i].substring(2));
                    } else if ((matched == null) || !matched.hasArgument()) {
                        if (matched != null) {
                            items.add(args[i]);
                        } else if (finishAtNonOptionArgument) {
                            onlyOperands = true;
                            items.add("--");
                            items.add(args[i]);
                        } else {
                            items.add(args[i]);
                        }
                    } else if (matched.hasArgument()) {
                        items.add(args[i]);
                    } else if (matched.hasOptionalArgument()) {
                        items.add(args[i]);
                    } else if (finishAtNonOptionArgument) {
                        onlyOperands = true;
                        items.add("--");
                        items.add(args[i]);
                    } else {
                        items.add(args[i]);
                    }
                } else {
                    // An unknown argument whose two-character prefix is an option is split, so
                    // "-ofile" becomes "-o" and "file" when "-o" is known.
                    if (((prefixOption = parser.getOption(args[i].substring(0, 2))) != null) && (option == null)) {
                        items.add(args[i].substring(0, 2));
                        items.add(args[i].substring(2));
                    } else {
                        // When finishAtNonOptionArgument is set, the first unknown option is kept,
                        // and every later argument is copied as an operand.
                        if (finishAtNonOptionArgument) {
                            onlyOperands = true;
                            items.add(args[i]);
                        } else {
                            items.add(args[i]);
                        }
                    }
                }
            } else {
                items.add(args[i]);
            }

            // Copies all remaining arguments unchanged. The outer ++i then leaves i past the end,
            // which ends the loop. For example, "-a", "--", "-b" yields those same three tokens.
            if (onlyOperands) {
                ++i;

                while (i < args.length) {
                    items.add(args[i]);
                    ++i;
                }
            }

            ++i;
        }

        return (String[]) (String[]) items.toArray(new String[0]);
    }
}
