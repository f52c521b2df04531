package store;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app store's web server, which can't be had here: an HTTPS server on this
 * machine (port 443) that answers /store/apps/details?id=PACKAGE with a details page showing the
 * version it was started with beside a "Current Version" label, and 404 for any other package.
 * surefire's argLine points play.google.com at this machine (stubs/store/hosts) and trusts this
 * server's certificate (stubs/store/store.jks, made by keytool).
 */
public class StoreServer {

    private static final char[] PASSWORD = "changeit".toCharArray();

    private final HttpsServer server;

    public StoreServer(final String packageName, final String version) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/store/apps/details", exchange -> {
            String query = "&" + exchange.getRequestURI().getQuery() + "&";
            boolean known = query.contains("&id=" + packageName + "&");
            byte[] page = (known
                    ? "<html><body><div><span>Current Version</span><span>" + version + "</span></div></body></html>"
                    : "<html><body>Not found</body></html>").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(known ? 200 : 404, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
