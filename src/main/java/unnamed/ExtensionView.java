package unnamed;

import java.awt.Component;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * A view that can be attached to a frame and contributes menus,
 * a toolbar and a panel.
 */
public interface ExtensionView {

	/**
	 * Pluggable view that contributes menus, a toolbar and a panel to a frame.
	 */
	boolean accepts(FileEntry3 file);
	
	/**
	 * Returns an independent instance so one view can be attached to several frames.
	 */
	ExtensionView copy();
	
	boolean storeBookmarks(FileEntry3 entry, List completion, String value);
	
	void refresh();
	void reset();
	
	JMenu[] getMenus();

	Component getComponent();
	JToolBar getToolBar();
	JPanel getPanel();
	
	void attach(JFrame aFrame);
	
	void addListener(ExtensionListener l);
}
