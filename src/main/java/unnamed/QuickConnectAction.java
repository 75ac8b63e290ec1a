/*
 * Toolbar action that shows the connect icon and translated "Connect" label, and passes each
 * firing to its QuickConnectBar's connect method.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class QuickConnectAction extends NamedAction {

    public QuickConnectAction(QuickConnectBar aQuickConnectBar) {
        super("", AppContext.connectIcon, StringUtil.tran("Connect"),
              null, "quick");
        quickConnectBar = aQuickConnectBar;
    }

    public final void actionPerformed(ActionEvent e) {
        quickConnectBar.connect();
    }

    public final QuickConnectBar quickConnectBar;
}
