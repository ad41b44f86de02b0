/*
 * Stand-in for the app's backend server (which can't be had) and for the Qiniu upload service: a small
 * HTTP server (JDK com.sun.net.httpserver) answering every call the app's Constance builds under
 * <server>/API/<group>/<name> in the envelope {"status":"succ"|"fail","info":...}, the web pages the app
 * loads, the images its data names (/images/..), the Qiniu upload token (/API/Qiniu/token), the photo
 * upload (multipart POST to the server's root) and the uploaded photos (/upload/<key>).
 *
 * Start: java stubserver.StubServer [port [data-file]]   (port 8080, data stubs/server-data.json)
 * In a test: StubServer server = StubServer.start(0); System.setProperty("toutiao.server", server.getAddress());
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves the app's API calls, web pages, images, downloads, the Qiniu token and the photo uploads
 * all from one local HTTP server. Each request is routed by its path in serve, and API answers
 * come from a ServerState built once from the data file. Uploaded photos are fetched back from the
 * same server under /upload/.
 */
public class StubServer {

    public static final String DEFAULT_DATA = "stubs/server-data.json";

    private static final String JSON = "application/json; charset=UTF-8";
    private static final String HTML = "text/html; charset=UTF-8";

    private final HttpServer http;
    private final ExecutorService executor;
    private final ServerState state;
    private final Pages pages;
    private final QiniuStore qiniu = new QiniuStore();
    private final File imagesDir;
    private final File downloadDir;

    private StubServer(int port, File dataFile) throws IOException {
        String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
        state = new ServerState(JsonParser.parseString(text).getAsJsonObject());
        pages = new Pages(state);
        File dir = dataFile.getAbsoluteFile().getParentFile();
        imagesDir = new File(dir, "images");
        downloadDir = new File(dir, "download");
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String data = args.length > 1 ? args[1] : DEFAULT_DATA;
        StubServer server = start(port, data);
        System.out.println("stub server running at " + server.getAddress() + " (data " + data + ")");
    }

    /** Starts on the port (0 = a free one) with stubs/server-data.json (relative to the working directory). */
    public static StubServer start(int port) throws IOException {
        return start(port, DEFAULT_DATA);
    }

    public static StubServer start(int port, String dataFile) throws IOException {
        return new StubServer(port, new File(dataFile));
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:<port>", the value for System property "toutiao.server". */
    public String getAddress() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The last SMS code the server made for the phone (register or find password), or null. */
    public String getSmsCode(String phone) {
        return state.smsCode(phone);
    }

    /** Adds a news item (JSON like an entry of "news" in the data file, id optional) and returns its id. */
    public int addNews(String newsJson) {
        return state.addNews(newsJson);
    }

    /** The latest version the update check offers, and whether updating to it is forced (as "version" in the data file). */
    public void setLatestVersion(String latest, boolean forced) {
        state.setLatestVersion(latest, forced);
    }

    // ================= HTTP =================

    private void serve(HttpExchange exchange) throws IOException {
        try {
            byte[] body = readAll(exchange.getRequestBody());
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String host = exchange.getRequestHeaders().getFirst("Host");
            String base = host == null || host.length() == 0 ? getAddress() : "http://" + host;
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");

            if (path.equals("/API/Qiniu/token")) {
                JsonObject o = new JsonObject();
                o.addProperty("uptoken", qiniu.token());
                send(exchange, 200, JSON, o.toString());
            } else if (path.startsWith("/API/")) {
                Map<String, String> params = params(exchange.getRequestURI().getRawQuery(), contentType, body);
                String[] parts = path.substring("/API/".length()).split("/");
                if (parts.length != 2) {
                    send(exchange, 200, JSON, ServerState.fail("接口不存在").toString());
                    return;
                }
                api(exchange, method, parts[0], parts[1], params, base);
            } else if ("GET".equals(method) && path.startsWith("/images/")) {
                sendFile(exchange, imagesDir, path.substring("/images/".length()));
            } else if ("GET".equals(method) && path.startsWith("/download/")) {
                sendFile(exchange, downloadDir, path.substring("/download/".length()));
            } else if ("GET".equals(method) && path.startsWith("/upload/")) {
                byte[] file = qiniu.get(path.substring("/upload/".length()));
                if (file == null) {
                    send(exchange, 404, "text/plain; charset=UTF-8", "not found");
                } else {
                    send(exchange, 200, imageType(file), file);
                }
            } else if ("POST".equals(method) && contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")) {
                QiniuStore.Answer answer = qiniu.upload(contentType, body);
                putExactHeader(exchange.getResponseHeaders(), "X-Reqid", Long.toHexString(System.nanoTime()));
                send(exchange, answer.status, JSON, answer.json.getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain; charset=UTF-8", "not found");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=UTF-8", "server error: " + e);
        } finally {
            exchange.close();
        }
    }

    private void api(HttpExchange exchange, String method, String group, String name, Map<String, String> p, String base)
            throws IOException {
        String html = null;
        JsonObject reply;
        try {
            switch (group + "/" + name) {
                // ---- pages ----
                case "News/WORD_NEWS_PAGE_DETAIL":
                    html = pages.article(p, base);
                    break;
                case "System/FIND_CAR_WEB":
                    html = pages.findCar(p, base);
                    break;
                case "System/FEED_BACK_WEB":
                    html = pages.feedback(method, p, base);
                    break;
                case "System/ABOUT_ME_WEB":
                    html = pages.about(base);
                    break;
                case "System/RECOMMENDED_APPLICATIONS_WEB":
                    html = pages.apps(base);
                    break;
                case "System/FIND_USER_PASSWORD_WEB":
                    html = pages.findPassword(method, p, base);
                    break;
                default:
            }
        } catch (ServerState.Fail f) {
            send(exchange, 404, HTML, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><p>"
                    + Pages.esc(f.getMessage()) + "</p></body></html>");
            return;
        }
        if (html != null) {
            send(exchange, 200, HTML, html);
            return;
        }
        try {
            reply = call(group + "/" + name, p, base);
        } catch (ServerState.Fail f) {
            reply = ServerState.fail(f.getMessage());
        }
        send(exchange, 200, JSON, reply.toString());
    }

    private JsonObject call(String api, Map<String, String> p, String base) {
        switch (api) {
            // ---- News ----
            case "News/INDEX":
                return state.index(p, base);
            case "News/INDEX_CHANGE_PAGE":
                return state.indexChangePage(p, base);
            case "News/CATELIST":
                return state.cateList(p, base);
            case "News/CATELIST_NEXT_PAGE":
                return state.cateListNextPage(p, base);
            case "News/SEARCH":
                return state.search(p, base);
            case "News/SEARCH_NEXT_PAGE":
                return state.searchNextPage(p, base);
            case "News/SEARCH_HOT":
                return state.searchHot();
            case "News/PAGE":
                return state.page(p, base);
            case "News/PHOTO_NEWS_DETAIL":
                return state.photoNewsDetail(p, base);
            case "News/VIDEO_NEWS":
                return state.videoNews(p, base);
            case "News/COMMENT_LIST":
                return state.commentListFirst(p, base);
            case "News/COMMENT_LIST_NEXT_PAGE":
                return state.commentListNextPage(p, base);
            case "News/SEND_COMMENT":
                return state.sendComment(p);
            case "News/REPLY_COMMENT":
                return state.replyComment(p);
            case "News/COMMENT_GREAT":
                return state.commentGreat(p, true);
            case "News/UN_COMMENT_GREAT":
                return state.commentGreat(p, false);
            case "News/FAV":
                return state.fav(p, true);
            case "News/UN_FAV":
                return state.fav(p, false);
            case "News/GREAT":
                return state.great(p, true);
            case "News/UN_GREAT":
                return state.great(p, false);
            case "News/FOLLOW":
                return state.follow(p, true);
            case "News/UN_FOLLOW":
                return state.follow(p, false);
            case "News/FOLLOW_LIST":
                return state.followList(p, base);
            case "News/FOLLOW_SOURCE_LIST":
                return state.followSourceList(p, base);
            case "News/SOURCE_NEWS_LIST":
                return state.sourceNewsList(p, base);
            // ---- MyCenter ----
            case "MyCenter/MY_COMMENT_LIST":
            case "MyCenter/MY_COMMENT_LIST_NEXT_PAGE":
                return state.myCommentList(p, base);
            case "MyCenter/MY_FAV_LIST":
            case "MyCenter/MY_FAV_LIST_NEXT_PAGE":
                return state.myFavList(p, base);
            // ---- User ----
            case "User/REGISTER_DEVICE":
                return state.registerDevice(p, base);
            case "User/RE_CONNECT":
                return state.reConnect(p, base);
            case "User/loginUser":
                return state.loginUser(p, base);
            case "User/BIND":
                return state.bind(p, base);
            case "User/LOGOUT":
                return state.logout(p);
            case "User/SET_PUSH_OPEN":
                return state.setPushOpen(p);
            case "User/RegUser":
                return state.regUser(p, base);
            case "User/sendVerificationMessage":
                return state.sendVerificationMessage(p);
            case "User/verificationMobileMessageCode":
                return state.verificationMobileMessageCode(p);
            // ---- System ----
            case "System/CHECK_UPDATE":
                return state.checkUpdate(p, base);
            case "System/START_APP_LOADING_DRAWABLE":
                return state.loadingDrawable(base);
            default:
                throw new ServerState.Fail("接口不存在: " + api);
        }
    }

    /** Parameters from the query string and an url-encoded form body alike (UTF-8). */
    static Map<String, String> params(String rawQuery, String contentType, byte[] body) {
        Map<String, String> params = new HashMap<>();
        parseForm(rawQuery, params);
        if (body.length > 0 && (contentType == null || contentType.toLowerCase().startsWith("application/x-www-form-urlencoded"))) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                into.put(key, value);
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                // a malformed pair is skipped
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private void sendFile(HttpExchange exchange, File dir, String name) throws IOException {
        File file = new File(dir, name);
        if (name.length() == 0 || name.contains("/") || name.contains("\\") || name.startsWith(".") || !file.isFile()) {
            send(exchange, 404, "text/plain; charset=UTF-8", "not found");
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        String type = name.endsWith(".apk") ? "application/vnd.android.package-archive" : imageType(bytes);
        send(exchange, 200, type, bytes);
    }

    /**
     * The Qiniu SDK 7.0.9 takes a reply as its own only with a header named exactly "X-Reqid" (a case-sensitive
     * compare; without it: "remote is not qiniu server!" and a second upload). The JDK server writes every header
     * name as "X-reqid", so this one goes into the exchange's header map as spelt. If that map can't be reached,
     * the header is set the ordinary way.
     */
    @SuppressWarnings("unchecked")
    private static void putExactHeader(Headers headers, String name, String value) {
        try {
            Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
            Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            Object unsafe = theUnsafe.get(null);
            long offset = (Long) unsafeClass.getMethod("objectFieldOffset", Field.class)
                    .invoke(unsafe, Headers.class.getDeclaredField("map"));
            Map<String, List<String>> raw = (Map<String, List<String>>) unsafeClass
                    .getMethod("getObject", Object.class, long.class).invoke(unsafe, headers, offset);
            raw.put(name, Collections.singletonList(value));
        } catch (Exception | LinkageError e) {
            headers.set(name, value);
        }
    }

    static String imageType(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return "image/png";
        }
        if (b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
            return "image/jpeg";
        }
        if (b.length > 2 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') {
            return "image/gif";
        }
        if (b.length > 11 && b[0] == 'R' && b[1] == 'I' && b[8] == 'W' && b[9] == 'E') {
            return "image/webp";
        }
        return "application/octet-stream";
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        send(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head ? -1 : bytes.length == 0 ? -1 : bytes.length);
        if (!head && bytes.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }
}
