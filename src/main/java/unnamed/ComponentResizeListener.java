/*
 * Component listener that reacts only to resizes, by calling the frame's handleResize; move, show
 * and hide events are ignored.
 */
package unnamed;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

public final class ComponentResizeListener implements ComponentListener
{
	public final MainFrame frame;

	public ComponentResizeListener(MainFrame frame)
	{
		this.frame = frame;
	}

	public final void componentResized(ComponentEvent event)
	{
		this.frame.handleResize();
	}

	/**
	 * Left empty because every ComponentListener method must be implemented, even unused ones.
	 */
	public final void componentMoved(ComponentEvent event)
	{
	}

	public final void componentShown(ComponentEvent event)
	{
	}

	public final void componentHidden(ComponentEvent event)
	{
	}
}
