/*
 * Menu action that calls the static MainFrame.cipherSettings on each event; the frame argument is
 * accepted and not kept.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class CipherSettingsAction extends NamedAction
{

	public CipherSettingsAction(MainFrame frame)
	{
		super(StringUtil.tran("Cipher Settings"), null, null, null, "cipher_settings");
	}

	public final void actionPerformed(ActionEvent event)
	{
		MainFrame.cipherSettings();
	}
}
