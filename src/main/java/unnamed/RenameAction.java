package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

/**
 * Renames the selected file.
 */
public final class RenameAction extends NamedAction
{
	private final BrowserTab browserTab;
	
	public RenameAction(BrowserTab browserTab)
	{
		super(StringUtil.tran("Rename"), null, StringUtil.tran("Rename_the_selected_file"), null, "rename");
		
		this.browserTab = browserTab;
	}
	
	public final void actionPerformed(ActionEvent e)
	{
		browserTab.rename();
	}
	
	/**
	 * Enablement is left to the tab's canRename.
	 */
	public final boolean isEnabled()
	{
		return browserTab.canRename();
	}
}
