import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

import dalrinex.ui.MainJApplet;

/**
 * A minimal applet host for dalrinex.ui.MainJApplet: a frame, an AppletStub that gives the applet
 * the parameters of the command line ("-host example.org -user me -protocol FTP" gives host, user
 * and protocol), then init() and start(). Closing the frame stops and destroys the applet.
 */
public class AppletHost {
	public static void main(String[] args) {
		final Map params = new HashMap();
		// Arguments are read in pairs and a leading "-" is dropped, so "-host x" and "host x" both
		// set host. A last argument with no value is ignored, and a repeated key keeps its later
		// value.
		for (int i = 0; i + 1 < args.length; i += 2)
			params.put(args[i].startsWith("-") ? args[i].substring(1) : args[i], args[i + 1]);

		final JFrame frame = new JFrame("DalriNex");
		final MainJApplet applet = new MainJApplet();
		applet.setStub(new AppletStub() {
			public boolean isActive() {
				return true;
			}

			public URL getDocumentBase() {
				return null;
			}

			public URL getCodeBase() {
				return null;
			}

			public String getParameter(String name) {
				return (String) params.get(name);
			}

			public AppletContext getAppletContext() {
				return null;
			}

			public void appletResize(int width, int height) {
				frame.setSize(width, height);
			}
		});
		// The window is not closed by itself, so the listener below can stop and destroy the
		// applet before the JVM exits.
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				applet.stop();
				applet.destroy();
				frame.dispose();
				System.exit(0);
			}
		});
		// The applet is in the frame and the frame is visible before init(). validate() then lays
		// out whatever init() added, and only after that does start() run.
		frame.getContentPane().add(applet);
		frame.setSize(960, 680);
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
		applet.init();
		frame.validate();
		applet.start();
	}
}
