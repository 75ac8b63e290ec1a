/*
 * Tab change listener that makes the newly shown BrowserTab the current site: it stores it as
 * primary or secondary site by its primary flag, calls setSelectedSite and onSelected, then
 * focuses its focusComponent if set.
 */
package unnamed;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class TabChangeListener implements ChangeListener
{
	public TabChangeListener(MainFrame frame)
	{
	}

	public final void stateChanged(ChangeEvent event)
	{
		JTabbedPane source = (JTabbedPane) event.getSource();
		BrowserTab selected;

		// Null means no tab is selected; a tab that is already the selected site is also skipped,
		// so nothing is redone.
		if ((selected = (BrowserTab) source.getSelectedComponent()) == null)
		{
			return;
		}
		else if (selected == AppContext.getInstance().selectedSite)
		{
			return;
		}
		else
		{
			if (selected.primary)
			{
				AppContext.getInstance().primarySite = selected;
			}
			else
			{
				AppContext.getInstance().secondarySite = selected;
			}

			AppContext.getInstance().setSelectedSite(selected);
			selected.onSelected();

			if (selected.focusComponent != null)
			{
				selected.focusComponent.requestFocus();
			}

			return;
		}
	}
}
