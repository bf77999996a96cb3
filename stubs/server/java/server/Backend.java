/*
 * Stand-in for the app's backend: a small HTTPS + HTTP server on the JDK's com.sun.net.httpserver
 * that answers the app's requests by path (and by `op` for wap.php), whatever the host, from the
 * data in stubs/server/data/seed.json and the state the requests build up (users, patients,
 * orders, favourites, evaluations, comments, feedback).
 *
 * Listeners: HTTPS on 127.0.0.1:443 (or the address in property `backend.address`) (keystore from system property `server.keystore`, default
 * target/server.jks, PKCS12, password "changeit") and HTTP on 127.0.0.1:80 (ports overridable with
 * `server.https.port` / `server.http.port`). Seed file: property `server.seed`, default
 * stubs/server/data/seed.json. Feedback uploads go to `server.feedback`, default target/feedback/.
 *
 * Log (property `server.log`, default target/server.log), one line per event, appended:
 *   <yyyy-MM-ddTHH:mm:ss.SSS> <METHOD> <path>[?<query>] host=<Host header>     every request
 *   <yyyy-MM-ddTHH:mm:ss.SSS> SMS to <phone>: <6-digit code>                    every SMS code sent
 * (wap.php?op=getcode for the login, getCode smsKey=ORDER for a 114 booking). A test reads the
 * last "SMS to <phone>: " line of the log to learn the code.
 *
 * checkVersion reports seed.json's versionCode (1000, the app's own) unless raised with
 * Backend.setVersion(int) or the system property `server.version`. wap.php?op=listtype reports
 * seed.json's jumpType unless changed with Backend.setJumpType(String) (until the next reset).
 *
 * The app's conventions it follows: wap.php getcode checks `extra` = MD5(mobileNo + Host + ts)
 * when it is sent; tokens come from wap.php?op=login; a 114 booking (createOrder) needs the code
 * from getCode smsKey=ORDER sent with the same token; resCode 0 is the 114 success value.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {

    private static final String ADDRESS = System.getProperty("backend.address", "127.0.0.1");
    private static final int HTTPS_PORT = Integer.getInteger("server.https.port", 443);
    private static final int HTTP_PORT = Integer.getInteger("server.http.port", 80);
    private static final Object LOG_LOCK = new Object();
    private static boolean started;
    private static boolean remote;
    private static volatile int version = Integer.getInteger("server.version", 0);
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mPI7ftPEmIY1TCqYfhqAABuavoQEwMd1wAAAABJRU5ErkJggg==");

    /**
     * Starts both listeners once per JVM, with state fresh from the seed. If the ports are taken
     * (by this class in another class loader of the JVM, e.g. another Robolectric sandbox, or by
     * a separate "run it alone" process), that instance keeps serving, and reset() and
     * setVersion() are forwarded to it over http://127.0.0.1/__backend/.
     */
    public static synchronized void start() {
        if (started) {
            return;
        }
        HttpServer https = null;
        try {
            char[] pass = "changeit".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("server.keystore", "target/server.jks")))) {
                ks.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            https = HttpsServer.create(new InetSocketAddress(ADDRESS, HTTPS_PORT), 64);
            ((HttpsServer) https).setHttpsConfigurator(new HttpsConfigurator(ssl));
            HttpServer http = HttpServer.create(new InetSocketAddress(ADDRESS, HTTP_PORT), 64);
            for (HttpServer s : new HttpServer[]{https, http}) {
                s.createContext("/", handler(s == https ? "https" : "http"));
                s.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "backend-worker");
                    t.setDaemon(true);
                    return t;
                }));
            }
            resetLocal();
            // The dispatcher threads inherit the daemon flag of the thread that starts them, so a
            // test JVM is not kept alive by the server.
            final HttpServer httpsServer = https;
            Thread starter = new Thread(() -> {
                httpsServer.start();
                http.start();
            });
            starter.setDaemon(true);
            starter.start();
            starter.join();
        } catch (BindException e) {
            if (https != null) {
                https.stop(0);
            }
            remote = true;
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in failed to start: " + e, e);
        }
        started = true;
    }

    /** Fresh state from the seed, and the seed's app version (for tests). */
    public static synchronized void reset() {
        if (remote) {
            forward("reset");
        } else {
            resetLocal();
        }
    }

    static void resetLocal() {
        version = Integer.getInteger("server.version", 0);
        Api.reset(new Store(Paths.get(System.getProperty("server.seed", "stubs/server/data/seed.json"))));
    }

    /** The versionCode that checkVersion reports; 0 or less means the seed's value. */
    public static synchronized void setVersion(int code) {
        if (remote) {
            forward("version?code=" + code);
        } else {
            version = code;
        }
    }

    /** The type wap.php?op=listtype reports until the next reset. */
    public static void setJumpType(String type) {
        forward("jumptype?type=" + type);
    }

    /** Until the next reset, requests for this route ("hospital/comments", or "op:NAME" for wap.php) drop the connection unanswered. */
    public static void fail(String key) {
        forward("fail?key=" + key);
    }

    static void setVersionLocal(int code) {
        version = code;
    }

    static int version() {
        return version;
    }

    private static void forward(String what) {
        try (InputStream in = new URL("http://" + ADDRESS + ":" + HTTP_PORT + "/__backend/" + what).openStream()) {
            in.readAllBytes();
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in on port " + HTTP_PORT + " did not answer: " + e, e);
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        if (remote) {
            System.out.println("backend stand-in: ports " + HTTPS_PORT + "/" + HTTP_PORT + " are already in use");
            return;
        }
        System.out.println("backend stand-in listening on " + ADDRESS + ":" + HTTPS_PORT + " (https) and :" + HTTP_PORT
                + " (http); log " + System.getProperty("server.log", "target/server.log"));
        Thread.currentThread().join();
    }

    static void log(String line) {
        synchronized (LOG_LOCK) {
            write(line);
        }
    }

    private static void write(String line) {
        try {
            Path p = Paths.get(logPath());
            if (p.getParent() != null) {
                Files.createDirectories(p.getParent());
            }
            Files.write(p, (LocalDateTime.now() + " " + line + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (Exception ignored) {
            // logging must never break a reply
        }
    }

    private static HttpHandler handler(String scheme) {
        return ex -> {
            try {
                Req r = new Req(ex, scheme);
                log(r.method + " " + ex.getRequestURI().getRawPath()
                        + (ex.getRequestURI().getRawQuery() == null ? "" : "?" + ex.getRequestURI().getRawQuery())
                        + " host=" + r.host);
                Object[] reply;
                try {
                    reply = Api.handle(r);
                } catch (RuntimeException e) {
                    log("ERROR " + e);
                    reply = new Object[]{500, "application/json;charset=utf-8", "{\"status\":0,\"msg\":\"server error\"}"};
                }
                if ((Integer) reply[0] == 0) {
                    return; // closed unanswered, as a network failure
                }
                Object body = reply[2];
                byte[] bytes = body instanceof byte[] ? (byte[]) body : String.valueOf(body).getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", (String) reply[1]);
                ex.sendResponseHeaders((Integer) reply[0], "HEAD".equals(r.method) ? -1 : bytes.length);
                if (!"HEAD".equals(r.method)) {
                    ex.getResponseBody().write(bytes);
                }
            } catch (Exception e) {
                log("ERROR " + e);
            } finally {
                ex.close();
            }
        };
    }

    /** One request: method, path, host, and the query, form, multipart or JSON fields merged. */
    static final class Req {
        final String method;
        final String path;
        final String host;
        final String base;
        final Map<String, String> p = new HashMap<>();
        final List<Object[]> files = new ArrayList<>();

        Req(HttpExchange ex, String scheme) throws java.io.IOException {
            method = ex.getRequestMethod().toUpperCase();
            String raw = ex.getRequestURI().getRawPath();
            path = raw.length() > 1 && raw.endsWith("/") ? raw.substring(0, raw.length() - 1) : raw;
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h == null ? "localhost" : h;
            base = scheme + "://" + host + "/";
            form(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
            if (body.length == 0) {
                return;
            }
            if (type.contains("multipart/form-data")) {
                Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(ex.getRequestHeaders().getFirst("Content-Type"));
                if (m.find()) {
                    multipart(body, m.group(1));
                }
            } else if (type.contains("json")) {
                com.alibaba.fastjson.JSONObject j = com.alibaba.fastjson.JSON.parseObject(new String(body, StandardCharsets.UTF_8));
                for (String k : j.keySet()) {
                    p.put(k, j.getString(k));
                }
            } else {
                form(new String(body, StandardCharsets.UTF_8));
            }
        }

        String get(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        private void form(String s) {
            if (s == null) {
                return;
            }
            for (String kv : s.split("&")) {
                if (kv.isEmpty()) {
                    continue;
                }
                int i = kv.indexOf('=');
                String k = i < 0 ? kv : kv.substring(0, i);
                String v = i < 0 ? "" : kv.substring(i + 1);
                p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        private void multipart(byte[] b, String boundary) {
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(b, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') {
                    break;
                }
                start += 2;
                int next = indexOf(b, delim, start);
                int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (next < 0 || headEnd < 0 || headEnd > next) {
                    break;
                }
                String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(b, headEnd + 4, Math.max(headEnd + 4, next - 2));
                String name = attr(head, "name");
                String filename = attr(head, "filename");
                if (filename != null) {
                    files.add(new Object[]{name, filename, content});
                } else if (name != null) {
                    p.put(name, new String(content, StandardCharsets.UTF_8));
                }
                pos = next;
            }
        }

        private static String attr(String head, String key) {
            Matcher m = Pattern.compile("\\b" + key + "=\"([^\"]*)\"").matcher(head);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] b, byte[] sub, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= b.length - sub.length; i++) {
                for (int j = 0; j < sub.length; j++) {
                    if (b[i + j] != sub[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }

    /** The log file: every request, and the SMS codes it "sends". */
    public static String logPath() {
        return System.getProperty("server.log", "target/server.log");
    }
}
