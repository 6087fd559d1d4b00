// Stands in for the app's HTTP server, which cannot be had here. This file: the web pages the app
// opens in its WebViews, plain HTML made from the same in-memory data as the JSON calls.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

final class Pages {
    private Pages() {
    }

    /** The page for the request's path, or null (404). Called with the store's lock held. */
    static String page(Store st, StubServer.Req r) {
        String path = r.path.length() > 1 && r.path.endsWith("/") ? r.path.substring(0, r.path.length() - 1) : r.path;
        switch (path) {
            case "/index": return index(st);
            case "/news/detail": return news(st, r);
            case "/live/live-list": return live(st, r);
            case "/member/register": return register(st, r);
            case "/vp/v/user-user-reset-password": return resetPassword(st, r);
            case "/member/center":
            case "/member/info":
            case "/tribe/myList/1":
            case "/forum/my":
            case "/article/my":
            case "/news/my":
            case "/memberActivity/my": return memberPage(st, r, path);
            default: break;
        }
        String id = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/forum/detail/")) {
            JsonObject t = null;
            for (String type : st.forums.keySet()) {
                t = t != null ? t : Store.findTeam(st.forums.getAsJsonObject(type), id);
            }
            return t == null ? null : html(Store.s(t, "title"), img(r, Store.s(t, "minImg")) + p(Store.s(t, "intro")));
        }
        if (path.startsWith("/tribe/detail/")) {
            JsonObject t = Store.findTeam(st.tribes, id);
            return t == null ? null : html(Store.s(t, "tribeName"), img(r, Store.s(t, "minImg")) + p(Store.s(t, "intro")));
        }
        if (path.startsWith("/live/detail/") || path.startsWith("/live/chat-room/")) {
            JsonObject m = Store.find(st.matches, "id", id);
            return m == null ? null : html(Store.s(m, "title") + (path.startsWith("/live/detail/") ? " 直播" : " 聊天室"),
                    p(Store.s(m, "matchTime") + " " + Store.s(m, "matchField"))
                    + p(Store.s(m, "mainTeamTitle") + " VS " + Store.s(m, "guestTeamTitle")));
        }
        if (path.startsWith("/activity/activity-detail/")) {
            JsonObject a = Store.find(st.activities, "id", id);
            return a == null ? null : html(Store.s(a, "title"), img(r, Store.s(a, "img"))
                    + p("时间：" + Store.s(a, "startDate") + " 至 " + Store.s(a, "endDate"))
                    + p("费用：" + ("0".equals(Store.s(a, "money")) ? "免费" : "￥" + Store.s(a, "money"))
                    + "　已报名：" + Store.s(a, "enterCount") + "人") + p(Store.s(a, "content")));
        }
        return null;
    }

    private static String index(Store st) {
        StringBuilder b = new StringBuilder("<ul>");
        for (JsonObject n : Store.each(st.news)) {
            if (Store.i(n, "type") == 0) {
                b.append(li(link("/news/detail?id=" + Store.i(n, "id"), Store.s(n, "title"))));
            }
        }
        return html("首页", b.append("</ul>").append("<p>" + link("/live/live-list", "直播") + "</p>")).toString();
    }

    private static String news(Store st, StubServer.Req r) {
        JsonObject n = Store.find(st.news, "id", r.get("id"));
        if (n == null) {
            return null;
        }
        String image = Store.abs(r, Store.s(n, "imgsrc"));
        JsonObject share = new JsonObject();
        share.addProperty("title", Store.s(n, "title"));
        share.addProperty("content", Store.s(n, "content"));
        share.addProperty("url", r.base + "/news/detail?id=" + Store.i(n, "id"));
        share.addProperty("img", Store.s(n, "imgsrc"));
        return html(Store.s(n, "title"), p(esc(Store.s(n, "ptime")) + "　阅读 " + esc(Store.s(n, "viewCount")))
                + img(r, Store.s(n, "imgsrc")) + p(Store.s(n, "content"))
                + "<p><a id=\"save\" href=\"javascript:RSApp.savePic('" + esc(image) + "')\">保存图片</a>　"
                + "<a id=\"share\" href='javascript:RSApp.share(" + esc(jsString(share.toString())) + ")'>分享</a></p>");
    }

    private static String live(Store st, StubServer.Req r) {
        StringBuilder b = new StringBuilder("<ul>");
        for (JsonObject m : Store.each(st.matches)) {
            b.append(li(link("/live/detail/" + Store.s(m, "id"), Store.s(m, "matchTime") + " " + Store.s(m, "title") + " "
                    + Store.s(m, "mainTeamTitle") + " VS " + Store.s(m, "guestTeamTitle"))
                    + "　" + link("/live/chat-room/" + Store.s(m, "id"), "聊天室")));
        }
        String token = r.get("usertoken");
        return html("直播", b.append("</ul>").append("<p>" + link("/member/center" + (token.isEmpty() ? "" : "?usertoken=" + token), "会员中心"))
                .append("　" + link("/index", "返回首页") + "</p>")).toString();
    }

    private static String register(Store st, StubServer.Req r) {
        String phone = r.get("mobilePhone"), password = r.get("password");
        if (phone.isEmpty()) {
            return html("注册", form("/member/register", "注册"));
        }
        if (!phone.matches("1\\d{10}") || password.length() < 6) {
            return html("注册失败", p("请输入11位手机号和至少6位密码") + form("/member/register", "注册"));
        }
        if (Store.find(st.members, "mobilePhone", phone) != null) {
            return html("注册失败", p("该手机号已注册"));
        }
        JsonObject m = new JsonObject();
        m.addProperty("id", String.valueOf(st.members.size() + 1));
        m.addProperty("mobilePhone", phone);
        m.addProperty("password", password);
        m.addProperty("nickName", "");
        m.addProperty("longNumber", String.valueOf(100000 + st.members.size() + 1));
        m.addProperty("integralNum", 0);
        m.addProperty("personality", "");
        m.addProperty("minImgPath", "");
        m.addProperty("canCheck", false);
        m.addProperty("lastSignDate", "");
        st.members.add(m);
        return html("注册成功", p("注册成功，请返回登录"));
    }

    private static String resetPassword(Store st, StubServer.Req r) {
        String phone = r.get("mobilePhone"), password = r.get("password");
        if (phone.isEmpty()) {
            return html("找回密码", form("/vp/v/user-user-reset-password", "重置密码"));
        }
        JsonObject m = Store.find(st.members, "mobilePhone", phone);
        if (m == null || password.length() < 6) {
            return html("重置失败", p(m == null ? "该手机号未注册" : "密码至少6位")
                    + form("/vp/v/user-user-reset-password", "重置密码"));
        }
        m.addProperty("password", password);
        return html("重置成功", p("密码已重置，请返回登录"));
    }

    private static String memberPage(Store st, StubServer.Req r, String path) {
        JsonObject m = st.member(r);
        if (m == null) {
            return html("请先登录", p("请先登录后再查看"));
        }
        StringBuilder b = new StringBuilder("<ul>");
        switch (path) {
            case "/member/center":
                return html("会员中心", p("昵称：" + Store.s(m, "nickName")) + "<p>" + link("javascript:RSApp.logout()", "退出登录") + "</p>");
            case "/member/info":
                return html("个人资料", img(r, Store.s(m, "minImgPath"))
                        + p("昵称：" + Store.s(m, "nickName")) + p("手机：" + Store.s(m, "mobilePhone"))
                        + p("会员号：" + Store.s(m, "longNumber")) + p("积分：" + Store.i(m, "integralNum"))
                        + p("个性签名：" + Store.s(m, "personality"))
                        + p("今日" + (Store.signedToday(m) ? "已签到" : "未签到")));
            case "/tribe/myList/1":
                for (String id : ids(m, "tribes")) {
                    JsonObject t = Store.findTeam(st.tribes, id);
                    b.append(t == null ? "" : li(link("/tribe/detail/" + id, Store.s(t, "tribeName"))));
                }
                return html("我的部落", b.append("</ul>")).toString();
            case "/forum/my":
                for (String id : ids(m, "forums")) {
                    for (String type : st.forums.keySet()) {
                        JsonObject t = Store.findTeam(st.forums.getAsJsonObject(type), id);
                        b.append(t == null ? "" : li(link("/forum/detail/" + id, Store.s(t, "title"))));
                    }
                }
                return html("我的论坛", b.append("</ul>")).toString();
            case "/article/my":
                for (JsonObject a : Store.each(m.getAsJsonArray("articles"))) {
                    b.append(li(esc(Store.s(a, "date") + " " + Store.s(a, "title"))));
                }
                return html("我的帖子", b.append("</ul>")).toString();
            case "/news/my":
                for (String id : ids(m, "news")) {
                    JsonObject n = Store.find(st.news, "id", id);
                    b.append(n == null ? "" : li(link("/news/detail?id=" + id, Store.s(n, "title"))));
                }
                return html("我的收藏", b.append("</ul>")).toString();
            default:
                for (String id : ids(m, "activities")) {
                    JsonObject a = Store.find(st.activities, "id", id);
                    b.append(a == null ? "" : li(link("/activity/activity-detail/" + id, Store.s(a, "title"))));
                }
                return html("我的活动", b.append("</ul>")).toString();
        }
    }

    private static List<String> ids(JsonObject m, String key) {
        List<String> ids = new java.util.ArrayList<>();
        if (m.has(key)) {
            for (JsonElement e : m.getAsJsonArray(key)) {
                ids.add(e.getAsString());
            }
        }
        return ids;
    }

    // ---- HTML pieces ----

    static String html(String title, CharSequence body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + esc(title)
                + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
    }

    private static String form(String action, String button) {
        return "<form method=\"post\" action=\"" + action + "\"><p>手机号 <input name=\"mobilePhone\" type=\"tel\"></p>"
                + "<p>密码 <input name=\"password\" type=\"password\"></p><p><button type=\"submit\">" + button
                + "</button></p></form>";
    }

    private static String img(StubServer.Req r, String path) {
        return path.isEmpty() ? "" : "<p><img src=\"" + esc(Store.abs(r, path)) + "\" alt=\"\" width=\"96\"></p>";
    }

    private static String p(String text) {
        return "<p>" + esc(text) + "</p>";
    }

    private static String li(String html) {
        return "<li>" + html + "</li>";
    }

    private static String link(String href, String text) {
        return "<a href=\"" + esc(href) + "\">" + esc(text) + "</a>";
    }

    /** A JSON text as a JavaScript string literal in single quotes. */
    private static String jsString(String s) {
        return "'" + s.replace("\\", "\\\\").replace("'", "\\'") + "'";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }
}
