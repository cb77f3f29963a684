package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend, which can't be had here: a small HTTP server on this machine that
 * serves the data feeds of stubs/content/ with the version protocol the app's processors expect
 * (a request whose ver equals the feed's gets {"uptodate":1}, any other the whole envelope),
 * pictures by pid, a short audio file with an M3U list naming it (/media/), a video for any vid,
 * takes push registrations, and takes reporter uploads (multipart; the timestamp t must carry its
 * signature s, else 403). Its port is the one of request.default.url in
 * src/main/assets/data_config.properties.
 */
public class Backend {

    public static final Path CONTENT = Paths.get("stubs/content");
    static final Pattern VERSION = Pattern.compile("\"ver\"\\s*:\\s*\"?(\\w+)");

    public final Map<String, String> feeds = new ConcurrentHashMap<>();
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> pushRegistrations = new CopyOnWriteArrayList<>();
    /** Each stored upload: its text fields, and its file's bytes under "file" (ISO-8859-1). */
    public final List<Map<String, String>> uploads = new CopyOnWriteArrayList<>();
    HttpServer server;

    public static int port() throws IOException {
        Properties p = new Properties();
        try (InputStream in = Files.newInputStream(Paths.get("src/main/assets/data_config.properties"))) {
            p.load(in);
        }
        return new java.net.URL(p.getProperty("request.default.url")).getPort();
    }

    public Backend start() throws IOException {
        try (var files = Files.list(CONTENT)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                String name = f.getFileName().toString();
                if (name.endsWith(".json")) {
                    feeds.put(name.substring(0, name.length() - 5), Files.readString(f));
                }
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port()), 0);
        server.createContext("/feed/", this::feed);
        server.createContext("/pic", this::picture);
        server.createContext("/push", this::push);
        server.createContext("/media/", this::media);
        server.createContext("/upload", this::upload);
        server.createContext("/video", ex -> file(ex, CONTENT.resolve("media/video.mp4")));
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    static Map<String, String> params(String query) {
        Map<String, String> m = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    m.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return m;
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    void feed(HttpExchange ex) throws IOException {
        requests.add(ex.getRequestURI().toString());
        String name = ex.getRequestURI().getPath().substring("/feed/".length());
        String feed = feeds.get(name);
        if (feed == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        Matcher m = VERSION.matcher(feed);
        String ver = m.find() ? m.group(1) : null;
        String asked = params(ex.getRequestURI().getRawQuery()).get("ver");
        String body = ver != null && ver.equals(asked) ? "{\"uptodate\":1}" : feed;
        send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    void picture(HttpExchange ex) throws IOException {
        String pid = params(ex.getRequestURI().getRawQuery()).get("pid");
        Path file = CONTENT.resolve("pic").resolve(pid + ".png");
        if (pid == null || pid.contains("/") || !Files.exists(file)) {
            file = CONTENT.resolve("pic/default.png");
        }
        send(ex, 200, "image/png", Files.readAllBytes(file));
    }

    void media(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/media/".length());
        Path file = CONTENT.resolve("media").resolve(name);
        if (name.contains("/") || !Files.exists(file)) {
            send(ex, 404, "text/plain", new byte[0]);
        } else {
            file(ex, file);
        }
    }

    static void file(HttpExchange ex, Path file) throws IOException {
        String name = file.getFileName().toString();
        String type = name.endsWith(".m3u") ? "audio/x-mpegurl" : name.endsWith(".wav") ? "audio/wav" : "video/mp4";
        send(ex, 200, type, Files.readAllBytes(file));
    }

    void push(HttpExchange ex) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        ex.getRequestBody().transferTo(body);
        Map<String, String> registration = params(body.toString(StandardCharsets.UTF_8));
        boolean ok = registration.containsKey("token") && registration.containsKey("action");
        if (ok) {
            pushRegistrations.add(registration);
        }
        send(ex, ok ? 200 : 400, "text/plain", new byte[0]);
    }

    void upload(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new HashMap<>();
        for (String part : body.split(Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (headerEnd < 0 || !name.find() || name.start() > headerEnd) {
                continue;
            }
            String value = part.substring(headerEnd + 4);
            value = value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value;
            // text fields are UTF-8; a file keeps its bytes, one char each
            fields.put(name.group(1), part.substring(0, headerEnd).contains("filename=") ? value
                    : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        boolean signed = fields.get("t") != null && sign(fields.get("t")).equals(fields.get("s"));
        if (signed) {
            uploads.add(fields);
        }
        send(ex, signed ? 200 : 403, "text/plain", new byte[0]);
    }

    /** The signature the app's RequestSigner gives the timestamp: hex HMAC-SHA256 with the shared secret. */
    static String sign(String value) {
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
            mac.init(new javax.crypto.spec.SecretKeySpec("SIGNING_SECRET_PLACEHOLDER".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(value.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        new Backend().start();
        System.out.println("backend on http://127.0.0.1:" + port() + "/");
    }
}
