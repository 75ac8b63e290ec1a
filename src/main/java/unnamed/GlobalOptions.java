/*
 * Holds the application's global settings in one shared instance, read from options.prop in the
 * config directory and written back to it. loadOptions loads the file into properties, then reads
 * each key through LogConfig into a typed public field, resetting out-of-range values and filling
 * platform-dependent defaults. saveOptions writes the fields back into the same Properties object
 * and stores it, so keys this class does not map survive a round trip. Getters add fallbacks and
 * licence-based limits, and lazily build cached Color, Font, DateFormat and charset values. Until
 * loadOptions runs, the fields hold only their initializers.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.UIDefaults;
import javax.swing.UIManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import resources.bundle.StringUtil;
import unnamed.FtpSite.SiteException;

public class GlobalOptions {
  private static Log log = LogFactory.getLog(GlobalOptions.class);
  /**
   * The four names pass through StringUtil.tran once, when the class is initialized, so the array
   * keeps whatever tran returned at that moment.
   */
  public static String[] triggerEventNames = { StringUtil.tran("Connect"),
      StringUtil.tran("Queue Complete"),
      StringUtil.tran("Ask When File Exists"),
      StringUtil.tran("Queue Item Complete") };
  /**
   * Created lazily by getInstance and cleared by resetInstance.
   */
  private static GlobalOptions instance = null;

  public SslInterface sslInterface = null;

  /**
   * After this call the next getInstance builds a fresh object that holds only field initializers;
   * the static optionsFile is left as it is.
   */
  public static void resetInstance() {
    instance = null;
  }

  /**
   * Creates nothing. When an instance already exists it is printed to standard output and false is
   * returned.
   */
  public static boolean canCreateInstance() {
    if (instance == null) {
      return true;
    } else {
      System.out.println("Existing instance: " + instance);
      return false;
    }
  }

  /**
   * The constructor does not call loadOptions, so a newly created instance holds defaults until
   * loadOptions is run on it.
   */
  public static GlobalOptions getInstance() {
    if (instance == null) {
      instance = new GlobalOptions();
    }
    return instance;
  }

  /**
   * Returns the field unchanged, including null; a null value only posts an informational message
   * through an item panel first, so callers must still handle null.
   */
  public final SslInterface getSslInterface() {
    if (sslInterface == null) {
      AppContext.getInstance().createItemPanel(null).info(
          "Failed to initialize the SSL interface");
    }
    return sslInterface;
  }

  /**
   * Built once per JVM and kept across resetInstance.
   */
  private static FileEntry3 optionsFile = null;

  /**
   * loadOptions reads and saveOptions writes through this same entry, which points at options.prop
   * inside AppPaths.getConfigDir().
   */
  private static FileEntry3 getOptionsFile() {
    if (optionsFile == null) {
      optionsFile = FileEntry3.fromFile(new File(AppPaths.getConfigDir(), "options.prop"));
    }
    return optionsFile;
  }

  /**
   * Backing store for every key in options.prop. Keys not mapped to a field stay here and are
   * written back by saveOptions. Because Properties.load adds to the existing entries, calling
   * loadOptions twice merges the files instead of replacing them.
   */
  public Properties properties = new Properties();

  public boolean checkUpdate = true;

  public String email;

  public String defaultDownloadPath;

  public int connectTimeout;

  public int retryDelay;

  public int retryCount;

  public int concurrentNum; // concurrent connection number

  /**
   * After loadOptions this is 1 or 2; any other stored value is reset to 1.
   */
  public int connectionMode;

  public int maxLoginsPerSite; // Maximum connection number to one site

  public boolean identServerEnable = false;

  public String identServerSystem = "UNIX";

  public String identServerUserId = null;

  public int identServerPort = 113;

  /**
   * Raw Vector of ProxySettings. After loadOptions, index 0 is always the built-in "None" entry,
   * and saveOptions never writes that entry.
   */
  public Vector proxies = new Vector();

  public String defaultProxy = null; // Default proxy to be used, by proxy name

  /**
   * Cache for getDecodedRegisterCode, computed at most once per instance.
   */
  private String decodedRegisterCode = null;

  /**
   * Built by loadOptions from activePortRange and activeExternalAddress. address stays null when
   * no external address is stored or when it fails to resolve.
   */
  public static class ActiveModeSettings {
    public InetAddress address;

    public PortRange portRange = null;

    /**
     * If the PortRange constructor throws, the assignment does not happen, so portRange keeps its
     * old value; loadOptions catches that exception.
     */
    public final void setPortRange(String ranges) {
      portRange = new PortRange(ranges);
    }
  }

  public boolean antiIdleIsSend;

  /**
   * Raw text kept alongside activeMode so that saveOptions writes back exactly what was read, even
   * when it failed to parse.
   */
  public String activePortRange = null;

  public String activeExternalAddress = null;

  public ActiveModeSettings activeMode = new ActiveModeSettings();

  public int antiIdleCommand;

  public int antiIdleInterval;

  public boolean antiIdleStop;

  public int antiIdleStopInterval;

  public int transferMode;

  public boolean toBundle;

  public boolean verifyChecksum;

  public boolean autoRefreshDir;

  public boolean obeyDownloadSpeedLimit;

  public boolean obeyUploadSpeedLimit;

  public int downloadSpeedLimit;

  public int uploadSpeedLimit;

  public int uploadCaseConversion;

  public int downloadCaseConversion;

  /**
   * Holds 0 to 2 when read through getVerifyServerCerts. loadOptions forces 0 when
   * connection.alwaysTrustServerCerts is true.
   */
  public int verifyServerCerts;

  public boolean soundEnable;

  public boolean triggerEnable;

  public String localeLanguage;

  public String localeCountry;

  public String lookAndFeelClassName;

  /**
   * loadOptions replaces this array wholesale with the result of AppUtils.parseIntMatrix, so its
   * shape after loading comes from that parser and not from this initializer.
   */
  public int[][] fileExistsOptions = new int[3][4];

  public int metadataRule = 0;

  /**
   * Set when reading the options file fails. loadOptions then ends by saving, which creates the
   * file.
   */
  public boolean firstRun = false;

  public boolean startupQueueRestoreDialog = true;

  public boolean viewCommandLine = true;

  public boolean viewQuickConnectBar = true;

  public boolean viewQueuePanel = true;

  /**
   * After loadOptions only 3 or 1.
   */
  public int queuePanelVPos = 3;

  /**
   * After loadOptions only 2 or 4.
   */
  public int queuePanelHPos = 2;

  public boolean showToolbar = true;

  public boolean showStatusBar = true;

  public boolean showMenu = true;

  public boolean toolbarEnabled = true;

  /**
   * Built on first use by getDateTimeFormat.
   */
  public DateFormat dateTimeFormat = null;

  /**
   * Built on first use by getDateFormat.
   */
  public DateFormat dateFormat = null;

  public int tabPlacement = 1;

  public int dragPane = 1;

  public int doubleClickRemote = 2;

  public int doubleClickLocal = 3;

  public boolean loadTabs = true;

  public boolean doubleClickTarSupport = true;

  public String keymapProfile = null;

  /**
   * Cache for getCharset; null until the first call.
   */
  private String charset = null;

  /**
   * getBlockSize replaces non-positive values with 65535.
   */
  public int blockSize = 65535;

  public boolean agreeEula = false;

  public long registerRetrieveTime = 0;

  public String registerVersion = null;

  /**
   * loadOptions reads this with a default of 1, not with this initializer's 2.
   */
  public short permissionInheritance = 2;

  /**
   * Row 0 holds sounds.soundEvent.N, row 1 sounds.triggerPath.N and row 2 sounds.triggerParams.N,
   * with one column per slot N from 0 to 3.
   */
  public String[][] soundTriggers = new String[3][4];

  public boolean showLocalHiddenFiles;

  public boolean showRemoteHiddenFiles;

  public boolean toolbarBigIcon = true;

  public boolean fileSystemIcon = true;

  public String commandEncoding;

  public String viewEncoding;

  /**
   * Indices 0 to 7 map to fixed AWT colours; any other index gets a random value, so repeated
   * calls for index 8 or more differ. Color.BLACK.getRGB() is -16777216, so the product lies
   * between that and zero. For example, 0.5 gives -8388608, which is 0xFF800000, and new
   * Color(int) keeps only its low 24 bits, 0x800000.
   */
  public static int defaultThreadColorRgb(int index) {
    int colorRGB = 0;
    switch (index) {
    case 0:
      colorRGB = Color.GREEN.getRGB();
      break;
    case 1:
      colorRGB = Color.BLUE.getRGB();
      break;
    case 2:
      colorRGB = Color.BLACK.getRGB();
      break;
    case 3:
      colorRGB = Color.MAGENTA.getRGB();
      break;
    case 4:
      colorRGB = Color.RED.getRGB();
      break;
    case 5:
      colorRGB = Color.YELLOW.getRGB();
      break;
    case 6:
      colorRGB = Color.PINK.getRGB();
      break;
    case 7:
      colorRGB = Color.ORANGE.getRGB();
      break;
    default:
      colorRGB = (int) (Math.random() * Color.BLACK.getRGB());
    }
    return colorRGB;
  }

  /**
   * The colour fields hold packed ints as produced by Color.getRGB(). loadOptions defaults them to
   * AWT colours, and saveOptions writes them back under the same keys.
   */
  public int logCommandColor;

  public int logLeftReplyColor;

  public int logRightReplyColor;

  public int logInfoColor;

  public int logErrorColor;

  public int logBackgroundColor;

  public int tableBackgroundColor;

  public int linkAndArchiveColor;

  /**
   * Integer RGB values for the 40 thread slots, kept parallel to threadColorObjects. The first
   * setThreadColor call pads both lists to 40 entries, and later calls update them together.
   */
  private Vector threadColors = new Vector();

  /**
   * Color objects matching threadColors index for index, so getThreadColor returns a stored object
   * instead of building a new Color on each call.
   */
  private Vector threadColorObjects = new Vector();

  /**
   * Fixed at 15, separate from the 40 thread colour slots and from the cap of 40 in
   * getConcurrentNum.
   */
  public static int getMaxThreads() {
    return 15;
  }

  public String tablesFontName;

  public int tablesFontStyle;

  public int tablesFontSize;

  public String logFontName;

  public int logFontStyle;

  public int logFontSize;

  public int queueItemRetryCount;

  public String f4Editor;

  public String f4EditorParameter;

  public String shellCommand;

  public String shellParameters;

  public String diffmergeCommand;

  public String diffmergeParameter;

  public String registerCode;

  public int historyNumber;

  /**
   * parseList refills this list in place during loadOptions, so any reference held elsewhere sees
   * the new contents; saveOptions writes it back through joinList.
   */
  public List sslTlsCiphers = new ArrayList();;;

  public boolean sslTlsEnabled = false;

  public List sshCiphers = new ArrayList();;;

  public boolean sshEnabled = false;

  /**
   * Seed passed to CipherFactory.getCipher when proxy passwords are encrypted and decrypted, and
   * when getDecodedRegisterCode is computed.
   */
  public String cipherSeed = "dalrinex";

  /** The master key of sites.xml files whose passwords are under no key of the user's. */
  public String defaultMasterKey = "DalriNex";

  /**
   * Computes the value once and caches it. It takes the MD5 hex of cipherSeed plus a fixed suffix,
   * encrypts that with the cipher for cipherSeed, then takes the SHA-1 hex of the result. If the
   * cipher throws SiteException, the message is printed and the unencrypted MD5 hex goes into the
   * SHA-1 step instead.
   */
  public final String getDecodedRegisterCode() {
    if (decodedRegisterCode == null) {
      decodedRegisterCode = LicenseValidator.md5Hex(cipherSeed + "quinn");
      try {
        decodedRegisterCode = CipherFactory.getCipher(cipherSeed).encrypt(
            decodedRegisterCode);
      } catch (SiteException e) {
        System.out.println(e.getMessage());
      }
      decodedRegisterCode = LicenseValidator.sha1Hex(decodedRegisterCode);
    }
    return decodedRegisterCode;
  }

  /**
   * The fixed month/day/year pattern is built on the first call, does not depend on the locale,
   * and is reused afterwards.
   */
  public final DateFormat getDateFormat() {
    if (dateFormat == null) {
      dateFormat = new SimpleDateFormat("MM/dd/yyyy");
    }
    return dateFormat;
  }

  /**
   * Uses the default locale at the time of the first call; a later Locale.setDefault does not
   * change the cached formatter.
   */
  public final DateFormat getDateTimeFormat() {
    if (dateTimeFormat == null) {
      dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT,
          DateFormat.SHORT, Locale.getDefault());
    }
    return dateTimeFormat;
  }

  /**
   * Also writes "None" into defaultProxy when it was null, so the field is non-null after any
   * call. "None" is the name of the placeholder entry at index 0 of proxies.
   */
  public final String getDefaultProxyName() {
    if (defaultProxy == null) {
      defaultProxy = "None";
    }
    return defaultProxy;
  }

  /**
   * An OutputStreamWriter built without a charset reports the platform default under its
   * historical name, for example Cp1252, and Charset.forName turns that into the canonical name,
   * windows-1252. If the lookup throws and the name is not supported, UTF-8 is used. The result is
   * cached after the first call.
   */
  public final String getCharset() {
    if (charset == null) {
      charset = new OutputStreamWriter(new ByteArrayOutputStream()).getEncoding();
      try {
        charset = Charset.forName(charset).name();
      } catch (Exception e) {
        if (!Charset.isSupported(charset)) {
          charset = "UTF-8";
        }
      }
    }
    return charset;
  }

  /**
   * Matches on proxyName; returns null for a null name or no match.
   */
  public final ProxySettings getProxyByName(String pxyName) {
    if (pxyName == null) {
      return null;
    }
    for (int i = 0; i < proxies.size(); i++) {
      ProxySettings ps = (ProxySettings) proxies.get(i);
      if (pxyName.equals(ps.proxyName)) {
        return ps;
      }
    }
    return null;
  }

  /**
   * Never returns null; saveOptions and the licence check in loadOptions depend on that.
   */
  public final String getRegisterCode() {
    if (registerCode == null) {
      return "";
    } else {
      return registerCode;
    }
  }

  /**
   * Non-positive counts fall back to 30. saveOptions stores this getter's result, so a stored 0 is
   * rewritten as 30.
   */
  public final int getRetryCount() {
    if (retryCount > 0) {
      return retryCount;
    } else {
      return 30;
    }
  }

  /**
   * Non-positive delays fall back to 30, and saveOptions stores this result rather than the raw
   * field.
   */
  public final int getRetryDelay() {
    if (retryDelay > 0) {
      return retryDelay;
    } else {
      return 30;
    }
  }

  /**
   * Values outside 0 to 2 read as 1 without changing the field.
   */
  public final int getVerifyServerCerts() {
    if ((verifyServerCerts < 0) || (verifyServerCerts > 2)) {
      return 1;
    } else {
      return verifyServerCerts;
    }
  }

  /**
   * Unlicensed runs always get 1, and the field is left untouched. Otherwise the field itself is
   * clamped, so this call has a side effect: 50 becomes 40, and 0 or -3 becomes 1. saveOptions
   * stores this result, so a save made while unlicensed writes 1.
   */
  public final int getConcurrentNum() {
    // when trial version, only 1 thread
    if (!AppContext.getInstance().licensed) {
      return 1;
    }
    if (concurrentNum > 40) {
      concurrentNum = 40;
    } else if (concurrentNum <= 0) {
      concurrentNum = 1;
    }
    return concurrentNum;
  }

  /**
   * saveOptions writes this result, so a stored non-positive size is saved back as 65535.
   */
  public final int getBlockSize() {
    if (blockSize <= 0) {
      return 65535;
    } else {
      return blockSize;
    }
  }

  /**
   * Returns false when unlicensed, whatever the field holds. saveOptions writes this getter's
   * result, so saving in that state stores "F".
   */
  public final boolean isObeyDownloadSpeedLimit() {
    if (!AppContext.getInstance().licensed) {
      return false;
    } else {
      return obeyDownloadSpeedLimit;
    }
  }

  /**
   * Same licence rule as the download flag, and the same effect on what saveOptions stores.
   */
  public final boolean isObeyUploadSpeedLimit() {
    if (!AppContext.getInstance().licensed) {
      return false;
    } else {
      return obeyUploadSpeedLimit;
    }
  }

  /**
   * A failure to open or parse the file is not fatal. It sets firstRun and continues, so every
   * field takes its default, and the method ends by saving a new file.
   */
  public final void loadOptions() {
    try {
      properties.load(getOptionsFile().openInput());
    } catch (Exception e) {
      // e.g. the options.prop file isn't created yet
      log.error("First time running? Failed loading DalriNex property file\n"
          + e.getMessage());
      firstRun = true;
    }
    // Every later read goes through LogConfig, which takes typed values with defaults from the
    // loaded properties.
    LogConfig config = new LogConfig(properties);

    String theme = null;
    String[] k = null;
    int i = 0;
    String proxyPrefix = "";
    String name = "";
    String host = "";
    String passwd = "";
    String key = "";
    String realm = "";

    ProxySettings ps;
    int port = 21;
    int j;
    int proxyType = 2;

    // The keys are copied into an array and sorted as text, so all keys of one proxy group are
    // adjacent for the group loop below. Group ids also sort as text, for example 1, 10, 2, and
    // that order becomes the order of proxies.
    k = new String[properties.keySet().size()];
    i = 0;
    for (Iterator ite = properties.keySet().iterator(); ite.hasNext();) {
      String temp = (String) ite.next();
      k[i++] = temp;
    }
    Arrays.sort(k);

    // ================ SOLID CONTROL ===============
    // valid the register code if the code is passed as a
    // parameter when starting the
    // application.
    if (AppContext.getInstance().licenseKey != null) {
      // A licence key supplied at startup overrides the stored registerCode, and saveOptions will
      // then write it over the stored one.
      registerCode = AppContext.getInstance().licenseKey;
    } else {
      registerCode = config.getString("registerCode", "");
    }
    // The edition label is appended to the title only when not already licensed and the code
    // validates; licensed itself is not set here.
    if (!AppContext.getInstance().licensed && LicenseValidator.validateLicense(getRegisterCode())) {
      AppContext.getInstance().appTitle = AppContext.getInstance().appTitle + " "
          + AppContext.proEdition;
    }

    registerRetrieveTime = config.getLong("registerRetrieveTime", 0L);
    registerVersion = config.getString("registerVersion", "");

    historyNumber = config.getInt("logs.historyNumber", 10);
    agreeEula = config.getBoolean("agreeEula", false);

    startupQueueRestoreDialog = config.getBoolean("startup.display.queueRestoreDialog",
        true);
    viewCommandLine = config.getBoolean("view.command_line", false);
    viewQuickConnectBar = config.getBoolean("view.quick_connect_bar", false);
    viewQueuePanel = config.getBoolean("view.queuePanel", true);
    queuePanelVPos = config.getInt("view.queuePanel.vPos", 3);
    // Any stored value other than 3, including 2, becomes 1.
    if (queuePanelVPos != 3)
      queuePanelVPos = 1;
    queuePanelHPos = config.getInt("view.queuePanel.hPos", 2);
    // Any stored value other than 2 becomes 4.
    if (queuePanelHPos != 2)
      queuePanelHPos = 4;

    loadTabs = config.getBoolean("general.load.tabs", true);

    email = config.getString("general.email", "user@anonymous.com");

    checkUpdate = config.getBoolean("general.checkUpdate", true);

    String dp;
    // An empty stored path falls back first to the file chooser's default directory, then to the
    // home directory if that is also empty.
    if ((dp = config.getString("general.defaultDownloadPath", "")).equals("")) {
      dp = AppContext.getInstance().getFileChooser().getFileSystemView()
          .getDefaultDirectory().getAbsolutePath();
    }
    if (dp.equals("")) {
      dp = AppPaths.getHomeDir().getAbsolutePath();
    }
    defaultDownloadPath = dp;

    connectTimeout = config.getInt("general.connect.timeout", 30);

    retryDelay = config.getInt("general.connect.retryDelay", 30);

    retryCount = config.getInt("general.connect.retryCount", 30);

    // Stored as read; clamping and the licence limit are applied in getConcurrentNum.
    concurrentNum = config.getInt("general.connect.concurrentNum", 1);

    // The value is assigned and tested in one step; anything other than 1 or 2 becomes 1.
    switch (connectionMode = config.getInt("connection.mode", 1)) {
    case 1:
    case 2:
      break;
    default:
      connectionMode = 1;
    }

    // A range that fails to parse is logged and shown, and activeMode.portRange keeps its previous
    // value, which is null on a fresh instance. activePortRange still holds the text, so it is
    // saved back unchanged.
    activePortRange = config.getString("connection.active.portRange", "");
    if (activePortRange == null) {
      activeMode.setPortRange("0");
    } else {
      try {
        activeMode.setPortRange(activePortRange);
      } catch (Exception e) {
        log.error("Active Mode Port Range is wrong");
        if (AppContext.getInstance().createItemPanel(null) != null) {
          AppContext.getInstance().createItemPanel(null).info(
              "Active Mode Port Range is wrong");
        }
      }
    }

    // A blank address means none is set. An unresolvable address is logged and shown and also
    // leaves address null, while the text stays in activeExternalAddress for saving.
    // InetAddress.getByName can perform a DNS lookup here, so loading may wait on name resolution.
    activeExternalAddress = config.getString("connection.active.externalAddress", "");
    if (activeExternalAddress == null || activeExternalAddress.trim().equals("")) {
      activeMode.address = null;
    } else {
      try {
        activeMode.address = InetAddress.getByName(activeExternalAddress);
      } catch (UnknownHostException e2) {
        activeMode.address = null;
        log.error(e2.getMessage());
        if (AppContext.getInstance().createItemPanel(null) != null) {
          AppContext.getInstance().createItemPanel(null)
              .info(e2.getMessage());
        }
      }
    }

    maxLoginsPerSite = config.getInt("connection.maxLoginsPerSite", 0);

    verifyServerCerts = config.getInt("connection.verifyServerCerts", 1);
    // This flag overrides the stored level with 0. saveOptions never writes it, but the key stays
    // in properties, so it keeps applying on every load.
    boolean alwaysTrustServerCerts = config.getBoolean(
        "connection.alwaysTrustServerCerts", false);
    if (alwaysTrustServerCerts) {
      verifyServerCerts = 0;
    }

    // The list is rebuilt from scratch: "None" with type 1 goes first, then one entry for each
    // distinct group.
    String lastName = null;
    proxies.clear();
    ps = new ProxySettings();
    ps.proxyName = "None";
    ps.proxyType = 1;
    proxies.add(ps);
    defaultProxy = config.getString("connection.proxy.default", "None");
    // For example, key connection.proxy.3.host gives key "3.host", j = 1, group "3" and prefix
    // connection.proxy.3. The later keys of group 3 match lastName and are skipped, so each group
    // is read once, starting from its first sorted key.
    for (i = 0; i < k.length; i++) {
      theme = k[i];
      if (theme.startsWith("connection.proxy")) {
        key = theme.substring("connection.proxy".length() + 1);
        j = key.indexOf(".");
        if (j < 0) {
          log.error("PROXY config in Global Option file error");
        } else {
          theme = key.substring(0, j);
          if ((lastName == null) || (!lastName.equals(theme))) {
            lastName = theme;
            proxyPrefix = "connection.proxy." + lastName + ".";
            try {
              // A group without a readable type is skipped entirely: lastName is already set, so
              // its remaining keys are passed over as well.
              proxyType = config.getInt(proxyPrefix + "type");
            } catch (Exception e) {
              continue;
            }
            // Loaded proxies get only types 2 to 6; type 1 is used only by the None entry.
            if ((proxyType < 2) || (proxyType > 6)) {
              proxyType = 2;
            }
            name = config.getString(proxyPrefix + "name", "ProxyName");
            host = config.getString(proxyPrefix + "host", "ProxyHost");
            port = config.getInt(proxyPrefix + "connection.proxy.port", 21);
            passwd = config.getString(proxyPrefix + "username", null);
            key = config.getString(proxyPrefix + "password", null);
            realm = config.getString(proxyPrefix + "domain", null);
            // If decryption fails, the error is logged and the stored ciphertext is kept as the
            // value.
            if (key != null) {
              try {
                key = CipherFactory.getCipher(cipherSeed).decrypt(key);
              } catch (SiteException e1) {
                log.error(e1.getMessage());
              }
            }

            ps = new ProxySettings();
            ps.proxyType = proxyType;
            ps.proxyName = name;
            ps.proxyHost = host;
            ps.proxyPort = port;
            ps.password = passwd;
            ps.username = key;
            ps.realm = realm;
            boolean exists = false;
            // Proxies are matched by proxyName, which getProxyByName also searches on; a later
            // group with the same value never replaces the first, and "None" always stays at index
            // 0.
            for (j = 0; j < proxies.size(); j++) {
              ProxySettings tmps = (ProxySettings) proxies.get(j);
              if (ps.proxyName.equals(tmps.proxyName)) {
                exists = true;
                break;
              }
            }
            if (!exists) {
              proxies.add(ps);
            }
          }
        }
      }
    }

    antiIdleIsSend = config.getBoolean("connection.antiIdle.isSend", true);

    // Values 0 to 4 are kept; anything else becomes 0.
    switch (antiIdleCommand = config.getInt("connection.antiIdle.command", 0)) {
    case 0:
    case 1:
    case 2:
    case 3:
    case 4:
      break;
    default:
      antiIdleCommand = 0;
    }

    antiIdleInterval = config.getInt("connection.antiIdle.interval", 30);

    antiIdleStop = config.getBoolean("connection.antiIdle.stop", true);

    antiIdleStopInterval = config.getInt("connection.antiIdle.stop.interval", 30);

    identServerEnable = config.getBoolean("connection.identServer.enable", false);

    identServerUserId = config.getString("connection.identServer.userID", "");

    identServerSystem = config.getString("connection.identServer.system", "UNIX");

    identServerPort = config.getInt("connection.identServer.port", 113);

    // Values 1 to 3 are kept; anything else becomes 2.
    switch (transferMode = config.getInt("transfer.mode", 2)) {
    case 1:
    case 2:
    case 3:
      break;
    default:
      transferMode = 2;
    }

    toBundle = config.getBoolean("transfer.toBundle", true);

    // When the older key transfer.varifyChecksum is present, it is read and then removed, so the
    // next save writes only transfer.verifyChecksum. The licence check below then forces false for
    // unlicensed runs.
    if (properties.getProperty("transfer.varifyChecksum") != null) {
      verifyChecksum = config.getBoolean("transfer.varifyChecksum", false);
      properties.remove("transfer.varifyChecksum");
    } else {
      verifyChecksum = config.getBoolean("transfer.verifyChecksum", false);
    }
    if (!AppContext.getInstance().licensed) {
      verifyChecksum = false;
    }

    autoRefreshDir = config.getBoolean("transfer.autoRefreshDir", true);

    // Stored as read; getBlockSize supplies 65535 for non-positive values.
    blockSize = config.getInt("transfer.blockSize", 65535);

    obeyDownloadSpeedLimit = config.getBoolean("transfer.obey.downloadSpeedLimit", false);

    downloadSpeedLimit = config.getInt("transfer.downloadSpeedLimit", 400);

    obeyUploadSpeedLimit = config.getBoolean("transfer.obey.uploadSpeedLimit", false);

    uploadSpeedLimit = config.getInt("transfer.uploadSpeedLimit", 200);

    // loadOptions defaults this to 30 for a missing key, while getQueueItemRetryCount uses 3 only
    // for non-positive values.
    queueItemRetryCount = config.getInt("transfer.queueitem.retryCount", 30);

    permissionInheritance = config.getShort("transfer.permission.inheritance",
        (short) 1);

    // Values 1 to 4 are kept; anything else becomes 1.
    switch (uploadCaseConversion = config.getInt("transfer.upload.caseConversion", 1)) {
    case 1:
    case 2:
    case 3:
    case 4:
      break;
    default:
      uploadCaseConversion = 1;
    }

    // Same rule as upload: values 1 to 4 are kept, and anything else becomes 1.
    switch (downloadCaseConversion = config.getInt(
        "transfer.download.caseConversion", 1)) {
    case 1:
    case 2:
    case 3:
    case 4:
      break;
    default:
      downloadCaseConversion = 1;
    }

    showLocalHiddenFiles = config.getBoolean("operation.showLocalHiddenFiles", false);

    showRemoteHiddenFiles = config.getBoolean("operation.showRemoteHiddenFiles",
        true);

    // Each recognised platform has its own default editor, and an empty stored value is replaced
    // by it. On other platforms the stored value is kept, even if it is empty.
    if (SystemLauncher.isWindowsExplorer()) {
      f4Editor = config.getString("operation.f4editor", "Notepad.exe");
      if ((f4Editor != null) && (f4Editor.equals(""))) {
        f4Editor = "Notepad.exe";
      }
    } else if (SystemLauncher.isMacOs()) {
      f4Editor = config.getString("operation.f4editor", "/Applications/TextEdit.app");
      if ((f4Editor != null) && (f4Editor.equals(""))) {
        f4Editor = "/Applications/TextEdit.app";
      }
    } else if (SystemLauncher.isLinux()) {
      f4Editor = config.getString("operation.f4editor", "gedit");
      if ((f4Editor != null) && (f4Editor.equals(""))) {
        f4Editor = "gedit";
      }
    } else {
      f4Editor = config.getString("operation.f4editor", "");
    }

    f4EditorParameter = config.getString("operation.f4editor.parameter", "%file");

    // shellDefault is reused: first as the per-platform default for the shell command, then as the
    // default for the parameters, which is empty except on Windows.
    String shellDefault = "";
    if (SystemLauncher.isWindowsExplorer()) {
      shellDefault = "cmd.exe";
    } else if (SystemLauncher.isMacOs()) {
      shellDefault = "/Applications/Utilities/Terminal.app";
    } else {
      shellDefault = "xterm";
    }

    // The key operation.shell.commmand is read here and written in saveOptions with the same
    // spelling, so both places must change together.
    shellCommand = config.getString("operation.shell.commmand", shellDefault);

    if (SystemLauncher.isWindowsExplorer()) {
      shellDefault = "/C start";
    } else {
      shellDefault = "";
    }

    shellParameters = config.getString("operation.shell.parameters", shellDefault);

    diffmergeCommand = config.getString("operation.diffmerge.command", "");

    diffmergeParameter = config.getString("operation.diffmerge.parameter",
        "%file1 %file2");

    soundEnable = config.getBoolean("sound.enable", false);

    triggerEnable = config.getBoolean("trigger.enable", false);

    // soundTriggers[0].length is 4, so slots 0 to 3 are read, each defaulting to an empty string.
    for (j = 0; j < soundTriggers[0].length; j++) {
      soundTriggers[0][j] = config.getString("sounds.soundEvent." + j, "");
      soundTriggers[1][j] = config.getString("sounds.triggerPath." + j, "");
      soundTriggers[2][j] = config.getString("sounds.triggerParams." + j, "");
    }

    dragPane = config.getInt("behavior.drag.pane", 1);

    doubleClickLocal = config.getInt("behavior.doubleClick.local", 3);

    doubleClickRemote = config.getInt("behavior.doubleClick.remote", 2);

    doubleClickTarSupport = config.getBoolean("behavior.doubleClick.tarSupport", true);

    keymapProfile = config.getString("behavior.keymap.profile", "DalriNex");

    // theme serves as a scratch variable for each display setting below. Missing locale parts fall
    // back to the default Locale's language and country.
    theme = config.getString("display.locale.language", null);
    if (theme == null) {
      theme = Locale.getDefault().getLanguage();
    }
    localeLanguage = theme;

    theme = config.getString("display.locale.country", null);
    if (theme == null) {
      theme = Locale.getDefault().getCountry();
    }
    localeCountry = theme;

    theme = config.getString("display.laf.classname", "");
    // Empty means no look and feel is stored. Linux gets a fixed look-and-feel class; other
    // platforms get the system one.
    if (theme.equals("")) {
      if (SystemLauncher.isLinux()) {
        theme = "com.jgoodies.looks.plastic.PlasticLookAndFeel";
      } else {
        theme = UIManager.getSystemLookAndFeelClassName();
      }
    }

    lookAndFeelClassName = theme;

    // Charset.isSupported throws on a null or illegal name, and the catch turns that into null, so
    // a missing or unusable encoding falls back to getCharset().
    theme = config.getString("display.command.encoding", null);
    try {
      if (!Charset.isSupported(theme)) {
        theme = null;
      }
    } catch (Exception e) {
      theme = null;
    }
    if (theme == null) {
      theme = getCharset();
    }
    commandEncoding = theme;

    theme = config.getString("display.view.encoding", null);
    try {
      if (!Charset.isSupported(theme)) {
        theme = null;
      }
    } catch (Exception e) {
      theme = null;
    }
    if (theme == null) {
      theme = getCharset();
    }
    viewEncoding = theme;

    // The parsed matrix replaces fileExistsOptions, and saveOptions writes it back with
    // AppUtils.intMatrixToString.
    fileExistsOptions = AppUtils.parseIntMatrix(config.getString("fileExistsOptions",
        "000000000000000"), 4);

    logCommandColor = config.getInt("display.log.command.color", Color.BLACK
        .getRGB());

    logLeftReplyColor = config.getInt("display.log.leftreply.color", Color.GREEN
        .getRGB());

    logRightReplyColor = config.getInt("display.log.rightreply.color", Color.BLUE
        .getRGB());

    logInfoColor = config.getInt("display.log.info.color", Color.MAGENTA.getRGB());

    logErrorColor = config.getInt("display.log.error.color", Color.RED.getRGB());

    logBackgroundColor = config.getInt("display.log.background.color", Color.WHITE
        .getRGB());

    // The diaplay.table keys are read here and written in saveOptions with exactly this spelling;
    // renaming only one side would lose the stored colour.
    tableBackgroundColor = config.getInt("diaplay.table.background.color", Color.WHITE
        .getRGB());

    linkAndArchiveColor = config.getInt("diaplay.table.linkAndArchive.color", Color.BLUE
        .getRGB());

    // All 40 slots are loaded, and the first setThreadColor call pads the lists to 40 defaults.
    // For slots 8 to 39 the fallback is random, so each load picks new colours until a save writes
    // them.
    for (int index = 0; index < 40; index++) {
      setThreadColor(index, config.getInt("display.thread.color."
          + String.valueOf(index), defaultThreadColorRgb(index)));
    }

    tablesFontName = config.getString("display.tables.font.name", "Default");

    tablesFontStyle = config.getInt("display.tables.font.style", 0);

    tablesFontSize = config.getInt("display.tables.font.size", 12);

    logFontName = config.getString("display.log.font.name", "Default");

    logFontStyle = config.getInt("display.log.font.style", 0);

    logFontSize = config.getInt("display.log.font.size", 11);

    tabPlacement = config.getInt("display.tab.placement", 1);

    toolbarBigIcon = config.getBoolean("display.toolbar.bigIcon", true);

    // File-system icons default to on for Windows and macOS and to off elsewhere.
    boolean isSystemIcon = false;
    if (SystemLauncher.isWindowsExplorer() || SystemLauncher.isMacOs()) {
      isSystemIcon = true;
    }
    fileSystemIcon = config.getBoolean("display.fileSystemIcon", isSystemIcon);

    sslTlsEnabled = config.getBoolean("security.ssltls.useEnabled", false);
    // parseList refills the existing lists in place and returns them.
    sslTlsCiphers = parseList(config.getString("security.ssltls.ciphers", ""), sslTlsCiphers);

    sshEnabled = config.getBoolean("security.ssh.useEnabled", false);
    sshCiphers = parseList(config.getString("security.ssh.ciphers", ""), sshCiphers);

    // When the load failed, a complete options file is written so that the next start finds one.
    if (firstRun) {
      saveOptions();
    }
  }

  /**
   * Writes every field into properties and stores the file; a failure while storing is only
   * logged. Properties.setProperty throws NullPointerException on a null value, so the fields
   * written directly, such as email, f4Editor or lookAndFeelClassName, must be non-null, or the
   * method ends before store is reached. Several keys go through getters, so their fallbacks and
   * licence limits are what gets saved.
   */
  public final void saveOptions() {
    properties.setProperty("registerCode", getRegisterCode());
    properties.setProperty("registerRetrieveTime", String
        .valueOf(registerRetrieveTime));
    properties.setProperty("registerVersion", registerVersion);
    properties.setProperty("logs.historyNumber", String.valueOf(historyNumber));
    // Booleans are stored as "T" or "F".
    properties.setProperty("agreeEula", agreeEula ? "T" : "F");
    properties.setProperty("startup.display.queueRestoreDialog",
        startupQueueRestoreDialog ? "T" : "F");
    properties.setProperty("view.command_line", viewCommandLine ? "T" : "F");
    properties.setProperty("view.quick_connect_bar", viewQuickConnectBar ? "T" : "F");
    properties.setProperty("view.queuePanel", viewQueuePanel ? "T" : "F");
    properties.setProperty("view.queuePanel.vPos", Integer.toString(queuePanelVPos));
    properties.setProperty("view.queuePanel.hPos", Integer.toString(queuePanelHPos));
    properties.setProperty("general.checkUpdate", checkUpdate ? "T" : "F");
    properties.setProperty("general.email", email);
    properties.setProperty("general.defaultDownloadPath", defaultDownloadPath);
    properties.setProperty("general.load.tabs", loadTabs ? "T" : "F");
    properties.setProperty("general.connect.timeout", Integer.toString(connectTimeout));
    properties.setProperty("general.connect.retryDelay", Integer
        .toString(getRetryDelay()));
    properties.setProperty("general.connect.retryCount", Integer
        .toString(getRetryCount()));
    properties.setProperty("general.connect.concurrentNum", Integer
        .toString(getConcurrentNum()));
    properties.setProperty("connection.mode", Integer.toString(connectionMode));
    properties.setProperty("connection.maxLoginsPerSite", Integer
        .toString(maxLoginsPerSite));
    properties.setProperty("connection.verifyServerCerts", Integer
        .toString(getVerifyServerCerts()));
    properties.setProperty("connection.active.externalAddress", activeExternalAddress);
    properties.setProperty("connection.active.portRange", activePortRange);
    properties
        .setProperty("connection.identServer.enable", identServerEnable ? "T" : "F");
    properties.setProperty("connection.identServer.userID", identServerUserId);
    properties.setProperty("connection.identServer.system", identServerSystem);
    properties.setProperty("connection.identServer.port", String.valueOf(identServerPort));
    ProxySettings ps;
    String theme;
    // Groups are renumbered by list position, so a proxy read as group "7" is written back as
    // group "1" if it is first after "None"; keys of old group ids are removed before writing.
    for (Iterator ite = new ArrayList(properties.keySet()).iterator(); ite.hasNext();) {
      String oldKey = (String) ite.next();
      if (oldKey.startsWith("connection.proxy.")) {
        properties.remove(oldKey);
      }
    }
    // Starting at 1 means the None placeholder at index 0 is never written.
    for (int i = 1; i < proxies.size(); i++) {
      ps = (ProxySettings) proxies.get(i);
      theme = "connection.proxy." + i + ".";
      properties.setProperty(theme + "name", ps.proxyName);
      properties.setProperty(theme + "type", Integer.toString(ps.proxyType));
      properties.setProperty(theme + "host", ps.proxyHost);
      properties.setProperty(theme + "connection.proxy.port", Integer
          .toString(ps.proxyPort));
      // A null field removes its key instead of storing null, which Properties rejects.
      if (ps.password == null) {
        properties.remove(theme + "username");
      } else {
        properties.setProperty(theme + "username", ps.password);
      }
      if (ps.username == null) {
        properties.remove(theme + "password");
      } else {
        // Encrypt ps.username
        try {
          // On encryption failure the error is logged and no password key is written for this
          // group.
          properties.setProperty(theme + "password",
              CipherFactory.getCipher(cipherSeed)
                  .encrypt(ps.username));
        } catch (SiteException e3) {
          log.error(e3.getMessage());
        }
      }
      if (ps.realm == null) {
        properties.remove(theme + "domain");
      } else {
        properties.setProperty(theme + "domain", ps.realm);
      }
    }
    // The getter turns a null default into "None".
    properties.setProperty("connection.proxy.default", getDefaultProxyName());
    properties.setProperty("connection.antiIdle.isSend", antiIdleIsSend ? "T" : "F");
    properties.setProperty("connection.antiIdle.command", Integer
        .toString(antiIdleCommand));
    properties.setProperty("connection.antiIdle.interval", Integer
        .toString(antiIdleInterval));
    properties.setProperty("connection.antiIdle.stop", antiIdleStop ? "T" : "F");
    properties.setProperty("connection.antiIdle.stop.interval", Integer
        .toString(antiIdleStopInterval));
    properties.setProperty("transfer.mode", Integer.toString(transferMode));
    properties.setProperty("transfer.toBundle", toBundle ? "T" : "F");
    properties.setProperty("transfer.verifyChecksum", verifyChecksum ? "T" : "F");
    properties.setProperty("transfer.autoRefreshDir", autoRefreshDir ? "T" : "F");
    properties.setProperty("transfer.blockSize", Integer.toString(getBlockSize()));
    properties.setProperty("transfer.obey.downloadSpeedLimit",
        isObeyDownloadSpeedLimit() ? "T" : "F");
    properties.setProperty("transfer.downloadSpeedLimit", Integer
        .toString(downloadSpeedLimit));
    properties.setProperty("transfer.obey.uploadSpeedLimit",
        isObeyUploadSpeedLimit() ? "T" : "F");
    properties.setProperty("transfer.uploadSpeedLimit", Integer.toString(uploadSpeedLimit));
    // Goes through the getter, so a non-positive count is saved as 3.
    properties.setProperty("transfer.queueitem.retryCount", Integer
        .toString(getQueueItemRetryCount()));
    properties.setProperty("transfer.upload.caseConversion", Integer
        .toString(uploadCaseConversion));
    properties.setProperty("transfer.download.caseConversion", Integer
        .toString(downloadCaseConversion));
    properties.setProperty("transfer.permission.inheritance", Short
        .toString(permissionInheritance));
    properties.setProperty("operation.showLocalHiddenFiles", showLocalHiddenFiles ? "T"
        : "F");
    properties.setProperty("operation.showRemoteHiddenFiles", showRemoteHiddenFiles ? "T"
        : "F");
    properties.setProperty("operation.f4editor", f4Editor);
    properties.setProperty("operation.f4editor.parameter", f4EditorParameter);
    properties.setProperty("operation.shell.commmand", shellCommand);
    properties.setProperty("operation.shell.parameters", shellParameters);
    properties.setProperty("operation.diffmerge.command", diffmergeCommand);
    properties.setProperty("operation.diffmerge.parameter", diffmergeParameter);
    properties.setProperty("sound.enable", soundEnable ? "T" : "F");
    properties.setProperty("trigger.enable", triggerEnable ? "T" : "F");
    // Null slots are skipped. loadOptions fills every slot with at least an empty string, so after
    // a load all 12 keys are written.
    for (int i = 0; i < soundTriggers[0].length; i++) {
      if (soundTriggers[0][i] != null) {
        properties.setProperty("sounds.soundEvent." + i, soundTriggers[0][i]);
      }
      if (soundTriggers[1][i] != null) {
        properties.setProperty("sounds.triggerPath." + i, soundTriggers[1][i]);
      }
      if (soundTriggers[2][i] != null) {
        properties.setProperty("sounds.triggerParams." + i, soundTriggers[2][i]);
      }
    }
    properties.setProperty("behavior.drag.pane", Integer.toString(dragPane));
    properties.setProperty("behavior.doubleClick.local", Integer
        .toString(doubleClickLocal));
    properties.setProperty("behavior.doubleClick.remote", Integer
        .toString(doubleClickRemote));
    properties.setProperty("behavior.doubleClick.tarSupport",
        doubleClickTarSupport ? "T" : "F");
    properties.setProperty("behavior.keymap.profile", keymapProfile);
    properties.setProperty("display.locale.language", localeLanguage);
    properties.setProperty("display.locale.country", localeCountry);
    properties.setProperty("display.laf.classname", lookAndFeelClassName);
    properties.setProperty("display.command.encoding", commandEncoding);
    properties.setProperty("display.view.encoding", viewEncoding);
    properties.setProperty("display.log.command.color", String.valueOf(logCommandColor));
    properties.setProperty("display.log.leftreply.color", String
        .valueOf(logLeftReplyColor));
    properties.setProperty("display.log.rightreply.color", String
        .valueOf(logRightReplyColor));
    properties.setProperty("display.log.info.color", String.valueOf(logInfoColor));
    properties.setProperty("display.log.error.color", String.valueOf(logErrorColor));
    properties.setProperty("display.log.background.color", String
        .valueOf(logBackgroundColor));
    properties.setProperty("diaplay.table.background.color", String
        .valueOf(tableBackgroundColor));
    properties.setProperty("diaplay.table.linkAndArchive.color", String
        .valueOf(linkAndArchiveColor));
    // All 40 slots are written, including random defaults, which fixes those colours for later
    // loads.
    for (int index = 0; index < 40; index++) {
      properties.setProperty("display.thread.color." + String.valueOf(index), String
          .valueOf(getThreadColorRgb(index)));
    }
    properties.setProperty("display.tables.font.name", tablesFontName);
    properties.setProperty("display.tables.font.size", String.valueOf(tablesFontSize));
    properties.setProperty("display.tables.font.style", String.valueOf(tablesFontStyle));
    properties.setProperty("display.log.font.name", logFontName);
    properties.setProperty("display.log.font.size", String.valueOf(logFontSize));
    properties.setProperty("display.log.font.style", String.valueOf(logFontStyle));
    properties.setProperty("display.tab.placement", String.valueOf(tabPlacement));
    properties.setProperty("display.toolbar.bigIcon", toolbarBigIcon ? "T" : "F");
    properties.setProperty("display.fileSystemIcon", fileSystemIcon ? "T" : "F");
    properties.setProperty("fileExistsOptions", AppUtils
        .intMatrixToString(fileExistsOptions));

    properties.setProperty("security.ssltls.useEnabled", sslTlsEnabled ? "T" : "F");
    properties.setProperty("security.ssltls.ciphers", joinList(sslTlsCiphers));

    // ssh config
    properties.setProperty("security.ssh.useEnabled", sshEnabled ? "T" : "F");
    properties.setProperty("security.ssh.ciphers", joinList(sshCiphers));

    try {
      // Failures to open or write the file are logged rather than thrown, so callers are not told
      // that the save failed.
      properties.store(getOptionsFile().openOutput(),
          "DalriNex Configuration File");
      log.debug("GlobalOption saved.");
    } catch (Exception e) {
      log.error("Error storing DalriNex property file\n" + e);
    }
  }

  /**
   * @param list must not be null
   */
  private static String joinList(List list) {
    // Each entry is trimmed, and null or blank entries are skipped; for example [" a ", null, "b"]
    // becomes "a,b".
    Iterator itor = list.iterator();
    String out = "";

    while (itor.hasNext()) {
      String s = (String) itor.next();
      if (s == null) {
        continue;
      }

      s = s.trim();
      if (s.equals("")) {
        continue;
      }

      out += s;
      if (itor.hasNext()) {
        out += ",";
      }
    }

    return out;
  }

  /**
   * Empties the given list and refills it with the trimmed, non-blank tokens of line, then returns
   * the same list. StringTokenizer treats runs of commas as one separator, and a token that is
   * only spaces trims to empty and is dropped, so "x , ,y" yields [x, y] and an empty line yields
   * an empty list.
   */
  private static List parseList(String line, List list) {
    StringTokenizer st2 = new StringTokenizer(line, ",");
    String item = null;
    list.clear();
    while (st2.hasMoreTokens()) {
      item = st2.nextToken();
      item = item.trim();
      if (!item.equals("")) {
        list.add(item);
      }
    }

    return list;
  }

  public final int getFileExistsOption(int row, int col) {
    // There is no bounds check: an index outside the parsed matrix throws
    // ArrayIndexOutOfBoundsException.
    return fileExistsOptions[row][col];
  }

  private Color linkColorCache;

  /**
   * Built from linkAndArchiveColor on the first call and returned unchanged afterwards.
   */
  public final Color getLinkAndArchiveColor() {
    if (linkColorCache == null) {
      linkColorCache = new Color(linkAndArchiveColor);
    }
    return linkColorCache;
  }

  private Color tableBackgroundColorCache;

  /**
   * Rebuilds the cache when its getRGB differs from the field. Color(int) sets alpha to 255, so a
   * value taken from Color.getRGB() matches and the cache is reused; a value without the alpha
   * byte, such as 0x00FFFFFF, differs every time, so a new Color is made on each call.
   */
  public final Color getTableBackgroundColor() {
    if (tableBackgroundColorCache == null
        || tableBackgroundColorCache.getRGB() != tableBackgroundColor) {
      tableBackgroundColorCache = new Color(tableBackgroundColor);
    }
    return tableBackgroundColorCache;
  }

  private Color logBackgroundColorCache;

  /**
   * Same rebuild rule as getTableBackgroundColor, applied to logBackgroundColor.
   */
  public final Color getLogBackgroundColor() {
    if (logBackgroundColorCache == null
        || logBackgroundColorCache.getRGB() != logBackgroundColor) {
      logBackgroundColorCache = new Color(logBackgroundColor);
    }
    return logBackgroundColorCache;
  }

  /**
   * Indices of 40 or more, and negative indices, return white with a log entry. When the list
   * holds exactly index entries, the default colour for that slot is appended and returned;
   * otherwise the stored Color is returned. Once setThreadColor has run, the list holds 40 entries
   * and only the lookup path is used.
   */
  public final Color getThreadColor(int index) {
    if (index >= 40) {
      log.error("Color index is out of the array");
      return Color.WHITE;
    }

    if (threadColorObjects.size() == index) {
      Color color = new Color(defaultThreadColorRgb(index));
      threadColorObjects.add(color);
      return color;
    } else if (index >= 0) {
      return (Color) threadColorObjects.get(index);
    } else {
      log.error("Color index is smaller than zero");
      return Color.WHITE;
    }
  }

  /**
   * Indices of 40 or more return white's RGB. When the list holds exactly index entries, the
   * default is returned without being stored, so a random slot can differ between calls until it
   * is set.
   */
  public final int getThreadColorRgb(int index) {
    if (index >= 40) {
      log.error("Color index is out of the array");
      return Color.WHITE.getRGB();
    }

    if (threadColors.size() == index) {
      return defaultThreadColorRgb(index);
    } else {
      return ((Integer) threadColors.get(index)).intValue();
    }
  }

  /**
   * The first call pads both lists with default colours up to 40 entries, so later calls for
   * indices 0 to 39 replace an entry in place. An index of 40 or more appends to the end instead
   * of setting that position.
   */
  public final void setThreadColor(int index, int colorRGB) {
    if (threadColors.size() < 40) {
      for (int i = threadColors.size(); i < 40; i++) {
        int color = defaultThreadColorRgb(i);
        threadColors.add(i, new Integer(color));
        threadColorObjects.add(new Color(color));
      }
    }

    if (index < 40) {
      threadColors.set(index, new Integer(colorRGB));
      threadColorObjects.set(index, new Color(colorRGB));
    } else {
      threadColors.add(new Integer(colorRGB));
      threadColorObjects.add(new Color(colorRGB));
    }
  }

  private Font tablesFont;

  /**
   * Cached on the first call from the tablesFont fields; changing those fields has no effect until
   * resetFonts clears the cache.
   */
  public final Font getTablesFont() {
    if (tablesFont == null) {
      tablesFont = new Font(tablesFontName, tablesFontStyle, tablesFontSize);
    }
    if (tablesFont == null) {
      UIDefaults defaults = UIManager.getDefaults();
      for (Enumeration e = defaults.keys(); e.hasMoreElements();) {
        Object key = e.nextElement();
        Object value = defaults.get(key);
        if (value != null && value instanceof Font) {
          tablesFont = (Font) value;
          break;
        }
      }
    }
    return tablesFont;
  }

  /**
   * Clears both font caches, so the next getTablesFont and getLogFont rebuild from the current
   * name, style and size fields.
   */
  public final void resetFonts() {
    tablesFont = null;
    logFont = null;
  }

  private Font logFont;

  /**
   * Cached like getTablesFont, from the logFont fields, until resetFonts clears it.
   */
  public final Font getLogFont() {
    if (logFont == null) {
      logFont = new Font(logFontName, logFontStyle, logFontSize);
    }
    if (logFont == null) {
      UIDefaults defaults = UIManager.getDefaults();
      for (Enumeration e = defaults.keys(); e.hasMoreElements();) {
        Object key = e.nextElement();
        Object value = defaults.get(key);
        if (value != null && value instanceof Font) {
          logFont = (Font) value;
          break;
        }
      }
    }
    return logFont;
  }

  /**
   * Non-positive values fall back to 3, unlike the default of 30 that loadOptions uses for a
   * missing key.
   */
  public final int getQueueItemRetryCount() {
    if (queueItemRetryCount > 0) {
      return queueItemRetryCount;
    } else {
      return 3;
    }
  }
}
