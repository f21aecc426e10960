// Stand-in for the servers the app calls, all answered on 127.0.0.1:80 (and over TLS on :443)
// by Host header (stubs/hosts maps the names to this machine):
// - cms.publisher.example POST /ws/magazine_ws.php: the CMS web service (getMagazineIssues full
//   and delta, getJsonData), signed and encrypted with the run's key;
// - ezine.publisher.example POST /checkapp.asp: the subscription check (the app calls it over
//   TLS, with a certificate that keytool makes for the run and the run's clients trust);
// - any GET to host H path P: the file stubs/data/files/H/P (covers, page PDFs, animation zips,
//   logos, pages);
// - /standin/... on any host: the run's own controls (register, change, reset).
// The data set is stubs/data/cms.json. The key comes from the system property standin.key, made
// at random by start() when the run has not set it.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONObject;

public class StandInServer implements HttpHandler {

    /** The system property that holds the run's key; NativeClass hands it to the app. */
    public static final String KEY_PROPERTY = "standin.key";
    /** Set once the server listens, so that every Robolectric sandbox sees it started. */
    public static final String RUNNING_PROPERTY = "standin.running";
    /** The characters FileManager.cleanedKey keeps (it strips "aipoflhj687"). */
    static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZbcdegkmnqrstuvwxyz0123459";
    static final File DATA = new File("stubs/data");

    final String key;
    final Map<String, JSONObject> issues = new LinkedHashMap<>();
    final Map<String, JSONObject> deleted = new LinkedHashMap<>();
    final Map<String, Long> insertedAt = new HashMap<>(), updatedAt = new HashMap<>(), deletedAt = new HashMap<>();
    final Set<String> accounts = new HashSet<>();
    JSONObject dataSet;
    long clock;

    StandInServer(String key) throws Exception {
        this.key = key;
        load();
    }

    /** Starts the server once per JVM; makes the run's key (16 characters) unless it is set. */
    public static synchronized void start() {
        if (System.getProperty(RUNNING_PROPERTY) != null) {
            return;
        }
        if (System.getProperty(KEY_PROPERTY) == null) {
            SecureRandom random = new SecureRandom();
            StringBuilder key = new StringBuilder();
            for (int i = 0; i < 16; i++) {
                key.append(KEY_CHARS.charAt(random.nextInt(KEY_CHARS.length())));
            }
            System.setProperty(KEY_PROPERTY, key.toString());
        }
        try {
            StandInServer handler = new StandInServer(System.getProperty(KEY_PROPERTY));
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            server.createContext("/", handler);
            server.start();
            HttpsServer tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            tls.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
            tls.createContext("/", handler);
            tls.start();
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server: " + e, e);
        }
        System.setProperty(RUNNING_PROPERTY, "127.0.0.1:80");
    }

    /**
     * A certificate for ezine.publisher.example that keytool makes for this run; the run's HTTPS
     * clients (HttpsURLConnection's default socket factory) trust it.
     */
    static SSLContext tlsContext() throws Exception {
        File store = File.createTempFile("standin", ".p12");
        store.delete();
        store.deleteOnExit();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", store.getPath(), "-storepass", "standin", "-keyalg", "RSA", "-validity", "2",
                "-dname", "CN=ezine.publisher.example", "-ext", "SAN=dns:ezine.publisher.example").inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool could not make the stand-in's certificate");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, "standin".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "standin".toCharArray());
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keys);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        return context;
    }

    /** Registers the one account checkapp.asp accepts for that month and year ("03", "2025"). */
    public static void registerAccount(String username, String password, String month, String year) {
        control("register", "username=" + encode(username) + "&password=" + encode(password)
                + "&month=" + encode(month) + "&year=" + encode(year));
    }

    /** Applies the data set's changes (insert, update, delete) now, so the next delta shows them. */
    public static void changeData() {
        control("change", "");
    }

    /** Puts the issue list back to the data set's first state. */
    public static void resetData() {
        control("reset", "");
    }

    static void control(String action, String form) {
        start();
        try {
            HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1/standin/" + action).openConnection();
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            if (con.getResponseCode() != 200) {
                throw new IOException("stand-in control " + action + ": HTTP " + con.getResponseCode());
            }
            con.getInputStream().close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            String path = exchange.getRequestURI().getPath();
            boolean post = exchange.getRequestMethod().equals("POST");
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (path.startsWith("/standin/") && post) {
                reply(exchange, 200, "text/plain", apply(path.substring(9), form(body)));
            } else if (host.equals("cms.publisher.example") && path.equals("/ws/magazine_ws.php") && post) {
                reply(exchange, 200, "application/json", cms(exchange, body));
            } else if (host.equals("ezine.publisher.example") && path.equals("/checkapp.asp") && post
                    && exchange instanceof HttpsExchange) {
                Map<String, String> form = form(body);
                boolean ok = accounts.contains(form.get("username") + "\n" + form.get("password") + "\n"
                        + form.get("month") + "\n" + form.get("year"));
                reply(exchange, 200, "text/plain", ok ? "OK" : "Not OK");
            } else if (new File(DATA, "files/" + host + path).isFile() && exchange.getRequestMethod().equals("GET")) {
                File file = new File(DATA, "files/" + host + path);
                String type = URLConnection.guessContentTypeFromName(file.getName());
                reply(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
            } else {
                reply(exchange, 404, "text/plain", "Not found");
            }
        } catch (GeneralSecurityException e) {
            reply(exchange, 401, "text/plain", "Not signed or encrypted with the key");
        } catch (Exception e) {
            reply(exchange, 400, "text/plain", "Bad request: " + e);
        } finally {
            exchange.close();
        }
    }

    String apply(String action, Map<String, String> form) throws Exception {
        if (action.equals("register")) {
            accounts.add(form.get("username") + "\n" + form.get("password") + "\n" + form.get("month") + "\n" + form.get("year"));
        } else if (action.equals("change")) {
            long time = tick();
            JSONObject changes = dataSet.getJSONObject("changes");
            for (String kind : new String[] {"insert", "update"}) {
                JSONArray items = changes.getJSONArray(kind);
                for (int i = 0; i < items.length(); i++) {
                    String id = items.getJSONObject(i).getString("ISSUE_ID");
                    issues.put(id, items.getJSONObject(i));
                    deleted.remove(id);
                    (kind.equals("insert") ? insertedAt : updatedAt).put(id, time);
                }
            }
            JSONArray ids = changes.getJSONArray("delete");
            for (int i = 0; i < ids.length(); i++) {
                JSONObject item = issues.remove(ids.getString(i));
                if (item != null) {
                    deleted.put(ids.getString(i), item);
                }
                deletedAt.put(ids.getString(i), time);
            }
        } else if (action.equals("reset")) {
            load();
        } else {
            throw new IllegalArgumentException("unknown control " + action);
        }
        return "done";
    }

    void load() throws Exception {
        dataSet = new JSONObject(new String(Files.readAllBytes(new File(DATA, "cms.json").toPath()), StandardCharsets.UTF_8));
        issues.clear();
        deleted.clear();
        insertedAt.clear();
        updatedAt.clear();
        deletedAt.clear();
        JSONArray items = dataSet.getJSONArray("issues");
        for (int i = 0; i < items.length(); i++) {
            issues.put(items.getJSONObject(i).getString("ISSUE_ID"), items.getJSONObject(i));
        }
    }

    /** The server's clock in milliseconds, never the same value twice. */
    long tick() {
        clock = Math.max(clock + 1, System.currentTimeMillis());
        return clock;
    }

    String cms(HttpExchange exchange, String body) throws Exception {
        String time = exchange.getRequestHeaders().getFirst("Time");
        String shakey = exchange.getRequestHeaders().getFirst("Shakey");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        if (time == null || shakey == null || !MessageDigest.isEqual(
                mac.doFinal(time.getBytes(StandardCharsets.UTF_8)), Base64.getMimeDecoder().decode(shakey))) {
            throw new GeneralSecurityException("Shakey does not match Time");
        }
        JSONObject request = new JSONObject(body);
        JSONObject params = request.getJSONArray("params").getJSONObject(0);
        String method = request.getString("method");
        JSONObject answer = new JSONObject();
        if (method.equals("getMagazineIssues")) {
            String since = checkToken(params, "magId", "updatedTime");
            if (since.equals("0")) {
                answer.put("resCode", "SU001").put("data", new JSONArray(issues.values()));
            } else {
                long after = Long.parseLong(since);
                JSONArray insert = new JSONArray(), update = new JSONArray(), delete = new JSONArray();
                for (String id : issues.keySet()) {
                    if (insertedAt.getOrDefault(id, 0L) > after) {
                        insert.put(issues.get(id));
                    } else if (updatedAt.getOrDefault(id, 0L) > after) {
                        update.put(issues.get(id));
                    }
                }
                for (String id : deleted.keySet()) {
                    if (deletedAt.get(id) > after) {
                        delete.put(deleted.get(id));
                    }
                }
                answer.put("resCode", "SU001").put("data",
                        new JSONObject().put("insert", insert).put("update", update).put("delete", delete));
            }
            answer.put("updatedTime", String.valueOf(tick()));
        } else if (method.equals("getJsonData")) {
            String issueId = checkToken(params, "magazineID", "issueID");
            JSONArray pages = dataSet.getJSONObject("content").optJSONArray(issueId);
            if (issues.containsKey(issueId) && pages != null) {
                answer.put("resCode", "SU001").put("message", "success")
                        .put("data", new JSONObject().put("content", new JSONObject().put("pdf", pages)));
            } else {
                answer.put("resCode", "ER002").put("message", "This issue is not available.");
            }
        } else {
            throw new IllegalArgumentException("unknown method " + method);
        }
        return new JSONObject().put("result", encrypt(new JSONArray().put(answer).toString())).toString();
    }

    /** Decrypts the parameters; the service token must be magazine + value + app_version. */
    String checkToken(JSONObject params, String magazineKey, String valueKey) throws Exception {
        String value = decrypt(params.getString(valueKey));
        if (!decrypt(params.getString("serviceTocken")).equals(
                decrypt(params.getString(magazineKey)) + value + decrypt(params.getString("app_version")))) {
            throw new GeneralSecurityException("service token does not match");
        }
        return value;
    }

    Cipher cipher(int mode) throws GeneralSecurityException {
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(keyBytes));
        return cipher;
    }

    String encrypt(String text) throws GeneralSecurityException {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    String decrypt(String text) throws GeneralSecurityException {
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    static void reply(HttpExchange exchange, int status, String type, String text) throws IOException {
        reply(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    static void reply(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
