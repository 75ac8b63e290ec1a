/*
 * Runs real FTP sessions through each proxy type the options offer, against servers started once
 * for the class. startServers starts an Apache FtpServer holding hello.txt, a tinyproxy with basic
 * auth, a danted without auth and an FtpGatewayStub, all on loopback ports. Each test picks a
 * proxy with useProxy, which makes it the default, connects a session through FtpSession and
 * checks both the session's result and what the proxy saw: tinyproxy's and danted's log files, or
 * the commands the gateway recorded. noProxy puts the default proxy and the licence back after
 * every test.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.ftpserver.FtpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * FTP sessions through the default proxy of the options: tinyproxy (HTTP), dante-server (SOCKS 4
 * and 5) and the FTP OPEN/SITE gateway stand-in, all on 127.0.0.1 and started here (.ci/run
 * installs tinyproxy and dante-server).
 */
@Timeout(120)
class ProxyTest {
    /**
     * Static because the servers start once in startServers and are shared by every test.
     */
    static FtpServer server;
    static int ftpPort, httpPort, socksPort;
    static Process tinyproxy, danted;
    static FtpGatewayStub gateway;
    /**
     * A static TempDir is created once for the class, so the proxy logs read by later tests
     * accumulate across them.
     */
    @TempDir
    static File dir;



    /**
     * Writes the config, starts the process with stdout and stderr merged into conf.out, then
     * treats the first accepted connection on the port as started, trying 100 times at 100 ms.
     */
    static Process start(File conf, String text, int port, String... command) throws Exception {
        Files.write(conf.toPath(), text.getBytes(StandardCharsets.UTF_8));
        Process p = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(new File(conf.getPath() + ".out")).start();
        for (int i = 0; i < 100; i++) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return p;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
        // fail throws, so the return below is never reached; the message carries the process's own
        // output.
        fail(command[0] + " did not start: " + new String(Files.readAllBytes(new File(conf.getPath() + ".out").toPath())));
        return null;
    }

    static String read(String name) throws IOException {
        File f = new File(dir, name);
        // An empty string for a missing log lets the counts work before the proxy has logged
        // anything.
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
    }

    @BeforeAll
    static void startServers() throws Exception {
        // the program's start: settings from a fresh home folder, and the default log panel
        ProgramHome.start();
        AppContext.getInstance().createDefaultPanel();
        File home = new File(dir, "home");
        home.mkdir();
        // hello.txt is the file listsTheFolder looks for in each listing.
        Files.write(new File(home, "hello.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        ftpPort = LoopbackFtp.freePort();
        server = LoopbackFtp.start(home, ftpPort);

        dir.setWritable(true, false); // the proxies may write their logs as another user
        httpPort = LoopbackFtp.freePort();
        // BasicAuth gwuser gwpass matches the credentials useProxy stores; -d keeps tinyproxy in
        // the foreground so destroy stops it; LogLevel Connect writes the CONNECT lines the tests
        // count.
        tinyproxy = start(new File(dir, "tinyproxy.conf"),
                "Port " + httpPort + "\nListen 127.0.0.1\nTimeout 60\nAllow 127.0.0.1\nMaxClients 20\nBasicAuth gwuser gwpass\n"
                + "LogLevel Connect\nLogFile \"" + new File(dir, "tinyproxy.log") + "\"\n",
                httpPort, "tinyproxy", "-d", "-c", new File(dir, "tinyproxy.conf").getPath());
        socksPort = LoopbackFtp.freePort();
        // No client or SOCKS authentication, and connect logging, so each tunnelled session leaves
        // one tcp/connect line for count to match.
        danted = start(new File(dir, "danted.conf"),
                "logoutput: " + new File(dir, "danted.log") + "\ninternal: 127.0.0.1 port = " + socksPort
                + "\nexternal: 127.0.0.1\nsocksmethod: none\nclientmethod: none\n"
                + "client pass {\n from: 127.0.0.0/8 to: 0.0.0.0/0\n log: connect error\n}\n"
                + "socks pass {\n from: 127.0.0.0/8 to: 0.0.0.0/0\n command: connect\n log: connect error\n}\n",
                socksPort, "danted", "-f", new File(dir, "danted.conf").getPath());
        gateway = new FtpGatewayStub();
    }

    @AfterAll
    static void stopServers() throws Exception {
        // Each is null-checked because startServers can fail part way through.
        if (gateway != null) gateway.close();
        if (tinyproxy != null) tinyproxy.destroy();
        if (danted != null) danted.destroy();
        if (server != null) server.stop();
    }

    @AfterEach
    void noProxy() {
        // Runs even when a test fails, so a proxy or licence left on cannot leak into the next
        // test.
        GlobalOptions.getInstance().defaultProxy = "None";
        AppContext.getInstance().licensed = false;
    }

    /** Makes a proxy of the options list the default, as Options > Connection does. */
    static void useProxy(int type, int port) {
        ProxySettings ps = new ProxySettings();
        ps.proxyName = "proxy " + type;
        ps.proxyType = type;
        ps.proxyHost = "127.0.0.1";
        ps.proxyPort = port;
        ps.password = "gwuser"; // the user
        ps.username = "gwpass"; // the password
        // Removing an earlier entry of the same name keeps one entry per type; adding appends, so
        // the new entry is the list's last element.
        GlobalOptions.getInstance().proxies.remove(GlobalOptions.getInstance().getProxyByName(ps.proxyName));
        GlobalOptions.getInstance().proxies.add(ps);
        GlobalOptions.getInstance().defaultProxy = ps.proxyName;
    }

    static int count(String text, String regex) {
        // MULTILINE lets the $ in a pattern match at the end of each log line, not only at the end
        // of the file.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile(regex, java.util.regex.Pattern.MULTILINE).matcher(text);
        int n = 0;
        while (m.find()) n++;
        return n;
    }

    static SiteProfile site() {
        SiteProfile site = LoopbackFtp.site(ftpPort);
        return site;
    }

    static FtpSession connect(SiteProfile site, SessionLog log) throws Exception {
        FtpSession s = FtpSession.borrowSession(FileEntry.forSite(site, "/"), null);
        // The listener is added before connect so the log holds the connect replies, including a
        // refusal.
        s.addListener(log);
        s.connect();
        return s;
    }

    static void listsTheFolder(int type, int port) throws Exception {
        useProxy(type, port);
        SessionLog log = new SessionLog();
        SiteProfile site = site();
        FtpSession s = connect(site, log);
        assertTrue(s.connected, "proxy type " + type + ": " + log.lines);
        FileEntry3[] list = s.listFiles(FileEntry.forSite(site, "/"), false, false);
        boolean found = false;
        for (FileEntry3 f : list) found |= f.getName().equals("hello.txt");
        assertTrue(found, "proxy type " + type + ": " + Arrays.toString(list));
        FtpSession.closeSession(s);
    }

    @Test
    void listsAFolderThroughEachKindOfProxy() throws Exception {
        // Set on because, as the unlicensed test shows, a proxy is refused without a licence.
        AppContext.getInstance().licensed = true;
        String target = "127.0.0.1:" + ftpPort;

        listsTheFolder(2, httpPort);
        assertTrue(read("tinyproxy.log").contains("CONNECT " + target), read("tinyproxy.log"));

        listsTheFolder(3, socksPort);
        listsTheFolder(4, socksPort);
        String socks = read("danted.log");
        // Exactly two lines, one for each of the SOCKS types 3 and 4; the trailing $ keeps port
        // 2121 from also matching a line ending in 21210.
        assertEquals(2, count(socks, "tcp/connect .*-> \\S+ 127\\.0\\.0\\.1\\." + ftpPort + "$"), socks);

        listsTheFolder(5, gateway.getPort());
        // Type 5 sends a single OPEN with the target and no login to the gateway.
        assertEquals(Arrays.asList("OPEN " + target), gateway.commands);

        // Cleared so the next check sees only type 6's commands.
        gateway.commands.clear();
        listsTheFolder(6, gateway.getPort());
        assertEquals(Arrays.asList("USER gwuser", "PASS ****", "SITE " + target), gateway.commands);
    }

    @Test
    void aProxyThatRefusesTheLoginIsReported() throws Exception {
        AppContext.getInstance().licensed = true;
        useProxy(2, httpPort);
        ((ProxySettings) GlobalOptions.getInstance().proxies.lastElement()).username = "wrong";
        SessionLog log = new SessionLog();
        FtpSession s = connect(site(), log);
        assertFalse(s.connected);
        assertTrue(log.lines.toString().contains("The HTTP proxy refused the connection"), log.lines.toString());
    }

    @Test
    void withoutALicenceOnlyNoProxyConnects() throws Exception {
        AppContext.getInstance().licensed = false;
        useProxy(2, httpPort);
        SessionLog log = new SessionLog();
        // The trailing space ends the port, so the count matches only this server's CONNECT lines;
        // comparing before and after shows no tunnel reached tinyproxy.
        int before = count(read("tinyproxy.log"), "CONNECT 127\\.0\\.0\\.1:" + ftpPort + " ");
        FtpSession s = connect(site(), log);
        assertFalse(s.connected);
        assertTrue(log.lines.toString().contains("Proxy function is only available"), log.lines.toString());
        assertEquals(before, count(read("tinyproxy.log"), "CONNECT 127\\.0\\.0\\.1:" + ftpPort + " "));

        // With no proxy the same unlicensed session connects directly.
        GlobalOptions.getInstance().defaultProxy = "None";
        s = connect(site(), new SessionLog());
        assertTrue(s.connected);
        FtpSession.closeSession(s);
    }
}
