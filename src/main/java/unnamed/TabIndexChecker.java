/*
 * Index checker that activates the BrowserTab at a given index of the frame's primary or secondary
 * tab pane, returning false when none is there.
 */
package unnamed;

import javax.swing.JTabbedPane;

public final class TabIndexChecker implements IndexChecker
{
	public boolean primary = false;
	public final MainFrame frame;

	public TabIndexChecker(MainFrame frame, boolean primary)
	{
		this.frame = frame;
		this.primary = primary;
	}

	public final boolean accepts(int index)
	{
		JTabbedPane tabs = this.primary ? this.frame.primaryTabs : this.frame.secondaryTabs;
		BrowserTab tab;

		// getComponentAt throws for an index out of range, so only valid indexes reach this null
		// check.
		if ((tab = (BrowserTab) tabs.getComponentAt(index)) != null)
		{
			this.frame.activateTab(tab, this.primary);
			return true;
		}

		return false;
	}
}
