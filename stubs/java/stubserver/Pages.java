/*
 * Stand-in for the web pages of the app's backend server (which can't be had): the article page of a news
 * item (with the app's inner links toutiao://news_pics_detail, news, subscribe, open and the JS functions
 * subScriptionSuccCallJS / unSubScriptionSuccCallJS the app calls), the find-car page, and the feedback,
 * about, recommended-apps and find-password pages. Built from the server's data and in-memory state.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Pages {

    private final ServerState state;

    Pages(ServerState state) {
        this.state = state;
    }

    static String esc(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An inner link of the app: toutiao://type?k=v&k=v, values URL-encoded; pairs are key, value, key, value... */
    static String inner(String type, String... pairs) {
        StringBuilder sb = new StringBuilder("toutiao://").append(type);
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            sb.append(i == 0 ? '?' : '&').append(enc(pairs[i])).append('=').append(enc(pairs[i + 1]));
        }
        return sb.toString();
    }

    private static String head(String title) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + esc(title) + "</title>"
                + "<style>body{font-family:sans-serif;margin:0;padding:12px;color:#333;line-height:1.6}"
                + "h1{font-size:20px;margin:4px 0}img{max-width:100%;display:block;margin:8px 0}"
                + ".meta{color:#999;font-size:13px}.btn{display:inline-block;padding:2px 10px;border:1px solid #4596ff;"
                + "border-radius:4px;color:#4596ff;text-decoration:none;margin-left:8px}.btn.followed{color:#999;border-color:#999}"
                + ".ad{border:1px solid #eee;padding:8px;margin:12px 0}ul{padding-left:18px}"
                + "input,textarea,select{width:100%;box-sizing:border-box;margin:4px 0;padding:6px}"
                + ".msg{color:#e74c3c}.ok{color:#27ae60}li{margin:6px 0}</style></head><body>";
    }

    private static final String TAIL = "</body></html>";

    /** WORD_NEWS_PAGE_DETAIL?newsId=..&sessionId=.. */
    String article(Map<String, String> params, String base) {
        synchronized (state) {
            ServerState.News n = state.newsOf(params);
            ServerState.User u = state.userOf(params);
            ServerState.Source source = state.sources.get(n.sourceId);
            StringBuilder sb = new StringBuilder(head(n.title));
            sb.append("<h1>").append(esc(n.title)).append("</h1><div class=\"meta\"><span>").append(esc(state.sourceName(n)))
                    .append("</span> <span>").append(esc(n.postTime)).append("</span>");
            if (source != null) {
                String href;
                boolean followed = state.followed(u, source);
                if (u == null) {
                    href = inner("subscribe", "action", "needLogin");
                } else {
                    href = inner("subscribe", "action", followed ? "unSubscription" : "Subscription", "id", source.id);
                }
                sb.append("<a id=\"subscribe\" class=\"btn").append(followed ? " followed" : "").append("\" href=\"")
                        .append(esc(href)).append("\">").append(followed ? "已订阅" : "订阅").append("</a>");
            }
            sb.append("</div>");
            if (n.summary.length() > 0) {
                sb.append("<p class=\"summary\"><b>").append(esc(n.summary)).append("</b></p>");
            }
            // paragraphs with the pictures between them; a picture opens the app's picture viewer
            int count = Math.max(n.content.size(), n.images.size());
            for (int i = 0; i < count; i++) {
                if (i < n.content.size()) {
                    sb.append("<p>").append(esc(n.content.get(i))).append("</p>");
                }
                if (i < n.images.size()) {
                    String url = ServerState.abs(base, n.images.get(i));
                    sb.append("<a href=\"").append(esc(inner("news_pics_detail", "newsId", String.valueOf(n.id), "url", url)))
                            .append("\"><img src=\"").append(esc(url)).append("\"></a>");
                }
            }
            // an ad: the newest topic item
            for (ServerState.News t : state.newsDesc()) {
                if ("topic".equals(t.openMode) && t.id != n.id) {
                    String image = t.images.isEmpty() ? "" : ServerState.abs(base, t.images.get(0));
                    sb.append("<div class=\"ad\"><a href=\"").append(esc(inner("open", "title", t.title,
                            "httpUrl", state.gourl(t, base), "imageUrl", image))).append("\">");
                    if (image.length() > 0) {
                        sb.append("<img src=\"").append(esc(image)).append("\">");
                    }
                    sb.append(esc(t.title)).append("</a></div>");
                    break;
                }
            }
            List<ServerState.News> related = state.related(n, 3);
            if (!related.isEmpty()) {
                sb.append("<h3>相关新闻</h3><ul>");
                for (ServerState.News r : related) {
                    sb.append("<li><a href=\"").append(esc(inner("news", "newsId", String.valueOf(r.id), "newsType", r.openMode)))
                            .append("\">").append(esc(r.title)).append("</a></li>");
                }
                sb.append("</ul>");
            }
            String id = source == null ? "" : source.id;
            sb.append("<script>var sourceId=\"").append(esc(id)).append("\";")
                    .append("function setSubscribe(followed){var a=document.getElementById('subscribe');if(!a)return;")
                    .append("a.href='toutiao://subscribe?action='+(followed?'unSubscription':'Subscription')+'&id='+encodeURIComponent(sourceId);")
                    .append("a.innerHTML=followed?'已订阅':'订阅';a.className=followed?'btn followed':'btn';}")
                    .append("function subScriptionSuccCallJS(){setSubscribe(true);}")
                    .append("function unSubScriptionSuccCallJS(){setSubscribe(false);}</script>");
            sb.append(TAIL);
            return sb.toString();
        }
    }

    /** FIND_CAR_WEB: the car list from the data, filtered by a keyword and a level; ?car=N shows one car. */
    String findCar(Map<String, String> params, String base) {
        List<JsonObject> cars = new ArrayList<>();
        for (JsonElement e : ServerState.array(state.data, "cars")) {
            cars.add(e.getAsJsonObject());
        }
        StringBuilder sb = new StringBuilder(head("找车"));
        int one = ServerState.parseInt(ServerState.p(params, "car"), -1);
        if (one >= 0 && one < cars.size()) {
            JsonObject c = cars.get(one);
            sb.append("<h1>").append(esc(ServerState.str(c, "name"))).append("</h1>")
                    .append("<img src=\"").append(esc(ServerState.abs(base, ServerState.str(c, "image")))).append("\">")
                    .append("<p>品牌: ").append(esc(ServerState.str(c, "brand"))).append("</p>")
                    .append("<p>级别: ").append(esc(ServerState.str(c, "level"))).append("</p>")
                    .append("<p>指导价: ").append(esc(ServerState.str(c, "price"))).append("</p>")
                    .append("<p><a href=\"").append(esc(base)).append("/API/System/FIND_CAR_WEB\">返回车型列表</a></p>");
            return sb.append(TAIL).toString();
        }
        String q = ServerState.p(params, "q").trim();
        String level = ServerState.p(params, "level");
        List<String> levels = new ArrayList<>();
        for (JsonObject c : cars) {
            if (!levels.contains(ServerState.str(c, "level"))) {
                levels.add(ServerState.str(c, "level"));
            }
        }
        sb.append("<h1>找车</h1><form method=\"get\" action=\"").append(esc(base)).append("/API/System/FIND_CAR_WEB\">")
                .append("<input name=\"q\" placeholder=\"车型或品牌\" value=\"").append(esc(q)).append("\">")
                .append("<select name=\"level\"><option value=\"\">全部级别</option>");
        for (String l : levels) {
            sb.append("<option").append(l.equals(level) ? " selected" : "").append(">").append(esc(l)).append("</option>");
        }
        sb.append("</select><input type=\"submit\" value=\"查找\"></form><ul>");
        int shown = 0;
        for (int i = 0; i < cars.size(); i++) {
            JsonObject c = cars.get(i);
            String text = (ServerState.str(c, "name") + " " + ServerState.str(c, "brand")).toLowerCase(Locale.ROOT);
            if ((q.length() == 0 || text.contains(q.toLowerCase(Locale.ROOT)))
                    && (level.length() == 0 || level.equals(ServerState.str(c, "level")))) {
                sb.append("<li><a href=\"").append(esc(base)).append("/API/System/FIND_CAR_WEB?car=").append(i).append("\">")
                        .append(esc(ServerState.str(c, "name"))).append("</a> ").append(esc(ServerState.str(c, "price"))).append("</li>");
                shown++;
            }
        }
        sb.append("</ul>");
        if (shown == 0) {
            sb.append("<p>没有找到符合条件的车型</p>");
        }
        return sb.append(TAIL).toString();
    }

    private static String selfUrl(String base, String name, Map<String, String> params) {
        return base + "/API/System/" + name + "?sessionId=" + enc(ServerState.p(params, "sessionId"));
    }

    /** FEED_BACK_WEB: a form posting back to itself; the server keeps what is sent. */
    String feedback(String method, Map<String, String> params, String base) {
        StringBuilder sb = new StringBuilder(head("反馈信息")).append("<h1>反馈信息</h1>");
        if ("POST".equals(method)) {
            String content = ServerState.p(params, "content").trim();
            if (content.length() == 0) {
                sb.append("<p class=\"msg\">请填写反馈内容</p>");
            } else {
                state.addFeedback(params, content, ServerState.p(params, "contact").trim());
                return sb.append("<p class=\"ok\">感谢您的反馈，我们会尽快处理。</p>").append(TAIL).toString();
            }
        }
        sb.append("<form method=\"post\" action=\"").append(esc(selfUrl(base, "FEED_BACK_WEB", params))).append("\">")
                .append("<textarea name=\"content\" rows=\"6\" placeholder=\"请输入您的意见或建议\"></textarea>")
                .append("<input name=\"contact\" placeholder=\"联系方式（选填）\">")
                .append("<input type=\"submit\" value=\"提交\"></form>");
        return sb.append(TAIL).toString();
    }

    /** ABOUT_ME_WEB */
    String about(String base) {
        JsonObject about = state.data.has("about") ? state.data.getAsJsonObject("about") : new JsonObject();
        JsonObject version = state.data.has("version") ? state.data.getAsJsonObject("version") : new JsonObject();
        StringBuilder sb = new StringBuilder(head("关于我们"));
        sb.append("<h1>").append(esc(ServerState.str(about, "name"))).append("</h1>")
                .append("<p>").append(esc(ServerState.str(about, "text"))).append("</p>")
                .append("<p class=\"meta\">最新版本: ").append(esc(ServerState.str(version, "latest"))).append("</p>");
        if (ServerState.str(about, "contact").length() > 0) {
            sb.append("<p class=\"meta\">联系我们: ").append(esc(ServerState.str(about, "contact"))).append("</p>");
        }
        return sb.append(TAIL).toString();
    }

    /** RECOMMENDED_APPLICATIONS_WEB: the apps of the data; the app opens these links outside. */
    String apps(String base) {
        StringBuilder sb = new StringBuilder(head("应用推荐")).append("<h1>应用推荐</h1><ul>");
        for (JsonElement e : ServerState.array(state.data, "apps")) {
            JsonObject a = e.getAsJsonObject();
            sb.append("<li><a href=\"").append(esc(ServerState.str(a, "url"))).append("\">");
            if (ServerState.str(a, "icon").length() > 0) {
                sb.append("<img style=\"display:inline;width:32px;vertical-align:middle\" src=\"")
                        .append(esc(ServerState.abs(base, ServerState.str(a, "icon")))).append("\"> ");
            }
            sb.append(esc(ServerState.str(a, "name"))).append("</a><br><span class=\"meta\">")
                    .append(esc(ServerState.str(a, "intro"))).append("</span></li>");
        }
        return sb.append("</ul>").append(TAIL).toString();
    }

    /** FIND_USER_PASSWORD_WEB: phone -> SMS code -> new password. */
    String findPassword(String method, Map<String, String> params, String base) {
        StringBuilder sb = new StringBuilder(head("找回密码")).append("<h1>找回密码</h1>");
        String action = esc(selfUrl(base, "FIND_USER_PASSWORD_WEB", params));
        String phone = ServerState.p(params, "phone").trim();
        String step = ServerState.p(params, "step");
        if ("POST".equals(method) && "reset".equals(step)) {
            String error = state.resetPassword(phone, ServerState.p(params, "code").trim(), ServerState.p(params, "password"));
            if (error == null) {
                return sb.append("<p class=\"ok\">密码已重置，请使用新密码登录。</p>").append(TAIL).toString();
            }
            sb.append("<p class=\"msg\">").append(esc(error)).append("</p>");
            return sb.append(resetForm(action, phone)).append(TAIL).toString();
        }
        if ("POST".equals(method) && "send".equals(step)) {
            String error = ServerState.isPhone(phone) ? state.sendResetCode(phone) : "手机号码格式不正确";
            if (error == null) {
                sb.append("<p class=\"ok\">验证码已发送至 ").append(esc(phone)).append("</p>");
                return sb.append(resetForm(action, phone)).append(TAIL).toString();
            }
            sb.append("<p class=\"msg\">").append(esc(error)).append("</p>");
        }
        sb.append("<form method=\"post\" action=\"").append(action).append("\"><input type=\"hidden\" name=\"step\" value=\"send\">")
                .append("<input name=\"phone\" type=\"tel\" placeholder=\"注册时的手机号\" value=\"").append(esc(phone)).append("\">")
                .append("<input type=\"submit\" value=\"获取验证码\"></form>");
        return sb.append(TAIL).toString();
    }

    private static String resetForm(String action, String phone) {
        return "<form method=\"post\" action=\"" + action + "\"><input type=\"hidden\" name=\"step\" value=\"reset\">"
                + "<input type=\"hidden\" name=\"phone\" value=\"" + esc(phone) + "\">"
                + "<input name=\"code\" placeholder=\"验证码\"><input name=\"password\" type=\"password\" placeholder=\"新密码（至少6位）\">"
                + "<input type=\"submit\" value=\"重置密码\"></form>";
    }
}
