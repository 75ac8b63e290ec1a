package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import resources.bundle.StringUtil;

/**
 * The Bonjour menu of a remote tab's site panel: the FTP, SFTP and WebDAV services announced on
 * the network (found by org.jmdns), each connecting the owner tab. Discovery starts with the
 * first menu and goes on in the background, so the menu, rebuilt on every press, lists what has
 * been found so far.
 */
public final class SiteMenu extends JMenu {
    private static final Log log = LogFactory.getLog(SiteMenu.class);
    /** Service types looked for, and the site protocol of each (FTP, SFTP/SSH, WebDav, WebDav/HTTPS). */
    static final String[] TYPES = {"_ftp._tcp.local.", "_sftp-ssh._tcp.local.", "_webdav._tcp.local.", "_webdavs._tcp.local."};
    private static final String[] SCHEMES = {"ftp", "sftp", "http", "https"};
    private static final String[] KINDS = {"FTP", "SFTP", "WebDAV", "WebDAV/HTTPS"};
    private static JmDNS discovery = null;
    /** Resolved services by qualified name. */
    private static final Map found = new TreeMap(String.CASE_INSENSITIVE_ORDER);

    public final RemoteTab owner;

    public SiteMenu(RemoteTab owner) {
        super(StringUtil.tran("Bonjour"));
        this.owner = owner;
        setIcon(AppContext.bookmarksBonjourIcon);
        startDiscovery(null);
        List services;
        synchronized (found) {
            services = new ArrayList(found.values());
        }
        for (Iterator i = services.iterator(); i.hasNext();) {
            final ServiceInfo info = (ServiceInfo) i.next();
            int kind = typeIndex(info.getType());
            JMenuItem item = new JMenuItem(info.getName() + " (" + KINDS[kind] + ")");
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    connect(info);
                }
            });
            add(item);
        }
        if (services.isEmpty()) {
            JMenuItem none = new JMenuItem(StringUtil.tran("No site found"));
            none.setEnabled(false);
            add(none);
        }
    }

    /**
     * Starts looking for services on the given interface (null: the local host's address), once.
     */
    public static synchronized void startDiscovery(InetAddress address) {
        if (discovery != null) {
            return;
        }
        try {
            discovery = (address == null) ? JmDNS.create() : JmDNS.create(address);
            ServiceListener listener = new ServiceListener() {
                public void serviceAdded(ServiceEvent event) {
                    event.getDNS().requestServiceInfo(event.getType(), event.getName());
                }

                public void serviceRemoved(ServiceEvent event) {
                    synchronized (found) {
                        found.remove(event.getName() + "." + event.getType());
                    }
                }

                public void serviceResolved(ServiceEvent event) {
                    ServiceInfo info = event.getInfo();
                    if (info != null && info.getPort() > 0) {
                        synchronized (found) {
                            found.put(info.getQualifiedName(), info);
                        }
                    }
                }
            };
            for (int i = 0; i < TYPES.length; i++) {
                discovery.addServiceListener(TYPES[i], listener);
            }
        } catch (IOException e) {
            log.warn("Bonjour discovery could not start", e);
        }
    }

    /**
     * A new site for the service: its protocol, address, port, and the folder of its "path" text
     * entry if it announces one.
     */
    static SiteProfile profileFor(ServiceInfo info) throws IOException {
        String[] addresses = info.getHostAddresses();
        String host = info.getInet4Addresses().length > 0 ? info.getInet4Addresses()[0].getHostAddress()
                : (addresses.length > 0 ? addresses[0] : info.getServer()); // an IPv6 address comes in brackets
        String path = info.getPropertyString("path");
        SiteProfile profile = SiteProfile.createNew();
        profile.parseUrl(SCHEMES[typeIndex(info.getType())] + "://" + host + ":" + info.getPort()
                + (path == null || path.equals("") ? "" : (path.startsWith("/") ? path : "/" + path)));
        profile.siteName = info.getName();
        return profile;
    }

    private void connect(ServiceInfo info) {
        if (this.owner == null) {
            return;
        }
        try {
            SiteProfile profile = profileFor(info);
            this.owner.connectTo(FileEntry.forSite(profile, profile.remotePath), false);
        } catch (IOException e) {
            log.warn("Bonjour site " + info.getName() + " cannot be opened", e);
        }
    }

    private static int typeIndex(String type) {
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i].equalsIgnoreCase(type)) {
                return i;
            }
        }
        return 0;
    }
}
