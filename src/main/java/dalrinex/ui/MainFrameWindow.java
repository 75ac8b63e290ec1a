/*
 * Starts the desktop application. It first sets up logging, an optional splash image and a shared
 * SAX XML reader, and resets the global option and context singletons. It then parses command-line
 * options into a ConnectionConfig and into context fields, and hands off to javaws when no
 * launcher option took effect or help was asked. Next it prepares the keystores and the https
 * handler, loads resources and settings, and stops with a dialog once the expiry date has passed.
 * Finally it builds and centres the frame, starts the main panel, restores or loads a queue, opens
 * a remote site when a connection is set, and starts the idle task thread.
 */
package dalrinex.ui;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.DateFormat;
import java.util.Locale;
import java.util.logging.LogManager;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.SAXException;

import resources.bundle.StringUtil;
import resources.images.ImageLoader;

import unnamed.ArgumentParser;
import unnamed.AppContext;
import unnamed.AppPaths;
import unnamed.AppUtils;
import unnamed.ConnectionConfig;
import unnamed.ErrorReporter;
import unnamed.FileEntry;
import unnamed.FileEntry3;
import unnamed.FileUtil;
import unnamed.GlobalOptions;
import unnamed.IdleTaskThread;
import unnamed.JavawsLauncher;
import unnamed.MacAppHandler;
import unnamed.MainFrame;
import unnamed.MessageException2;
import unnamed.OptionArgumentSplitter;
import unnamed.OptionParser;
import unnamed.ParsedArguments;
import unnamed.RequestBuilder;
import unnamed.SecureProtocol;
import unnamed.SplashScreen;
import unnamed.SslInterface;
import unnamed.SystemLauncher;

/**
 * The main class of DalriNex application
 */
public class MainFrameWindow extends JFrame {

	/**
	 * Shared logger for failures in XML reader setup and keystore URL conversion during startup.
	 */
	public static Log log = LogFactory.getLog(MainFrameWindow.class);

	/**
	 * True only when the splash image loaded; every later splash status update or hide in main
	 * checks it first.
	 */
	public static boolean iconLoaded = false;

	/**
	 * Set by initWindow to the MainFrame built on this window's content pane.
	 */
	public MainFrame controller = null;

	/**
	 * Filled by initCommandLineOptions before parsing, and also passed to the javaws launcher.
	 */
	public static OptionParser commandLineOptions = null;

	/**
	 * Main DalriNex Application.
	 * 
	 * @param argv
	 *            command line arguments
	 */
	public static void main(String argv[]) {

		// Any failure reading the logging configuration is printed, and startup goes on with
		// whatever logging configuration was already in place.
		try {
			LogManager.getLogManager().readConfiguration(new FileInputStream(AppPaths.getLoggingConfigFile()));
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The splash image is optional: when installIcon returns null, iconLoaded stays false and
		// all later splash calls are skipped.
		ImageIcon img = (ImageIcon) ImageLoader.installIcon("logo_pane.jpg");
		if (img != null) {
			iconLoaded = true;
			SplashScreen.getInstance().setIcon(img.getImage());
		} else {
			iconLoaded = false;
		}

		// On any of the three failures the error is only logged and AppContext.xmlReader is not
		// assigned here.
		try {
			AppContext.xmlReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		} catch (FactoryConfigurationError e1) {
			log.error(e1);
		} catch (SAXException e1) {
			log.error(e1);
		} catch (ParserConfigurationException e1) {
			log.error(e1);
		}

		// Both singletons are reset before the appends below, so those appends build on the values
		// the reset instances start with.
		GlobalOptions.resetInstance();
		AppContext.resetInstance();

		AppContext.getInstance().clientId += "jane.doe";
		GlobalOptions.getInstance().cipherSeed += "changeit";

		if (iconLoaded)
			SplashScreen.getInstance().setStatusText(StringUtil.tran("Parse command arguments..."));

		// Cleared by the no_restore option, which later switches off the startup queue restore
		// dialog option.
		boolean enableQueueResum = true;
		// Set by the load option; when it is non-null, the queue file is used instead of the
		// restore dialog path.
		String inputedQueueFile = null;

		initCommandLineOptions();
		// Collects connection and layout options for the frame constructor; its connection field
		// is checked near the end of startup.
		ConnectionConfig gr = new ConnectionConfig();
		ArgumentParser parser = new OptionArgumentSplitter();
		ParsedArguments parsedArguments = null;
		try {
			parsedArguments = parser.parse(commandLineOptions, argv);
			// Records whether a launcher option took effect. The jnlp options count only when
			// toSingleValue yields non-null, while no_restore and load count by presence alone.
			boolean handled = false;

			if (parsedArguments.has("jnlp_client")) {
				String[] jnlpClientUrl = parsedArguments.getValues("jnlp_client");
				String jnlpClientUrlStr = FileUtil.toSingleValue(jnlpClientUrl);
				if (jnlpClientUrlStr != null) {
					AppContext.getInstance().clientJnlpUrl = jnlpClientUrlStr;
					handled = true;
				}
			}

			if (parsedArguments.has("jnlp_server")) {
				String[] jnlpServerUrl = parsedArguments.getValues("jnlp_server");
				String jnlpServerUrlStr = FileUtil.toSingleValue(jnlpServerUrl);
				if (jnlpServerUrlStr != null) {
					AppContext.getInstance().serverJnlpUrl = jnlpServerUrlStr;
					handled = true;
				}
			}

			if (parsedArguments.has("no_restore")) {
				enableQueueResum = false;
				handled = true;
			}

			if (parsedArguments.has("load")) {
				String[] queueFile = parsedArguments.getValues("load");
				inputedQueueFile = FileUtil.toSingleValue(queueFile);
				System.out.println("Inputed queue file: " + inputedQueueFile);
				handled = true;
			}

			boolean showHelp = false;
			if (parsedArguments.has("h"))
				showHelp = true;

			if (parsedArguments.has("key")) {
				String key = null;
				key = parsedArguments.getValue("key");
				AppContext.getInstance().licenseKey = parsedArguments.getValue("key");
			}
			// Each option that is present overwrites one field with its raw string, with no
			// parsing or checking here. Note that protocol goes into serverName and account goes
			// into charset.
			if (parsedArguments.has("host"))
				gr.serverAddress = parsedArguments.getValue("host");
			if (parsedArguments.has("port"))
				gr.port = parsedArguments.getValue("port");
			if (parsedArguments.has("user"))
				gr.username = parsedArguments.getValue("user");
			if (parsedArguments.has("pass"))
				gr.password = parsedArguments.getValue("pass");
			if (parsedArguments.has("remotePath"))
				gr.remotePath = parsedArguments.getValue("remotePath");
			if (parsedArguments.has("protocol"))
				gr.serverName = parsedArguments.getValue("protocol");
			if (parsedArguments.has("account"))
				gr.charset = parsedArguments.getValue("account");
			if (parsedArguments.has("passive"))
				gr.passiveMode = parsedArguments.getValue("passive");
			if (parsedArguments.has("proxyHost"))
				gr.proxyHost = parsedArguments.getValue("proxyHost");
			if (parsedArguments.has("proxyPort"))
				gr.proxyPort = parsedArguments.getValue("proxyPort");
			if (parsedArguments.has("proxyUser"))
				gr.proxyUser = parsedArguments.getValue("proxyUser");
			if (parsedArguments.has("proxyPass"))
				gr.proxyPassword = parsedArguments.getValue("proxyPass");
			if (parsedArguments.has("proxyType"))
				gr.proxyProtocol = parsedArguments.getValue("proxyType");
			if (parsedArguments.has("proxyDomain"))
				gr.proxyDomain = parsedArguments.getValue("proxyDomain");
			if (parsedArguments.has("layoutMode"))
				gr.mode = parsedArguments.getValue("layoutMode");
			// true or false
			if (parsedArguments.has("showMenu"))
				gr.showMenu = parsedArguments.getValue("showMenu");
			// true or false
			if (parsedArguments.has("showToolbar"))
				gr.showToolbar = parsedArguments.getValue("showToolbar");

			// Launch through javaws when no launcher argument was given or help was asked
			if (handled == false || showHelp == true) {
				// Example: argv "-host h -port 21" fills gr but leaves handled false, so javaws is
				// launched. Execution then still falls through into the startup block below.
				launchJavaws();
			}
		} catch (MessageException2 ex) {
			// A parse error also hands off to javaws. Startup below then runs with gr left at its
			// defaults.
			ex.printStackTrace();
			launchJavaws();
		}

		try {

			AppPaths.startApp();

			// Keeps the stored version at least PRODUCE_VERSION by compareTo ordering; a stored
			// value that compares higher is left alone.
			if (ImageLoader.PRODUCE_VERSION.compareTo(AppContext.getInstance().version) > 0)
				AppContext.getInstance().version = ImageLoader.PRODUCE_VERSION;

			if (iconLoaded)
				SplashScreen.getInstance().setStatusText(StringUtil.tran("Init keystores..."));

			// Both keystore files are required. The same cipherSeed serves as the password for the
			// truststore and the keystore, and https is registered on port 443 with that
			// SslInterface. If either file is null, only an info message is issued and no https
			// handler is registered here.
			File ksdata = AppPaths.getKeyStoreFile(true);
			File trustdata = AppPaths.getKeyStoreFile(false);
			if (ksdata != null && trustdata != null) {
				try {
					SslInterface sslInterface = new SslInterface(trustdata.toURL(),
							GlobalOptions.getInstance().cipherSeed, ksdata.toURL(),
							GlobalOptions.getInstance().cipherSeed);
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

			// Resources and settings are loaded before the frame is built.
			AppContext.loadResources();
			AppContext.loadSettings();

			try {
				// expiryDate is parsed with the US SHORT date format (month/day/year), and the
				// check passes once the current time is beyond the start of that day. A parse
				// failure lands in the catch below, and startup continues with no expiry check.
				DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, Locale.US);
				if (System.currentTimeMillis() > df.parse(AppContext.expiryDate).getTime()) {
					JOptionPane pane = new JOptionPane(
							StringUtil.tran("This software has expired. Please get the latest version from our website."));
					Object[] options = new String[] { StringUtil.tran("close"), StringUtil.tran("Go to website") };
					pane.setOptions(options);
					JDialog dialog = pane.createDialog(AppContext.getInstance().mainFrame,
							StringUtil.tran("New version available"));
					dialog.setVisible(true);
					Object res = pane.getValue();
					int result = -1;
					// Maps the chosen value back to its index: 0 is close, 1 is go to website, and
					// -1 means the dialog was dismissed. The application exits with status 0 in
					// every case.
					for (int j = 0; j < options.length; j++) {
						if (options[j].equals(res)) {
							result = j;
						}
					}
					if (result == 1)
						AppUtils.openUrl(AppContext.downloadUrl);
					if (iconLoaded)
						SplashScreen.getInstance().hide();
					System.exit(0);
					return;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			// Frame window
			MainFrameWindow jstftc = new MainFrameWindow(gr);

			if (iconLoaded)
				SplashScreen.getInstance().hide();

			// The frame is centred after each dimension is capped at the screen size. Example: on
			// a 1920x1080 screen, a 1000x2000 frame has its height capped to 1080 and is placed at
			// (460, 0). getSize returns a copy, so the capping only affects this calculation, not
			// the frame itself.
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			Dimension frameSize = jstftc.getSize();
			if (frameSize.height > screenSize.height)
				frameSize.height = screenSize.height;
			if (frameSize.width > screenSize.width)
				frameSize.width = screenSize.width;
			jstftc.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
			jstftc.setVisible(true);

			// init the session
			AppContext.getInstance().mainPanel.start();

			// With a load file, a licensed session restores it through the scheduler and starts
			// it; otherwise loadQueueFile loads it. Without a file, no_restore turns the
			// GlobalOptions restore-dialog flag off, and restoreQueue(false) runs only while that
			// flag stays on.
			if (inputedQueueFile != null) {
				// start queue auto
				if (AppContext.getInstance().licensed) {
					FileEntry3 qfile = FileEntry3.fromPath(inputedQueueFile);
					AppContext.getInstance().scheduler.restore(qfile);
					AppContext.getInstance().scheduler.start();
				} else {
					AppContext.getInstance().loadQueueFile(inputedQueueFile);
				}
			} else {

				// false means Command line instructs to not show restore dialog
				if (!enableQueueResum) {
					GlobalOptions.getInstance().startupQueueRestoreDialog = false;
				}

				// queue restore
				if (GlobalOptions.getInstance().startupQueueRestoreDialog)
					AppContext.getInstance().scheduler.restoreQueue(false);

			}

			// remote connection
			if(gr.connection != null) {
				// Opens the remote path of the configured connection in the main panel, only when
				// gr.connection is non-null.
				FileEntry remoteFile = FileEntry.forSite(gr.connection, gr.connection.remotePath);
				AppContext.getInstance().mainPanel.openSite(true, false, remoteFile, null, true);
			}

			// init idle task thread
			IdleTaskThread.getInstance();

		} catch (Exception e) {
			// Any startup failure is printed, and the application exits through
			// MainFrame.exitApplication(false).
			e.printStackTrace();
			// Exit DalriNex application
			MainFrame.exitApplication(false);
		}

	}

	/**
	 * Exceptions from initWindow are printed and swallowed, so main still sizes and shows the
	 * frame even if controller was not set.
	 */
	public MainFrameWindow(ConnectionConfig gr) {
		try {
			// Init frame
			initWindow(gr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * launch javaws
	 */
	public static void launchJavaws() {

		// The command is "javaws " followed by clientJnlpUrl, which holds whatever the context has
		// if jnlp_client was not given. Control returns to main afterwards.
		JavawsLauncher javawsLauncher = new JavawsLauncher();

		javawsLauncher.launch("javaws " + AppContext.getInstance().clientJnlpUrl,
				commandLineOptions, true);
	}

	/**
	 * initialize the command line options
	 */
	public static void initCommandLineOptions() {
		// Each call builds a fresh parser, replacing any earlier one. Every option named in build
		// matches a key queried in main, except h, whose long form is help. n and h are flags that
		// take no value.
		commandLineOptions = new OptionParser();
		commandLineOptions.addOption(RequestBuilder.withComment("jnlp_client_url").withName("jnlp_client")
				.withLabel("Client's jnlp").asSymlink().build("jnlp_client"));
		commandLineOptions.addOption(RequestBuilder.withComment("jnlp_server_url").withName("jnlp_server")
				.withLabel("Server's jnlp").asSymlink().build("jnlp_server"));
		commandLineOptions.addOption("n", "no_restore", false, "Do not show queue restore dialog");
		commandLineOptions.addOption("h", "help", false, "Show command line options");
		commandLineOptions.addOption(RequestBuilder.withComment("queue_file").withName("load")
				.withLabel("[Pro only] Load the queue file and start transfer").asSymlink().build("load"));
		commandLineOptions
				.addOption(RequestBuilder.withComment("key").withName("key").withLabel("License Key").asSymlink().build("key"));
		commandLineOptions.addOption(RequestBuilder.withComment("host").withName("host").withLabel("FTP host name")
				.asDirectory().build("host"));
		commandLineOptions.addOption(
				RequestBuilder.withComment("port").withName("port").withLabel("FTP port").asDirectory().build("port"));
		commandLineOptions.addOption(
				RequestBuilder.withComment("user").withName("user").withLabel("FTP user name").asDirectory().build("user"));
		commandLineOptions.addOption(
				RequestBuilder.withComment("pass").withName("pass").withLabel("FTP password").asDirectory().build("pass"));
		commandLineOptions.addOption(RequestBuilder.withComment("remotePath").withName("remotePath")
				.withLabel("Remote path").asDirectory().build("remotePath"));
		commandLineOptions.addOption(RequestBuilder.withComment("account").withName("account").withLabel(
				"FTP account name in FTP protocol, or the Windows Domain name in WebDav protocol")
				.asDirectory().build("account"));
		commandLineOptions.addOption(RequestBuilder.withComment("passive").withName("passive")
				.withLabel("FTP Passive mode (true or false)").asDirectory().build("passive"));
		commandLineOptions
				.addOption(RequestBuilder.withComment("protocol").withName("protocol").withLabel("Protocol type (" + "FTP, "
						+ "FTPS/Implicit, " + "FTPS/SSL, " + "FTPS/TLS, "
						+ "SFTP/SSH, " + "WebDav, " + "WebDav/HTTPS, "
						+ "S3, or " + "S3/HTTPS" + ")")
						.asDirectory().build("protocol"));
		commandLineOptions.addOption(
				RequestBuilder.withComment("proxyHost").withName("proxyHost").withLabel("Proxy host")
						.asDirectory().build("proxyHost"));
		commandLineOptions.addOption(
				RequestBuilder.withComment("proxyPort").withName("proxyPort").withLabel("Proxy port")
						.asDirectory().build("proxyPort"));
		commandLineOptions.addOption(RequestBuilder.withComment("proxyType").withName("proxyType")
				.withLabel("Proxy type (" + "HTTP, " + "SOCK4, " + "SOCK5, " + "FTP_OPEN, " + "FTP_SITE)").asDirectory()
				.build("proxyType"));
		commandLineOptions.addOption(RequestBuilder.withComment("proxyUser").withName("proxyUser")
				.withLabel("Proxy user").asDirectory().build("proxyUser"));
		commandLineOptions.addOption(RequestBuilder.withComment("proxyPass").withName("proxyPass")
				.withLabel("Proxy password").asDirectory().build("proxyPass"));
		commandLineOptions.addOption(RequestBuilder.withComment("proxyDomain").withName("proxyDomain")
				.withLabel("HTTP proxy's Windows domain").asDirectory().build("proxyDomain"));
		commandLineOptions.addOption(RequestBuilder.withComment("layoutMode").withName("layoutMode")
				.withLabel("Layout mode of the application (full or mini)").asDirectory().build("layoutMode"));
		commandLineOptions.addOption(RequestBuilder.withComment("showMenu").withName("showMenu")
				.withLabel("Display menu or not(true or false)").asDirectory().build("showMenu"));
		commandLineOptions.addOption(RequestBuilder.withComment("showToolbar").withName("showToolbar")
				.withLabel("Display toolbar or not(true or false)").asDirectory().build("showToolbar"));
	}

	/**
	 * Init DalriNex Frame window.
	 */
	public final void initWindow(ConnectionConfig gr) {
		// Init GUI frame
		controller = new MainFrame(this, this.getContentPane(), gr);
		// On macOS a MacAppHandler is attached to the controller. A failure there only prints its
		// message and leaves the window in use.
		if (SystemLauncher.isMacOs()) {
			try {
				// attach Mac OS related events to GUI
				new MacAppHandler(controller);
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}
	}
}
