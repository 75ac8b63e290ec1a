/*
 * Holds proxy, credential and formatting settings as public fields, several of them defaulted from
 * catalog lookups when an instance is created. setProxyType turns a type name into an integer
 * code, and clone makes a partial copy.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProxySettings {

	private static Log log = LogFactory.getLog(ProxySettings.class);
	
    public int proxyType = 1; // no proxy
    public String proxyName;
    public String proxyHost;
    public int proxyPort;
    
    public String password;
    public String username;
    public String realm;
    public String domain;
    public String charset = CipherCatalog.getDefault();
    
    public String timezone = CipherCatalog.getDefault();

    public String language = KeyExchangeCatalog.getDefault();
    public String localeName = KeyPairCatalog.getDefault();
    public String dateFormat = CompressionCatalog.getDefault();
    public String numberFormat = MacCatalog.getDefault();
    public String shortDateFormat = CompressionCatalog.getDefault();
    public String shortNumberFormat = MacCatalog.getDefault();
    
    public String notes;
    
    /**
     * Default port used when no other port is given; it starts at 22 and is carried over by clone.
     */
    public int defaultPort = 22;
    public Map hostSettings = new HashMap();
    public Map hostOptions = new HashMap();
    
    public boolean enabled = false;
    
    /**
     * Copies only the domain, port, notes, proxy host, name, port and type, and the credentials
     * into a fresh instance; the remaining fields keep the defaults that new ProxySettings sets.
     */
    @Override
    public Object clone() {
        ProxySettings proxySettings = new ProxySettings();
        
        proxySettings.domain = this.domain;
        
        proxySettings.defaultPort = this.defaultPort;
        proxySettings.notes = this.notes;

        proxySettings.proxyHost = this.proxyHost;
        proxySettings.username = this.username;
        proxySettings.password = this.password;
        
        proxySettings.proxyName = this.proxyName;
        proxySettings.proxyPort = this.proxyPort;
        proxySettings.proxyType = this.proxyType;
        
        return proxySettings;
    }
    
    /**
     * Matching ignores case: "HTTP" gives 2, "socks4" 3, "socks5" 4, "ftp_open" 5 and "ftp_site"
     * 6. Null and any other text give 1, the no-proxy code.
     */
    public final void setProxyType(String type) {
        if (type == null) {
            proxyType = 1;
            return;
        }
        if (type.equalsIgnoreCase("http")) {
            proxyType = 2;
            
        } else if (type.equalsIgnoreCase("socks4")) {
            proxyType = 3;
            
        } else if (type.equalsIgnoreCase("socks5")) {
            proxyType = 4;
            
        } else if (type.equalsIgnoreCase("ftp_open")) {
            proxyType = 5;
            
        } else if (type.equalsIgnoreCase("ftp_site")) {
            proxyType = 6;
            
        } else {
            proxyType = 1;
        }
    }
}
