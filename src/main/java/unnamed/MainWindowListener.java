/*
 * Window listener that routes a window close request to the frame's exit, overriding only
 * windowClosing from WindowAdapter.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public final class MainWindowListener extends WindowAdapter
{
	public final MainFrame frame;

	public MainWindowListener(MainFrame frame)
	{
		this.frame = frame;
	}

	public final void windowClosing(WindowEvent event)
	{
		this.frame.exit();
	}
}
