package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The action base (key bindings) and the actions that serve several owners. The dialog tests need
 * a display (run under xvfb-run).
 */
class ActionsTest {

	static final KeyStroke ESCAPE = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);

	/** The program started (options loaded), and a keymap profile that puts Cancel and Close on Escape. */
	@BeforeAll
	static void loadKeymap() throws Exception {
		ProgramHome.start();
		// Cancel and Close share Escape, so the dialog tests can check that each dialog answers
		// only to its own.
		NamedAction.keymap.put("cancel", ESCAPE);
		NamedAction.keymap.put("close", ESCAPE);
	}

	/** Presses the key stroke on the component the way Swing's key bindings do. */
	static boolean press(JComponent component, int condition, KeyStroke stroke) {
		// Looks only in the map for the given condition, as Swing does. Nothing bound gives false.
		Object key = component.getInputMap(condition).get(stroke);
		Action action = key == null ? null : component.getActionMap().get(key);
		if (action == null)
			return false;
		KeyEvent event = new KeyEvent(component, KeyEvent.KEY_PRESSED, 0, 0, stroke.getKeyCode(),
				KeyEvent.CHAR_UNDEFINED);
		// notifyAction returns false for a disabled action, so a disabled action counts as not
		// pressed.
		return SwingUtilities.notifyAction(action, stroke, event, component, 0);
	}

	static void onEdt(Runnable r) throws Exception {
		// Swing components are built and used on the event thread. invokeAndWait rethrows a failed
		// assertion wrapped in InvocationTargetException, so the test still fails.
		SwingUtilities.invokeAndWait(r);
	}

	static void show(JDialog dialog) {
		// Non-modal, so setVisible returns and the test goes on. A modal dialog would not return
		// until it was closed.
		dialog.setModal(false);
		dialog.setVisible(true);
	}

	@Test
	void keyBindingLandsInTheMapsAndCarriesTheActionId() {
		KeyStroke f5 = KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0);
		// The key stroke comes from the keymap entry under the action id.
		NamedAction.keymap.put("test_reload", f5);
		final String[] command = { null };
		NamedAction action = new NamedAction("Reload", null, "Reload image", null, "test_reload") {
			public void actionPerformed(ActionEvent e) {
				command[0] = e.getActionCommand();
			}
		};
		JPanel panel = new JPanel();
		NamedAction.bind(panel, action, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		assertSame(action, panel.getActionMap().get(
				panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(f5)));
		// The binding goes only into the map for the given condition.
		assertNull(panel.getInputMap(JComponent.WHEN_FOCUSED).get(f5));

		// The id arrives as the action command: viewers dispatch on it.
		assertTrue(press(panel, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, f5));
		assertEquals("test_reload", command[0]);

		// Without a condition the binding holds while the component has the focus.
		JPanel other = new JPanel();
		NamedAction.bind(other, action);
		assertSame(action, other.getActionMap().get(other.getInputMap(JComponent.WHEN_FOCUSED).get(f5)));
	}

	@Test
	void cancelClosesItsOwnDialog() throws Exception {
		onEdt(new Runnable() {
			public void run() {
				FindDialog find = new FindDialog(null);
				FilterSettingsDialog filters = new FilterSettingsDialog(null, 1);
				InputDialog input = new InputDialog(null, "Name", "Choice", new String[] { "a", "b" });
				show(find);
				show(filters);
				show(input);

				// Escape on the root pane reaches the Cancel of that dialog only.
				assertTrue(press(input.getRootPane(), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, ESCAPE));
				assertFalse(input.isVisible());
				assertTrue(find.isVisible());
				assertTrue(filters.isVisible());

				assertTrue(press(filters.getRootPane(), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, ESCAPE));
				// Cancel disposes the filter dialog but only hides the input dialog, and
				// isDisplayable tells the two apart.
				assertFalse(filters.isDisplayable());
				assertTrue(find.isVisible());

				// The find dialog's cancel is called directly and hides it. dispose then releases
				// it.
				find.cancelAction.actionPerformed(new ActionEvent(find, ActionEvent.ACTION_PERFORMED, "cancel"));
				assertFalse(find.isVisible());
				find.dispose();
			}
		});
	}

	@Test
	void closeClosesTheAboutDialog() throws Exception {
		onEdt(new Runnable() {
			public void run() {
				AboutDialog about = new AboutDialog(null);
				show(about);
				assertTrue(press(about.getRootPane(), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, ESCAPE));
				// Close disposes the dialog rather than just hiding it.
				assertFalse(about.isDisplayable());
			}
		});
	}

	@Test
	void quickConnectBarActionsFollowTheBarAlone() throws Exception {
		onEdt(new Runnable() {
			public void run() {
				QuickConnectBar bar = new QuickConnectBar();
				ConnectAction connect = new ConnectAction(bar);
				// A host of only spaces counts as empty and disables Connect. The action watches
				// the bar's field alone.
				QuickConnectBar.getHostField(bar).setText("  ");
				assertFalse(connect.isEnabled());
				QuickConnectBar.getHostField(bar).setText("localhost");
				assertTrue(connect.isEnabled());
				// The tab's history rule needs a tab; on the bar the action stays enabled.
				assertTrue(new HistoryAction(bar).isEnabled());
			}
		});
	}
}
