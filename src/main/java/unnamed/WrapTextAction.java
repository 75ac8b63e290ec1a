/*
 * Action named Wrap Text that makes the viewer set line wrapping from the state of its check-box
 * menu item.
 */
package unnamed;

import java.awt.event.ActionEvent;

public final class WrapTextAction extends NamedAction {
    public final TextViewerPanel viewer;

    public WrapTextAction(TextViewerPanel viewer) {
        super("Wrap Text", null, "Wrap Text", new Integer(87), "wrap_text");
        this.viewer = viewer;
    }

    public final void actionPerformed(ActionEvent e) {
        this.viewer.toggleWrap();
    }
}
