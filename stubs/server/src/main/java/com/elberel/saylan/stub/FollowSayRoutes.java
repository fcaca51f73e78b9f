/*
 * FollowSayRoutes: the follow-say part of the stand-in (netbusiness/FollowSayNetManager,
 * RecordActionFragment, CommonNetManager). Readings (oral records) and their themes are seeded
 * from followsay.json; the talk files uploaded, the attempts (things), comments, medals (lauds),
 * reminders (pressmarks) and the teachers' marks are kept in memory, and every find and list is
 * computed from them. Handlers run under the server's lock, like its own.
 */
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
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import static com.elberel.saylan.stub.StandInServer.NOT_LOGGED_IN;
import static com.elberel.saylan.stub.StandInServer.NO_FILE;
import static com.elberel.saylan.stub.StandInServer.num;
import static com.elberel.saylan.stub.StandInServer.ok;
import static com.elberel.saylan.stub.StandInServer.okRetcode;
import static com.elberel.saylan.stub.StandInServer.refuse;
import static com.elberel.saylan.stub.StandInServer.str;
import static fi.iki.elonen.NanoHTTPD.newFixedLengthResponse;

final class FollowSayRoutes {

    // retcode values of refusals
    static final int NO_SUCH_ORAL = 1020001;     // no reading, theme, attempt or comment with that id
    static final int NOT_YOURS = 1020002;        // delete another's comment; mark another's reading; remind/laud without an attempt
    static final int ALREADY_TRIED = 1020003;    // echo: the user has an attempt at this reading already
    static final int EMPTY_COMMENT = 1020004;    // comment/create without text

    static class Theme {
        int themeid;
        String title;
        int grade;           // 0-100
    }

    static class Reading {
        long oralid;
        int userid;          // the teacher who read it
        int themeid;
        String title;
        String intro;        // the text to read
        String poster;
        String fileid;
        int seconds;
        int lang = 1;
        int grade;
        long createtime;
        final Set<Integer> pressmarks = new HashSet<>();  // users who reminded the teacher
    }

    static class Thing {
        long thingid;
        long oralid;
        int userid;
        String fileid;
        int seconds;
        long createtime;
        int pressmarks;
        long pressmarktime;
        int markscore, markvoice, marktone, marklink;
        String markfileid;
        int markseconds;
        long marktime;
    }

    /** A medal a student sent the reading's teacher for the mark on their attempt (model/LaudUser). */
    static class Laud {
        long laudid;
        long oralid;
        int userid;
        long createtime;
    }

    static class Comment {
        long commentid;
        long thingid;
        int userid;
        int touserid;
        String content;
        long createtime;
        final Set<Integer> dings = new HashSet<>();
    }

    private static final Map<StandInServer, FollowSayRoutes> BY_SERVER = new ConcurrentHashMap<>();
    private static final long HOUR = 3600_000L;

    private final StandInServer server;
    private final Map<Integer, Theme> themes = new LinkedHashMap<>();
    private final Map<Long, Reading> readings = new LinkedHashMap<>();
    private final Map<Long, Thing> things = new LinkedHashMap<>();
    private final Map<Long, Comment> comments = new LinkedHashMap<>();
    private final List<Laud> lauds = new ArrayList<>();             // oldest first
    private final Map<String, byte[]> talks = new HashMap<>();   // fileid -> audio
    private final List<String[]> mottos = new ArrayList<>();      // {en, zh}
    private long nextOralId = 1;
    private long nextThingId = 1;
    private long nextLaudId = 1;
    private long nextCommentId = 1;
    private long nextTalk = 1;

    private FollowSayRoutes(StandInServer server) {
        this.server = server;
    }

    /** Registers the follow-say endpoints on the server. */
    static void register(StandInServer server) {
        FollowSayRoutes f = new FollowSayRoutes(server);
        f.loadSeed();
        BY_SERVER.put(server, f);
        server.route("POST", "/pipes/upload/talk", f::uploadTalk);
        server.route("GET", "/dir/talk/", f::talk);
        server.route("GET", "/pipes/oral/record/find/", f::recordFind);
        server.route("GET", "/pipes/oral/theme/find/", f::themeFind);
        server.route("GET", "/pipes/oral/recordthings/", f::recordThings);
        server.route("GET", "/pipes/oral/thing/find/", f::thingFind);
        server.route("GET", "/pipes/oral/comment/find/", f::commentFind);
        server.route("GET", "/pipes/oral/thingcomments/", f::thingComments);
        server.route("POST", "/pipes/oral/comment/create", f::commentCreate);
        server.route("POST", "/pipes/oral/comment/delete/", f::commentDelete);
        server.route("POST", "/pipes/oral/comment/ding/", f::commentDing);
        server.route("GET", "/pipes/oral/record/pressmark/", f::pressMark);
        server.route("GET", "/pipes/oral/record/laud/", f::laud);
        server.route("POST", "/pipes/oral/record/echo", f::echo);
        server.route("POST", "/pipes/oral/thing/mark", f::mark);
    }

    /** The follow-say routes of a server: the one store of readings, attempts, medals and comments. */
    static FollowSayRoutes of(StandInServer s) {
        return BY_SERVER.get(s);
    }

    // ---------------------------------------------------------------- for the other routes (under the server's lock)

    /** The readings, in the order they were made. */
    Collection<Reading> readings() {
        return readings.values();
    }

    Reading reading(long oralid) {
        return readings.get(oralid);
    }

    /** The attempts, in the order they were made. */
    Collection<Thing> things() {
        return things.values();
    }

    /** The medals, oldest first. */
    List<Laud> lauds() {
        return lauds;
    }

    /** A new reading of the teacher (the material house's record/create). */
    Reading addReading(int userid, int themeid, String title, String intro, String poster, int grade, String fileid, int seconds) {
        Reading g = new Reading();
        g.oralid = nextOralId++;
        g.userid = userid;
        g.themeid = themeid;
        g.title = title;
        g.intro = intro;
        g.poster = poster;
        g.grade = grade;
        g.fileid = fileid;
        g.seconds = seconds;
        g.createtime = System.currentTimeMillis();
        readings.put(g.oralid, g);
        return g;
    }

    /** The attempts at a reading. */
    int replys(Reading g) {
        int n = 0;
        for (Thing t : things.values()) {
            if (t.oralid == g.oralid) n++;
        }
        return n;
    }

    /** The medals sent for a reading. */
    int laudCount(Reading g) {
        int n = 0;
        for (Laud l : lauds) {
            if (l.oralid == g.oralid) n++;
        }
        return n;
    }

    /** The teacher who marked an attempt (the reader of its reading), 0 when not marked. */
    int markuserid(Thing t) {
        Reading g = readings.get(t.oralid);
        return t.marktime == 0 || g == null ? 0 : g.userid;
    }

    // ---------------------------------------------------------------- audio

    private Response uploadTalk(StandInServer.Req r) throws IOException {
        if (r.user == null) return refuse(NOT_LOGGED_IN);
        String tmp = r.files.get("m4afile");
        if (tmp == null) return refuse(NO_FILE);
        byte[] bytes = Files.readAllBytes(Paths.get(tmp));
        String fileid = Long.toString(System.currentTimeMillis(), 36) + Long.toString(nextTalk++, 36);
        talks.put(fileid, bytes);
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("retcode", 0);
        o.addProperty("fileid", fileid);
        o.addProperty("filename", r.param("m4afile"));
        o.addProperty("filelength", bytes.length);
        return ok(o);
    }

    private Response talk(StandInServer.Req r) {
        byte[] bytes = talks.get(r.rest);
        if (bytes == null) return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "no such talk");
        return newFixedLengthResponse(Response.Status.OK, "audio/mp4", new ByteArrayInputStream(bytes), bytes.length);
    }

    // ---------------------------------------------------------------- finds and lists

    private Response recordFind(StandInServer.Req r) {
        Reading reading = readings.get(id36(r.rest));
        if (reading == null) return null; // another area's reading, or none
        return ok(readingJson(reading, r.user));
    }

    private Response themeFind(StandInServer.Req r) {
        Theme t = themes.get((int) id36(r.rest));
        if (t == null) return null; // a theme of the material house, or none
        JsonObject o = new JsonObject();
        o.addProperty("themeid", t.themeid);
        o.addProperty("title", t.title);
        o.addProperty("grade", t.grade);
        return ok(o);
    }

    private Response recordThings(StandInServer.Req r) {
        Reading reading = readings.get(id36(r.rest.split("/")[0]));
        if (reading == null) return refuse(NO_SUCH_ORAL);
        JsonArray rows = new JsonArray();
        for (Thing t : ranked(reading)) rows.add(thingJson(t));
        return ok(page(rows));
    }

    /** An unknown attempt answers "null" (FollowSayNetManager.findThingByThingId). */
    /** A comment with its attempt's id (a comment's notice opens the attempt). */
    private Response commentFind(StandInServer.Req r) {
        Comment c = comments.get(id36(r.rest));
        if (c == null) return null; // none: MessageRoutes answers it as gone
        JsonObject o = new JsonObject();
        o.addProperty("commentid", c.commentid);
        o.addProperty("thingid", c.thingid);
        o.addProperty("userid", c.userid);
        o.addProperty("content", c.content);
        return ok(o);
    }

    /** A notice for the owner of what another user commented on, lauded or evaluated (MessageRoutes). */
    private void notice(int touser, User from, int eventid, int actionid, long attachid, String message) {
        if (touser != from.userid) {
            MessageRoutes.of(server).notice(touser, from.userid, eventid, actionid, attachid, 0, message);
        }
    }

    private Response thingFind(StandInServer.Req r) {
        Thing t = things.get(id36(r.rest));
        if (t == null) return null; // another area's attempt, or none
        return ok(thingJson(t));
    }

    /** Newest first. */
    private Response thingComments(StandInServer.Req r) {
        long thingid = id36(r.rest.split("/")[0]);
        if (!things.containsKey(thingid)) return refuse(NO_SUCH_ORAL);
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments.values()) {
            if (c.thingid == thingid) list.add(c);
        }
        list.sort(Comparator.comparingLong((Comment c) -> c.createtime).thenComparingLong(c -> c.commentid).reversed());
        JsonArray rows = new JsonArray();
        for (Comment c : list) rows.add(commentJson(c, r.user));
        return ok(page(rows));
    }

    // ---------------------------------------------------------------- comments

    private Response commentCreate(StandInServer.Req r) {
        if (r.user == null) return refuse(NOT_LOGGED_IN);
        JsonObject bean = r.bean();
        String thingid = str(bean, "thingid");
        Thing t = thingid == null ? null : things.get(Long.parseLong(thingid.trim()));
        if (t == null) return refuse(NO_SUCH_ORAL);
        String content = str(bean, "content");
        if (content == null || content.trim().isEmpty()) return refuse(EMPTY_COMMENT);
        Comment c = new Comment();
        c.commentid = nextCommentId++;
        c.thingid = t.thingid;
        c.userid = r.user.userid;
        c.touserid = num(bean, "touserid");
        c.content = content.trim();
        c.createtime = System.currentTimeMillis();
        comments.put(c.commentid, c);
        notice(t.userid, r.user, 10030, 2025, c.commentid, r.user.username + ": " + c.content);
        return okRetcode();
    }

    private Response commentDelete(StandInServer.Req r) {
        if (r.user == null) return refuse(NOT_LOGGED_IN);
        Comment c = comments.get(id36(r.rest));
        if (c == null) return refuse(NO_SUCH_ORAL);
        if (c.userid != r.user.userid) return refuse(NOT_YOURS);
        comments.remove(c.commentid);
        return okRetcode();
    }

    private Response commentDing(StandInServer.Req r) {
        if (r.user == null) return refuse(NOT_LOGGED_IN);
        Comment c = comments.get(id36(r.rest));
        if (c == null) return refuse(NO_SUCH_ORAL);
        c.dings.add(r.user.userid);
        return okRetcode();
    }

    // ---------------------------------------------------------------- reminders, medals, attempts, marks

    /** The owner of an attempt at the reading reminds its teacher to evaluate it. */
    private Response pressMark(StandInServer.Req r) {
        if (r.user == null) return refuse(NOT_LOGGED_IN);
        Reading reading = readings.get(id36(r.rest));
        if (reading == null) return refuse(NO_SUCH_ORAL);
        Thing t = attemptOf(reading.oralid, r.user.userid);
        if (t == null) return refuse(NOT_YOURS);
        if (reading.pressmarks.add(r.user.userid)) {
            t.pressmarks++;
            t.pressmarktime = System.currentTimeMillis();
        }
        return okRetcode();
    }

    /** A medal for the reading's teacher, from someone whose attempt was evaluated. */
    private Response laud(StandInServer.Req r) {
        if (r.user == null) return refuse(NOT_LOGGED_IN);
        Reading reading = readings.get(id36(r.rest));
        if (reading == null) return refuse(NO_SUCH_ORAL);
        Thing t = attemptOf(reading.oralid, r.user.userid);
        if (t == null || t.marktime == 0) return refuse(NOT_YOURS);
        if (!lauded(reading.oralid, r.user.userid)) {
            Laud l = new Laud();
            l.laudid = nextLaudId++;
            l.oralid = reading.oralid;
            l.userid = r.user.userid;
            l.createtime = System.currentTimeMillis();
            lauds.add(l);
            notice(reading.userid, r.user, 10010, 2020, reading.oralid, r.user.username + " sent you a medal for " + reading.title);
        }
        return okRetcode();
    }

    /** A new attempt at a reading with an uploaded talk file; answers an EchoResult under "result". */
    private Response echo(StandInServer.Req r) {
        if (r.user == null) return refuse(NOT_LOGGED_IN);
        JsonObject bean = r.bean();
        Reading reading = readings.get(Long.parseLong(str(bean, "oralid").trim()));
        if (reading == null) return refuse(NO_SUCH_ORAL);
        String fileid = str(bean, "fileid");
        if (fileid == null || !talks.containsKey(fileid)) return refuse(NO_FILE);
        if (attemptOf(reading.oralid, r.user.userid) != null) return refuse(ALREADY_TRIED);
        Thing t = new Thing();
        t.thingid = nextThingId++;
        t.oralid = reading.oralid;
        t.userid = r.user.userid;
        t.fileid = fileid;
        t.seconds = num(bean, "seconds");
        t.createtime = System.currentTimeMillis();
        things.put(t.thingid, t);
        int studyorals = 0;
        for (Thing x : things.values()) {
            if (x.userid == r.user.userid) studyorals++;
        }
        JsonObject result = new JsonObject();
        result.addProperty("studyorals", studyorals);
        result.addProperty("thingid", t.thingid);
        if (!mottos.isEmpty()) {
            String[] m = mottos.get(studyorals % mottos.size());
            JsonObject motto = new JsonObject();
            motto.addProperty("enmotto", m[0]);
            motto.addProperty("zhmotto", m[1]);
            result.add("motto", motto);
        }
        return StandInServer.okResult(result);
    }

    /** The teacher who read the reading marks an attempt at it (TeacherEvaluateActivity.ThingMark). */
    private Response mark(StandInServer.Req r) {
        if (r.user == null) return refuse(NOT_LOGGED_IN);
        JsonObject bean = r.bean();
        Thing t = things.get(Long.parseLong(str(bean, "thingid").trim()));
        if (t == null) return refuse(NO_SUCH_ORAL);
        if (readings.get(t.oralid).userid != r.user.userid) return refuse(NOT_YOURS);
        t.markvoice = num(bean, "markvoice");
        t.marktone = num(bean, "marktone");
        t.marklink = num(bean, "marklink");
        t.markscore = num(bean, "markscore");
        t.markfileid = str(bean, "markfileid");
        t.markseconds = num(bean, "markseconds");
        t.marktime = System.currentTimeMillis();
        notice(t.userid, r.user, 10020, 2010, t.thingid, r.user.username + " evaluated your attempt");
        return okRetcode();
    }

    // ---------------------------------------------------------------- JSON

    private JsonObject readingJson(Reading g, User me) {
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
        o.addProperty("createtime", g.createtime);
        List<Thing> ranked = ranked(g);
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
        for (Thing t : ranked) {
            if (t.marktime == 0 || n == 3) break;
            n++;
            o.addProperty("thingid" + n, t.thingid);
            o.addProperty("thingscore" + n, t.markscore);
            o.add("thing" + n, thingJson(t));
        }
        return o;
    }

    JsonObject thingJson(Thing t) {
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
        o.add("user", userJson(t.userid));
        return o;
    }

    private JsonObject commentJson(Comment c, User me) {
        JsonObject o = new JsonObject();
        o.addProperty("commentid", c.commentid);
        o.addProperty("thingid", c.thingid);
        o.addProperty("userid", c.userid);
        o.addProperty("touserid", c.touserid);
        o.addProperty("content", c.content);
        o.addProperty("dings", c.dings.size());
        o.addProperty("createtime", c.createtime);
        o.addProperty("myding", me != null && c.dings.contains(me.userid) ? 1 : 0);
        o.add("user", userJson(c.userid));
        if (c.touserid != 0) o.add("touser", userJson(c.touserid));
        return o;
    }

    private JsonElement userJson(int userid) {
        User u = server.user(userid);
        return u == null ? com.google.gson.JsonNull.INSTANCE : u.toJson();
    }

    /** {"empty":..,"total":..,"rows":[..]}, the paged form the app reads. */
    private static JsonObject page(JsonArray rows) {
        JsonObject o = new JsonObject();
        o.addProperty("empty", rows.size() == 0);
        o.addProperty("total", rows.size());
        o.add("rows", rows);
        return o;
    }

    /** Attempts at a reading: the best score first, then the earliest. */
    private List<Thing> ranked(Reading g) {
        List<Thing> list = new ArrayList<>();
        for (Thing t : things.values()) {
            if (t.oralid == g.oralid) list.add(t);
        }
        list.sort(Comparator.comparingInt((Thing t) -> -t.markscore).thenComparingLong(t -> t.createtime));
        return list;
    }

    private boolean lauded(long oralid, int userid) {
        for (Laud l : lauds) {
            if (l.oralid == oralid && l.userid == userid) return true;
        }
        return false;
    }

    Thing attemptOf(long oralid, int userid) {
        for (Thing t : things.values()) {
            if (t.oralid == oralid && t.userid == userid) return t;
        }
        return null;
    }

    private static long id36(String s) {
        try {
            return Long.parseLong(s.trim(), 36);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    // ---------------------------------------------------------------- seed

    private void loadSeed() {
        try (Reader in = new InputStreamReader(FollowSayRoutes.class.getResourceAsStream("/followsay.json"), StandardCharsets.UTF_8)) {
            JsonObject seed = JsonParser.parseReader(in).getAsJsonObject();
            long now = System.currentTimeMillis();
            for (JsonElement e : seed.getAsJsonArray("themes")) {
                JsonObject o = e.getAsJsonObject();
                Theme t = new Theme();
                t.themeid = num(o, "themeid");
                t.title = str(o, "title");
                t.grade = num(o, "grade");
                themes.put(t.themeid, t);
            }
            for (JsonElement e : seed.getAsJsonArray("readings")) {
                JsonObject o = e.getAsJsonObject();
                Reading g = new Reading();
                g.oralid = num(o, "oralid");
                g.userid = num(o, "userid");
                g.themeid = num(o, "themeid");
                g.title = str(o, "title");
                g.intro = str(o, "intro");
                g.poster = str(o, "poster");
                g.seconds = num(o, "seconds");
                g.grade = num(o, "grade");
                g.fileid = "reading" + g.oralid;
                g.createtime = time(o, "createtime", "hoursago", now);
                talks.put(g.fileid, silence(g.seconds));
                readings.put(g.oralid, g);
                nextOralId = Math.max(nextOralId, g.oralid + 1);
            }
            for (JsonElement e : seed.getAsJsonArray("things")) {
                JsonObject o = e.getAsJsonObject();
                Thing t = new Thing();
                t.thingid = num(o, "thingid");
                t.oralid = num(o, "oralid");
                t.userid = num(o, "userid");
                t.seconds = num(o, "seconds");
                t.fileid = "thing" + t.thingid;
                t.createtime = time(o, "createtime", "hoursago", now);
                talks.put(t.fileid, silence(t.seconds));
                t.markscore = num(o, "markscore");
                if (t.markscore > 0) {
                    t.markvoice = num(o, "markvoice");
                    t.marktone = num(o, "marktone");
                    t.marklink = num(o, "marklink");
                    t.markfileid = str(o, "markfileid");
                    t.markseconds = num(o, "markseconds");
                    t.marktime = time(o, "marktime", "markhoursago", now);
                }
                things.put(t.thingid, t);
                nextThingId = Math.max(nextThingId, t.thingid + 1);
            }
            for (JsonElement e : seed.getAsJsonArray("lauds")) {
                JsonObject o = e.getAsJsonObject();
                Laud l = new Laud();
                l.laudid = nextLaudId++;
                l.oralid = num(o, "oralid");
                l.userid = num(o, "userid");
                l.createtime = time(o, "createtime", "hoursago", now);
                lauds.add(l);
            }
            for (JsonElement e : seed.getAsJsonArray("comments")) {
                JsonObject o = e.getAsJsonObject();
                Comment c = new Comment();
                c.commentid = nextCommentId++;
                c.thingid = num(o, "thingid");
                c.userid = num(o, "userid");
                c.content = str(o, "content");
                c.createtime = now - 60_000L;
                comments.put(c.commentid, c);
            }
            for (JsonElement e : seed.getAsJsonArray("mottos")) {
                JsonObject o = e.getAsJsonObject();
                mottos.add(new String[]{str(o, "en"), str(o, "zh")});
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read followsay.json", e);
        }
    }

    /** The seed's absolute time (ms) if given, else "hoursago" hours before now (0 when neither). */
    private static long time(JsonObject o, String absolute, String hoursago, long now) {
        if (o.has(absolute)) return o.get(absolute).getAsLong();
        return now - num(o, hoursago) * HOUR;
    }

    /** A silent mono 8 kHz 16-bit WAV of the given length: the seeded readings' audio. */
    private static byte[] silence(int seconds) {
        int data = 8000 * 2 * Math.max(seconds, 1);
        ByteBuffer b = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + data).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(data);
        return b.array();
    }
}
