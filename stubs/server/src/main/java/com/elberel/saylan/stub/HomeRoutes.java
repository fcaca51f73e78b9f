package com.elberel.saylan.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import fi.iki.elonen.NanoHTTPD.Response;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import static fi.iki.elonen.NanoHTTPD.newFixedLengthResponse;

/**
 * The endpoints of the main screen's home tabs and of the version check: banners, top categories
 * and topics (an operator's, in the Store), the teachers with their detail, the readings (the most
 * answered first), the students' attempts (the teacher's grids) and the teacher's sold courses
 * (the one-to-one purchases). Lists are paged as the app asks, "page:N/size:N" in the path.
 *
 * The latest version (//app/latest.json) is read from system properties at each request:
 * saylan.latest.vercode (default 1, the app's own versionCode, so the app is up to date),
 * saylan.latest.vername (default "1.0") and saylan.latest.force (1 = a forced upgrade, default 0).
 * Its package is served at /app/saylan-&lt;vername&gt;.apk.
 */
final class HomeRoutes {

    private final StandInServer server;
    private final Store store;

    private HomeRoutes(StandInServer server) {
        this.server = server;
        this.store = server.store;
    }

    /** Registers the home and version endpoints on the server. */
    static HomeRoutes register(StandInServer server) {
        HomeRoutes h = new HomeRoutes(server);
        server.route("GET", "/dyn/hometop.json", h::homeTop);
        server.route("GET", "/pipes/topcat/query/", r -> page(r, h.store.topcats));
        server.route("GET", "/pipes/oraltopic/query/", r -> page(r, h.store.topics));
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
        for (JsonObject e : store.banners) {
            JsonObject b = e.deepCopy();
            String url = Json.str(b, "url");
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
            if (Store.isTeacher(u)) rows.add(store.detail(u));
        }
        rows.sort(Comparator.comparingLong((JsonObject o) -> o.get("lastmark").getAsLong()).reversed());
        return page(r, rows, 10);
    }

    /** Users of the teach level the bean names ({"teachlevel":"1"}), with their online state. */
    private Response queryUser(StandInServer.Req r) {
        int level = Json.num(r.bean(), "teachlevel");
        List<JsonObject> rows = new ArrayList<>();
        for (User u : server.allUsers()) {
            if (u.teachlevel == level && !u.pending) rows.add(store.detail(u));
        }
        return page(r, rows);
    }

    /** The readings, the most answered first, then the newest; replys counts their attempts. */
    private Response advise(StandInServer.Req r) {
        List<JsonObject> rows = new ArrayList<>();
        for (FollowSayRoutes.Reading reading : store.readings.values()) rows.add(store.readingJson(reading, r.user));
        rows.sort(Comparator.comparingLong((JsonObject o) -> o.get("replys").getAsLong())
                .thenComparingLong(o -> o.get("createtime").getAsLong()).reversed());
        return page(r, rows);
    }

    /** Students' attempts at the teacher's readings, 20 a page: type 10 unevaluated, 20 evaluated, 30 all. */
    private Response stuThings(StandInServer.Req r) {
        if (r.user == null) return StandInServer.refuse(StandInServer.NOT_LOGGED_IN);
        int type = Json.pathNum(r.rest, "type", 30);
        Predicate<FollowSayRoutes.Thing> wanted = type == 10 ? a -> a.marktime == 0
                : type == 20 ? a -> a.marktime > 0 : a -> true;
        List<JsonObject> rows = new ArrayList<>();
        for (FollowSayRoutes.Thing a : store.things.values()) {
            FollowSayRoutes.Reading reading = store.readings.get(a.oralid);
            if (reading != null && reading.userid == r.user.userid && wanted.test(a)) {
                JsonObject o = store.thingJson(a);
                o.add("record", store.readingJson(reading, null));
                rows.add(o);
            }
        }
        rows.sort(Comparator.comparingLong((JsonObject o) -> o.get("createtime").getAsLong()).reversed());
        // this list sits under "result" (FollowSayNetManager.getOralThingsByType)
        return StandInServer.okResult(Json.page(rows, r.rest, 20));
    }

    /** The user's one-to-one purchases (as teacher or student), of the bean's status if any. */
    private Response buyCourses(StandInServer.Req r) {
        if (r.user == null) return StandInServer.refuse(StandInServer.NOT_LOGGED_IN);
        return page(r, server.oneonone.purchasesOf(r.user.userid, Json.num(r.bean(), "status")));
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

    private static Response page(StandInServer.Req r, List<JsonObject> rows) {
        return page(r, rows, 20);
    }

    private static Response page(StandInServer.Req r, List<JsonObject> rows, int defaultSize) {
        return StandInServer.ok(Json.page(rows, r.rest, defaultSize));
    }
}
