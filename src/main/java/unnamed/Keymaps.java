package unnamed;

import javax.swing.KeyStroke;

/**
 * The keymap profiles offered in Global Options (behaviour tab) and the loader that puts the key
 * strokes of the chosen profile into NamedAction.keymap, by action id. It runs at start-up before
 * any action is made, so a new profile takes effect on the next start.
 */
public final class Keymaps
{
    public static final String[] profileNames = new String[] { "DalriNex" };

    /** Action id, key stroke (KeyStroke.getKeyStroke form), per profile in profileNames order. */
    private static final String[][][] profiles = new String[][][] { {
        { "cancel", "ESCAPE" }, { "close", "ESCAPE" }, { "enter_pressed", "ENTER" },
        { "select_all", "ctrl A" }, { "invert_selection", "ctrl I" }, { "rename", "F2" },
        { "view", "F3" }, { "edit", "F4" }, { "delete_file", "DELETE" }, { "properties", "alt ENTER" },
        { "find", "ctrl F" }, { "find_next", "F3" }, { "reverse_find_next", "shift F3" },
        { "help_contents", "F1" } } };

    /** Fills NamedAction.keymap from the named profile; an unknown name loads the first one. */
    public static void loadKeymap(String profile)
    {
        // An unknown or null profile name leaves index 0, so the first profile loads.
        int index = 0;
        // Names are compared exactly. With duplicate names, the last match wins.
        for (int i = 0; i < profileNames.length; i++)
            if (profileNames[i].equals(profile))
                index = i;
        // Cleared first so that strokes from a profile loaded earlier do not linger.
        NamedAction.keymap.clear();
        String[][] strokes = profiles[index];
        // One stroke may serve several actions (ESCAPE, F3), since the map is keyed by action id.
        // A stroke string that getKeyStroke cannot parse is stored as null.
        for (int i = 0; i < strokes.length; i++)
            NamedAction.keymap.put(strokes[i][0], KeyStroke.getKeyStroke(strokes[i][1]));
    }
}
