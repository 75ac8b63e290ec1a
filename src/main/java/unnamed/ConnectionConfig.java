/*
 * Turns text settings into global display options, an optional proxy entry, and a site profile
 * that is either reused from the bookmarks or added to them. Callers set the public fields first
 * and then call applyConfig, which leaves the chosen profile in connection. Every field is a
 * string, so flags are compared with "true" or "false" and numbers go through NumberParser with a
 * default.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;

public final class ConnectionConfig {
	public String mode = "full"; // mini or full
	public String showMenu = "true";
	public String showToolbar = "true";
	public String serverName;
	public String serverAddress;
	public String port;
	public String username;
	public String password;
	public String remotePath;
	public String charset;
	public String passiveMode = "true"; // null, true or false
	public SiteProfile connection = null;
	
	public String proxyProtocol = "http";
	public String proxyUser;
	public String proxyPassword;
	public String proxyHost;
	public String proxyPort;
	public String proxyDomain;

	/**
	 * Any exception is caught and printed, so a failure part way through keeps the changes already
	 * made to the global options and bookmarks.
	 */
	public final void applyConfig() {
		SiteProfile existingProfile;
		String currentURL;

		try {
			// Only the exact value "mini" hides the toolbar and status bar; the menu and toolbar
			// flags turn off only on "false" in any case, so null leaves them on.
			if ("mini".equals(mode)) {
				GlobalOptions.getInstance().showToolbar = false;
				GlobalOptions.getInstance().showStatusBar = false;
			}
			if ("false".equalsIgnoreCase(showMenu)) {
				GlobalOptions.getInstance().showMenu = false;
			}
			if ("false".equalsIgnoreCase(showToolbar)) {
				GlobalOptions.getInstance().toolbarEnabled = false;
			}
			if (proxyHost != null) {
				ProxySettings proxySettings = new ProxySettings();
				proxySettings.proxyName = "_proxy_";
				proxySettings.setProxyType(proxyProtocol);
				proxySettings.proxyHost = proxyHost;
				// 21 is passed as the default proxy port.
				proxySettings.proxyPort = NumberParser.parseInt(proxyPort, 21);
				proxySettings.password = proxyUser;
				proxySettings.username = proxyPassword;
				proxySettings.realm = proxyDomain;
				GlobalOptions.getInstance().proxies.add(proxySettings);
				GlobalOptions.getInstance().defaultProxy = proxySettings.proxyName;
			}
			if (serverAddress != null) {
				SiteProfile profile = SiteProfile.createNew();
				profile.setProtocolName(serverName);
				profile.setHostName(serverAddress);
				profile.host = serverAddress;
				// The default port depends on profile.protocol, which is read after
				// setProtocolName has run.
				profile.setPort(NumberParser.parseInt(port, SiteProfile.getDefaultPort(profile.protocol, 0)));
				if (username != null) {
					if (username.equals("anonymous")) {
						profile.anonymous = true;
					}
					else {
						profile.anonymous = false;
						profile.setUsername(username);
						profile.setPassword(password);
					}
				}
				else {
					profile.anonymous = false;
				}
				// The site opens at the remote path; the account (charset) names no folder.
				profile.remotePath = remotePath == null ? "" : remotePath;
				// passiveMode maps to retryCount: null gives 0, "true" in any case gives 1, and
				// any other text gives 2.
				if (passiveMode == null) {
					profile.retryCount = 0;
				}
				else if (passiveMode.equalsIgnoreCase("true")) {
					profile.retryCount = 1;
				}
				else {
					profile.retryCount = 2;
				}

				// The URL built from the new profile is compared, ignoring case, with each
				// bookmarked site's URL, and the first match is used in its place.
				List siteNodes = BookmarkManager.getInstance().getAllSites();
				currentURL = profile.buildUrl(false, true);
				Iterator it = siteNodes.iterator();
				boolean found = false;
				while (it.hasNext()) {
					SiteNode siteNode = (SiteNode) it.next();
					existingProfile = AppContext.getInstance().getSiteProfile(siteNode.getId());
					if (existingProfile != null) {
						if (currentURL != null && currentURL.equalsIgnoreCase(
								existingProfile.buildUrl(false, true))) {
							connection = existingProfile;
							found = true;
							break;
						}
					}
				}

				// No bookmarked site matches: register the new profile
				if (!found) {
					SiteNode siteNode = SiteNode.createNew();
					profile.saveTo(siteNode, true);
					BookmarkManager.getInstance().getSiteCategory().addSite(siteNode);
					AppContext.getInstance().siteProfiles.put(profile.getSiteKey(), profile);
					connection = profile;
					BookmarkManager.getInstance().initTree();
					// kept in the site list, as Quick Connect keeps its sites
					BookmarkManager.getInstance().save(false);
				}

				// A reused profile keeps its own remote path; only a null or empty one is replaced
				// by a non-empty remotePath.
				if (connection != null && remotePath != null && !remotePath.equals("")) {
					if (connection.remotePath == null || connection.remotePath.equals("")) {
						connection.remotePath = remotePath;
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
