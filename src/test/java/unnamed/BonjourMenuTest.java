package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.Collections;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The Bonjour menu of a remote tab: an FTP service announced on 127.0.0.1 is listed, and its item
 * opens a site with the announced address, port and folder.
 */
class BonjourMenuTest {

    @Test
    @Timeout(60)
    void listsAnFtpServiceAnnouncedOnLoopbackAndMakesItsSite() throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        // Discovery is started on loopback before the service is registered there.
        SiteMenu.startDiscovery(loopback);
        JmDNS server = JmDNS.create(loopback, "bonjourtest");
        try {
            server.registerService(ServiceInfo.create("_ftp._tcp.local.", "Test FTP", 2121, 0, 0,
                    Collections.singletonMap("path", "/pub")));
            String listed = null;
            // A fresh menu is built on each pass, every 200 ms for up to 30 s, so services found
            // since the last pass appear.
            for (long end = System.currentTimeMillis() + 30000; listed == null && System.currentTimeMillis() < end;) {
                SiteMenu menu = new SiteMenu(null);
                for (int i = 0; i < menu.getItemCount(); i++) {
                    if (menu.getItem(i).getText().startsWith("Test FTP")) {
                        listed = menu.getItem(i).getText();
                    }
                }
                Thread.sleep(200);
            }
            assertEquals("Test FTP (FTP)", listed);

            ServiceInfo info = server.getServiceInfo("_ftp._tcp.local.", "Test FTP");
            assertTrue(info != null && info.getPort() == 2121);
            SiteProfile site = SiteMenu.profileFor(info);
            assertEquals(1, site.protocol);
            assertEquals("Test FTP", site.siteName);
            assertEquals("ftp://127.0.0.1:2121", site.buildUrl(false));
            // The announced "path" property becomes the site's remote folder.
            assertEquals("/pub", site.remotePath);
        } finally {
            server.close();
        }
    }

    @Test
    void aServiceAnsweredOverIpv6MakesASiteWithItsAddress() throws Exception {
        ServiceInfo info = ServiceInfo.create("_ftp._tcp.local.", "V6 FTP", 2121, "");
        // what jmdns does with an address record that came over IPv6
        Method add = info.getClass().getDeclaredMethod("addAddress", Inet6Address.class);
        add.setAccessible(true);
        add.invoke(info, InetAddress.getByName("fd00::1"));
        // The IPv6 address goes in brackets, in the uncompressed form Java prints for it.
        assertEquals("ftp://[fd00:0:0:0:0:0:0:1]:2121", SiteMenu.profileFor(info).buildUrl(false));
    }
}
