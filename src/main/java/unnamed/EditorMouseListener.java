/*
 * Rebuilds the command line's context menu on every popup trigger. The panel supplies the custom
 * command items, the submit-to-all checkbox and the clear-history action, and the same instances
 * are added to each new menu. The editing items, by contrast, are new actions every time.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

import resources.bundle.StringUtil;

/**
 * Context menu of the command line's editor: the custom command menus from ftpcmd.xml, the
 * editing commands, "Submit to all Tabs" and "Clear All History".
 */
public final class EditorMouseListener extends MouseAdapter {

	private final CommandPanel panel;

	private final JTextComponent editor;

	public EditorMouseListener(CommandPanel panel, JTextComponent editor) {
		this.panel = panel;
		this.editor = editor;
	}

	public void mousePressed(MouseEvent e) {
		if (e.isPopupTrigger())
			showMenu(e);
	}

	public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger())
			showMenu(e);
	}

	public JPopupMenu buildMenu() {
		JPopupMenu menu = new JPopupMenu();
		// populateMenus runs first so that menuItems holds the custom entries the loop then adds.
		panel.populateMenus();
		for (int i = 0; i < panel.menuItems.size(); i++)
			menu.add((java.awt.Component) panel.menuItems.get(i));
		// At this point the count covers only the custom items, so the separator appears only when
		// there is at least one.
		if (menu.getComponentCount() > 0)
			menu.addSeparator();
		// Unlike the text-field menu, these editing items are added without enable checks.
		menu.add(new AbstractAction(StringUtil.tran("Cut")) {
			public void actionPerformed(ActionEvent event) {
				editor.cut();
			}
		});
		menu.add(new AbstractAction(StringUtil.tran("Copy")) {
			public void actionPerformed(ActionEvent event) {
				editor.copy();
			}
		});
		menu.add(new AbstractAction(StringUtil.tran("Paste")) {
			public void actionPerformed(ActionEvent event) {
				editor.paste();
			}
		});
		menu.add(new AbstractAction(StringUtil.tran("Select All")) {
			public void actionPerformed(ActionEvent event) {
				editor.selectAll();
			}
		});
		menu.addSeparator();
		// The checkbox item is shared, so its state is copied from the panel's flag before each
		// showing.
		panel.submitToAllTabsItem.setSelected(panel.submitToAllTabs);
		menu.add(panel.submitToAllTabsItem);
		menu.add(panel.clearHistoryAction);
		return menu;
	}

	private void showMenu(MouseEvent e) {
		// The menu opens at the component that fired the event, at the click point.
		buildMenu().show(e.getComponent(), e.getX(), e.getY());
	}
}
