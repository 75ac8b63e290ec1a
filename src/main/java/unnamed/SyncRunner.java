package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * Opens a file in a window of the viewer a registered handler supplies (the sync report, open
 * after download). Each run gets its own copy of the viewer.
 */
public final class SyncRunner implements Runnable
{
	private final HandlerEntry entry;
	private final FileEntry3 file;
	private final List files;

	public SyncRunner(HandlerEntry entry, FileEntry3 file, Vector files)
	{
		this.entry = entry;
		this.file = file;
		this.files = files == null ? new Vector() : files;
	}

	public final void run()
	{
		if (entry == null || entry.handler == null || file == null)
			return;
		if (!SwingUtilities.isEventDispatchThread())
		{
			SwingUtilities.invokeLater(this);
			return;
		}
		ExtensionView view = entry.handler.copy();
		JFrame frame = new JFrame(file.getName());
		view.attach(frame);
		JMenu[] menus = view.getMenus();
		if (menus != null && menus.length > 0)
		{
			JMenuBar bar = new JMenuBar();
			for (int i = 0; i < menus.length; i++)
				bar.add(menus[i]);
			frame.setJMenuBar(bar);
		}
		JToolBar toolBar = view.getToolBar();
		if (toolBar != null)
			frame.getContentPane().add(toolBar, BorderLayout.NORTH);
		Component component = view.getComponent();
		if (component != null)
			frame.getContentPane().add(component, BorderLayout.CENTER);
		JPanel panel = view.getPanel();
		if (panel != null)
			frame.getContentPane().add(panel, BorderLayout.SOUTH);
		view.storeBookmarks(file, files, GlobalOptions.getInstance().viewEncoding);
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.setSize(700, 500);
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}
}
