/*
 * One-shot resize listener for the table's scroll pane.
 */
package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JScrollPane;

public final class TableResizeListener extends ComponentAdapter
{
	private final BrowserTab browserTab;
	
	public TableResizeListener(BrowserTab browserTab)
	{
		this.browserTab = browserTab;
	}
	
	public final void componentResized(ComponentEvent e)
	{
		// The event source is cast to JScrollPane, and its viewport width is passed to
		// applyTableWidth.
		JScrollPane pane = (JScrollPane)e.getComponent();
		browserTab.applyTableWidth(pane.getViewport().getSize().width);
		
		// Removing itself means only the first resize applies the table width; later resizes leave
		// it alone.
		pane.removeComponentListener(this);
	}
}
