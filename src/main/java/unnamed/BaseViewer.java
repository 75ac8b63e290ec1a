/*
 * Holds a viewer's host and frame and a list of extension listeners. attach only records the frame
 * through setFrame, and addListener appends each listener as given, keeping duplicates and nulls.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

public abstract class BaseViewer {

    public ViewerHost host = null;
    public JFrame frame = null;

    public final void setFrame(JFrame frame) {
        this.frame = frame;
    }

    public final void setHost(ViewerHost host) {
        this.host = host;
    }

    /** The listeners added through ExtensionView.addListener. */
    public List listeners = new ArrayList();

    /** ExtensionView.attach: the viewer runs in that frame. */
    public void attach(JFrame frame) {
        setFrame(frame);
    }

    public void addListener(ExtensionListener l) {
        listeners.add(l);
    }
}
