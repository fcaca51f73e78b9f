package com.elberel.saylan.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's data, one collection per kind of thing, which every route that serves that kind
 * reads and writes (guarded by the server: its handlers run synchronized on it). What only an
 * operator makes comes from seed.json: the two users, the top categories (home tiles), categories
 * and their themes, the topics of the home cards and web pages, the banners and web pages, the
 * course templates, the operator's review of the seed teacher's course applications, and the
 * mottos of the upload result. Everything else is made by use. Also builds the answers that
 * several routes send alike: a user's detail, a reading, an attempt.
 */
final class Store {

    private static final Gson GSON = new Gson();

    private final StandInServer server;

    // operator's, from the seed
    final Map<Integer, User> users = new LinkedHashMap<>();
    final List<JsonObject> banners = new ArrayList<>();
    final List<JsonObject> topcats = new ArrayList<>();                    // TopCat: the home tiles
    final List<JsonObject> categories = new ArrayList<>();                 // OralCategory(Entity), each of a topcat
    final Map<Integer, JsonObject> themes = new LinkedHashMap<>();         // OralTheme, each of a category
    final List<JsonObject> topics = new ArrayList<>();                     // OralTopic: the home cards, web topic pages
    final JsonObject pages;                                                // path -> {title, body}
    final Map<Integer, JsonObject> courseInfos = new LinkedHashMap<>();    // one-to-one course templates
    final List<String[]> mottos = new ArrayList<>();                       // {en, zh}

    // made by use
    final Map<Long, FollowSayRoutes.Reading> readings = new LinkedHashMap<>();
    final Map<Long, FollowSayRoutes.Thing> things = new LinkedHashMap<>();       // attempts and their marks
    final Map<Long, FollowSayRoutes.Comment> comments = new LinkedHashMap<>();
    final List<FollowSayRoutes.Laud> lauds = new ArrayList<>();                    // medals, oldest first
    final Map<String, byte[]> talks = new HashMap<>();                             // fileid -> audio
    final Map<String, byte[]> posters = new HashMap<>();
    final Map<Long, MaterialRoutes.Course> miniCourses = new LinkedHashMap<>();
    final Map<Long, MaterialRoutes.Reply> replies = new LinkedHashMap<>();
    final Map<Long, MaterialRoutes.Comment> courseComments = new LinkedHashMap<>();
    final Map<Integer, OneononeRoutes.Course> courses = new LinkedHashMap<>();
    final Map<Integer, OneononeRoutes.Purchase> purchases = new LinkedHashMap<>();
    final List<JsonObject> audits = new ArrayList<>();                             // wallet history, newest first
    final List<JsonObject> withdrawals = new ArrayList<>();                        // the billing service's payouts
    final Map<String, CallRoutes.Call> calls = new LinkedHashMap<>();              // channelname -> call
    final List<JsonObject> notices = new ArrayList<>();                            // oldest first
    final Map<Long, MessageRoutes.Chat> chats = new LinkedHashMap<>();

    Store(StandInServer server) {
        this.server = server;
        JsonObject seed = Json.resource("/seed.json");
        long now = System.currentTimeMillis();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            User u = GSON.fromJson(e, User.class);
            u.password = StandInServer.md5(u.password); // plain in the seed file, md5 like the app sends
            u.createtime = u.updatetime = now;
            users.put(u.userid, u);
        }
        add(banners, seed, "banners");
        add(topcats, seed, "topcats");
        add(categories, seed, "categories");
        add(topics, seed, "topics");
        for (JsonElement e : seed.getAsJsonArray("themes")) themes.put(Json.num(e.getAsJsonObject(), "themeid"), e.getAsJsonObject());
        pages = seed.getAsJsonObject("pages");
        for (JsonElement e : seed.getAsJsonArray("courseinfos")) {
            JsonObject info = e.getAsJsonObject();
            // OtoCourseInfoEntity reads create_at as a long and update_at as an int (seconds)
            info.addProperty("create_at", now);
            info.addProperty("update_at", (int) (now / 1000));
            courseInfos.put(Json.num(info, "courseinfoid"), info);
        }
        for (JsonElement e : seed.getAsJsonArray("courses")) {
            OneononeRoutes.Course c = GSON.fromJson(e, OneononeRoutes.Course.class);
            c.price = Json.num(courseInfos.get(c.courseinfoid), "price");
            c.create_at = c.update_at = now;
            courses.put(c.courseid, c);
        }
        for (JsonElement e : seed.getAsJsonArray("mottos")) {
            mottos.add(new String[]{Json.str(e.getAsJsonObject(), "en"), Json.str(e.getAsJsonObject(), "zh")});
        }
    }

    private static void add(List<JsonObject> to, JsonObject seed, String name) {
        for (JsonElement e : seed.getAsJsonArray(name)) to.add(e.getAsJsonObject());
    }

    static boolean isTeacher(User u) {
        return u.teachlevel > 0 && !u.pending;
    }

    // ---------------------------------------------------------------- counts

    int replys(FollowSayRoutes.Reading g) {
        int n = 0;
        for (FollowSayRoutes.Thing t : things.values()) {
            if (t.oralid == g.oralid) n++;
        }
        return n;
    }

    int laudCount(FollowSayRoutes.Reading g) {
        int n = 0;
        for (FollowSayRoutes.Laud l : lauds) {
            if (l.oralid == g.oralid) n++;
        }
        return n;
    }

    FollowSayRoutes.Thing attemptOf(long oralid, int userid) {
        for (FollowSayRoutes.Thing t : things.values()) {
            if (t.oralid == oralid && t.userid == userid) return t;
        }
        return null;
    }

    boolean lauded(long oralid, int userid) {
        for (FollowSayRoutes.Laud l : lauds) {
            if (l.oralid == oralid && l.userid == userid) return true;
        }
        return false;
    }

    /** Attempts at a reading: the best score first, then the earliest. */
    List<FollowSayRoutes.Thing> ranked(FollowSayRoutes.Reading g) {
        List<FollowSayRoutes.Thing> list = new ArrayList<>();
        for (FollowSayRoutes.Thing t : things.values()) {
            if (t.oralid == g.oralid) list.add(t);
        }
        list.sort(Comparator.comparingInt((FollowSayRoutes.Thing t) -> -t.markscore).thenComparingLong(t -> t.createtime));
        return list;
    }

    /** The seconds of the user's stored calls (as student or teacher). */
    int callSeconds(int userid) {
        int seconds = 0;
        for (CallRoutes.Call c : calls.values()) {
            if (c.talk != null && (c.stuid == userid || c.teachid == userid)) seconds += c.talk.get("duration").getAsInt();
        }
        return seconds;
    }

    // ---------------------------------------------------------------- answers

    /**
     * A user as UserDetail, UserDetailEntity and UserInfo read it: the account, online state (10
     * online, 20 offline, 30 in a call), talk time in seconds (the stored calls), the counts of
     * what the user made, and the top categories a teacher talks about (all of them).
     */
    JsonObject detail(User u) {
        JsonObject o = u.toJson();
        boolean inCall = false;
        for (CallRoutes.Call c : calls.values()) {
            inCall |= c.startedAt > 0 && !c.ended && (c.stuid == u.userid || c.teachid == u.userid);
        }
        o.addProperty("onlinestatus", inCall ? 30 : server.listening(u.userid) ? 10 : 20);
        o.addProperty("talkhours", callSeconds(u.userid));
        int teachorals = 0, teachlauds = 0, teachcourses = 0, studyorals = 0;
        long lastmark = 0;
        for (FollowSayRoutes.Reading g : readings.values()) {
            if (g.userid == u.userid) {
                teachorals++;
                teachlauds += laudCount(g);
            }
        }
        for (FollowSayRoutes.Thing t : things.values()) {
            if (t.userid == u.userid) studyorals++;
            FollowSayRoutes.Reading g = readings.get(t.oralid);
            if (t.marktime > 0 && g != null && g.userid == u.userid) lastmark = Math.max(lastmark, t.marktime);
        }
        for (MaterialRoutes.Course c : miniCourses.values()) {
            if (c.userid == u.userid) teachcourses++;
        }
        o.addProperty("teachorals", teachorals);
        o.addProperty("teachlauds", teachlauds);
        o.addProperty("teachcourses", teachcourses);
        o.addProperty("studyorals", studyorals);
        o.addProperty("lastmark", lastmark);
        JsonArray topicsTaught = new JsonArray();
        if (isTeacher(u)) {
            for (JsonObject t : topcats) {
                JsonObject to = new JsonObject();
                to.addProperty("topicid", Json.num(t, "topcatid"));
                to.addProperty("topcatid", Json.num(t, "topcatid"));
                to.addProperty("name", Json.str(t, "name"));
                to.addProperty("icon", Json.str(t, "icon"));
                topicsTaught.add(to);
            }
        }
        o.add("topics", topicsTaught);
        return o;
    }

    JsonElement userJson(int userid) {
        User u = users.get(userid);
        return u == null ? JsonNull.INSTANCE : u.toJson();
    }

    /** A reading as OralRecord reads it; with me, the user's own attempt, medal and reminder. */
    JsonObject readingJson(FollowSayRoutes.Reading g, User me) {
        JsonObject o = new JsonObject();
        o.addProperty("oralid", g.oralid);
        o.addProperty("userid", g.userid);
        o.addProperty("themeid", g.themeid);
        o.addProperty("status", 1);
        o.addProperty("title", g.title);
        o.addProperty("intro", g.intro);
        o.addProperty("poster", g.poster);
        o.addProperty("fileid", g.fileid);
        o.addProperty("seconds", g.seconds);
        o.addProperty("lang", g.lang);
        o.addProperty("grade", g.grade);
        o.addProperty("plays", 0);
        o.addProperty("createtime", g.createtime);
        List<FollowSayRoutes.Thing> ranked = ranked(g);
        o.addProperty("replys", ranked.size());
        o.addProperty("lauds", laudCount(g));
        o.add("user", userJson(g.userid));
        if (me != null) {
            o.addProperty("myreply", attemptOf(g.oralid, me.userid) != null ? 1 : 0);
            o.addProperty("mylaud", lauded(g.oralid, me.userid) ? 1 : 0);
            o.addProperty("mypressmarks", g.pressmarks.contains(me.userid) ? 1 : 0);
        }
        // the three best evaluated attempts
        int n = 0;
        for (FollowSayRoutes.Thing t : ranked) {
            if (t.marktime == 0 || n == 3) break;
            n++;
            o.addProperty("thingid" + n, t.thingid);
            o.addProperty("thingscore" + n, t.markscore);
            o.add("thing" + n, thingJson(t));
        }
        return o;
    }

    /** An attempt and its mark as OralThing / StudyThing read it. */
    JsonObject thingJson(FollowSayRoutes.Thing t) {
        JsonObject o = new JsonObject();
        o.addProperty("thingid", t.thingid);
        o.addProperty("oralid", t.oralid);
        o.addProperty("userid", t.userid);
        o.addProperty("fileid", t.fileid);
        o.addProperty("seconds", t.seconds);
        o.addProperty("createtime", t.createtime);
        o.addProperty("pressmarks", t.pressmarks);
        o.addProperty("pressmarktime", t.pressmarktime);
        o.addProperty("markscore", t.markscore);
        o.addProperty("markvoice", t.markvoice);
        o.addProperty("marktone", t.marktone);
        o.addProperty("marklink", t.marklink);
        o.addProperty("markfileid", t.markfileid);
        o.addProperty("markseconds", t.markseconds);
        o.addProperty("marktime", t.marktime);
        FollowSayRoutes.Reading g = readings.get(t.oralid);
        if (t.marktime > 0 && g != null) o.addProperty("markuserid", g.userid);
        o.add("user", userJson(t.userid));
        return o;
    }
}
