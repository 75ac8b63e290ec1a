/*
 * Menu action that calls the static MainFrame.feedback on each event, built with a translated
 * label and a second translated string.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class FeedbackAction extends NamedAction
{
	public final MainFrame frame;

	public FeedbackAction(MainFrame frame)
	{
		super(StringUtil.tran("Feedback"), null, StringUtil.tran("Feedback on the Forum"), null, "feedback");
		this.frame = frame;
	}

	public final void actionPerformed(ActionEvent event)
	{
		MainFrame.feedback();
	}
}
