/*
 * Menu action that calls the static MainFrame.configJavaWebStart on each event; it is built with
 * the shared AppContext.javaIcon and a translated label.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class ConfigWebStartAction extends NamedAction
{
	public final MainFrame frame;

	public ConfigWebStartAction(MainFrame frame)
	{
		super(StringUtil.tran("Config Java Web Start"), AppContext.javaIcon, null, null, "config_java_web_start");
		this.frame = frame;
	}

	public final void actionPerformed(ActionEvent event)
	{
		MainFrame.configJavaWebStart();
	}
}
