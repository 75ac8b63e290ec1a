/*
 * Web search for a text, either direct or through an edit step, passed with the flag to the tab's
 * search.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class SearchWebAction extends NamedAction
{
	public boolean direct = false;
	public String text = "";
	private final BrowserTab browserTab;
	
	public SearchWebAction(BrowserTab browserTab, String text, boolean direct)
	{
		// Direct labels quote the text, cut to its first 9 characters plus "..." when longer: an
		// 11-character "annotations" shows as "annotatio..."; text must be non-null.
		super(!direct ? StringUtil.tran("Edit Search")+"..." :
			(StringUtil.tran("Search Web")+" \""+(text.length()>9?text.substring(0, 9)+"...":text)+"\""), null,
			StringUtil.tran("Search Web")+" "+text, null, direct ? "search_web_direct" : "search_web_indirect");
		
		this.browserTab = browserTab;
		this.direct = direct;
		this.text = text;
	}
	
	public final void actionPerformed(ActionEvent e)
	{
		browserTab.search(text, direct);
	}
}
