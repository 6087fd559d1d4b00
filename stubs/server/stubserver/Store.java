// Stands in for the app's HTTP server, which cannot be had here. This file: the server's data, held
// in memory as JSON trees loaded from the seed files, and the JSON calls of the app, answered in
// the shapes of the app's beans (com.evvazo.longzhidui.bean.*).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Store {
    static final String LOGIN_FIRST = "登录已失效，请重新登录";
    static final int SIGN_POINTS = 10;
    /** Order states beyond the app's 1 unpaid, 2 paid, 3 sent, 4 exchanged; never listed. */
    static final int CANCELLED = 5, DELETED = 6;

    JsonArray news, activities, members, orders, ticketTypes, matches;
    JsonObject forums, tribes;
    private final Map<String, String> tokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int orderSeq;

    Store() {
        load();
    }

    synchronized void load() {
        news = read("news").getAsJsonArray();
        activities = read("activities").getAsJsonArray();
        members = read("members").getAsJsonArray();
        orders = read("orders").getAsJsonArray();
        forums = read("forums").getAsJsonObject();
        tribes = read("tribes").getAsJsonObject();
        JsonObject tickets = read("tickets").getAsJsonObject();
        ticketTypes = tickets.getAsJsonArray("types");
        matches = tickets.getAsJsonArray("matches");
        tokens.clear();
        orderSeq = 0;
        for (JsonObject o : each(orders)) {
            orderSeq = Math.max(orderSeq, Integer.parseInt(s(o, "id")));
        }
    }

    private static JsonElement read(String name) {
        try {
            InputStream in = StubServer.class.getResourceAsStream("/seed/" + name + ".json");
            if (in == null) {
                in = new FileInputStream("stubs/seed/" + name + ".json");
            }
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(r);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("seed file " + name + ".json", e);
        }
    }

    /** The JSON answer for a call of the app, or null when the path is no such call. */
    synchronized JsonObject api(StubServer.Req r) {
        switch (r.path) {
            case "/member/ajaxLogin": return login(r);
            case "/member/ajaxinfo": return info(r);
            case "/member/receiveIntegral": return sign(r);
            case "/news/ajaxList": return news(r);
            case "/forum/ajaxLtList": return teams(forums.getAsJsonObject(r.get("typeId")), "title", r.get("keyword"));
            case "/tribe/tribeList": return teams(tribes, "tribeName", r.get("keyword"));
            case "/type/ajaxList": return tabs(r);
            case "/match/ajaxList": return matchList(r);
            case "/match/ajaxDetail": return matchDetail(r);
            case "/match/ajaxTicket": return seatsAndRoutes(r);
            case "/match/checkMember": return checkMember(r);
            case "/fbOrder/submit": return submit(r);
            case "/fbOrder/ajaxMyList": return myOrders(r);
            case "/fbOrder/ajaxDetail": return orderDetail(r);
            case "/fbOrder/cancel": return cancel(r);
            case "/fbOrder/checkTicket": return checkTicket(r);
            case "/activity/ajaxList": return activityList(r);
            case "/wxpayv3/appUnionpay": return prepay(r);
            default: return null;
        }
    }

    /** The web page for a path, or null when there is none. */
    synchronized String page(StubServer.Req r) {
        return Pages.page(this, r);
    }

    // ---- members ----

    private JsonObject login(StubServer.Req r) {
        String name = r.get("loginName"), password = r.get("password");
        if (name.isEmpty() || password.isEmpty()) {
            return fail("请输入手机号和密码");
        }
        JsonObject m = find(members, "mobilePhone", name);
        if (m == null || !password.equals(s(m, "password"))) {
            return fail("手机号或密码错误");
        }
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        tokens.put(token.toString(), s(m, "id"));
        JsonObject o = ok();
        o.addProperty("usertoken", token.toString());
        return o;
    }

    /** The logged-in member of the request's token, or null. */
    JsonObject member(StubServer.Req r) {
        String id = tokens.get(r.token());
        return id == null ? null : find(members, "id", id);
    }

    static boolean signedToday(JsonObject m) {
        return LocalDate.now().toString().equals(s(m, "lastSignDate"));
    }

    private JsonObject info(StubServer.Req r) {
        JsonObject m = member(r);
        if (m == null) {
            return fail(LOGIN_FIRST);
        }
        JsonObject d = new JsonObject();
        d.addProperty("integralNum", String.valueOf(i(m, "integralNum")));
        d.addProperty("isSign", signedToday(m) ? 1 : 0);
        d.addProperty("longNumber", s(m, "longNumber"));
        d.addProperty("minImgPath", abs(r, s(m, "minImgPath")));
        d.addProperty("mobilePhone", s(m, "mobilePhone"));
        d.addProperty("nickName", s(m, "nickName"));
        d.addProperty("personality", s(m, "personality"));
        JsonObject o = ok();
        o.add("data", d);
        return o;
    }

    private JsonObject sign(StubServer.Req r) {
        JsonObject m = member(r);
        if (m == null) {
            return fail(LOGIN_FIRST);
        }
        if (signedToday(m)) {
            return fail("今天已经签到过了，明天再来吧");
        }
        m.addProperty("integralNum", i(m, "integralNum") + SIGN_POINTS);
        m.addProperty("lastSignDate", LocalDate.now().toString());
        JsonObject o = ok();
        o.addProperty("data", i(m, "integralNum"));
        return o;
    }

    private JsonObject checkMember(StubServer.Req r) {
        JsonObject m = member(r);
        if (m == null) {
            return fail(LOGIN_FIRST);
        }
        return m.get("canCheck").getAsBoolean() ? ok() : fail("您没有验票权限");
    }

    // ---- news, forums, tribes, activities ----

    private JsonObject news(StubServer.Req r) {
        List<JsonObject> all = new ArrayList<>(), banners = new ArrayList<>();
        for (JsonObject n : each(news)) {
            if (s(n, "type").equals(r.get("type"))) {
                all.add(n);
                if (i(n, "isBanner") == 1) {
                    banners.add(n);
                }
            }
        }
        JsonObject o = ok();
        o.add("list", newsItems(r, paged(all, r)));
        o.add("bannerList", newsItems(r, banners));
        return o;
    }

    private static JsonArray newsItems(StubServer.Req r, List<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject n : items) {
            JsonObject x = new JsonObject();
            x.addProperty("id", i(n, "id"));
            x.addProperty("title", s(n, "title"));
            x.addProperty("url", r.base + "/news/detail?id=" + i(n, "id"));
            x.addProperty("ptime", s(n, "ptime"));
            x.addProperty("viewCount", s(n, "viewCount"));
            x.addProperty("imgsrc", s(n, "imgsrc"));
            x.addProperty("isBanner", i(n, "isBanner"));
            a.add(x);
        }
        return a;
    }

    /**
     * Forum or tribe groups whose entries' names contain the keyword (all of them without one);
     * with a keyword, groups left empty are dropped. The top list is filtered the same way.
     */
    private static JsonObject teams(JsonObject source, String nameKey, String keyword) {
        JsonArray groups = new JsonArray(), top = new JsonArray();
        if (source != null) {
            for (JsonObject g : each(source.getAsJsonArray("groups"))) {
                JsonArray list = new JsonArray();
                for (JsonObject t : each(g.getAsJsonArray("list"))) {
                    if (matches(s(t, nameKey), keyword)) {
                        list.add(team(t, nameKey));
                    }
                }
                if (keyword.isEmpty() || list.size() > 0) {
                    JsonObject x = new JsonObject();
                    x.add("list", list);
                    x.addProperty("typeName", s(g, "typeName"));
                    x.addProperty("id", s(g, "id"));
                    groups.add(x);
                }
            }
            for (JsonElement id : source.getAsJsonArray("top")) {
                JsonObject t = findTeam(source, id.getAsString());
                if (t != null && matches(s(t, nameKey), keyword)) {
                    top.add(team(t, nameKey));
                }
            }
        }
        JsonObject o = ok();
        o.add("list", groups);
        o.add("topList", top);
        return o;
    }

    private static JsonObject team(JsonObject t, String nameKey) {
        JsonObject x = new JsonObject();
        x.addProperty("id", s(t, "id"));
        x.addProperty(nameKey, s(t, nameKey));
        x.addProperty("minImg", s(t, "minImg"));
        return x;
    }

    static JsonObject findTeam(JsonObject source, String id) {
        for (JsonObject g : each(source.getAsJsonArray("groups"))) {
            JsonObject t = find(g.getAsJsonArray("list"), "id", id);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    private static boolean matches(String name, String keyword) {
        return keyword.isEmpty() || name.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT));
    }

    private JsonObject activityList(StubServer.Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject a : paged(each(activities), r)) {
            JsonObject x = new JsonObject();
            for (String k : new String[] {"startDate", "enterCount", "endDate", "title", "money", "id"}) {
                x.addProperty(k, s(a, k));
            }
            x.addProperty("img", abs(r, s(a, "img")));
            list.add(x);
        }
        JsonObject o = ok();
        o.add("list", list);
        return o;
    }

    // ---- ticket types, matches, seats and routes ----

    private JsonObject tabs(StubServer.Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : each(ticketTypes)) {
            if (s(t, "model").equals(r.get("model"))) {
                list.add(t);
            }
        }
        list.sort((a, b) -> Integer.compare(i(a, "sort"), i(b, "sort")));
        JsonArray a = new JsonArray();
        for (JsonObject t : list) {
            a.add(t.deepCopy());
        }
        JsonObject o = ok();
        o.add("list", a);
        return o;
    }

    private JsonObject matchList(StubServer.Req r) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject m : each(matches)) {
            if (s(m, "typeId").equals(r.get("typeId"))) {
                all.add(m);
            }
        }
        int page = Math.max(1, r.num("page", 1)), size = pageSize(r);
        int totalPage = (all.size() + size - 1) / size;
        JsonArray list = new JsonArray();
        for (JsonObject m : paged(all, r)) {
            JsonObject g = game(m);
            g.addProperty("start", String.valueOf((page - 1) * size));
            g.addProperty("currentPage", String.valueOf(page));
            g.addProperty("numPerPage", String.valueOf(size));
            g.addProperty("pageNum", String.valueOf(page));
            g.addProperty("totalCount", String.valueOf(all.size()));
            g.addProperty("totalPage", String.valueOf(totalPage));
            list.add(g);
        }
        JsonObject o = ok();
        o.addProperty("totalPage", totalPage);
        o.add("list", list);
        return o;
    }

    /** A match in the shape of GameList.Game (without the paging fields). */
    JsonObject game(JsonObject m) {
        JsonObject g = new JsonObject();
        for (String k : new String[] {"matchTime", "area", "mainTeamId", "detail", "guestTeamImg", "seatImg",
                "mainTeamImg", "province", "title", "typeId", "id", "matchField", "mainTeamTitle", "guestTeamId",
                "city", "guestTeamTitle", "address"}) {
            g.addProperty(k, s(m, k));
        }
        g.addProperty("ticketState", ticketState(m));
        JsonObject type = find(ticketTypes, "id", s(m, "typeId"));
        g.addProperty("typeName", type == null ? "" : s(type, "typeName"));
        return g;
    }

    /** The seeded state (-1 soon, 0 on sale, 1 sale stopped), or 2 (sold out) once no ticket is left. */
    static int ticketState(JsonObject m) {
        int state = i(m, "ticketState");
        return state == 0 && remaining(m) == 0 ? 2 : state;
    }

    /** Tickets left: the seats' counts, or the routes' when the match has no seats. */
    static int remaining(JsonObject m) {
        JsonArray list = m.getAsJsonArray("seats").size() > 0 ? m.getAsJsonArray("seats") : m.getAsJsonArray("lines");
        int n = 0;
        for (JsonObject s : each(list)) {
            n += i(s, "ticketCount");
        }
        return n;
    }

    private JsonObject matchDetail(StubServer.Req r) {
        JsonObject m = find(matches, "id", r.get("id"));
        if (m == null) {
            return fail("比赛不存在");
        }
        JsonObject d = game(m);
        d.addProperty("createDate", s(m, "createDate"));
        d.addProperty("img", s(m, "img"));
        d.addProperty("maxCount", remaining(m));
        BigDecimal min = null, max = null;
        JsonArray prices = m.getAsJsonArray("seats").size() > 0 ? m.getAsJsonArray("seats") : m.getAsJsonArray("lines");
        for (JsonObject s : each(prices)) {
            BigDecimal p = new BigDecimal(s(s, "price"));
            min = min == null || p.compareTo(min) < 0 ? p : min;
            max = max == null || p.compareTo(max) > 0 ? p : max;
        }
        d.addProperty("minPrice", min == null ? "0" : min.toPlainString());
        d.addProperty("maxPrice", max == null ? "0" : max.toPlainString());
        JsonObject o = ok();
        o.add("data", d);
        return o;
    }

    private JsonObject seatsAndRoutes(StubServer.Req r) {
        JsonObject m = find(matches, "id", r.get("matchId"));
        if (m == null) {
            return fail("比赛不存在");
        }
        JsonArray seats = new JsonArray(), lines = new JsonArray();
        for (JsonObject s : each(m.getAsJsonArray("seats"))) {
            seats.add(seatRoute(m, s, "1"));
        }
        for (JsonObject s : each(m.getAsJsonArray("lines"))) {
            lines.add(seatRoute(m, s, "2"));
        }
        JsonObject o = ok();
        o.add("seatList", seats);
        o.add("lineList", lines);
        o.addProperty("maxCount", i(m, "limit"));
        return o;
    }

    /** A seat (type "1") or route (type "2") in the shape of SeatRouteList.SeatRoute. */
    private static JsonObject seatRoute(JsonObject m, JsonObject s, String type) {
        JsonObject x = new JsonObject();
        x.addProperty("id", s(s, "id"));
        x.addProperty("createDate", s(m, "createDate"));
        x.addProperty("price", s(s, "price"));
        x.addProperty("matchId", s(m, "id"));
        x.addProperty("title", s(s, "title"));
        x.addProperty("ticketCount", i(s, "ticketCount"));
        x.addProperty("type", type);
        return x;
    }

    /** {match, seat or route} for a seat or route id in the given list key, or null. */
    private JsonObject[] ticket(String listKey, String id) {
        for (JsonObject m : each(matches)) {
            JsonObject s = find(m.getAsJsonArray(listKey), "id", id);
            if (s != null) {
                return new JsonObject[] {m, s};
            }
        }
        return null;
    }

    // ---- orders ----

    private JsonObject submit(StubServer.Req r) {
        JsonObject member = member(r);
        if (member == null) {
            return fail(LOGIN_FIRST);
        }
        String seatId = r.get("seatId"), lineId = r.get("lineId");
        if (seatId.isEmpty() && lineId.isEmpty()) {
            return fail("请选择座位或线路");
        }
        JsonObject[] seat = seatId.isEmpty() ? null : ticket("seats", seatId);
        JsonObject[] line = lineId.isEmpty() ? null : ticket("lines", lineId);
        if (!seatId.isEmpty() && seat == null || !lineId.isEmpty() && line == null) {
            return fail("座位或线路不存在");
        }
        JsonObject match = seat != null ? seat[0] : line[0];
        if (seat != null && line != null && seat[0] != line[0]) {
            return fail("座位与线路不属于同一场比赛");
        }
        int num = r.num("num", 0);
        if (num < 1) {
            return fail("购票数量不正确");
        }
        if (i(match, "limit") > 0 && num > i(match, "limit")) {
            return fail("每单最多购买" + i(match, "limit") + "张");
        }
        int state = ticketState(match);
        if (state != 0 && state != 2) {
            return fail("该比赛暂不售票");
        }
        if (seat != null && i(seat[1], "ticketCount") < num || line != null && i(line[1], "ticketCount") < num) {
            return fail("余票不足");
        }
        JsonArray people = new JsonArray();
        try {
            for (JsonElement e : JsonParser.parseString(r.get("jsonStr")).getAsJsonArray()) {
                JsonObject p = e.getAsJsonObject();
                if (s(p, "buyName").trim().isEmpty() || s(p, "idCard").trim().isEmpty()) {
                    return fail("请填写入场人姓名和身份证号");
                }
                JsonObject x = new JsonObject();
                x.addProperty("buyName", s(p, "buyName").trim());
                x.addProperty("idCard", s(p, "idCard").trim());
                people.add(x);
            }
        } catch (RuntimeException e) {
            return fail("入场人信息格式不正确");
        }
        if (people.size() != num) {
            return fail("入场人数与购票数量不符");
        }
        BigDecimal price = BigDecimal.ZERO;
        if (seat != null) {
            price = price.add(new BigDecimal(s(seat[1], "price")));
            seat[1].addProperty("ticketCount", i(seat[1], "ticketCount") - num);
        }
        if (line != null) {
            price = price.add(new BigDecimal(s(line[1], "price")));
            line[1].addProperty("ticketCount", i(line[1], "ticketCount") - num);
        }
        LocalDateTime now = LocalDateTime.now();
        int id = ++orderSeq;
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(id));
        o.addProperty("orderNo", "FB" + now.format(DateTimeFormatter.ofPattern("yyyyMMdd")) + String.format("%04d", id));
        o.addProperty("memberId", s(member, "id"));
        o.addProperty("matchId", s(match, "id"));
        o.addProperty("seatId", seat == null ? "" : seatId);
        o.addProperty("lineId", line == null ? "" : lineId);
        o.addProperty("num", num);
        o.addProperty("wayType", r.num("wayType", 1));
        o.addProperty("receivingName", r.get("receivingName"));
        o.addProperty("receivingTel", r.get("receivingTel"));
        o.addProperty("receivingAddress", r.get("receivingAddress"));
        o.addProperty("state", 1);
        o.addProperty("totalAmount", price.multiply(BigDecimal.valueOf(num)).doubleValue());
        o.addProperty("createDate", now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        o.add("peopleList", people);
        orders.add(o);
        JsonObject answer = ok();
        answer.addProperty("data", s(o, "orderNo"));
        return answer;
    }

    /** An order in the shape of bean Order. */
    private JsonObject order(JsonObject o) {
        JsonObject x = new JsonObject();
        x.addProperty("id", s(o, "id"));
        x.addProperty("createDateStr", s(o, "createDate"));
        x.addProperty("orderNo", s(o, "orderNo"));
        x.addProperty("state", i(o, "state"));
        x.addProperty("totalAmount", o.get("totalAmount").getAsDouble());
        x.addProperty("num", s(o, "num"));
        if (o.has("prepayId")) {
            x.addProperty("prepayId", s(o, "prepayId"));
        }
        x.addProperty("receivingName", s(o, "receivingName"));
        x.addProperty("receivingTel", s(o, "receivingTel"));
        x.addProperty("wayType", i(o, "wayType"));
        x.addProperty("receivingAddress", s(o, "receivingAddress"));
        JsonObject m = find(matches, "id", s(o, "matchId"));
        x.add("match", game(m));
        JsonObject seat = find(m.getAsJsonArray("seats"), "id", s(o, "seatId"));
        if (seat != null) {
            x.add("seat", seatRoute(m, seat, "1"));
        }
        JsonObject line = find(m.getAsJsonArray("lines"), "id", s(o, "lineId"));
        if (line != null) {
            x.add("line", seatRoute(m, line, "2"));
        }
        x.add("peopleList", o.getAsJsonArray("peopleList").deepCopy());
        return x;
    }

    static boolean listed(JsonObject o) {
        int state = i(o, "state");
        return state >= 1 && state <= 4;
    }

    /** The member's listed order whose id (or, failing that, order number) is given. */
    private JsonObject ownOrder(JsonObject member, String id) {
        for (JsonObject o : each(orders)) {
            if (listed(o) && s(o, "memberId").equals(s(member, "id")) && (s(o, "id").equals(id) || s(o, "orderNo").equals(id))) {
                return o;
            }
        }
        return null;
    }

    private JsonObject myOrders(StubServer.Req r) {
        JsonObject member = member(r);
        if (member == null) {
            return fail(LOGIN_FIRST);
        }
        String state = r.get("state");
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject o : each(orders)) {
            if (listed(o) && s(o, "memberId").equals(s(member, "id"))
                    && (state.isEmpty() || state.equals("0") || s(o, "state").equals(state))) {
                all.add(0, o); // newest first
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject o : paged(all, r)) {
            list.add(order(o));
        }
        JsonObject answer = ok();
        answer.add("list", list);
        return answer;
    }

    private JsonObject orderDetail(StubServer.Req r) {
        JsonObject member = member(r);
        if (member == null) {
            return fail(LOGIN_FIRST);
        }
        JsonObject o = ownOrder(member, r.get("id"));
        if (o == null) {
            return fail("订单不存在");
        }
        JsonObject answer = ok();
        answer.add("data", order(o));
        return answer;
    }

    private JsonObject cancel(StubServer.Req r) {
        JsonObject member = member(r);
        if (member == null) {
            return fail(LOGIN_FIRST);
        }
        JsonObject o = ownOrder(member, r.get("id"));
        if (o == null) {
            return fail("订单不存在");
        }
        if (i(o, "state") == 1) {
            // an unpaid order gives its tickets back
            JsonObject m = find(matches, "id", s(o, "matchId"));
            for (String[] k : new String[][] {{"seats", "seatId"}, {"lines", "lineId"}}) {
                JsonObject s = find(m.getAsJsonArray(k[0]), "id", s(o, k[1]));
                if (s != null) {
                    s.addProperty("ticketCount", i(s, "ticketCount") + i(o, "num"));
                }
            }
            o.addProperty("state", CANCELLED);
        } else {
            o.addProperty("state", DELETED);
        }
        return ok();
    }

    private JsonObject checkTicket(StubServer.Req r) {
        JsonObject member = member(r);
        if (member == null) {
            return fail(LOGIN_FIRST);
        }
        if (!member.get("canCheck").getAsBoolean()) {
            return fail("您没有验票权限");
        }
        JsonObject o = find(orders, "orderNo", r.get("orderNo"));
        if (o == null || !listed(o)) {
            return fail("订单不存在");
        }
        switch (i(o, "state")) {
            case 1: return fail("订单未付款");
            case 4: return fail("该订单已换票");
            default:
                o.addProperty("state", 4);
                JsonObject answer = ok();
                answer.add("data", order(o));
                return answer;
        }
    }

    private JsonObject prepay(StubServer.Req r) {
        JsonObject o = find(orders, "orderNo", r.get("orderNo"));
        if (o == null || i(o, "state") != 1) {
            // OrderDetailsActivity shows msg only when the answer has an errorCode
            JsonObject answer = fail(o == null || !listed(o) ? "订单不存在" : "订单已支付");
            answer.addProperty("errorCode", 1);
            return answer;
        }
        byte[] bytes = new byte[8];
        random.nextBytes(bytes);
        StringBuilder id = new StringBuilder("wx");
        for (byte b : bytes) {
            id.append(String.format("%02x", b));
        }
        o.addProperty("prepayId", id.toString());
        JsonObject answer = ok();
        answer.addProperty("msg", id.toString());
        return answer;
    }

    // ---- helpers ----

    private static int pageSize(StubServer.Req r) {
        int size = r.num("pagesize", 10);
        return size < 1 ? 10 : size;
    }

    /** The request's page (fields page, from 1, and pagesize, default 10) of a list. */
    private static <T> List<T> paged(List<T> all, StubServer.Req r) {
        int size = pageSize(r), from = (Math.max(1, r.num("page", 1)) - 1) * size;
        return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + size));
    }

    /** A path on this server as an absolute URL (for fields the app uses as they are). */
    static String abs(StubServer.Req r, String path) {
        return path.isEmpty() || path.startsWith("http") ? path : r.base + path;
    }

    static List<JsonObject> each(JsonArray a) {
        List<JsonObject> list = new ArrayList<>();
        if (a != null) {
            for (JsonElement e : a) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    static JsonObject find(JsonArray a, String key, String value) {
        for (JsonObject o : each(a)) {
            if (s(o, key).equals(value)) {
                return o;
            }
        }
        return null;
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int i(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || s(o, key).isEmpty() ? 0 : e.getAsInt();
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        return o;
    }

    private static JsonObject fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("msg", msg);
        return o;
    }
}
