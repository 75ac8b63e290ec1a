/*
 * Runs the desktop startup sequence inside an applet, reading applet parameters instead of
 * command-line options. The singletons are reset only when GlobalOptions.canCreateInstance says
 * another instance exists. The code base host becomes the license domain. After the keystores,
 * resources and settings are set up, it builds the controller on the applet's content pane, starts
 * it, may restore the queue and may open a remote site. destroy closes the controller.
 */
package dalrinex.ui;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.LogManager;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.SAXException;

import resources.bundle.StringUtil;
import resources.images.ImageLoader;

import unnamed.AppContext;
import unnamed.AppPaths;
import unnamed.ConnectionConfig;
import unnamed.ErrorReporter;
import unnamed.FileEntry;
import unnamed.GlobalOptions;
import unnamed.IdleTaskThread;
import unnamed.MainFrame;
import unnamed.SecureProtocol;
import unnamed.SplashScreen;
import unnamed.SslInterface;

public class MainJApplet extends JApplet {

	public static Log log = LogFactory.getLog(MainJApplet.class);

	/**
	 * Starts true, unlike the desktop entry, and is cleared only when the splash image fails to
	 * load.
	 */
	public static boolean iconLoaded = true;

	public MainFrame controller = null;

	/**
	 * Init DalriNex Applet.
	 */
	@Override
	public void init() {

		try {
			LogManager.getLogManager().readConfiguration(new FileInputStream(AppPaths.getLoggingConfigFile()));
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		ImageIcon img = (ImageIcon) ImageLoader.installIcon("logo_pane.jpg");
		if (img != null) {
			SplashScreen.getInstance().setIcon(img.getImage());
		} else {
			iconLoaded = false;
		}

		try {
			AppContext.xmlReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		} catch (FactoryConfigurationError e1) {
			log.error(e1);
		} catch (SAXException e1) {
			log.error(e1);
		} catch (ParserConfigurationException e1) {
			log.error(e1);
		}

		// When no other instance is detected, the existing singletons, including values appended
		// by an earlier init, are kept as they are.
		if (!GlobalOptions.canCreateInstance()) {
			System.out.println("Warning: Other DalriNex instance is running!");
			// Global options singleton instance must be reset!
			GlobalOptions.resetInstance();
			AppContext.resetInstance();
		}

		AppContext.getInstance().clientId += "jane.doe";
		GlobalOptions.getInstance().cipherSeed += "changeit";

		if (iconLoaded)
			SplashScreen.getInstance().setStatusText(StringUtil.tran("Parse command arguments..."));

		ConnectionConfig gr = new ConnectionConfig();
		String key = null;
		// getParameter returns null for a missing parameter, so absent parameters leave null in
		// these fields. proxyType and account are never read here.
		key = getParameter("key");
		AppContext.getInstance().licenseKey = getParameter("key");

		// layoutMode, showMenu, showToolbar, protocol, host, port, user, pass, remotePath, passive,
		// proxyHost, proxyPort, proxyUser, proxyPass, proxyDomain
		gr.mode = getParameter("layoutMode");
		// true or false
		gr.showMenu = getParameter("showMenu");
		// true or false
		gr.showToolbar = getParameter("showToolbar");
		gr.serverName = getParameter("protocol");
		gr.serverAddress = getParameter("host");
		gr.port = getParameter("port");
		gr.username = getParameter("user");
		gr.password = getParameter("pass");
		gr.remotePath = getParameter("remotePath");
		gr.passiveMode = getParameter("passive");
		gr.proxyHost = getParameter("proxyHost");
		gr.proxyPort = getParameter("proxyPort");
		gr.proxyUser = getParameter("proxyUser");
		gr.proxyPassword = getParameter("proxyPass");
		gr.proxyDomain = getParameter("proxyDomain");

		// The host of the applet's code base is stored as licenseDomain; this is skipped when
		// getCodeBase returns null.
		URL url = getCodeBase();
		if (url != null) {
			AppContext.getInstance().licenseDomain = url.getHost();
			url.getHost();
		}

		try {

			AppPaths.startApp();

			if (ImageLoader.PRODUCE_VERSION.compareTo(AppContext.getInstance().version) > 0)
				AppContext.getInstance().version = ImageLoader.PRODUCE_VERSION;

			if (iconLoaded)
				SplashScreen.getInstance().setStatusText(StringUtil.tran("Init keystores..."));

			File ksdata = AppPaths.getKeyStoreFile(true);
			File trustdata = AppPaths.getKeyStoreFile(false);
			if (ksdata != null && trustdata != null) {
				SslInterface sslInterface = null;
				try {
					sslInterface = new SslInterface(trustdata.toURL(), GlobalOptions.getInstance().cipherSeed,
							ksdata.toURL(), GlobalOptions.getInstance().cipherSeed);
					GlobalOptions.getInstance().sslInterface = sslInterface;

					SecureProtocol.register("https", new SecureProtocol("https", sslInterface, 443));

				} catch (MalformedURLException e) {
					log.error(e.getMessage());
				}

			} else {
				AppContext.getInstance().createItemPanel((ErrorReporter) null).info("Failed to load cert files");
			}

			if (iconLoaded)
				SplashScreen.getInstance().setStatusText(StringUtil.tran("Load resources..."));

			AppContext.loadResources();
			AppContext.loadSettings();

			// Controller
			initController(gr);

			if (iconLoaded)
				SplashScreen.getInstance().hide();

			setVisible(true);

			// Unlike the desktop path, there is no expiry check and no queue file option here.
			// Queue restore depends only on startupQueueRestoreDialog.
			controller.start();

			if (GlobalOptions.getInstance().startupQueueRestoreDialog)
				AppContext.getInstance().scheduler.restoreQueue(false);

			// remote connection
			if(gr.connection != null) {
				FileEntry remoteFile = FileEntry.forSite(gr.connection, gr.connection.remotePath);
				AppContext.getInstance().mainPanel.openSite(true, false, remoteFile, null, true);
			}

			IdleTaskThread.getInstance();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Init the DalriNex controller.
	 */
	public final void initController(ConnectionConfig gr) {
		controller = new MainFrame(this, this.getContentPane(), gr);
	}

	@Override
	public void destroy() {
		// The controller is closed only if init got far enough to create it. Close errors are
		// printed, so super.destroy still runs.
		if (controller != null) {
			try {
				controller.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		System.out.println("Destroyed");
		super.destroy();
	}
}
