/*
 * Menu action that calls the static MainFrame.verifyCrc on each event; unlike CreateCrcAction it
 * is built with AppContext.proIcon.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class VerifyCrcAction extends NamedAction
{
	public final MainFrame frame;

	public VerifyCrcAction(MainFrame frame)
	{
		super(StringUtil.tran("Verify CRC Checksums") + "...", AppContext.proIcon, null, null, "verify_crc_checksums");
		this.frame = frame;
	}

	public final void actionPerformed(ActionEvent event)
	{
		MainFrame.verifyCrc();
	}
}
