// Stand-in for the app's backend server, which can't be had: discovery routes (lists, search, profiles, follow, shield, report, tips-bar checks).
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The lists hold users with a finished first profile of the caller's other gender, never those
 * the caller shielded; rows are DiscoverEntity (the user plus shape, distance in km, lastSendMsgTime).
 */
final class DiscoverRoutes {
    private static final Gson GSON = new Gson();
    /** Lowest-first orders for the "at least" filters. */
    private static final List<String> EDU = Arrays.asList("高中及以下", "中专", "大专", "本科", "硕士", "博士");
    private static final List<String> INCOME = Arrays.asList("5万以下", "5-10万", "10-20万", "20-30万", "30-50万", "50-100万", "100万以上");

    private DiscoverRoutes() {
    }

    static void register(SweetServer s, final Store st) {
        s.route("discovery/nearby", req -> page(req, nearby(st, located(req, req.caller())), req.caller()));
        s.route("discovery/onLine", req -> page(req, online(st, req.caller()), req.caller()));
        s.route("discovery/newAdd", req -> page(req, newest(st, req.caller()), req.caller()));

        // searchType picks the list (我附近的, 在线的, else 新加入的); the filters then narrow it.
        s.route("discovery/advancedSearch", req -> {
            User me = located(req, req.caller());
            String type = req.param("searchType");
            List<User> list = "我附近的".equals(type) ? nearby(st, me) : "在线的".equals(type) ? online(st, me) : newest(st, me);
            List<User> out = new ArrayList<User>();
            for (User u : list) if (matches(req, st, me, u)) out.add(u);
            return page(req, out, me);
        });

        // A guest's single page of users of the gender other than the one sent.
        s.route("user/tourist", req -> {
            String gender = req.require("gender");
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (User u : newest(st, null)) if (!u.gender.equals(gender) && out.size() < 20) out.add(row(u, null));
            return out;
        });

        s.route("archive/personalHomepage", req -> homepage(st, req.caller(), req.require("userId")));
        s.route("user/personalHomepage", req -> homepage(st, null, req.require("userId")));

        // Toggles; following lifts a shield, shielding drops a follow.
        s.route("discovery/followUser", req -> {
            User me = req.caller();
            User u = target(st, me, req.require("userId"), "不能标记喜欢自己哦~");
            if (me.follows.remove(u.id)) return "取消喜欢成功";
            me.follows.add(u.id);
            me.shields.remove(u.id);
            return "关注成功";
        });

        s.route("discovery/shieldUser", req -> {
            User me = req.caller();
            User u = target(st, me, req.require("userId"), "不能屏蔽自己");
            if (me.shields.remove(u.id)) return "取消屏蔽成功";
            me.shields.add(u.id);
            me.follows.remove(u.id);
            return "屏蔽成功";
        });

        s.route("discovery/checkReportUser", req -> req.caller().reported.contains(req.require("userId")) ? "t" : "f");

        // The last reason (其他) needs its text.
        s.route("discovery/reportUser", req -> {
            User me = req.caller();
            User u = target(st, me, req.require("userId"), "不能举报自己");
            String type = req.require("reportType");
            String reason = req.param("reportReason");
            if (type.equals("其他") && !AccountRoutes.filled(reason)) throw new Fail(1, "请填写举报原因");
            me.reported.add(u.id);
            return "举报成功";
        });

        s.route("archive/saveGpsCity", req -> {
            req.caller().gpsCity = req.require("gpsCity");
            return "保存成功";
        });

        s.route("archive/checkSupplement", req -> {
            User me = req.caller();
            if (me.supplement == null) throw new Fail(1, "详细资料未完善");
            return me.supplement;
        });

    }

    // ---- lists ----

    /** Users with a finished profile, newest first, without `me`, those of `me`'s gender and those `me` shielded. */
    static List<User> newest(Store st, User me) {
        List<User> out = new ArrayList<User>();
        for (User u : st.usersById.values()) {
            if (u.birthday.isEmpty() || u.gender.isEmpty()) continue;
            if (me != null && (u == me || u.gender.equals(me.gender) || me.shields.contains(u.id))) continue;
            out.add(u);
        }
        Collections.reverse(out);
        return out;
    }

    /** Signed-in users (holding a token). */
    private static List<User> online(Store st, User me) {
        List<User> out = new ArrayList<User>();
        for (User u : newest(st, me)) if (u.token != null) out.add(u);
        return out;
    }

    /** Nearest first; users without a known distance last. */
    private static List<User> nearby(Store st, User me) {
        List<User> out = newest(st, me);
        out.sort(Comparator.comparingDouble(u -> {
            Double d = km(me, u);
            return d == null ? Double.MAX_VALUE : d;
        }));
        return out;
    }

    /** Keeps the caller's position when the request sends one. */
    private static User located(Req req, User me) {
        if (req.param("lat") != null && req.param("lon") != null) {
            me.lat = req.param("lat");
            me.lon = req.param("lon");
        }
        return me;
    }

    private static boolean matches(Req req, Store st, User me, User u) {
        String address = req.param("address");
        if (address != null && !address.isEmpty() && !city(address).equals(city(u.address)) && !city(address).equals(city(u.gpsCity))) return false;
        int age = age(st, u.birthday);
        if (age < num(req.param("ageMin"), 0) || age > num(req.param("ageMax"), 1000)) return false;
        int dMin = num(req.param("distanceMin"), 0), dMax = num(req.param("distanceMax"), 101);
        Double d = km(me, u);
        // 101 and above means no upper limit; an unknown distance passes only an open range.
        if (d == null ? dMin > 0 || dMax <= 100 : d < dMin || (dMax <= 100 && d > dMax)) return false;
        User.Supplement sup = u.supplement != null ? u.supplement : new User.Supplement();
        if (AccountRoutes.filled(req.param("height")) && !req.param("height").equals(sup.height)) return false;
        if (AccountRoutes.filled(req.param("shape")) && !req.param("shape").equals(sup.shape)) return false;
        if (AccountRoutes.filled(req.param("edu")) && EDU.indexOf(sup.edu) < EDU.indexOf(req.param("edu"))) return false;
        return !AccountRoutes.filled(req.param("income")) || INCOME.indexOf(sup.income) >= INCOME.indexOf(req.param("income"));
    }

    /** The rows of the requested page (Req.page). */
    static List<JsonObject> page(Req req, List<User> users, User me) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (User u : req.page(users)) out.add(row(u, me));
        return out;
    }

    static JsonObject row(User u, User me) {
        JsonObject o = GSON.toJsonTree(u).getAsJsonObject();
        o.addProperty("shape", u.supplement == null ? "" : u.supplement.shape);
        Double d = km(me, u);
        o.addProperty("distance", d == null ? "" : String.format("%.2f", d));
        o.addProperty("lastSendMsgTime", u.lastSendMsgTime);
        return o;
    }

    // ---- profiles ----

    private static Map<String, Object> homepage(Store st, User me, String id) {
        User u = user(st, id);
        Map<String, Object> base = new LinkedHashMap<String, Object>();
        base.put("address", u.address);
        base.put("birthday", u.birthday);
        base.put("gender", u.gender);
        base.put("gpsCity", u.gpsCity);
        base.put("job", u.job);
        base.put("nickName", u.nickName);
        base.put("photo", u.photo);
        base.put("signature", u.signature);
        base.put("voiceUrl", u.voiceUrl);
        JsonObject detail = u.supplement == null ? new JsonObject() : GSON.toJsonTree(u.supplement).getAsJsonObject();
        detail.addProperty("userId", u.id);
        List<Object> tags = new ArrayList<Object>();
        for (Integer h : u.hobbyIds) if (st.hobby(h) != null) tags.add(st.hobby(h));
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        out.put("followed", me != null && me.follows.contains(u.id));
        out.put("shielded", me != null && me.shields.contains(u.id));
        out.put("txTags", tags);
        out.put("txUserBase", base);
        out.put("txUserDetail", detail);
        out.put("txUserImgs", MeRoutes.album(u));
        return out;
    }

    static User target(Store st, User me, String id, String self) {
        if (id.equals(me.id)) throw new Fail(1, self);
        return user(st, id);
    }

    /** The user with this id, else Fail(1, "用户不存在"). */
    static User user(Store st, String id) {
        User u = st.userById(id);
        if (u == null) throw new Fail(1, "用户不存在");
        return u;
    }

    // ---- values ----

    private static Double km(User me, User u) {
        if (me == null) return null;
        try {
            double la1 = Math.toRadians(Double.parseDouble(me.lat)), la2 = Math.toRadians(Double.parseDouble(u.lat));
            double dLon = Math.toRadians(Double.parseDouble(u.lon) - Double.parseDouble(me.lon));
            double a = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLon / 2), 2);
            return 6371 * 2 * Math.asin(Math.sqrt(a));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static int age(Store st, String birthday) {
        try {
            LocalDate today = Instant.ofEpochMilli(st.now()).atZone(ZoneId.systemDefault()).toLocalDate();
            return Period.between(LocalDate.parse(birthday.substring(0, 10)), today).getYears();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String city(String s) {
        return s == null ? "" : s.replace("市", "").trim();
    }

    private static int num(String s, int fallback) {
        try {
            return s == null ? fallback : (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
