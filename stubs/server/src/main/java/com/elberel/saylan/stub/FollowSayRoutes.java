/*
 * FollowSayRoutes: the follow-say part of the stand-in (netbusiness/FollowSayNetManager,
 * RecordActionFragment, CommonNetManager): the talk files uploaded, the readings (oral records,
 * which teachers make in the material house), the attempts (things), comments, medals (lauds),
 * reminders (pressmarks) and the teachers' marks, all kept in the Store; every find and list is
 * computed from them. Handlers run under the server's lock, like its own.
 */
package com.elberel.saylan.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import fi.iki.elonen.NanoHTTPD.Response;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.elberel.saylan.stub.StandInServer.NOT_LOGGED_IN;
import static com.elberel.saylan.stub.StandInServer.NO_FILE;
import static com.elberel.saylan.stub.Json.num;
import static com.elberel.saylan.stub.StandInServer.ok;
import static com.elberel.saylan.stub.StandInServer.okRetcode;
import static com.elberel.saylan.stub.StandInServer.refuse;
import static com.elberel.saylan.stub.Json.str;
import static fi.iki.elonen.NanoHTTPD.newFixedLengthResponse;

final class FollowSayRoutes {

    // retcode values of refusals
    static final int NO_SUCH_ORAL = 1020001;     // no reading, theme, attempt or comment with that id
    static final int NOT_YOURS = 1020002;        // delete another's comment; mark another's reading; remind/laud without an attempt
    static final int ALREADY_TRIED = 1020003;    // echo: the user has an attempt at this reading already
    static final int EMPTY_COMMENT = 1020004;    // comment/create without text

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

    private final StandInServer server;
    private final Store store;
    private final Map<Long, Reading> readings;
    private final Map<Long, Thing> things;
    private final Map<Long, Comment> comments;
    private final Map<String, byte[]> talks;
    private long nextOralId = 1;
    private long nextThingId = 1;
    private long nextLaudId = 1;
    private long nextCommentId = 1;
    private long nextTalk = 1;

    private FollowSayRoutes(StandInServer server) {
        this.server = server;
        store = server.store;
        readings = store.readings;
        things = store.things;
        comments = store.comments;
        talks = store.talks;
    }

    /** Registers the follow-say endpoints on the server. */
    static void register(StandInServer server) {
        FollowSayRoutes f = new FollowSayRoutes(server);
        server.followSay = f;
        server.route("POST", "/pipes/upload/talk", f::uploadTalk);
        server.route("GET", "/dir/talk/", f::talk);
        server.route("GET", "/pipes/oral/record/find/", f::recordFind);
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
        Reading reading = readings.get(Json.id36(r.rest));
        if (reading == null) return null; // none: MessageRoutes answers it as gone
        return ok(store.readingJson(reading, r.user));
    }

    private Response recordThings(StandInServer.Req r) {
        Reading reading = readings.get(Json.id36(r.rest.split("/")[0]));
        if (reading == null) return refuse(NO_SUCH_ORAL);
        List<JsonElement> rows = new ArrayList<>();
        for (Thing t : store.ranked(reading)) rows.add(store.thingJson(t));
        return ok(Json.page(rows, "", rows.size()));
    }

    /** A comment with its attempt's id (a comment's notice opens the attempt). */
    private Response commentFind(StandInServer.Req r) {
        Comment c = comments.get(Json.id36(r.rest));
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
            server.messages.notice(touser, from.userid, eventid, actionid, attachid, 0, message);
        }
    }

    /** An unknown attempt answers "null" (FollowSayNetManager.findThingByThingId). */
    private Response thingFind(StandInServer.Req r) {
        Thing t = things.get(Json.id36(r.rest));
        if (t == null) return null; // none: MessageRoutes answers it as gone
        return ok(store.thingJson(t));
    }

    /** Newest first. */
    private Response thingComments(StandInServer.Req r) {
        long thingid = Json.id36(r.rest.split("/")[0]);
        if (!things.containsKey(thingid)) return refuse(NO_SUCH_ORAL);
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments.values()) {
            if (c.thingid == thingid) list.add(c);
        }
        list.sort(Comparator.comparingLong((Comment c) -> c.createtime).thenComparingLong(c -> c.commentid).reversed());
        List<JsonElement> rows = new ArrayList<>();
        for (Comment c : list) rows.add(commentJson(c, r.user));
        return ok(Json.page(rows, "", rows.size()));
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
        Comment c = comments.get(Json.id36(r.rest));
        if (c == null) return refuse(NO_SUCH_ORAL);
        if (c.userid != r.user.userid) return refuse(NOT_YOURS);
        comments.remove(c.commentid);
        return okRetcode();
    }

    private Response commentDing(StandInServer.Req r) {
        if (r.user == null) return refuse(NOT_LOGGED_IN);
        Comment c = comments.get(Json.id36(r.rest));
        if (c == null) return refuse(NO_SUCH_ORAL);
        c.dings.add(r.user.userid);
        return okRetcode();
    }

    // ---------------------------------------------------------------- reminders, medals, attempts, marks

    /** The owner of an attempt at the reading reminds its teacher to evaluate it. */
    private Response pressMark(StandInServer.Req r) {
        if (r.user == null) return refuse(NOT_LOGGED_IN);
        Reading reading = readings.get(Json.id36(r.rest));
        if (reading == null) return refuse(NO_SUCH_ORAL);
        Thing t = store.attemptOf(reading.oralid, r.user.userid);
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
        Reading reading = readings.get(Json.id36(r.rest));
        if (reading == null) return refuse(NO_SUCH_ORAL);
        Thing t = store.attemptOf(reading.oralid, r.user.userid);
        if (t == null || t.marktime == 0) return refuse(NOT_YOURS);
        if (!store.lauded(reading.oralid, r.user.userid)) {
            Laud l = new Laud();
            l.laudid = nextLaudId++;
            l.oralid = reading.oralid;
            l.userid = r.user.userid;
            l.createtime = System.currentTimeMillis();
            store.lauds.add(l);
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
        if (store.attemptOf(reading.oralid, r.user.userid) != null) return refuse(ALREADY_TRIED);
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
        if (!store.mottos.isEmpty()) {
            String[] m = store.mottos.get(studyorals % store.mottos.size());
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
        o.add("user", store.userJson(c.userid));
        if (c.touserid != 0) o.add("touser", store.userJson(c.touserid));
        return o;
    }
}
