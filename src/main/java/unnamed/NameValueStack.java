/*
 * Keeps names and values on two parallel stacks, so one index in each refers to the same pushed
 * entry; push and pop always move both together, which keeps lookup's shared index valid.
 */
package unnamed;

import java.util.Stack;

public class NameValueStack {

    private Stack names = new Stack();

    private Stack values = new Stack();

    public NameValueStack() {
    }

    /**
     * Takes the last added value for the given name if the name has been
     * pushed more than once.
     */
    public final String lookup(String name) {
        int i;
        // Returns null when the name was never pushed or has since been popped; otherwise the
        // value is read at the same index in the value stack.
        if ((i = names.lastIndexOf(name)) == -1) {
            return null;
        }
        String s;
        return s = (String) values.elementAt(i);
    }

    public final String pop() {
        // Throws EmptyStackException when nothing is pushed; the paired value is dropped and only
        // the name is returned.
        String name = (String) names.pop();
        values.pop();
        return name;
    }

    public final void push(StackEntry entry) {
        names.push(entry.name);
        values.push(entry.value);
    }

    public final int size() {
        return names.size();
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        String lineSep = System.getProperty("line.separator");
        buf.append("Stack: " + names.size() + lineSep);
        for (int i = 0; i < names.size(); i++) {
            buf.append(String.valueOf(names.elementAt(i)) + "&"
                    + values.elementAt(i) + lineSep);
        }
        return buf.toString();
    }

}
