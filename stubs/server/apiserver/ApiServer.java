// Stand-in, kept in stubs/, for the app's API server at http://api.service.example/v3.3/, which
// cannot be reached. It serves the actions the app calls: device!log.action (access logs),
// device!upload.action (offline sessions), eapp!get.action (version record from eapp.properties),
// communication!get.action (messages from communication.txt), and GET files/<name> from
// <dataDir>/files. Data files are re-read at each request; logs and uploads are kept in memory.
// Point the app at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
// Run alone: java stubs/server/apiserver/ApiServer.java [port] [dataDir]
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class ApiServer {
    private final HttpServer server;
    private final Path dataDir;
    private final Map<Integer, Map<String, String>> logs = new TreeMap<>();
    private final List<Map<String, String>> uploads = new ArrayList<>();
    private int nextLogId = 1;

    private ApiServer(HttpServer server, Path dataDir) {
        this.server = server;
        this.dataDir = dataDir;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path dir = Paths.get(args.length > 1 ? args[1] : "stubs/server/data");
        ApiServer s = start(port, dir);
        System.out.println("ApiServer on port " + s.port() + ", data in " + dir.toAbsolutePath());
    }

    /** Starts listening on 127.0.0.1; port 0 picks any free port. */
    public static ApiServer start(int port, Path dataDir) throws IOException {
        HttpServer hs = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ApiServer s = new ApiServer(hs, dataDir);
        hs.createContext("/", s::handle);
        hs.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** All stored logs by id (copies). */
    public synchronized Map<Integer, Map<String, String>> logs() {
        Map<Integer, Map<String, String>> copy = new TreeMap<>();
        logs.forEach((id, log) -> copy.put(id, new LinkedHashMap<>(log)));
        return copy;
    }

    /** The log with this id (a copy), or null. */
    public synchronized Map<String, String> log(int id) {
        Map<String, String> log = logs.get(id);
        return log == null ? null : new LinkedHashMap<>(log);
    }

    /** The uploaded offline sessions, one map per log row, with deviceid and phone fields. */
    public synchronized List<Map<String, String>> uploads() {
        List<Map<String, String>> copy = new ArrayList<>();
        uploads.forEach(u -> copy.add(new LinkedHashMap<>(u)));
        return copy;
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/v3.3/files/")) {
                serveFile(ex, path.substring("/v3.3/files/".length()));
                return;
            }
            Map<String, String> form = form(ex);
            String json;
            if (path.endsWith("/device!log.action")) {
                json = log(form);
            } else if (path.endsWith("/device!upload.action")) {
                json = upload(form);
            } else if (path.endsWith("/eapp!get.action")) {
                json = eapp(form);
            } else if (path.endsWith("/communication!get.action")) {
                json = communication(form);
            } else {
                send(ex, 404, "{\"status\":0,\"data\":" + str("not found: " + path) + "}");
                return;
            }
            send(ex, 200, json);
        } catch (IllegalArgumentException e) {
            send(ex, 400, "{\"status\":0,\"data\":" + str("bad request: " + e.getMessage()) + "}");
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "{\"status\":0,\"data\":" + str("server error: " + e) + "}");
        } finally {
            ex.close();
        }
    }

    // ---- actions ----

    private synchronized String log(Map<String, String> form) {
        int id = toInt(form.get("id"), 0);
        Map<String, String> log = logs.get(id);
        if (log == null) {
            id = nextLogId++;
            log = new LinkedHashMap<>(form);
            logs.put(id, log);
        } else {
            // Empty fields stand for nulls, so they do not erase stored values.
            for (Map.Entry<String, String> e : form.entrySet()) {
                if (!e.getValue().isEmpty()) {
                    log.put(e.getKey(), e.getValue());
                }
            }
        }
        log.put("id", String.valueOf(id));
        return "{\"status\":1,\"data\":" + id + "}";
    }

    private String upload(Map<String, String> form) {
        String raw = form.get("jsondata");
        if (raw == null || raw.isBlank()) {
            return refuse("jsondata is missing");
        }
        Object root;
        try {
            // Form decoding already happened; the app URL-encoded jsondata once more.
            root = new Lenient(URLDecoder.decode(raw, StandardCharsets.UTF_8)).parse();
        } catch (IllegalArgumentException e) {
            return refuse("jsondata does not parse: " + e.getMessage());
        }
        Map<?, ?> data = root instanceof Map ? (Map<?, ?>) root : Map.of();
        if (data.get("data") instanceof Map) {
            data = (Map<?, ?>) data.get("data");
        }
        Map<?, ?> phone = data.get("phone") instanceof Map ? (Map<?, ?>) data.get("phone") : Map.of();
        List<Map<?, ?>> rows = new ArrayList<>();
        if (data.get("log") instanceof List) {
            for (Object o : (List<?>) data.get("log")) {
                if (o instanceof Map) {
                    rows.add((Map<?, ?>) o);
                }
            }
        }
        if (rows.isEmpty()) {
            return refuse("jsondata has no log rows");
        }
        String deviceid = form.getOrDefault("deviceid", "");
        synchronized (this) {
            for (Map<?, ?> row : rows) {
                Map<String, String> u = new LinkedHashMap<>();
                putScalars(u, phone);
                if (!deviceid.isEmpty()) {
                    u.put("deviceid", deviceid);
                }
                putScalars(u, row);
                uploads.add(u);
            }
        }
        return "{\"status\":1,\"data\":true}";
    }

    private String eapp(Map<String, String> form) throws IOException {
        String appid = form.getOrDefault("appid", "").trim();
        Properties p = new Properties();
        Path file = dataDir.resolve("eapp.properties");
        if (Files.isRegularFile(file)) {
            try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                p.load(r);
            }
        }
        String version = p.getProperty(appid + ".version");
        if (appid.isEmpty() || version == null) {
            return "{\"status\":\"ERROR\",\"data\":" + str("unknown appid: " + appid) + "}";
        }
        String id = appid.matches("\\d{1,9}") ? appid : str(appid);
        return "{\"status\":1,\"data\":{\"appid\":" + id + ",\"version\":" + str(version.trim())
                + ",\"apk\":" + str(p.getProperty(appid + ".apk", "").trim()) + "}}";
    }

    private String communication(Map<String, String> form) throws IOException {
        String appid = form.getOrDefault("appid", "").trim();
        if (appid.isEmpty()) {
            return refuse("appid is missing");
        }
        int above = toInt(form.get("id"), 0);
        // Lines: appid TAB id TAB message TAB image TAB sign TAB sendtime
        TreeMap<Integer, String[]> found = new TreeMap<>();
        Path file = dataDir.resolve("communication.txt");
        List<String> lines = Files.isRegularFile(file)
                ? Files.readAllLines(file, StandardCharsets.UTF_8) : List.of();
        for (String line : lines) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\t", -1);
            int id = f.length > 2 ? toInt(f[1].trim(), -1) : -1;
            if (id < 0) {
                System.err.println("communication.txt: skipped line: " + line);
            } else if (f[0].trim().equals(appid) && id > above) {
                found.put(id, f);
            }
        }
        StringBuilder sb = new StringBuilder("{\"status\":1,\"data\":{\"pageno\":1,\"totalpages\":1,"
                + "\"hasnext\":false,\"totalcount\":" + found.size() + ",\"result\":[");
        String sep = "";
        for (Map.Entry<Integer, String[]> e : found.entrySet()) {
            String[] f = e.getValue();
            sb.append(sep).append("{\"id\":").append(e.getKey())
                    .append(",\"message\":").append(str(f[2]))
                    .append(",\"image\":").append(str(field(f, 3)))
                    .append(",\"sign\":").append(str(field(f, 4)))
                    .append(",\"sendtime\":").append(str(field(f, 5))).append('}');
            sep = ",";
        }
        return sb.append("]}}").toString();
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        Path root = dataDir.resolve("files").toAbsolutePath().normalize();
        Path file = root.resolve(name).normalize();
        if (name.isEmpty() || !file.startsWith(root) || !Files.isRegularFile(file)) {
            send(ex, 404, "{\"status\":0,\"data\":" + str("no file: " + name) + "}");
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        long size = Files.size(file);
        ex.sendResponseHeaders(200, size == 0 ? -1 : size);
        try (OutputStream out = ex.getResponseBody()) {
            Files.copy(file, out);
        }
    }

    // ---- helpers ----

    /** Query string and form-encoded body fields, decoded as UTF-8. */
    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), m);
        try (InputStream in = ex.getRequestBody()) {
            parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), m);
        }
        return m;
    }

    private static void parseForm(String s, Map<String, String> m) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String refuse(String message) {
        return "{\"status\":0,\"data\":" + str(message) + "}";
    }

    private static void putScalars(Map<String, String> to, Map<?, ?> from) {
        from.forEach((k, v) -> {
            if (v != null && !(v instanceof Map) && !(v instanceof List)) {
                to.put(String.valueOf(k), String.valueOf(v));
            }
        });
    }

    private static String field(String[] f, int i) {
        return i < f.length ? f[i] : "";
    }

    private static int toInt(String s, int dflt) {
        try {
            return s == null || s.isBlank() ? dflt : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /** A JSON string literal. */
    static String str(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.append('"').toString();
    }

    /**
     * A small lenient JSON reader: keys and scalar values may be unquoted, strings may use single
     * quotes, trailing commas are allowed. Gives Map, List, String (scalars as their text) or null.
     */
    static class Lenient {
        private final String s;
        private int pos;

        Lenient(String s) {
            this.s = s;
        }

        Object parse() {
            Object v = value();
            skip();
            if (pos < s.length()) {
                throw error("unexpected text");
            }
            return v;
        }

        private Object value() {
            skip();
            if (pos >= s.length()) {
                throw error("unexpected end");
            }
            char c = s.charAt(pos);
            if (c == '{') {
                return object();
            } else if (c == '[') {
                return array();
            } else if (c == '"' || c == '\'') {
                return string();
            }
            String word = bare();
            return word.equals("null") ? null : word;
        }

        private Map<String, Object> object() {
            Map<String, Object> m = new LinkedHashMap<>();
            pos++;
            while (true) {
                skip();
                if (peek() == '}') {
                    pos++;
                    return m;
                }
                String key = peek() == '"' || peek() == '\'' ? string() : bare();
                skip();
                if (peek() != ':') {
                    throw error("':' expected");
                }
                pos++;
                m.put(key, value());
                if (!next(',', '}')) {
                    return m;
                }
            }
        }

        private List<Object> array() {
            List<Object> l = new ArrayList<>();
            pos++;
            while (true) {
                skip();
                if (peek() == ']') {
                    pos++;
                    return l;
                }
                l.add(value());
                if (!next(',', ']')) {
                    return l;
                }
            }
        }

        /** After an element: true on the separator, false on the closing bracket. */
        private boolean next(char sep, char close) {
            skip();
            char c = peek();
            pos++;
            if (c == sep) {
                return true;
            } else if (c == close) {
                return false;
            }
            pos--;
            throw error("'" + sep + "' or '" + close + "' expected");
        }

        private String string() {
            char quote = s.charAt(pos++);
            StringBuilder sb = new StringBuilder();
            while (pos < s.length()) {
                char c = s.charAt(pos++);
                if (c == quote) {
                    return sb.toString();
                } else if (c != '\\') {
                    sb.append(c);
                    continue;
                }
                if (pos >= s.length()) {
                    break;
                }
                char e = s.charAt(pos++);
                switch (e) {
                    case 'n': sb.append('\n'); break;
                    case 'r': sb.append('\r'); break;
                    case 't': sb.append('\t'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u':
                        if (pos + 4 > s.length()) {
                            throw error("bad \\u escape");
                        }
                        try {
                            sb.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16));
                        } catch (NumberFormatException ex) {
                            throw error("bad \\u escape");
                        }
                        pos += 4;
                        break;
                    default: sb.append(e);
                }
            }
            throw error("unterminated string");
        }

        /** An unquoted key or scalar: everything up to a delimiter or whitespace. */
        private String bare() {
            int start = pos;
            while (pos < s.length() && ",:{}[]\"'".indexOf(s.charAt(pos)) < 0
                    && !Character.isWhitespace(s.charAt(pos))) {
                pos++;
            }
            if (pos == start) {
                throw error("value expected");
            }
            return s.substring(start, pos);
        }

        private char peek() {
            if (pos >= s.length()) {
                throw error("unexpected end");
            }
            return s.charAt(pos);
        }

        private void skip() {
            while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
                pos++;
            }
        }

        private IllegalArgumentException error(String what) {
            return new IllegalArgumentException(what + " at " + pos);
        }
    }
}
