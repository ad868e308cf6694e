// Stand-in for the store's backend, which can't be had: a tiny HTTP/1.1 proxy-style server on 127.0.0.1 that answers every API host.
// TLS key (stub-tls.p12 beside this file, password "changeit"; server key and client trust store), made once with:
//   keytool -genkeypair -keyalg RSA -keysize 2048 -validity 36500 -storetype PKCS12 -alias stub -dname CN=api.store.example
//     -ext SAN=dns:api.example,dns:api.shop.example,dns:api.store.example,dns:down.store.example,dns:service.example,
//     dns:shop-api.example,dns:shopapi.example -keystore stub-tls.p12 -storepass changeit -keypass changeit
// (the SAN names are exactly the https hosts in src: grep -rhoE 'https://[a-zA-Z0-9.-]+' src | sort -u)
package com.nornerix.app.antstore.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * Starts once through start(), loading the PKCS12 key store into a TLS context, binding a loopback
 * socket on a free port and pointing the JVM-wide http and https proxy and trust-store properties
 * at it, so clients that honour those properties reach this server. A daemon acceptor thread gives
 * each connection its own daemon thread, which serves one request and closes. A CONNECT line is
 * answered with 200, and the socket is wrapped in server-mode TLS to read the tunnelled request.
 * The normalised path and the merged query and form parameters go to Backend, which returns
 * download bytes, a reply sent as text when it is a String and as JSON otherwise, or null for 404.
 * Image paths get 404 without reaching Backend, and paths that arrive outside a CONNECT tunnel are
 * added to backend.cleartext.
 */
public final class StoreServer {
    public static final String KEYSTORE = "/com/nornerix/app/antstore/server/stub-tls.p12";
    public static final String KEYSTORE_PASSWORD = "changeit";

    private static StoreServer instance;

    private final Backend backend;
    private final ServerSocket server;
    private final SSLSocketFactory tls;

    /** Starts the stand-in once (seed, socket, proxy and trust-store properties); later calls return it. */
    public static synchronized StoreServer start() {
        if (instance == null) {
            try {
                instance = new StoreServer();
            } catch (Exception e) {
                throw new IllegalStateException("StoreServer failed to start", e);
            }
        }
        return instance;
    }

    private StoreServer() throws Exception {
        backend = new Backend();
        String keyStorePath = keyStoreFile().getAbsolutePath();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        FileInputStream ksIn = new FileInputStream(keyStorePath);
        try {
            ks.load(ksIn, KEYSTORE_PASSWORD.toCharArray());
        } finally {
            ksIn.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        tls = ctx.getSocketFactory();

        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        String port = String.valueOf(server.getLocalPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyPort", port);
        System.setProperty("http.nonProxyHosts", "");
        System.setProperty("javax.net.ssl.trustStore", keyStorePath);
        System.setProperty("javax.net.ssl.trustStorePassword", KEYSTORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        Thread acceptor = new Thread(new Runnable() {
            public void run() { accept(); }
        }, "StoreServer-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public Backend backend() { return backend; }

    public int port() { return server.getLocalPort(); }

    /** The key store file beside this class on the test classpath. */
    private static File keyStoreFile() throws Exception {
        return new File(StoreServer.class.getResource(KEYSTORE).toURI());
    }

    private void accept() {
        while (true) {
            try {
                final Socket s = server.accept();
                Thread t = new Thread(new Runnable() {
                    public void run() { serve(s); }
                }, "StoreServer-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // ---- transport: one request per connection ----

    private void serve(Socket s) {
        try {
            s.setSoTimeout(30000);
            String[] line = readLine(s.getInputStream()).split(" ");
            Map<String, String> headers = readHeaders(s.getInputStream());
            boolean secure = line[0].equalsIgnoreCase("CONNECT");
            if (secure) {
                s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("ISO-8859-1"));
                s.getOutputStream().flush();
                s = tls.createSocket(s, null, true); // server mode; the tunnelled request follows inside TLS
                line = readLine(s.getInputStream()).split(" ");
                headers = readHeaders(s.getInputStream());
            }
            if (line.length < 2) return;
            String length = headers.get("Content-Length");
            byte[] body = readFully(s.getInputStream(), length == null ? 0 : Integer.parseInt(length.trim()));
            String target = line[1];
            int q = target.indexOf('?');
            String query = q < 0 ? "" : target.substring(q + 1);
            String path = normalise(q < 0 ? target : target.substring(0, q));
            if (!secure) backend.cleartext.add(path);
            if (path.matches(".*\\.(png|jpg|jpeg|gif)")) {
                write(s.getOutputStream(), "404 Not Found", "text/plain", new byte[0]);
                return;
            }
            Map<String, String> params = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
            parseForm(query, params);
            parseForm(new String(body, "UTF-8"), params);
            byte[] download = backend.download(path);
            if (download != null) {
                write(s.getOutputStream(), "200 OK", "application/vnd.android.package-archive", download);
                return;
            }
            Object reply = backend.handle(path, params);
            if (reply == null) {
                write(s.getOutputStream(), "404 Not Found", "text/plain", new byte[0]);
                return;
            }
            boolean isText = reply instanceof String;
            write(s.getOutputStream(), "200 OK", isText ? "text/plain; charset=utf-8" : "application/json; charset=utf-8",
                    String.valueOf(reply).getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try { s.close(); } catch (IOException ignored) { }
        }
    }

    /** Drops scheme and host, repeated and leading/trailing slashes; lower-cased. The query is already cut off. */
    public static String normalise(String target) {
        String p = target;
        int scheme = p.indexOf("://");
        if (scheme >= 0) {
            int slash = p.indexOf('/', scheme + 3);
            p = slash < 0 ? "" : p.substring(slash);
        }
        p = p.replaceAll("/+", "/");
        if (p.startsWith("/")) p = p.substring(1);
        if (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p.toLowerCase(Locale.ROOT);
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Reads one CRLF-terminated line byte by byte (nothing past it is consumed, so TLS can take over the socket). */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) break;
            if (c != '\r') buf.write(c);
        }
        return buf.toString("UTF-8");
    }

    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        for (String h; !(h = readLine(in)).isEmpty(); ) {
            int colon = h.indexOf(':');
            if (colon > 0) headers.put(h.substring(0, colon).trim(), h.substring(colon + 1).trim());
        }
        return headers;
    }

    private static byte[] readFully(InputStream in, int length) throws IOException {
        byte[] b = new byte[length];
        for (int off = 0, n; off < length; off += n) {
            if ((n = in.read(b, off, length - off)) < 0) throw new IOException("body cut short");
        }
        return b;
    }

    private static void write(OutputStream out, String status, String type, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes("ISO-8859-1"));
        out.write(body);
        out.flush();
    }
}
