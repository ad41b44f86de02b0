/*
 * Stand-in for the app's backend server (which can't be had): the in-memory data and logic behind the
 * /API/... calls the app's Constance builds. Devices and sessions, users (phone login and register with an
 * SMS code, Sina/QQ bind), news lists and details, likes, favourites, comments, followed sources, push
 * switch, update check and splash photos. News, sources and settings come from the data file
 * (stubs/server-data.json); everything else lives in memory while the server runs.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.ToIntFunction;

public class ServerState {

    static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    static final int HOME_CATE_ID = 1024;
    static final String DEFAULT_AVATAR = "/images/avatar.png";

    // ---- data given by the data file ----
    final JsonObject data;
    final int pageSize;
    final Map<Integer, String> categories = new LinkedHashMap<>();
    final Map<String, Source> sources = new LinkedHashMap<>();
    final Map<Integer, News> news = new HashMap<>();

    // ---- state kept in memory ----
    final Map<String, Device> devices = new HashMap<>();
    final Map<String, String> sessions = new HashMap<>(); // sessionId -> regId
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, String> smsCodes = new HashMap<>(); // phone -> code
    final Map<Integer, Set<Integer>> likes = new HashMap<>(); // userId -> newsIds
    final Map<Integer, Map<Integer, Integer>> favs = new HashMap<>(); // userId -> newsId -> fav sequence
    final Map<Integer, Set<String>> follows = new HashMap<>(); // userId -> sourceIds
    final List<Comment> comments = new ArrayList<>();
    final List<String> feedback = new ArrayList<>();
    private int nextUserId = 1;
    private int nextCommentId = 1;
    private int nextFavSeq = 1;
    private final SecureRandom random = new SecureRandom();

    static class Device {
        String regId, deviceId, platform, version;
        boolean pushOpen = true;
        int userId;
    }

    static class User {
        int id;
        String phone, password, name, photo, platform, platformId, accessToken, addTime, lastLogin;
    }

    static class Source {
        String id, name, photo, intro, initial;
    }

    static class News {
        int id, cateId, hot;
        String title, openMode, displayMode, type, sourceId, postTime, summary, gourl, videoHtml;
        List<String> images = new ArrayList<>();
        List<String> content = new ArrayList<>();
    }

    static class Comment {
        int id, newsId, userId, replyId;
        String post, addTime;
        Set<Integer> likers = new HashSet<>();
    }

    /** A thrown failure becomes {"status":"fail","info":{"message":...}}. */
    static class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    ServerState(JsonObject data) {
        this.data = data;
        this.pageSize = data.has("pageSize") ? data.get("pageSize").getAsInt() : 10;
        for (JsonElement e : array(data, "categories")) {
            JsonObject c = e.getAsJsonObject();
            categories.put(c.get("id").getAsInt(), str(c, "name"));
        }
        for (JsonElement e : array(data, "sources")) {
            JsonObject o = e.getAsJsonObject();
            Source s = new Source();
            s.id = str(o, "id");
            s.name = str(o, "name");
            s.photo = str(o, "photo");
            s.intro = str(o, "intro");
            s.initial = str(o, "initial");
            sources.put(s.id, s);
        }
        for (JsonElement e : array(data, "news")) {
            putNews(e.getAsJsonObject());
        }
    }

    // ================= helpers =================

    static JsonArray array(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static String p(Map<String, String> params, String key) {
        String v = params.get(key);
        return v == null ? "" : v;
    }

    static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    static String abs(String base, String url) {
        if (url == null || url.length() == 0) {
            return "";
        }
        return url.startsWith("/") && !url.startsWith("//") ? base + url : url;
    }

    static String now() {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date());
    }

    static JsonObject succ(JsonElement info) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "succ");
        o.add("info", info);
        return o;
    }

    static JsonObject succ(String info) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "succ");
        o.addProperty("info", info);
        return o;
    }

    static JsonObject fail(String message) {
        JsonObject info = new JsonObject();
        info.addProperty("message", message);
        JsonObject o = new JsonObject();
        o.addProperty("status", "fail");
        o.add("info", info);
        return o;
    }

    static JsonArray strings(List<String> list, String base) {
        JsonArray a = new JsonArray();
        for (String s : list) {
            a.add(abs(base, s));
        }
        return a;
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    static boolean isPhone(String phone) {
        return phone.matches("1\\d{10}");
    }

    News putNews(JsonObject o) {
        News n = new News();
        n.id = o.has("id") ? o.get("id").getAsInt() : maxNewsId() + 1;
        n.cateId = o.has("cateId") ? o.get("cateId").getAsInt() : 0;
        n.hot = o.has("hot") ? o.get("hot").getAsInt() : 0;
        n.title = str(o, "title");
        n.openMode = str(o, "openMode");
        n.displayMode = o.has("displayMode") ? str(o, "displayMode") : "A";
        n.type = o.has("type") ? str(o, "type") : "default";
        n.sourceId = str(o, "sourceId");
        n.postTime = o.has("postTime") ? str(o, "postTime") : now();
        n.summary = str(o, "summary");
        n.gourl = o.has("gourl") ? str(o, "gourl") : null;
        n.videoHtml = o.has("videoHtml") ? str(o, "videoHtml") : null;
        for (JsonElement e : array(o, "images")) {
            n.images.add(e.getAsString());
        }
        for (JsonElement e : array(o, "content")) {
            n.content.add(e.getAsString());
        }
        news.put(n.id, n);
        return n;
    }

    private int maxNewsId() {
        int max = 0;
        for (Integer id : news.keySet()) {
            max = Math.max(max, id);
        }
        return max;
    }

    /** Adds one news item (JSON like an entry of "news" in the data file) and returns its id. */
    synchronized int addNews(String json) {
        return putNews(JsonParser.parseString(json).getAsJsonObject()).id;
    }

    /** News newest first (by id, descending). */
    List<News> newsDesc() {
        List<News> list = new ArrayList<>(news.values());
        Collections.sort(list, new Comparator<News>() {
            @Override
            public int compare(News a, News b) {
                return b.id - a.id;
            }
        });
        return list;
    }

    News newsOf(Map<String, String> params) {
        News n = news.get(parseInt(p(params, "newsId"), -1));
        if (n == null) {
            throw new Fail("新闻不存在");
        }
        return n;
    }

    // ================= sessions =================

    Device deviceOf(Map<String, String> params) {
        String regId = sessions.get(p(params, "sessionId"));
        return regId == null ? null : devices.get(regId);
    }

    /** The logged-in user of the request's session, or null. */
    User userOf(Map<String, String> params) {
        Device d = deviceOf(params);
        return d == null ? null : users.get(d.userId);
    }

    User requireUser(Map<String, String> params) {
        User u = userOf(params);
        if (u == null) {
            throw new Fail("请先登录");
        }
        return u;
    }

    private String newSession(Device d) {
        String sessionId = randomHex(16);
        sessions.put(sessionId, d.regId);
        return sessionId;
    }

    /** The request's session if it belongs to the device, otherwise a new one. */
    private String sessionFor(Device d, Map<String, String> params) {
        String sessionId = p(params, "sessionId");
        if (d.regId.equals(sessions.get(sessionId))) {
            return sessionId;
        }
        return newSession(d);
    }

    /** The device named by regId, else the device of the session. */
    private Device deviceForLogin(Map<String, String> params) {
        Device d = devices.get(p(params, "regId"));
        if (d == null) {
            d = deviceOf(params);
        }
        if (d == null) {
            throw new Fail("设备未注册");
        }
        return d;
    }

    JsonObject userJson(User u, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(u.id));
        o.addProperty("name", u.name);
        o.addProperty("photo", abs(base, u.photo.length() == 0 ? DEFAULT_AVATAR : u.photo));
        o.addProperty("gender", "");
        o.addProperty("city", "");
        o.addProperty("province", "");
        o.addProperty("location", "");
        o.addProperty("description", "");
        o.addProperty("platform", u.platform);
        o.addProperty("open_id", u.platformId);
        o.addProperty("access_token", u.accessToken);
        o.addProperty("last_login", u.lastLogin);
        o.addProperty("add_time", u.addTime);
        o.addProperty("custom_count", "0");
        o.addProperty("alert_count", "0");
        return o;
    }

    /** RegDeviceAndReConnection: sessionId, regId, userId, user. */
    private JsonObject connection(Device d, String sessionId, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("sessionId", sessionId);
        o.addProperty("regId", d.regId);
        User u = users.get(d.userId);
        o.addProperty("userId", u == null ? 0 : u.id);
        o.add("user", u == null ? JsonNull.INSTANCE : userJson(u, base));
        return o;
    }

    private JsonObject logIn(Device d, User u, Map<String, String> params, String base) {
        d.userId = u.id;
        u.lastLogin = now();
        return succ(connection(d, sessionFor(d, params), base));
    }

    // ================= User API =================

    synchronized JsonObject registerDevice(Map<String, String> params, String base) {
        Device d = new Device();
        do {
            d.regId = randomHex(12);
        } while (devices.containsKey(d.regId));
        d.deviceId = p(params, "deviceId");
        d.platform = p(params, "platform");
        d.version = p(params, "version");
        devices.put(d.regId, d);
        return succ(connection(d, newSession(d), base));
    }

    synchronized JsonObject reConnect(Map<String, String> params, String base) {
        Device d = devices.get(p(params, "regId"));
        if (d == null) {
            throw new Fail("设备未注册");
        }
        return succ(connection(d, newSession(d), base));
    }

    synchronized JsonObject loginUser(Map<String, String> params, String base) {
        Device d = deviceForLogin(params);
        String phone = p(params, "phone");
        for (User u : users.values()) {
            if (phone.equals(u.phone) && u.password.equals(p(params, "password"))) {
                return logIn(d, u, params, base);
            }
        }
        throw new Fail("手机号或密码错误");
    }

    synchronized JsonObject bind(Map<String, String> params, String base) {
        String platform = p(params, "platform");
        String platformId = p(params, "platformId");
        if (!"qq".equals(platform) && !"weibo".equals(platform)) {
            throw new Fail("不支持的登录平台");
        }
        if (platformId.length() == 0) {
            throw new Fail("缺少平台帐号");
        }
        Device d = deviceForLogin(params);
        User found = null;
        for (User u : users.values()) {
            if (platform.equals(u.platform) && platformId.equals(u.platformId)) {
                found = u;
            }
        }
        if (found == null) {
            found = newUser("", "", ("qq".equals(platform) ? "QQ用户" : "微博用户")
                    + platformId.substring(Math.max(0, platformId.length() - 4)), "", platform, platformId);
        }
        found.accessToken = p(params, "accessToken");
        return logIn(d, found, params, base);
    }

    private User newUser(String phone, String password, String name, String photo, String platform, String platformId) {
        User u = new User();
        u.id = nextUserId++;
        u.phone = phone;
        u.password = password;
        u.name = name;
        u.photo = photo;
        u.platform = platform;
        u.platformId = platformId;
        u.accessToken = "";
        u.addTime = now();
        u.lastLogin = u.addTime;
        users.put(u.id, u);
        return u;
    }

    synchronized JsonObject logout(Map<String, String> params) {
        Device d = deviceOf(params);
        if (d == null) {
            throw new Fail("会话无效");
        }
        d.userId = 0;
        return succ("ok");
    }

    synchronized JsonObject setPushOpen(Map<String, String> params) {
        Device d = deviceOf(params);
        if (d == null) {
            throw new Fail("会话无效");
        }
        String open = p(params, "open");
        if (!"yes".equals(open) && !"no".equals(open)) {
            throw new Fail("参数错误");
        }
        d.pushOpen = "yes".equals(open);
        return succ(open);
    }

    User userByPhone(String phone) {
        for (User u : users.values()) {
            if (phone.length() > 0 && phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    /** Makes a 6-digit code for the phone and "sends" it: the console stands in for the SMS gateway. */
    String sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("[SMS] " + phone + " 验证码: " + code);
        return code;
    }

    synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    synchronized JsonObject sendVerificationMessage(Map<String, String> params) {
        String phone = p(params, "phone");
        if (!isPhone(phone)) {
            throw new Fail("手机号码格式不正确");
        }
        if (userByPhone(phone) != null) {
            throw new Fail("该手机号已注册");
        }
        sendCode(phone);
        return succ(phone);
    }

    synchronized JsonObject verificationMobileMessageCode(Map<String, String> params) {
        String code = p(params, "code");
        if (code.length() == 0 || !code.equals(smsCodes.get(p(params, "phone")))) {
            throw new Fail("验证码有误");
        }
        return succ(code);
    }

    synchronized JsonObject regUser(Map<String, String> params, String base) {
        String phone = p(params, "phone");
        String code = p(params, "code");
        if (code.length() == 0 || !code.equals(smsCodes.get(phone))) {
            throw new Fail("验证码有误");
        }
        if (userByPhone(phone) != null) {
            throw new Fail("该手机号已注册");
        }
        if (p(params, "password").length() < 6) {
            throw new Fail("密码至少6位");
        }
        if (p(params, "nickName").trim().length() == 0) {
            throw new Fail("请填写昵称");
        }
        Device d = deviceForLogin(params);
        User u = newUser(phone, p(params, "password"), p(params, "nickName").trim(), p(params, "photo"), "phone", "");
        smsCodes.remove(phone);
        return logIn(d, u, params, base);
    }

    /** Find-password page: a new password for a registered phone, checked with its SMS code. */
    synchronized String resetPassword(String phone, String code, String password) {
        User u = userByPhone(phone);
        if (u == null) {
            return "该手机号未注册";
        }
        if (code.length() == 0 || !code.equals(smsCodes.get(phone))) {
            return "验证码有误";
        }
        if (password.length() < 6) {
            return "密码至少6位";
        }
        u.password = password;
        smsCodes.remove(phone);
        return null;
    }

    synchronized String sendResetCode(String phone) {
        if (userByPhone(phone) == null) {
            return "该手机号未注册";
        }
        sendCode(phone);
        return null;
    }

    synchronized void addFeedback(Map<String, String> params, String content, String contact) {
        User u = userOf(params);
        String line = now() + " [" + (u == null ? "anonymous" : "user " + u.id) + "] " + contact + ": " + content;
        feedback.add(line);
        System.out.println("[feedback] " + line);
    }

    // ================= news lists =================

    private Set<Integer> likesOf(User u) {
        return u == null || !likes.containsKey(u.id) ? Collections.<Integer>emptySet() : likes.get(u.id);
    }

    private int likeCount(News n) {
        int count = 0;
        for (Set<Integer> s : likes.values()) {
            if (s.contains(n.id)) {
                count++;
            }
        }
        return count;
    }

    String sourceName(News n) {
        Source s = sources.get(n.sourceId);
        return s == null ? "" : s.name;
    }

    String gourl(News n, String base) {
        return n.gourl != null ? abs(base, n.gourl) : base + "/API/News/WORD_NEWS_PAGE_DETAIL?newsId=" + n.id;
    }

    JsonObject statuses(News n, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(n.id));
        o.addProperty("title", n.title);
        o.add("images", strings(n.images, base));
        o.addProperty("hot", n.hot + likeCount(n));
        o.addProperty("postTime", n.postTime);
        o.addProperty("source", sourceName(n));
        o.addProperty("type", n.type);
        o.addProperty("displayMode", n.displayMode);
        o.addProperty("openMode", n.openMode);
        o.addProperty("gourl", gourl(n, base));
        return o;
    }

    /** Items older than sinceId ("" = from the newest), at most one page. */
    private <T> List<T> pageOlder(List<T> desc, String sinceId, ToIntFunction<T> id) {
        int since = sinceId.trim().length() == 0 ? Integer.MAX_VALUE : parseInt(sinceId, Integer.MIN_VALUE);
        List<T> page = new ArrayList<>();
        for (T item : desc) {
            if (id.applyAsInt(item) < since && page.size() < pageSize) {
                page.add(item);
            }
        }
        return page;
    }

    private List<News> pageOlder(List<News> desc, String sinceId) {
        return pageOlder(desc, sinceId, n -> n.id);
    }

    /** NewsListData; an empty page echoes the given sinceId/maxId. */
    private JsonObject listData(List<News> page, String sinceId, String maxId, String refresh, String base) {
        JsonObject o = new JsonObject();
        JsonArray a = new JsonArray();
        for (News n : page) {
            a.add(statuses(n, base));
        }
        o.add("statuses", a);
        o.addProperty("sinceId", page.isEmpty() ? sinceId : String.valueOf(page.get(page.size() - 1).id));
        o.addProperty("maxId", page.isEmpty() ? maxId : String.valueOf(page.get(0).id));
        o.addProperty("updateCount", page.size());
        o.addProperty("refresh", refresh);
        return o;
    }

    private List<News> ofCategory(int cateId) {
        if (cateId != HOME_CATE_ID && !categories.containsKey(cateId)) {
            throw new Fail("分类不存在");
        }
        List<News> list = new ArrayList<>();
        for (News n : newsDesc()) {
            if (cateId == HOME_CATE_ID || n.cateId == cateId) {
                list.add(n);
            }
        }
        return list;
    }

    synchronized JsonObject index(Map<String, String> params, String base) {
        return succ(listData(pageOlder(ofCategory(HOME_CATE_ID), ""), "", "", "no", base));
    }

    /**
     * "down": the page older than sinceId; the client's maxId stays the newest shown.
     * "up": the items newer than maxId, to be put before the shown ones (sinceId stays the client's); when more
     * than a page is new (or there is no maxId), a fresh first page with refresh "yes".
     */
    synchronized JsonObject indexChangePage(Map<String, String> params, String base) {
        List<News> all = ofCategory(HOME_CATE_ID);
        String sinceId = p(params, "sinceId");
        String maxId = p(params, "maxId");
        String direction = p(params, "direction");
        if ("down".equals(direction)) {
            List<News> page = pageOlder(all, sinceId);
            JsonObject o = listData(page, sinceId, maxId, "no", base);
            if (maxId.length() > 0) {
                o.addProperty("maxId", maxId);
            }
            return succ(o);
        } else if ("up".equals(direction)) {
            int max = parseInt(maxId, -1);
            List<News> newer = new ArrayList<>();
            for (News n : all) {
                if (n.id > max) {
                    newer.add(n);
                }
            }
            if (max < 0 || newer.size() > pageSize) {
                return succ(listData(pageOlder(all, ""), sinceId, maxId, "yes", base));
            }
            JsonObject o = listData(newer, sinceId, maxId, "no", base);
            o.addProperty("sinceId", sinceId);
            return succ(o);
        }
        throw new Fail("参数错误");
    }

    synchronized JsonObject cateList(Map<String, String> params, String base) {
        return succ(listData(pageOlder(ofCategory(parseInt(p(params, "cateId"), -1)), ""), "", "", "no", base));
    }

    synchronized JsonObject cateListNextPage(Map<String, String> params, String base) {
        String sinceId = p(params, "sinceId");
        List<News> page = pageOlder(ofCategory(parseInt(p(params, "cateId"), -1)), sinceId);
        return succ(listData(page, sinceId, "", "no", base));
    }

    private List<News> search(String keyword) {
        List<News> list = new ArrayList<>();
        String k = keyword.trim().toLowerCase(Locale.ROOT);
        if (k.length() == 0) {
            return list;
        }
        for (News n : newsDesc()) {
            if (n.title.toLowerCase(Locale.ROOT).contains(k) || n.summary.toLowerCase(Locale.ROOT).contains(k)
                    || sourceName(n).toLowerCase(Locale.ROOT).contains(k)) {
                list.add(n);
            }
        }
        return list;
    }

    synchronized JsonObject search(Map<String, String> params, String base) {
        return succ(listData(pageOlder(search(p(params, "keyword")), ""), "", "", "no", base));
    }

    synchronized JsonObject searchNextPage(Map<String, String> params, String base) {
        String sinceId = p(params, "sinceId");
        return succ(listData(pageOlder(search(p(params, "keyword")), sinceId), sinceId, "", "no", base));
    }

    synchronized JsonObject searchHot() {
        JsonObject o = new JsonObject();
        o.add("word", array(data, "hotWords"));
        return succ(o);
    }

    // ================= details =================

    private String yesNo(boolean b) {
        return b ? "yes" : "no";
    }

    private boolean faved(User u, News n) {
        return u != null && favs.containsKey(u.id) && favs.get(u.id).containsKey(n.id);
    }

    int commentsCount(News n) {
        int count = 0;
        for (Comment c : comments) {
            if (c.newsId == n.id) {
                count++;
            }
        }
        return count;
    }

    synchronized JsonObject page(Map<String, String> params, String base) {
        News n = newsOf(params);
        User u = userOf(params);
        JsonObject o = new JsonObject();
        o.addProperty("title", n.title);
        o.add("images", strings(n.images, base));
        o.addProperty("gourl", gourl(n, base));
        o.addProperty("liked", yesNo(likesOf(u).contains(n.id)));
        o.addProperty("faved", yesNo(faved(u, n)));
        o.addProperty("commentsCount", commentsCount(n));
        return succ(o);
    }

    synchronized JsonObject photoNewsDetail(Map<String, String> params, String base) {
        News n = newsOf(params);
        User u = userOf(params);
        JsonObject o = new JsonObject();
        o.addProperty("title", n.title);
        o.addProperty("summary", n.summary);
        o.add("images", strings(n.images, base));
        o.addProperty("commentsCount", String.valueOf(commentsCount(n)));
        o.addProperty("faved", yesNo(faved(u, n)));
        o.addProperty("liked", yesNo(likesOf(u).contains(n.id)));
        o.addProperty("gourl", gourl(n, base));
        return succ(o);
    }

    synchronized JsonObject videoNews(Map<String, String> params, String base) {
        News n = newsOf(params);
        if (n.videoHtml == null) {
            throw new Fail("该新闻没有视频");
        }
        User u = userOf(params);
        JsonObject o = new JsonObject();
        o.addProperty("title", n.title);
        o.add("images", strings(n.images, base));
        o.addProperty("gourl", gourl(n, base));
        o.addProperty("liked", yesNo(likesOf(u).contains(n.id)));
        o.addProperty("faved", yesNo(faved(u, n)));
        // relative addresses in the page (src="/images/..") made absolute: the app loads it without a base URL
        o.addProperty("videoHtml", n.videoHtml.replaceAll("(src|poster|href)=\"/(?!/)", "$1=\"" + base.replace("$", "\\$") + "/"));
        o.addProperty("postTime", n.postTime);
        o.addProperty("source", sourceName(n));
        o.addProperty("commentsCount", commentsCount(n));
        JsonArray relate = new JsonArray();
        for (News r : related(n, 4)) {
            JsonObject ro = new JsonObject();
            ro.addProperty("id", r.id);
            ro.addProperty("title", r.title);
            ro.add("images", strings(r.images, base));
            ro.addProperty("openMode", r.openMode);
            ro.addProperty("gourl", gourl(r, base));
            relate.add(ro);
        }
        o.add("relate", relate);
        return succ(o);
    }

    /** Other news of the same category, newest first, no topics. */
    List<News> related(News n, int limit) {
        List<News> list = new ArrayList<>();
        for (News r : newsDesc()) {
            if (r.id != n.id && r.cateId == n.cateId && !"topic".equals(r.openMode) && list.size() < limit) {
                list.add(r);
            }
        }
        return list;
    }

    synchronized JsonObject great(Map<String, String> params, boolean on) {
        User u = requireUser(params);
        News n = newsOf(params);
        mark(likes, u.id, n.id, on);
        return succ("ok");
    }

    /** Puts the item into the user's set, or takes it out. */
    private static <T> void mark(Map<Integer, Set<T>> sets, int userId, T item, boolean on) {
        if (!sets.containsKey(userId)) {
            sets.put(userId, new HashSet<T>());
        }
        if (on) {
            sets.get(userId).add(item);
        } else {
            sets.get(userId).remove(item);
        }
    }

    synchronized JsonObject fav(Map<String, String> params, boolean on) {
        User u = requireUser(params);
        News n = newsOf(params);
        if (!favs.containsKey(u.id)) {
            favs.put(u.id, new HashMap<Integer, Integer>());
        }
        if (on) {
            if (!favs.get(u.id).containsKey(n.id)) {
                favs.get(u.id).put(n.id, nextFavSeq++);
            }
        } else {
            favs.get(u.id).remove(n.id);
        }
        return succ("ok");
    }

    // ================= comments =================

    private Comment commentOf(String id) {
        int commentId = parseInt(id, -1);
        for (Comment c : comments) {
            if (c.id == commentId) {
                return c;
            }
        }
        throw new Fail("评论不存在");
    }

    private JsonObject commentJson(Comment c, User viewer, String base) {
        User author = users.get(c.userId);
        News n = news.get(c.newsId);
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(c.id));
        o.addProperty("newsId", String.valueOf(c.newsId));
        o.addProperty("username", author == null ? "" : author.name);
        o.addProperty("userphoto", abs(base, author == null || author.photo.length() == 0 ? DEFAULT_AVATAR : author.photo));
        o.addProperty("post", c.post);
        o.addProperty("add_time", c.addTime);
        o.addProperty("likeCount", String.valueOf(c.likers.size()));
        o.addProperty("liked", yesNo(viewer != null && c.likers.contains(viewer.id)));
        o.addProperty("replyId", String.valueOf(c.replyId));
        Comment replied = null;
        for (Comment r : comments) {
            if (r.id == c.replyId) {
                replied = r;
            }
        }
        User repliedAuthor = replied == null ? null : users.get(replied.userId);
        o.addProperty("replyUsername", repliedAuthor == null ? "" : repliedAuthor.name);
        o.addProperty("replyPost", replied == null ? "" : replied.post);
        JsonObject info = new JsonObject();
        info.addProperty("id", c.newsId);
        info.addProperty("title", n == null ? "" : n.title);
        info.addProperty("openMode", n == null ? "" : n.openMode);
        o.add("newsInfo", info);
        return o;
    }

    /** Comments matching newsId (or userId), newest first. */
    private List<Comment> commentsDesc(int newsId, int userId) {
        List<Comment> list = new ArrayList<>();
        for (int i = comments.size() - 1; i >= 0; i--) {
            Comment c = comments.get(i);
            if ((newsId < 0 || c.newsId == newsId) && (userId < 0 || c.userId == userId)) {
                list.add(c);
            }
        }
        return list;
    }

    private List<Comment> commentPage(List<Comment> desc, String sinceId) {
        return pageOlder(desc, sinceId, c -> c.id);
    }

    private JsonObject commentList(List<Comment> page, String sinceId, String listKey, User viewer, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("sinceId", page.isEmpty() ? sinceId : String.valueOf(page.get(page.size() - 1).id));
        o.addProperty("updateCount", page.size());
        JsonArray a = new JsonArray();
        for (Comment c : page) {
            a.add(commentJson(c, viewer, base));
        }
        o.add(listKey, a);
        return o;
    }

    /** First page: newest comments plus the hot ones (at least one like, most liked first, up to 3). */
    synchronized JsonObject commentListFirst(Map<String, String> params, String base) {
        News n = newsOf(params);
        User viewer = userOf(params);
        List<Comment> all = commentsDesc(n.id, -1);
        JsonObject o = commentList(commentPage(all, ""), "", "commentList", viewer, base);
        List<Comment> hot = new ArrayList<>();
        for (Comment c : all) {
            if (!c.likers.isEmpty()) {
                hot.add(c);
            }
        }
        Collections.sort(hot, new Comparator<Comment>() {
            @Override
            public int compare(Comment a, Comment b) {
                return a.likers.size() != b.likers.size() ? b.likers.size() - a.likers.size() : b.id - a.id;
            }
        });
        JsonArray hotArray = new JsonArray();
        for (Comment c : hot.subList(0, Math.min(3, hot.size()))) {
            hotArray.add(commentJson(c, viewer, base));
        }
        o.add("commentHotList", hotArray);
        return succ(o);
    }

    synchronized JsonObject commentListNextPage(Map<String, String> params, String base) {
        News n = newsOf(params);
        String sinceId = p(params, "sinceId");
        JsonObject o = commentList(commentPage(commentsDesc(n.id, -1), sinceId), sinceId, "commentList", userOf(params), base);
        o.add("commentHotList", new JsonArray());
        return succ(o);
    }

    private JsonObject addComment(User u, News n, String content, int replyId) {
        if (content.trim().length() == 0) {
            throw new Fail("评论内容不能为空");
        }
        Comment c = new Comment();
        c.id = nextCommentId++;
        c.newsId = n.id;
        c.userId = u.id;
        c.replyId = replyId;
        c.post = content.trim();
        c.addTime = now();
        comments.add(c);
        return succ(String.valueOf(c.id));
    }

    synchronized JsonObject sendComment(Map<String, String> params) {
        User u = requireUser(params);
        return addComment(u, newsOf(params), p(params, "content"), 0);
    }

    synchronized JsonObject replyComment(Map<String, String> params) {
        User u = requireUser(params);
        News n = newsOf(params);
        Comment replied = commentOf(p(params, "commentId"));
        if (replied.newsId != n.id) {
            throw new Fail("评论不属于该新闻");
        }
        return addComment(u, n, p(params, "content"), replied.id);
    }

    synchronized JsonObject commentGreat(Map<String, String> params, boolean on) {
        User u = requireUser(params);
        Comment c = commentOf(p(params, "commentId"));
        if (on) {
            c.likers.add(u.id);
        } else {
            c.likers.remove(u.id);
        }
        return succ(String.valueOf(c.likers.size()));
    }

    synchronized JsonObject myCommentList(Map<String, String> params, String base) {
        User u = requireUser(params);
        String sinceId = p(params, "sinceId");
        return succ(commentList(commentPage(commentsDesc(-1, u.id), sinceId), sinceId, "myCommentList", u, base));
    }

    /** The user's favourites, last favourited first; sinceId is the favourite's sequence number. */
    synchronized JsonObject myFavList(Map<String, String> params, String base) {
        User u = requireUser(params);
        String sinceId = p(params, "sinceId");
        int since = sinceId.trim().length() == 0 ? Integer.MAX_VALUE : parseInt(sinceId, Integer.MIN_VALUE);
        final Map<Integer, Integer> mine = favs.containsKey(u.id) ? favs.get(u.id) : new HashMap<Integer, Integer>();
        List<Integer> ids = new ArrayList<>(mine.keySet());
        Collections.sort(ids, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return mine.get(b) - mine.get(a);
            }
        });
        List<News> page = new ArrayList<>();
        int lastSeq = 0;
        for (Integer id : ids) {
            if (mine.get(id) < since && page.size() < pageSize && news.containsKey(id)) {
                page.add(news.get(id));
                lastSeq = mine.get(id);
            }
        }
        JsonObject o = listData(page, sinceId, "", "no", base);
        if (!page.isEmpty()) {
            o.addProperty("sinceId", String.valueOf(lastSeq));
            o.addProperty("maxId", String.valueOf(mine.get(page.get(0).id)));
        }
        return succ(o);
    }

    // ================= sources =================

    boolean followed(User u, Source s) {
        return u != null && follows.containsKey(u.id) && follows.get(u.id).contains(s.id);
    }

    Source sourceOf(Map<String, String> params) {
        Source s = sources.get(p(params, "sourceId"));
        if (s == null) {
            throw new Fail("订阅源不存在");
        }
        return s;
    }

    private JsonObject author(Source s, User u, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s.id);
        o.addProperty("name", s.name);
        o.addProperty("photo", abs(base, s.photo));
        o.addProperty("followed", yesNo(followed(u, s)));
        o.addProperty("initial", s.initial.length() == 0 ? "#" : s.initial);
        News latest = null;
        for (News n : newsDesc()) {
            if (latest == null && s.id.equals(n.sourceId)) {
                latest = n;
            }
        }
        o.addProperty("lastTime", latest == null ? "" : latest.postTime);
        o.addProperty("lastNews", latest == null ? "" : latest.title);
        return o;
    }

    private JsonObject sourceList(User u, boolean onlyFollowed, String base) {
        JsonArray a = new JsonArray();
        for (Source s : sources.values()) {
            if (!onlyFollowed || followed(u, s)) {
                a.add(author(s, u, base));
            }
        }
        JsonObject o = new JsonObject();
        o.add("sourceList", a);
        return o;
    }

    synchronized JsonObject followList(Map<String, String> params, String base) {
        return succ(sourceList(userOf(params), true, base));
    }

    synchronized JsonObject followSourceList(Map<String, String> params, String base) {
        return succ(sourceList(userOf(params), false, base));
    }

    synchronized JsonObject follow(Map<String, String> params, boolean on) {
        User u = requireUser(params);
        Source s = sourceOf(params);
        mark(follows, u.id, s.id, on);
        return succ("ok");
    }

    synchronized JsonObject sourceNewsList(Map<String, String> params, String base) {
        Source s = sourceOf(params);
        List<News> list = new ArrayList<>();
        for (News n : newsDesc()) {
            if (s.id.equals(n.sourceId)) {
                list.add(n);
            }
        }
        String sinceId = p(params, "sinceId");
        JsonObject page = listData(pageOlder(list, sinceId), sinceId, "", "no", base);
        JsonObject o = new JsonObject();
        JsonObject source = new JsonObject();
        source.addProperty("name", s.name);
        source.addProperty("photo", abs(base, s.photo));
        source.addProperty("intro", s.intro);
        o.add("source", source);
        o.add("statuses", page.get("statuses"));
        o.add("sinceId", page.get("sinceId"));
        o.add("updateCount", page.get("updateCount"));
        return succ(o);
    }

    // ================= system =================

    /** Dotted versions compared number by number ("2.0.10" > "2.0.9"). */
    static int compareVersions(String a, String b) {
        String[] x = a.split("[^0-9]+");
        String[] y = b.split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int xi = i < x.length ? parseInt(x[i], 0) : 0;
            int yi = i < y.length ? parseInt(y[i], 0) : 0;
            if (xi != yi) {
                return xi < yi ? -1 : 1;
            }
        }
        return 0;
    }

    /** Sets "version" as the data file gives it: the latest version and whether updating to it is forced. */
    synchronized void setLatestVersion(String latest, boolean forced) {
        JsonObject version = data.has("version") ? data.getAsJsonObject("version") : new JsonObject();
        version.addProperty("latest", latest);
        version.addProperty("forced", forced);
        data.add("version", version);
    }

    synchronized JsonObject checkUpdate(Map<String, String> params, String base) {
        JsonObject version = data.has("version") ? data.getAsJsonObject("version") : new JsonObject();
        String latest = str(version, "latest");
        JsonObject o = new JsonObject();
        if (latest.length() > 0 && compareVersions(p(params, "version"), latest) < 0) {
            boolean forced = version.has("forced") && version.get("forced").getAsBoolean();
            o.addProperty("update", forced ? "must" : "yes");
            o.addProperty("url", abs(base, str(version, "url")));
            o.addProperty("version", latest);
        } else {
            o.addProperty("update", "no");
        }
        return succ(o);
    }

    synchronized JsonObject loadingDrawable(String base) {
        JsonArray photos = new JsonArray();
        for (JsonElement e : array(data, "splash")) {
            photos.add(abs(base, e.getAsString()));
        }
        JsonObject o = new JsonObject();
        o.add("photos", photos);
        return succ(o);
    }
}
