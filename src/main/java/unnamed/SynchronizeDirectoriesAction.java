/*
 * Menu action that calls the static MainFrame.synchronizeDirectories on each event; it is built
 * with AppContext.proIcon and a translated label ending in an ellipsis.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class SynchronizeDirectoriesAction extends NamedAction
{
	public final MainFrame frame;

	public SynchronizeDirectoriesAction(MainFrame frame)
	{
		super(StringUtil.tran("Synchronize_Directories") + "...", AppContext.proIcon, null, null, "synchronize_directories");
		this.frame = frame;
	}

	public final void actionPerformed(ActionEvent event)
	{
		MainFrame.synchronizeDirectories();
	}
}
