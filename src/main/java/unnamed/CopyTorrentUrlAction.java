/*
 * Menu action passing mode 2 to the tab's copyUrl; it keeps the inherited enablement, unlike
 * CopyWebUrlAction, whose enablement depends on the table selection.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class CopyTorrentUrlAction
	extends NamedAction
{
	private final BrowserTab browserTab;
	
	public CopyTorrentUrlAction(BrowserTab browserTab)
	{
		super(StringUtil.tran("Copy Torrent URL"), null, null,
			null, "copy_s3_torrent_url_to_clipboard");
		
		this.browserTab = browserTab;
	}
	
	public final void actionPerformed(ActionEvent e)
	{
		browserTab.copyUrl(2);
	}
}
