package com.elberel.saylan.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fi.iki.elonen.NanoHTTPD.Response;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import static fi.iki.elonen.NanoHTTPD.newFixedLengthResponse;

/**
 * The endpoints of the main screen's home tabs and of the version check, seeded from home.json:
 * banners, top categories and topics (an operator's). The recommended readings and the students'
 * attempts (the teacher's grids) are those of the follow-say store (FollowSayRoutes), the
 * teacher's sold courses the one-to-one purchases of OneononeRoutes. Lists are paged as the app
 * asks, "page:N/size:N" in the path.
 *
 * The latest version (//app/latest.json) is read from system properties at each request:
 * saylan.latest.vercode (default 1, the app's own versionCode, so the app is up to date),
 * saylan.latest.vername (default "1.0") and saylan.latest.force (1 = a forced upgrade, default 0).
 * Its package is served at /app/saylan-&lt;vername&gt;.apk.
 */
final class HomeRoutes {

    private final StandInServer server;
    private final JsonArray banners;
    private final JsonArray topcats;
    private final JsonArray topics;
    private final JsonArray advised; // the oralids of the readings the operator recommends

    private HomeRoutes(StandInServer server) {
        this.server = server;
        JsonObject seed;
        try (Reader in = new InputStreamReader(HomeRoutes.class.getResourceAsStream("/home.json"), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read home.json", e);
        }
        banners = seed.getAsJsonArray("banners");
        topcats = seed.getAsJsonArray("topcats");
        topics = seed.getAsJsonArray("topics");
        advised = seed.getAsJsonArray("advised");
    }

    /** Registers the home and version endpoints on the server. */
    static HomeRoutes register(StandInServer server) {
        HomeRoutes h = new HomeRoutes(server);
        server.route("GET", "/dyn/hometop.json", h::homeTop);
        server.route("GET", "/pipes/topcat/query/", r -> page(r, h.list(h.topcats)));
        server.route("GET", "/pipes/oraltopic/query/", r -> page(r, h.list(h.topics)));
        server.route("GET", "/pipes/oral/tech/queryactive/", h::activeNatives);
        server.route("GET", "/pipes/user/queryuser/", h::queryUser);
        server.route("GET", "/pipes/oral/record/advise/", h::advise);
        server.route("GET", "/pipes/oral/thing/stuthings/", h::stuThings);
        server.route("GET", "/pipes/purchase/buycourses/", h::buyCourses);
        server.route("GET", "/app/", h::app);
        server.route("GET", "//app/", h::app); // VersionManager asks for "//app/latest.json"
        return h;
    }

    // ---------------------------------------------------------------- endpoints

    /** The banners, their page addresses made absolute on this server. */
    private Response homeTop(StandInServer.Req r) {
        String base = "http://" + r.http.getHeaders().get("host");
        JsonArray out = new JsonArray();
        for (JsonElement e : banners) {
            JsonObject b = e.getAsJsonObject().deepCopy();
            String url = StandInServer.str(b, "url");
            if (url != null && url.startsWith("/")) b.addProperty("url", base + url);
            out.add(b);
        }
        JsonObject o = new JsonObject();
        o.add("topbanners", out);
        o.add("topcategorys", new JsonArray());
        return StandInServer.ok(o);
    }

    /** Native teachers (approved), those who evaluated attempts most lately first; 10 a page. */
    private Response activeNatives(StandInServer.Req r) {
        List<JsonObject> rows = new ArrayList<>();
        for (User u : server.allUsers()) {
            if (u.teachlevel > 0 && !u.pending) rows.add(teacherJson(u));
        }
        rows.sort(Comparator.comparingLong((JsonObject o) -> o.get("lastmark").getAsLong()).reversed());
        return page(r, rows, 10);
    }

    /** Users of the teach level the bean names ({"teachlevel":"1"}), with their online state. */
    private Response queryUser(StandInServer.Req r) {
        int level = StandInServer.num(r.bean(), "teachlevel");
        List<JsonObject> rows = new ArrayList<>();
        for (User u : server.allUsers()) {
            if (u.teachlevel == level && !u.pending) rows.add(teacherJson(u));
        }
        return page(r, rows);
    }

    /** The recommended readings, the most answered first, then the newest; replys counts their attempts. */
    private Response advise(StandInServer.Req r) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : advised) {
            FollowSayRoutes.Reading reading = store().reading(e.getAsLong());
            if (reading != null) rows.add(readingJson(reading));
        }
        rows.sort(Comparator.comparingLong((JsonObject o) -> o.get("replys").getAsLong())
                .thenComparingLong(o -> o.get("createtime").getAsLong()).reversed());
        return page(r, rows);
    }

    /** Students' attempts at the teacher's readings, 20 a page: type 10 unevaluated, 20 evaluated, 30 all. */
    private Response stuThings(StandInServer.Req r) {
        if (r.user == null) return StandInServer.refuse(StandInServer.NOT_LOGGED_IN);
        int type = pathNum(r.rest, "type", 30);
        Predicate<FollowSayRoutes.Thing> wanted = type == 10 ? a -> a.marktime == 0
                : type == 20 ? a -> a.marktime > 0 : a -> true;
        FollowSayRoutes store = store();
        List<JsonObject> rows = new ArrayList<>();
        for (FollowSayRoutes.Thing a : store.things()) {
            FollowSayRoutes.Reading reading = store.reading(a.oralid);
            if (reading != null && reading.userid == r.user.userid && wanted.test(a)) rows.add(attemptJson(a, reading));
        }
        rows.sort(Comparator.comparingLong((JsonObject o) -> o.get("createtime").getAsLong()).reversed());
        // this list sits under "result" (FollowSayNetManager.getOralThingsByType)
        JsonObject paged = pageJson(rows, pathNum(r.rest, "page", 1), 20);
        return StandInServer.okResult(paged);
    }

    /** The user's one-to-one purchases (as teacher or student), of the bean's status if any. */
    private Response buyCourses(StandInServer.Req r) {
        if (r.user == null) return StandInServer.refuse(StandInServer.NOT_LOGGED_IN);
        return page(r, OneononeRoutes.purchasesOf(server, r.user.userid, StandInServer.num(r.bean(), "status")));
    }

    /** latest.json, or the package of the latest version. */
    private Response app(StandInServer.Req r) {
        int vercode = Integer.parseInt(System.getProperty("saylan.latest.vercode", "1"));
        String vername = System.getProperty("saylan.latest.vername", "1.0");
        String apk = "saylan-" + vername + ".apk";
        if ("latest.json".equals(r.rest)) {
            JsonObject android = new JsonObject();
            android.addProperty("vercode", vercode);
            android.addProperty("vername", vername);
            android.addProperty("forecever", Integer.parseInt(System.getProperty("saylan.latest.force", "0")));
            android.addProperty("url", apk);
            JsonObject o = new JsonObject();
            o.add("android", android);
            return StandInServer.ok(o);
        }
        if (!apk.equals(r.rest)) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "no such package");
        }
        byte[] bytes = ("stand-in package of Saylan " + vername + " (" + vercode + ")\n").getBytes(StandardCharsets.UTF_8);
        return newFixedLengthResponse(Response.Status.OK, "application/vnd.android.package-archive",
                new ByteArrayInputStream(bytes), bytes.length);
    }

    // ---------------------------------------------------------------- rows

    /** A teacher as UserInfo / UserDetailEntity read it, with their medals and their latest mark. */
    private JsonObject teacherJson(User u) {
        JsonObject o = u.toJson();
        FollowSayRoutes store = store();
        int lauds = 0;
        long lastMark = 0;
        for (FollowSayRoutes.Reading g : store.readings()) {
            if (g.userid == u.userid) lauds += store.laudCount(g);
        }
        for (FollowSayRoutes.Thing a : store.things()) {
            if (store.markuserid(a) == u.userid) lastMark = Math.max(lastMark, a.marktime);
        }
        o.addProperty("teachlauds", lauds);
        o.addProperty("lastmark", lastMark);
        o.addProperty("onlinestatus", server.listening(u.userid) ? 10 : 0);
        o.addProperty("talkhours", 0);
        return o;
    }

    private FollowSayRoutes store() {
        return FollowSayRoutes.of(server);
    }

    private JsonObject readingJson(FollowSayRoutes.Reading g) {
        JsonObject o = new JsonObject();
        o.addProperty("oralid", g.oralid);
        o.addProperty("userid", g.userid);
        o.addProperty("title", g.title);
        o.addProperty("poster", g.poster);
        o.addProperty("intro", g.intro);
        o.addProperty("fileid", g.fileid);
        o.addProperty("seconds", g.seconds);
        o.addProperty("lang", g.lang);
        o.addProperty("grade", g.grade);
        o.addProperty("status", 1);
        o.addProperty("createtime", g.createtime);
        o.addProperty("replys", store().replys(g));
        User reader = server.user(g.userid);
        if (reader != null) o.add("user", reader.toJson());
        return o;
    }

    private JsonObject attemptJson(FollowSayRoutes.Thing a, FollowSayRoutes.Reading reading) {
        JsonObject o = new JsonObject();
        o.addProperty("thingid", a.thingid);
        o.addProperty("oralid", a.oralid);
        o.addProperty("userid", a.userid);
        o.addProperty("fileid", a.fileid);
        o.addProperty("seconds", a.seconds);
        o.addProperty("createtime", a.createtime);
        if (a.marktime > 0) {
            o.addProperty("markscore", a.markscore);
            o.addProperty("markuserid", reading.userid);
            o.addProperty("marktime", a.marktime);
            o.addProperty("markfileid", a.markfileid);
            o.addProperty("markseconds", a.markseconds);
        }
        o.add("record", readingJson(reading));
        User student = server.user(a.userid);
        if (student != null) o.add("user", student.toJson());
        return o;
    }

    private List<JsonObject> list(JsonArray array) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array) out.add(e.getAsJsonObject());
        return out;
    }

    // ---------------------------------------------------------------- paging

    private static Response page(StandInServer.Req r, List<JsonObject> rows) {
        return page(r, rows, 20);
    }

    private static Response page(StandInServer.Req r, List<JsonObject> rows, int defaultSize) {
        return StandInServer.ok(pageJson(rows, pathNum(r.rest, "page", 1), pathNum(r.rest, "size", defaultSize)));
    }

    /** {"page","size","total","empty","rows"} of one page, pages counted from 1. */
    private static JsonObject pageJson(List<JsonObject> all, int page, int size) {
        JsonArray rows = new JsonArray();
        int from = Math.max(0, (page - 1) * size);
        for (int i = from; i < Math.min(all.size(), from + size); i++) rows.add(all.get(i));
        JsonObject o = new JsonObject();
        o.addProperty("page", page);
        o.addProperty("size", size);
        o.addProperty("total", all.size());
        o.addProperty("empty", rows.size() == 0);
        o.add("rows", rows);
        return o;
    }

    /** The number after "name:" in a path such as "page:2/size:20", or def. */
    private static int pathNum(String rest, String name, int def) {
        for (String part : rest.split("/")) {
            if (part.startsWith(name + ":")) {
                try {
                    return Integer.parseInt(part.substring(name.length() + 1));
                } catch (NumberFormatException e) {
                    return def;
                }
            }
        }
        return def;
    }
}
