package unnamed;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * The settings of one remote site, live while the program runs; saved as a SiteNode in sites.xml
 * (saveTo / loadFrom), with the password encrypted under the master key.
 *
 * <p>Protocols: 1 FTP, 2 FTP over implicit SSL (port 990), 3 FTP over SSL (AUTH SSL), 4 FTP with
 * explicit TLS, 5 SFTP, 6 WebDAV over http, 7 WebDAV over https, 8 S3 over http, 9 S3 over https.
 *
 * <p>Several fields carry the meaning their users give them, not their names: getName() is the
 * login user; retryCount is the FTP data connection mode (0 global, 1 passive, 2 active);
 * proxyType the line ending (0 by server type, 1 LF, 2 CRLF); proxyNotes the commands sent after
 * login; authMode the server type ("AUTO", "WINDOWS", ...); timeoutSeconds counts connections
 * (favicons are looked up once it is above 0) and createdTime is the time of the last one;
 * getIdleTimeout()/getBufferSize() give the name case of uploads/downloads (1 keep, 2 lower,
 * 3 upper, 4 capitalised); getStatusInterval() is the number of connect tries and
 * getPollInterval() the seconds between them; useTlsProxy applies the skip filters; for S3,
 * preserveTimes gzips uploads and useProxyAuth stores them with reduced redundancy.
 */
public class SiteProfile extends FtpSite {
    private static final String[] SCHEMES = {"ftp", "ftps", "ftpssl", "ftpes", "sftp", "http", "https", "s3", "s3s"};
    private static final String[] NAMES = {"FTP", "FTPS/Implicit", "FTPS/SSL", "FTPS/TLS", "SFTP/SSH", "WebDav", "WebDav/HTTPS", "S3", "S3/HTTPS"};
    private static final int[] PORTS = {21, 990, 21, 21, 22, 80, 443, 80, 443};
    private static SiteProfile unknownSite = null;
    private static long lastKey = 0;

    // identity
    public String siteName = "";
    public String notes = "";
    public Color colour = null;
    public long createdTime = 0;
    public int timeoutSeconds = 0;

    // connection
    public int protocol = 1;
    public String host = "";
    private int port = 21;
    private String user = "anonymous";
    private String password = "";
    public boolean anonymous = true;
    public String serverKey = "";
    public String remotePath = "";
    public String localPath = "";
    public String authMode = "AUTO";
    public String encoding = "";
    public int retryCount = 0;
    public int transferMode = 0;
    public int proxyType = 0;
    public String proxyNotes = "";
    public boolean useFirewall = false;
    public boolean allowResume = true;
    public int maxConnections = 0;
    public int statusInterval = 0;
    public int pollInterval = 0;
    public int idleTimeout = 0;
    public int bufferSize = 0;
    public boolean showHidden = false;
    public int permissionMode = 0;
    public boolean useCompression = false;
    public boolean useTlsProxy = false;
    public boolean preserveTimes = false;
    public boolean useProxyAuth = false;

    // overwrite rules
    public boolean useGlobalDefaults = true;
    public int[][] portTable = new int[3][4];
    public int metadataRule = 0;

    // state of this session
    public boolean pretAnnounced = false;
    public long lastUsed = 0;
    public int sortOrder = -1;
    public int siteFlags = 0;
    public Map encodedNotes = new HashMap();
    public Map encodedProxyNotes = new HashMap();
    private Hashtable mountedBuckets = new Hashtable();

    public SiteProfile() {
        super(1);
    }

    /**
     * A new site with a key of its own.
     */
    public static SiteProfile createNew() {
        SiteProfile site = new SiteProfile();
        site.regenerateKey();
        short inheritance = GlobalOptions.getInstance().permissionInheritance; // 1 none, 2 parent, 3 source
        site.permissionMode = inheritance > 1 ? inheritance : 0;
        return site;
    }

    public static SiteProfile fromRecord(SiteNode node) {
        SiteProfile site = new SiteProfile();
        site.loadFrom(node);
        return site;
    }

    /**
     * The profile that stands for a site no longer known (key "-1").
     */
    public static synchronized SiteProfile getUnknownSite() {
        if (unknownSite == null) {
            unknownSite = new SiteProfile();
            unknownSite.siteName = "Unknown";
        }
        return unknownSite;
    }

    /**
     * The default port of a protocol when port is unset or the default port of some protocol,
     * else 0 (a port of the user's own is kept).
     */
    public static int getDefaultPort(int protocol, int port) {
        if (protocol < 1 || protocol > PORTS.length) {
            return 0;
        }
        for (int i = 0; i < PORTS.length; i++) {
            if (port == PORTS[i]) {
                return PORTS[protocol - 1];
            }
        }
        return (port <= 0) ? PORTS[protocol - 1] : 0;
    }

    /**
     * Gives this site a key that no other site has.
     */
    public final void regenerateKey() {
        synchronized (SiteProfile.class) {
            long k = Math.max(System.currentTimeMillis(), lastKey + 1);
            while (AppContext.getInstance() != null && AppContext.getInstance().siteProfiles != null
                    && AppContext.getInstance().siteProfiles.get(String.valueOf(k)) != null) {
                k++;
            }
            lastKey = k;
            key = String.valueOf(k);
        }
    }

    // identity

    public final String getSiteName() {
        return siteName;
    }

    public final String getDisplayName() {
        return (siteName == null || siteName.trim().equals("")) ? host : siteName;
    }

    // connection

    @Override
    public final String getHost() {
        return host;
    }

    public final void setHostName(String host) {
        this.host = host;
    }

    public final int getPort() {
        return port;
    }

    public final void setPort(int port) {
        this.port = port;
    }

    public final boolean isS3() {
        return protocol == 8 || protocol == 9;
    }

    /**
     * Sets the protocol from its name (as the command line names it, or a URL scheme); an unknown
     * name leaves it unchanged.
     */
    public final void setProtocolName(String name) {
        int p = protocolOf(name);
        if (p > 0) {
            protocol = p;
        }
    }

    private static int protocolOf(String name) {
        if (name == null) {
            return 0;
        }
        name = name.trim();
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equalsIgnoreCase(name) || SCHEMES[i].equalsIgnoreCase(name)) {
                return i + 1;
            }
        }
        if (name.equalsIgnoreCase("SFTP") || name.equalsIgnoreCase("SSH")) {
            return 5;
        }
        if (name.equalsIgnoreCase("webdav") || name.equalsIgnoreCase("dav")) {
            return 6;
        }
        if (name.equalsIgnoreCase("webdavs") || name.equalsIgnoreCase("davs")) {
            return 7;
        }
        return 0;
    }

    /**
     * The login user ("anonymous" for anonymous sites).
     */
    @Override
    public final String getName() {
        return anonymous ? "anonymous" : (user == null ? "" : user);
    }

    public final void setName(String user) {
        this.user = user;
    }

    public final void setUser(String user) {
        this.user = user;
    }

    public final void setUsername(String user) {
        this.user = user;
    }

    /** The user for HTTP and S3 credentials, empty for anonymous sites. */
    public final String getNameOrEmpty() {
        return anonymous || user == null ? "" : user;
    }

    /** The WebDAV user. */
    public final String getWebsite() {
        return getNameOrEmpty();
    }

    /** The S3 access key. */
    public final String getAccessKey() {
        return getNameOrEmpty();
    }

    /** The saved password. */
    public final String getPassword() {
        return password == null ? "" : password;
    }

    public final void setPassword(String password) {
        this.password = password;
    }

    /**
     * The password to log in with: the saved one, else the one given for this session; for an
     * anonymous site the e-mail address from the options.
     */
    public final String getNonEmptyPassword() {
        if (anonymous) {
            return GlobalOptions.getInstance().email;
        }
        return getPassword2();
    }

    /** The saved password, else the one given for this session (also the key file passphrase). */
    public final String getPassword2() {
        return (password == null || password.equals("")) ? defaultPassword : password;
    }

    /** The WebDAV password. */
    public final String getProtocol() {
        return anonymous ? "" : getPassword2();
    }

    /** The S3 secret key. */
    public final String getSecret() {
        return getPassword2();
    }

    /** A bucket this site itself stands for; S3 sites here name none. */
    public final String getBucketName() {
        return null;
    }

    /** The start folder on the site. */
    public final String getStartPath() {
        return remotePath;
    }

    public final String getBasePath() {
        return remotePath;
    }

    public final String getEncodingOrDefault() {
        String options = GlobalOptions.getInstance().commandEncoding;
        return (encoding == null || encoding.equals("")) ? (options != null ? options : GlobalOptions.getInstance().getCharset()) : encoding;
    }

    public final int getRetryCount() {
        return retryCount;
    }

    public final int getTransferMode() {
        return transferMode > 0 ? transferMode : GlobalOptions.getInstance().transferMode;
    }

    public final int getMaxConnections() {
        int perSite = GlobalOptions.getInstance().maxLoginsPerSite; // 0 is Unlimited
        return maxConnections > 0 ? maxConnections : perSite > 0 ? perSite : GlobalOptions.getInstance().concurrentNum;
    }

    public final int getStatusInterval() {
        return statusInterval > 0 ? statusInterval : GlobalOptions.getInstance().getRetryCount();
    }

    public final int getPollInterval() {
        return pollInterval > 0 ? pollInterval : GlobalOptions.getInstance().getRetryDelay();
    }

    public final int getIdleTimeout() {
        return idleTimeout > 0 ? idleTimeout : GlobalOptions.getInstance().uploadCaseConversion;
    }

    public final int getBufferSize() {
        return bufferSize > 0 ? bufferSize : GlobalOptions.getInstance().downloadCaseConversion;
    }

    /** 0 none, 2 inherit from the parent folder, 3 copy from the source, 5 set. */
    public final int getPermissionMode() {
        return permissionMode;
    }

    /** The web host to ask for the site's favicon; none for S3. */
    public final String getWebHost() {
        return isS3() || host == null || host.equals("") ? null : host;
    }

    /** What follows the web host in the favicon URL, ending with "/". */
    public final String getPortSuffix() {
        return (protocol == 6 && port > 0 && port != 80) ? ":" + port + "/" : "/";
    }

    /**
     * The connection to make: the default proxy of the options with this site's host and port.
     */
    public final ProxySettings getProxy() {
        GlobalOptions options = GlobalOptions.getInstance();
        ProxySettings proxy = options.getProxyByName(options.getDefaultProxyName());
        ProxySettings ps = (proxy == null) ? new ProxySettings() : (ProxySettings) proxy.clone();
        ps.domain = host;
        ps.defaultPort = port;
        return ps;
    }

    /** The S3 buckets of other accounts mounted on this site, by name. */
    public final Hashtable loadSettings() {
        return mountedBuckets;
    }

    // overwrite rules

    @Override
    public final int computeValue(int relative, int operationType) {
        int value = useGlobalDefaults
                ? GlobalOptions.getInstance().getFileExistsOption(relative, operationType)
                : portTable[relative][operationType];
        if (value == 0) {
            value = getPermission(relative, operationType);
        }
        return value;
    }

    @Override
    public final int getMetadataRule() {
        int value = useGlobalDefaults ? GlobalOptions.getInstance().metadataRule : metadataRule;
        return (value == 0) ? overwriteMode : value;
    }

    // URLs

    /**
     * Reads protocol, user, password, host, port and start folder from a URL such as
     * sftp://user:pass@host:2222/home/user. Without a scheme the protocol stays as it is; without a
     * user the site is anonymous; without a port the protocol's default is used.
     */
    public final void parseUrl(String url) throws MalformedURLException {
        if (url == null || url.trim().equals("")) {
            throw new MalformedURLException("Empty URL");
        }
        String s = url.trim();
        int i = s.indexOf("://");
        if (i >= 0) {
            int p = protocolOf(s.substring(0, i));
            if (p == 0) {
                throw new MalformedURLException("Unknown protocol: " + s.substring(0, i));
            }
            protocol = p;
            s = s.substring(i + 3);
        }
        int slash = s.indexOf('/');
        String authority = slash >= 0 ? s.substring(0, slash) : s;
        String path = slash >= 0 ? decode(s.substring(slash)) : "";
        int at = authority.lastIndexOf('@');
        String u = null;
        String pw = "";
        if (at >= 0) {
            String userInfo = authority.substring(0, at);
            authority = authority.substring(at + 1);
            int colon = userInfo.indexOf(':');
            u = decode(colon >= 0 ? userInfo.substring(0, colon) : userInfo);
            pw = colon >= 0 ? decode(userInfo.substring(colon + 1)) : "";
        }
        String h = authority;
        int prt = PORTS[protocol - 1];
        int colon = authority.lastIndexOf(':');
        if (colon >= 0 && authority.indexOf(']', colon) < 0) {
            h = authority.substring(0, colon);
            try {
                prt = Integer.parseInt(authority.substring(colon + 1));
            } catch (NumberFormatException e) {
                throw new MalformedURLException("Bad port in " + url);
            }
        }
        if (h.equals("")) {
            throw new MalformedURLException("No host in " + url);
        }
        host = h;
        port = prt;
        remotePath = path;
        anonymous = (u == null || u.equals("") || u.equalsIgnoreCase("anonymous"));
        user = anonymous ? "anonymous" : u;
        password = pw;
    }

    public final String buildUrl(boolean withPassword) {
        return buildUrl(withPassword, true);
    }

    /**
     * protocol://[user[:password]@]host[:port], without the path; the port only when it is not
     * the protocol's default.
     */
    public final String buildUrl(boolean withPassword, boolean withUser) {
        StringBuffer sb = new StringBuffer();
        sb.append(SCHEMES[(protocol >= 1 && protocol <= 9 ? protocol : 1) - 1]).append("://");
        if (withUser && !anonymous && user != null && !user.equals("")) {
            sb.append(encode(user));
            if (withPassword && password != null && !password.equals("")) {
                sb.append(':').append(encode(password));
            }
            sb.append('@');
        }
        sb.append(host == null ? "" : host);
        if (port > 0 && (protocol < 1 || protocol > 9 || port != PORTS[protocol - 1])) {
            sb.append(':').append(port);
        }
        return sb.toString();
    }

    /**
     * Same protocol, host and port (and user, when asked).
     */
    public final boolean isSameAs(SiteProfile other, boolean withUser) {
        return other != null && buildUrl(false, withUser).equalsIgnoreCase(other.buildUrl(false, withUser));
    }

    private static String encode(String s) {
        StringBuffer sb = new StringBuffer();
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < b.length; i++) {
            int c = b[i] & 0xff;
            if (c <= ' ' || c >= 0x7f || "%@:/?#[]".indexOf(c) >= 0) {
                sb.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
                  .append(Character.toUpperCase(Character.forDigit(c & 15, 16)));
            } else {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }

    private static String decode(String s) {
        if (s.indexOf('%') < 0) {
            return s;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < b.length; i++) {
            int hi, lo;
            if (b[i] == '%' && i + 2 < b.length
                    && (hi = Character.digit(b[i + 1], 16)) >= 0 && (lo = Character.digit(b[i + 2], 16)) >= 0) {
                out.write((hi << 4) | lo);
                i += 2;
            } else {
                out.write(b[i]);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    // persistence

    private static String masterKey() {
        BookmarkManager bm = BookmarkManager.getInstance();
        return bm == null ? null : bm.masterPassword;
    }

    /**
     * Copies every saved field into the record, the password encrypted with the master key; the
     * local folder only when copyLocalPath is set.
     */
    public final void saveTo(SiteNode node, boolean copyLocalPath) {
        node.setAttribute("id", key);
        node.setName(siteName);
        node.setAttribute("notes", notes);
        node.setAttribute("colour", colour == null ? null : String.valueOf(colour.getRGB()));
        node.setAttribute("protocol", String.valueOf(protocol));
        node.setAttribute("host", host);
        node.setAttribute("port", String.valueOf(port));
        node.setAttribute("user", user);
        String saved = null;
        if (password != null && !password.equals("")) {
            try {
                saved = CipherFactory.forKey(masterKey()).encrypt(password);
            } catch (SiteException e) {
                log.error("Site " + siteName + ": password not saved: " + e.getMessage());
            }
        }
        node.setPassword(saved);
        node.setAttribute("anonymous", String.valueOf(anonymous));
        node.setAttribute("serverKey", serverKey);
        node.setAttribute("remotePath", remotePath);
        node.setAttribute("localPath", copyLocalPath ? localPath : null);
        node.setAttribute("authMode", authMode);
        node.setAttribute("encoding", encoding);
        node.setAttribute("dataMode", String.valueOf(retryCount));
        node.setAttribute("transferMode", String.valueOf(transferMode));
        node.setAttribute("lineEnding", String.valueOf(proxyType));
        node.setAttribute("postLoginCommands", proxyNotes);
        node.setAttribute("useFirewall", String.valueOf(useFirewall));
        node.setAttribute("allowResume", String.valueOf(allowResume));
        node.setAttribute("maxConnections", String.valueOf(maxConnections));
        node.setAttribute("connectTries", String.valueOf(statusInterval));
        node.setAttribute("retryDelay", String.valueOf(pollInterval));
        node.setAttribute("uploadCase", String.valueOf(idleTimeout));
        node.setAttribute("downloadCase", String.valueOf(bufferSize));
        node.setAttribute("showHidden", String.valueOf(showHidden));
        node.setAttribute("permissionMode", String.valueOf(permissionMode));
        node.setAttribute("useCompression", String.valueOf(useCompression));
        node.setAttribute("skipFilter", String.valueOf(useTlsProxy));
        node.setAttribute("gzip", String.valueOf(preserveTimes));
        node.setAttribute("reducedRedundancy", String.valueOf(useProxyAuth));
        node.setAttribute("useGlobalRules", String.valueOf(useGlobalDefaults));
        node.setAttribute("rules", AppUtils.intMatrixToString(portTable));
        node.setAttribute("metadataRule", String.valueOf(metadataRule));
        node.setAttribute("connections", String.valueOf(timeoutSeconds));
        node.setAttribute("lastConnected", String.valueOf(createdTime));
        StringBuffer buckets = new StringBuffer();
        for (Enumeration e = mountedBuckets.keys(); e.hasMoreElements();) {
            buckets.append(buckets.length() > 0 ? "," : "").append(e.nextElement());
        }
        node.setAttribute("mountedBuckets", buckets.length() > 0 ? buckets.toString() : null);
    }

    /**
     * Reads every saved field from the record; a password that does not decrypt with the master
     * key is dropped (the user is asked for it on connect).
     */
    public final void loadFrom(SiteNode node) {
        key = str(node, "id", key);
        siteName = str(node, "name", "");
        notes = str(node, "notes", "");
        String c = node.getAttribute("colour");
        colour = (c == null || c.equals("")) ? null : new Color(NumberParser.parseInt(c, 0));
        protocol = num(node, "protocol", 1);
        if (protocol < 1 || protocol > 9) {
            protocol = 1;
        }
        host = str(node, "host", "");
        port = num(node, "port", PORTS[protocol - 1]);
        user = str(node, "user", "anonymous");
        password = "";
        String saved = node.getPassword();
        if (saved != null && !saved.equals("")) {
            try {
                password = CipherFactory.forKey(masterKey()).decrypt(saved);
            } catch (SiteException e) {
                log.error("Site " + siteName + ": password not read: " + e.getMessage());
            }
        }
        anonymous = bool(node, "anonymous", user.equals("anonymous"));
        serverKey = str(node, "serverKey", "");
        remotePath = str(node, "remotePath", "");
        localPath = str(node, "localPath", "");
        authMode = str(node, "authMode", "AUTO");
        encoding = str(node, "encoding", "");
        retryCount = num(node, "dataMode", 0);
        transferMode = num(node, "transferMode", 0);
        proxyType = num(node, "lineEnding", 0);
        proxyNotes = str(node, "postLoginCommands", "");
        useFirewall = bool(node, "useFirewall", false);
        allowResume = bool(node, "allowResume", true);
        maxConnections = num(node, "maxConnections", 0);
        statusInterval = num(node, "connectTries", 0);
        pollInterval = num(node, "retryDelay", 0);
        idleTimeout = num(node, "uploadCase", 0);
        bufferSize = num(node, "downloadCase", 0);
        showHidden = bool(node, "showHidden", false);
        permissionMode = num(node, "permissionMode", 0);
        useCompression = bool(node, "useCompression", false);
        useTlsProxy = bool(node, "skipFilter", false);
        preserveTimes = bool(node, "gzip", false);
        useProxyAuth = bool(node, "reducedRedundancy", false);
        useGlobalDefaults = bool(node, "useGlobalRules", true);
        String rules = node.getAttribute("rules");
        if (rules != null && rules.length() == 12) {
            portTable = AppUtils.parseIntMatrix(rules, 4);
        }
        metadataRule = num(node, "metadataRule", 0);
        timeoutSeconds = num(node, "connections", 0);
        createdTime = NumberParser.parseLong(node.getAttribute("lastConnected"), 0);
        mountedBuckets.clear();
        String[] buckets = str(node, "mountedBuckets", "").split(",");
        for (int i = 0; i < buckets.length; i++) {
            if (buckets[i].length() > 0) {
                mountedBuckets.put(buckets[i], new S3Bucket(buckets[i]));
            }
        }
    }

    private static String str(SiteNode node, String name, String def) {
        String v = node.getAttribute(name);
        return v == null ? def : v;
    }

    private static int num(SiteNode node, String name, int def) {
        return NumberParser.parseInt(node.getAttribute(name), def);
    }

    private static boolean bool(SiteNode node, String name, boolean def) {
        String v = node.getAttribute(name);
        return v == null ? def : Boolean.valueOf(v).booleanValue();
    }
}
