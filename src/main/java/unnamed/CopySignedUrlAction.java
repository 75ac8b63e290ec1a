/*
 * Menu action that calls the tab's copyUrl with mode 3; CopyUrlAction, CopyTorrentUrlAction and
 * CopyWebUrlAction pass modes 1, 2 and 4 to the same method.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class CopySignedUrlAction extends NamedAction
{
	private final BrowserTab browserTab;
	
	public CopySignedUrlAction(BrowserTab browserTab)
	{
		super(StringUtil.tran("Copy Signed URL") + "...", null, null, null, "copy_s3_signed_url_to_clipboard");
		
		this.browserTab = browserTab;
	}
	
	public final void actionPerformed(ActionEvent e)
	{
		browserTab.copyUrl(3);
	}
}
