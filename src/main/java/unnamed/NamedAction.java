package unnamed;

import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * Base of the program's actions: a name, an icon, a tooltip, a mnemonic and an id. The id is the
 * action command and the key under which the loaded keymap profile gives the action its key
 * stroke. The constructor only stores values, since subclasses set their owner fields after it.
 */
public abstract class NamedAction extends AbstractAction {

	/** Key strokes of the loaded keymap profile, by action id (filled when the keymap is loaded). */
	public static final Map keymap = new HashMap();

	/**
	 * The accelerator is read from the keymap as it stands now; entries added later are not picked
	 * up by this action.
	 */
	public NamedAction(String name, Icon icon, String tooltip, Integer mnemonic, String keymapId) {
		super(name, icon);
		if (tooltip != null)
			putValue(SHORT_DESCRIPTION, tooltip);
		if (mnemonic != null)
			putValue(MNEMONIC_KEY, mnemonic);
		if (keymapId != null) {
			// The id is also the action command, which bind uses as the action map key.
			putValue(ACTION_COMMAND_KEY, keymapId);
			KeyStroke stroke = (KeyStroke) keymap.get(keymapId);
			if (stroke != null)
				putValue(ACCELERATOR_KEY, stroke);
		}
	}

	/**
	 * Binds the action's key stroke into the component's input map for the given condition
	 * (a JComponent.WHEN_* value) and the action into its action map.
	 */
	public static void bind(JComponent component, Action action, int condition) {
		Object key = action.getValue(ACTION_COMMAND_KEY);
		// Actions without an id are keyed by their name.
		if (key == null)
			key = action.getValue(NAME);
		component.getActionMap().put(key, action);
		KeyStroke stroke = (KeyStroke) action.getValue(ACCELERATOR_KEY);
		// Without an accelerator only the action map gets the entry, so no key stroke triggers it.
		if (stroke != null)
			component.getInputMap(condition).put(stroke, key);
	}

	/** Binds the action for while the component itself has the focus. */
	public static void bind(JComponent component, Action action) {
		bind(component, action, JComponent.WHEN_FOCUSED);
	}
}
