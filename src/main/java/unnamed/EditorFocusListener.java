/*
 * Shows a fresh clipboard menu each time the attached component reports a popup trigger, but only
 * when that component is a text component. Which items are enabled is worked out from the
 * selection and editability at the moment of the click, so the menu never goes stale.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

import resources.bundle.StringUtil;

/**
 * The right-click menu of a text field or log pane: Cut, Copy, Paste, Delete and Select All.
 * Editing items are enabled only for an editable field with a fitting selection.
 */
public final class EditorFocusListener extends MouseAdapter {
	public final Component component;

	public EditorFocusListener(Component component) {
		this.component = component;
	}

	/**
	 * Some platforms raise the popup trigger on press and others on release, so both handlers pass
	 * the event on and showPopup checks it.
	 */
	public final void mousePressed(MouseEvent e) {
		showPopup(e);
	}

	public final void mouseReleased(MouseEvent e) {
		showPopup(e);
	}

	private void showPopup(MouseEvent e) {
		// The component is held as a plain Component, so anything that is not a text component
		// gets no menu at all.
		if (!e.isPopupTrigger() || !(component instanceof JTextComponent))
			return;
		final JTextComponent text = (JTextComponent) component;
		// A selection exists when its start and end differ; a caret with nothing selected enables
		// neither Cut, Copy nor Delete.
		boolean selected = text.getSelectionStart() != text.getSelectionEnd();
		JPopupMenu menu = new JPopupMenu();
		menu.add(new AbstractAction(StringUtil.tran("Cut")) {
			public void actionPerformed(ActionEvent ev) {
				text.cut();
			}
		}).setEnabled(selected && text.isEditable());
		menu.add(new AbstractAction(StringUtil.tran("Copy")) {
			public void actionPerformed(ActionEvent ev) {
				text.copy();
			}
		}).setEnabled(selected);
		menu.add(new AbstractAction(StringUtil.tran("Paste")) {
			public void actionPerformed(ActionEvent ev) {
				text.paste();
			}
		}).setEnabled(text.isEditable());
		menu.add(new AbstractAction(StringUtil.tran("Delete")) {
			public void actionPerformed(ActionEvent ev) {
				// Delete swaps the selection for an empty string, leaving the clipboard untouched.
				text.replaceSelection("");
			}
		}).setEnabled(selected && text.isEditable());
		menu.addSeparator();
		menu.add(new AbstractAction(StringUtil.tran("Select All")) {
			public void actionPerformed(ActionEvent ev) {
				// Select All is never disabled, so it works in read-only panes too; focus is
				// requested so the selection shows.
				text.requestFocus();
				text.selectAll();
			}
		});
		menu.show(component, e.getX(), e.getY());
	}
}
