/*
 * Builds a window around one viewer and shows it. open moves itself onto the event thread, makes a
 * ViewerHost from the entry's handler, lets the view take the file and its neighbours, then sizes
 * and shows the window. The constructor attaches the view before asking it for its menus, toolbar,
 * component and panel, and closing the window calls back into the view.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * The window a viewer (ExtensionView) runs in: its menus, its toolbar, its view and its status
 * panel. The title shows the file.
 */
public final class ViewerHost extends JFrame {
	public final ExtensionView view;

	public ViewerHost(final ExtensionView view) {
		this.view = view;
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		if (AppContext.getInstance().mainFrame != null)
			setIconImages(AppContext.getInstance().mainFrame.getIconImages());
		// The view is attached before any of its parts are requested, so it already has its host
		// when getMenus and the rest run.
		view.attach(this);
		if (view instanceof BaseViewer)
			((BaseViewer) view).setHost(this);
		JMenuBar menuBar = new JMenuBar();
		JMenu[] menus = view.getMenus();
		// A null menu array leaves the menu bar empty.
		for (int i = 0; menus != null && i < menus.length; i++)
			menuBar.add(menus[i]);
		setJMenuBar(menuBar);
		getContentPane().setLayout(new BorderLayout());
		JToolBar toolBar = view.getToolBar();
		if (toolBar != null)
			getContentPane().add(toolBar, BorderLayout.NORTH);
		Component component = view.getComponent();
		if (component != null)
			getContentPane().add(component, BorderLayout.CENTER);
		JPanel panel = view.getPanel();
		if (panel != null)
			getContentPane().add(panel, BorderLayout.SOUTH);
		addWindowListener(new WindowAdapter() {
			// With DISPOSE_ON_CLOSE, closing the window disposes it, and that dispose fires this
			// event.
			public void windowClosed(WindowEvent e) {
				view.refresh();
			}
		});
	}

	/**
	 * Opens the file in a new window of the entry's viewer; files holds the files the viewer can
	 * move through (next, previous). Runs on the event thread.
	 */
	public static void open(final HandlerEntry entry, final FileEntry3 file, final List files) {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					open(entry, file, files);
				}
			});
			return;
		}
		// open has to be called with both an entry and a file: without either, no window is made.
		if (entry == null || file == null)
			return;
		ViewerHost host = new ViewerHost(entry.handler.copy());
		host.setTitle(file.getName());
		// A null file list is passed on as an empty one. A false result means the view did not
		// take the file, so the window is disposed without being shown.
		if (!host.view.storeBookmarks(file, files == null ? new ArrayList() : files, GlobalOptions.getInstance().viewEncoding)) {
			host.dispose();
			return;
		}
		host.pack();
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension size = host.getSize();
		// The size is capped at four fifths of the screen and kept at no less than 400 by 300: on
		// a 1920x1080 screen a packed 1800x500 window becomes 1536x500, and a 200x100 one becomes
		// 400x300.
		host.setSize(Math.max(400, Math.min(size.width, screen.width * 4 / 5)), Math.max(300, Math.min(size.height, screen.height * 4 / 5)));
		host.setLocationRelativeTo(AppContext.getInstance().mainFrame);
		host.setVisible(true);
		host.view.reset();
	}
}
