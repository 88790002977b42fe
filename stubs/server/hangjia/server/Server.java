// Replacement for the app's own server (not available): the HTTPS front on port 8080 (TLS with the key that the build makes, parameters from query, form and multipart bodies, routing of /hjIf/*.do, uploaded files, generated images, the two static pages).
package hangjia.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Server {
    static final int PORT = 8080;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    interface Handler { Object handle(Req r) throws Exception; }

    static final Map<String, Handler> ROUTES = new HashMap<>();
    private static final Map<String, byte[]> PNGS = new HashMap<>();
    private static Path uploads;
    private static int uploadSeq = 1;
    private static boolean started;

    static {
        UserApi.register();
        ProfApi.register();
        OrderApi.register();
    }

    static void route(String path, Handler h) { ROUTES.put(path, h); }

    public static void main(String[] args) throws IOException {
        start(false);
        System.out.println("hangjia server ready on https://127.0.0.1:" + PORT + " (" + Store.get().summary() + ")");
    }

    /** Starts the server on 8080 in daemon threads, unless the port is taken (then one is running already). */
    public static synchronized void ensureStarted() {
        if (started) return;
        Exception[] failure = new Exception[1];
        // The JDK's dispatcher thread inherits the daemon flag of the thread that starts the server.
        Thread t = new Thread(() -> {
            try {
                start(true);
            } catch (BindException e) {
                // port 8080 in use: a server is running (another class loader or process)
            } catch (Exception e) {
                failure[0] = e;
            }
        }, "hangjia-server-start");
        t.setDaemon(true);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failure[0] != null) throw new IllegalStateException("server did not start: " + failure[0], failure[0]);
        started = true;
    }

    static HttpsServer start(boolean daemon) throws IOException {
        Store.get();
        HttpsServer s = HttpsServer.create(new InetSocketAddress(PORT), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(tls()));
        s.createContext("/", Server::serve);
        s.setExecutor(Executors.newFixedThreadPool(8, r -> {
            Thread th = new Thread(r, "hangjia-server");
            th.setDaemon(daemon);
            return th;
        }));
        s.start();
        return s;
    }

    /** The TLS context from the key store that the build makes (-Dhangjia.server.keystore, password hangjia). */
    static SSLContext tls() throws IOException {
        char[] password = "hangjia".toCharArray();
        try (InputStream in = Files.newInputStream(Path.of(System.getProperty("hangjia.server.keystore", "target/hangjia-server.p12")))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (GeneralSecurityException e) {
            throw new IOException("server key: " + e, e);
        }
    }

    // ---- requests ----

    static final class Req {
        final Map<String, List<String>> params = new LinkedHashMap<>();
        /** file field name -> URL of the stored upload */
        final Map<String, String> files = new LinkedHashMap<>();

        void add(String k, String v) { params.computeIfAbsent(k, x -> new ArrayList<>()).add(v); }

        /** The first value, trimmed; "" when absent (a literal "null" counts as absent). */
        String p(String k) {
            List<String> v = params.get(k);
            if (v == null || v.isEmpty() || v.get(0) == null) return "";
            String s = v.get(0).trim();
            return "null".equals(s) ? "" : s;
        }

        boolean has(String k) { return params.containsKey(k); }

        List<String> all(String k) { return params.getOrDefault(k, new ArrayList<>()); }
    }

    static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        form(ex.getRequestURI().getRawQuery(), r);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length == 0) return r;
        Matcher m = Pattern.compile("boundary=(?:\"([^\"]+)\"|([^;\\s]+))").matcher(type == null ? "" : type);
        if (type != null && type.toLowerCase().startsWith("multipart/") && m.find())
            multipart(body, m.group(1) != null ? m.group(1) : m.group(2), r);
        else
            form(new String(body, StandardCharsets.UTF_8), r);
        return r;
    }

    static void form(String s, Req r) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            r.add(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    static void multipart(byte[] body, String boundary, Req r) throws IOException {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') start += 2;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
            int hdrEnd = indexOf(body, crlf2, start);
            if (hdrEnd >= 0 && hdrEnd <= end) {
                String headers = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
                String name = attr(headers, "name"), filename = attr(headers, "filename");
                byte[] content = Arrays.copyOfRange(body, Math.min(hdrEnd + 4, end), end);
                if (name != null && filename != null) {
                    if (content.length > 0) r.files.put(name, saveUpload(filename, content));
                } else if (name != null) {
                    r.add(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    static String attr(String headers, String key) {
        Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    static synchronized String saveUpload(String filename, byte[] content) throws IOException {
        if (uploads == null) {
            uploads = Files.createTempDirectory("hangjia-uploads-");
            uploads.toFile().deleteOnExit();
        }
        String base = filename.replace('\\', '/');
        base = base.substring(base.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        if (base.isEmpty() || base.startsWith(".")) base = "upload" + base;
        if (!base.contains(".")) base += ".jpg";
        String name = (uploadSeq++) + "_" + base;
        Path f = uploads.resolve(name);
        Files.write(f, content);
        f.toFile().deleteOnExit();
        return Store.BASE + "/hjIf/files/" + name;
    }

    // ---- responses ----

    static void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/hjIf/files/")) file(ex, path.substring("/hjIf/files/".length()));
            else if (path.startsWith("/hjIf/img/")) send(ex, 200, "image/png", png(path.substring("/hjIf/img/".length())));
            else if (path.equals("/54web/text/about_text.html") || path.equals("/54web/text/help_text.html"))
                send(ex, 200, "text/html; charset=UTF-8", page(path.contains("about")));
            else {
                Handler h = ROUTES.get(path);
                if (h == null) {
                    json(ex, 404, Map.of("result_code", "-1", "result_err", "no such path: " + path));
                    return;
                }
                Req r = parse(ex);
                Thread.sleep(Long.getLong("hangjia.server.delayMillis", 0));
                Object out;
                synchronized (Store.LOCK) {
                    out = h.handle(r);
                }
                json(ex, 200, out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                json(ex, 500, Map.of("result_code", "-1", "result_err", String.valueOf(e)));
            } catch (IOException ignored) {
            }
        } finally {
            ex.close();
        }
    }

    static void json(HttpExchange ex, int code, Object o) throws IOException {
        send(ex, code, "application/json; charset=UTF-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    static void file(HttpExchange ex, String name) throws IOException {
        Path f;
        synchronized (Server.class) {
            f = uploads == null || name.contains("/") || name.contains("..") ? null : uploads.resolve(name);
        }
        if (f == null || !Files.isRegularFile(f)) {
            json(ex, 404, Map.of("result_code", "-1", "result_err", "no such file: " + name));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(name);
        send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f));
    }

    /** A solid-colour PNG; the name starts with the colour as six hex digits, e.g. e57373.png. */
    static synchronized byte[] png(String name) throws IOException {
        byte[] b = PNGS.get(name);
        if (b != null) return b;
        int rgb = name.matches("(?i)[0-9a-f]{6}.*") ? Integer.parseInt(name.substring(0, 6), 16) : 0x9e9e9e;
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, 96, 96);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        PNGS.put(name, b = out.toByteArray());
        return b;
    }

    static byte[] page(boolean about) {
        String title = about ? "关于航家" : "使用帮助";
        String text = about
                ? "<p>航家帮你找到身边的行家：按分类、地点或关键字找到行家，预约他的技能课程，约好时间和地点，付款、见面、评价。</p>"
                : "<p>1. 登录：输入手机号，获取验证码后登录。</p><p>2. 约见：在行家主页选择技能、时间和地点，提交订单，行家确认后付款。</p>"
                + "<p>3. 成为行家：在“我的”里申请成为行家，审核通过后即可发布技能、管理课程时间和订单。</p>";
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + text + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    // ---- JSON building ----

    /** An ordered JSON object from key, value pairs. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        return m;
    }

    static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = obj("result_code", "0", "result_err", "ok");
        m.putAll(obj(kv));
        return m;
    }

    static Map<String, Object> err(String msg, Object... kv) {
        Map<String, Object> m = obj("result_code", "-1", "result_err", msg);
        m.putAll(obj(kv));
        return m;
    }
}
