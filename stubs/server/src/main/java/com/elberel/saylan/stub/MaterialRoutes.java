package com.elberel.saylan.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import fi.iki.elonen.NanoHTTPD.Response;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static fi.iki.elonen.NanoHTTPD.newFixedLengthResponse;

/**
 * The material house (the operator's categories and themes; the readings teachers make of them)
 * and the mini courses (courses, their replies and comments, lauds and dings, each made known to
 * the owner by a notice), with the poster uploads they use; all kept in the Store. The formats are
 * those netbusiness/MaterialNetManager and MiniCourseNetManager read. All data is touched only
 * inside handlers, which the server runs while holding its lock.
 */
public class MaterialRoutes {

    public static final int NOT_FOUND = 1070001;     // no such theme, course, reply or comment
    public static final int NOT_YOURS = 1070002;     // deleting what another user made
    public static final int ALREADY_DONE = 1070003;  // a second laud of a course or ding of a reply
    public static final int BAD_COURSE = 1070004;    // a course without its recording or title

    // mini-course notices (NotificationService, SystemNotificationActivity open the course)
    static final int EVENT_LAUD = 11010, EVENT_REPLY = 11020, EVENT_COMMENT = 11030;
    static final int ACTION_LAUD = 2020, ACTION_CREATE = 1010, ACTION_COMMENT = 2025;

    private final StandInServer server;
    private final Store store;
    private final List<JsonObject> categories;
    private final Map<Integer, JsonObject> themes;
    private final Map<Long, Course> courses;
    private final Map<Long, Reply> replies;
    private final Map<Long, Comment> comments;
    private long nextId = 1;
    private final int createdSeconds = (int) (System.currentTimeMillis() / 1000);

    static class Course {
        long courseid;
        int userid;
        String title;
        String intro;
        String fileid;
        int seconds;
        String poster;
        long createtime;
        Set<Integer> lauds = new HashSet<>();
    }

    static class Reply {
        long replyid;
        long courseid;
        int userid;
        short type;
        String content;
        String fileid;
        int seconds;
        long createtime;
        Set<Integer> dings = new HashSet<>();
    }

    static class Comment {
        long commentid;
        long replyid;
        int userid;
        int touserid;
        short type;
        String content;
        String fileid;
        int seconds;
        long createtime;
    }

    private MaterialRoutes(StandInServer server) {
        this.server = server;
        store = server.store;
        categories = store.categories;
        themes = store.themes;
        courses = store.miniCourses;
        replies = store.replies;
        comments = store.courseComments;
    }

    static void register(StandInServer server) {
        MaterialRoutes m = new MaterialRoutes(server);
        server.route("GET", "/pipes/oral/categorys/", m::categorys);
        server.route("GET", "/pipes/oral/catrythemes/", m::catrythemes);
        server.route("GET", "/pipes/oral/theme/find/", m::findTheme);
        server.route("GET", "/pipes/oral/themerecords/", m::themeRecords);
        server.route("POST", "/pipes/oral/record/create", m::createRecord);
        server.route("GET", "/pipes/course/record/all/", m::allCourses);
        server.route("POST", "/pipes/course/record/create", m::createCourse);
        server.route("GET", "/pipes/course/record/find/", m::findCourse);
        server.route("GET", "/pipes/course/record/sheet/", m::teacherCourses);
        server.route("GET", "/pipes/course/record/delete/", m::deleteCourse);
        server.route("POST", "/pipes/course/record/laud/", m::laudCourse);
        server.route("GET", "/pipes/course/reply/sheet/", m::replySheet);
        server.route("POST", "/pipes/course/reply/create", m::createReply);
        server.route("POST", "/pipes/course/reply/delete/", m::deleteReply);
        server.route("POST", "/pipes/course/reply/ding/", m::dingReply);
        server.route("POST", "/pipes/course/comment/create", m::createComment);
        server.route("POST", "/pipes/course/comment/delete/", m::deleteComment);
        server.route("POST", "/pipes/upload/poster", r -> m.upload(r, m.store.posters, "poster"));
        server.route("GET", "/dir/poster/", r -> m.download(r, m.store.posters));
    }

    // ---------------------------------------------------------------- material house

    /** {"rows":[OralCategory]}, uses counting the readings of the category's themes. */
    private Response categorys(StandInServer.Req r) {
        List<JsonElement> rows = new ArrayList<>();
        for (JsonObject c : categories) {
            JsonObject o = c.deepCopy();
            int id = c.get("categoryid").getAsInt();
            int uses = 0;
            for (JsonObject t : themes.values()) {
                if (t.get("categoryid").getAsInt() == id) uses += themeUses(t.get("themeid").getAsInt());
            }
            o.addProperty("uses", uses);
            o.addProperty("status", 1);
            o.addProperty("miniposter", c.get("poster").getAsString());
            o.addProperty("toporalids", "");
            o.addProperty("createtime", createdSeconds);
            rows.add(o);
        }
        return StandInServer.ok(Json.page(rows, r.path, 20));
    }

    /** catrythemes/<category36id>/page:N: {"rows":[OralTheme]}. */
    private Response catrythemes(StandInServer.Req r) {
        long categoryid = Json.id36(r.rest);
        List<JsonElement> rows = new ArrayList<>();
        for (JsonObject t : themes.values()) {
            if (t.get("categoryid").getAsInt() == categoryid) rows.add(theme(t, r.user));
        }
        return StandInServer.ok(Json.page(rows, r.path, 20));
    }

    private Response findTheme(StandInServer.Req r) {
        JsonObject t = themes.get((int) Json.id36(r.rest));
        if (t == null) return StandInServer.refuse(NOT_FOUND);
        return StandInServer.ok(theme(t, r.user));
    }

    /** The readings of a theme, newest first: {"empty","total","rows":[OralRecord]}. */
    private Response themeRecords(StandInServer.Req r) {
        int themeid = (int) Json.id36(r.rest);
        List<FollowSayRoutes.Reading> all = new ArrayList<>(store.readings.values());
        List<JsonElement> rows = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).themeid == themeid) rows.add(store.readingJson(all.get(i), r.user));
        }
        return StandInServer.ok(Json.page(rows, r.path, 20));
    }

    /** bean {fileid, seconds, themeid}: a teacher's reading of a theme. */
    private Response createRecord(StandInServer.Req r) {
        if (r.user == null) return StandInServer.refuse(StandInServer.NOT_LOGGED_IN);
        JsonObject bean = r.bean();
        JsonObject t = themes.get(Json.num(bean, "themeid"));
        if (t == null) return StandInServer.refuse(NOT_FOUND);
        FollowSayRoutes.Reading g = server.followSay.addReading(r.user.userid, t.get("themeid").getAsInt(),
                t.get("title").getAsString(), t.get("intro").getAsString(), t.get("poster").getAsString(),
                t.get("grade").getAsInt(), Json.str(bean, "fileid"), Json.num(bean, "seconds"));
        JsonObject res = success();
        res.addProperty("oralid", g.oralid);
        return StandInServer.ok(res);
    }

    private JsonObject theme(JsonObject t, User me) {
        JsonObject o = t.deepCopy();
        int themeid = t.get("themeid").getAsInt();
        o.addProperty("status", 1);
        o.addProperty("uses", themeUses(themeid));
        boolean mine = false;
        for (FollowSayRoutes.Reading rec : store.readings.values()) {
            mine |= me != null && rec.themeid == themeid && rec.userid == me.userid;
        }
        o.addProperty("mythemeuses", mine ? 1 : 0);
        return o;
    }

    private int themeUses(int themeid) {
        int n = 0;
        for (FollowSayRoutes.Reading rec : store.readings.values()) {
            if (rec.themeid == themeid) n++;
        }
        return n;
    }

    // ---------------------------------------------------------------- mini courses

    /** all//page:N: every course, newest first, as CourseRecord.fromJson reads it. */
    private Response allCourses(StandInServer.Req r) {
        List<JsonElement> rows = new ArrayList<>();
        List<Course> all = new ArrayList<>(courses.values());
        for (int i = all.size() - 1; i >= 0; i--) rows.add(course(all.get(i), r.user));
        return StandInServer.ok(Json.page(rows, r.path, 20));
    }

    /** sheet/<teacher36id>/page:N: the teacher's courses, newest first (the personal page). */
    private Response teacherCourses(StandInServer.Req r) {
        long userid = Json.id36(r.rest);
        List<JsonElement> rows = new ArrayList<>();
        List<Course> all = new ArrayList<>(courses.values());
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).userid == userid) rows.add(course(all.get(i), r.user));
        }
        return StandInServer.ok(Json.page(rows, r.path, 10));
    }

    /** bean {fileid, seconds, title, intro, poster}. */
    private Response createCourse(StandInServer.Req r) {
        if (r.user == null) return StandInServer.refuse(StandInServer.NOT_LOGGED_IN);
        JsonObject bean = r.bean();
        Course c = new Course();
        c.fileid = Json.str(bean, "fileid");
        c.title = Json.str(bean, "title");
        if (c.fileid == null || c.fileid.isEmpty() || c.title == null || c.title.trim().isEmpty()) {
            return StandInServer.refuse(BAD_COURSE);
        }
        c.courseid = nextId++;
        c.userid = r.user.userid;
        c.intro = Json.str(bean, "intro");
        c.seconds = Json.num(bean, "seconds");
        c.poster = Json.str(bean, "poster");
        c.createtime = System.currentTimeMillis();
        courses.put(c.courseid, c);
        JsonObject res = success();
        res.addProperty("courseid", c.courseid);
        return StandInServer.ok(res);
    }

    /** The course itself as the body, or the text "null" when there is none. */
    private Response findCourse(StandInServer.Req r) {
        Course c = courses.get(Json.id36(r.rest));
        if (c == null) {
            Response res = newFixedLengthResponse(Response.Status.OK, "application/json;charset=UTF-8", "null");
            res.addHeader("retcode", "0");
            return res;
        }
        return StandInServer.ok(course(c, r.user));
    }

    /** Only the author deletes a course; its replies and their comments go with it. */
    private Response deleteCourse(StandInServer.Req r) {
        if (r.user == null) return StandInServer.refuse(StandInServer.NOT_LOGGED_IN);
        Course c = courses.get(Json.id36(r.rest));
        if (c == null) return StandInServer.refuse(NOT_FOUND);
        if (c.userid != r.user.userid) return StandInServer.refuse(NOT_YOURS);
        courses.remove(c.courseid);
        for (Iterator<Reply> it = replies.values().iterator(); it.hasNext(); ) {
            Reply reply = it.next();
            if (reply.courseid == c.courseid) {
                removeComments(reply.replyid);
                it.remove();
            }
        }
        return StandInServer.ok(success());
    }

    private Response laudCourse(StandInServer.Req r) {
        if (r.user == null) return StandInServer.refuse(StandInServer.NOT_LOGGED_IN);
        Course c = courses.get(Json.id36(r.rest));
        if (c == null) return StandInServer.refuse(NOT_FOUND);
        if (!c.lauds.add(r.user.userid)) return StandInServer.refuse(ALREADY_DONE);
        notice(c.userid, r.user, EVENT_LAUD, ACTION_LAUD, c.courseid, r.user.username + " liked your mini lesson " + c.title);
        return StandInServer.ok(success());
    }

    /** reply/sheet/<course36id>/page:N: the replies, newest first, each with its comments. */
    private Response replySheet(StandInServer.Req r) {
        long courseid = Json.id36(r.rest);
        List<Reply> all = new ArrayList<>(replies.values());
        List<JsonElement> rows = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).courseid == courseid) rows.add(reply(all.get(i), r.user));
        }
        return StandInServer.ok(Json.page(rows, r.path, 20));
    }

    /** bean {courseid, type, content, fileid, seconds}. */
    private Response createReply(StandInServer.Req r) {
        if (r.user == null) return StandInServer.refuse(StandInServer.NOT_LOGGED_IN);
        JsonObject bean = r.bean();
        Course c = courses.get(Json.lnum(bean, "courseid", -1));
        if (c == null) return StandInServer.refuse(NOT_FOUND);
        Reply reply = new Reply();
        reply.replyid = nextId++;
        reply.courseid = c.courseid;
        reply.userid = r.user.userid;
        reply.type = (short) Json.num(bean, "type");
        reply.content = Json.str(bean, "content");
        reply.fileid = Json.str(bean, "fileid");
        reply.seconds = Json.num(bean, "seconds");
        reply.createtime = System.currentTimeMillis();
        replies.put(reply.replyid, reply);
        notice(c.userid, r.user, EVENT_REPLY, ACTION_CREATE, c.courseid, r.user.username + " replied to your mini lesson " + c.title);
        JsonObject res = success();
        res.addProperty("replyid", reply.replyid);
        return StandInServer.ok(res);
    }

    private Response deleteReply(StandInServer.Req r) {
        if (r.user == null) return StandInServer.refuse(StandInServer.NOT_LOGGED_IN);
        Reply reply = replies.get(Json.id36(r.rest));
        if (reply == null) return StandInServer.refuse(NOT_FOUND);
        if (reply.userid != r.user.userid) return StandInServer.refuse(NOT_YOURS);
        replies.remove(reply.replyid);
        removeComments(reply.replyid);
        return StandInServer.ok(success());
    }

    private Response dingReply(StandInServer.Req r) {
        if (r.user == null) return StandInServer.refuse(StandInServer.NOT_LOGGED_IN);
        Reply reply = replies.get(Json.id36(r.rest));
        if (reply == null) return StandInServer.refuse(NOT_FOUND);
        if (!reply.dings.add(r.user.userid)) return StandInServer.refuse(ALREADY_DONE);
        return StandInServer.ok(success());
    }

    /** bean {replyid, type, content, fileid, seconds, touserid}. */
    private Response createComment(StandInServer.Req r) {
        if (r.user == null) return StandInServer.refuse(StandInServer.NOT_LOGGED_IN);
        JsonObject bean = r.bean();
        Reply reply = replies.get(Json.lnum(bean, "replyid", -1));
        if (reply == null) return StandInServer.refuse(NOT_FOUND);
        Comment c = new Comment();
        c.commentid = nextId++;
        c.replyid = reply.replyid;
        c.userid = r.user.userid;
        c.touserid = Json.num(bean, "touserid");
        c.type = (short) Json.num(bean, "type");
        c.content = Json.str(bean, "content");
        c.fileid = Json.str(bean, "fileid");
        c.seconds = Json.num(bean, "seconds");
        c.createtime = System.currentTimeMillis();
        comments.put(c.commentid, c);
        notice(c.touserid != 0 ? c.touserid : reply.userid, r.user, EVENT_COMMENT, ACTION_COMMENT, reply.courseid,
                r.user.username + ": " + (c.content == null ? "" : c.content));
        JsonObject res = success();
        res.addProperty("commentid", c.commentid);
        return StandInServer.ok(res);
    }

    private Response deleteComment(StandInServer.Req r) {
        if (r.user == null) return StandInServer.refuse(StandInServer.NOT_LOGGED_IN);
        Comment c = comments.get(Json.id36(r.rest));
        if (c == null) return StandInServer.refuse(NOT_FOUND);
        if (c.userid != r.user.userid) return StandInServer.refuse(NOT_YOURS);
        comments.remove(c.commentid);
        return StandInServer.ok(success());
    }

    /** A notice of a mini course (attachid: the course) for its owner, not for one's own act. */
    private void notice(int touser, User from, int eventid, int actionid, long courseid, String message) {
        if (touser != from.userid) server.messages.notice(touser, from.userid, eventid, actionid, courseid, 0, message);
    }

    private void removeComments(long replyid) {
        comments.values().removeIf(c -> c.replyid == replyid);
    }

    private JsonObject course(Course c, User me) {
        int replyCount = 0;
        for (Reply reply : replies.values()) {
            if (reply.courseid == c.courseid) replyCount++;
        }
        JsonObject o = new JsonObject();
        o.addProperty("courseid", c.courseid);
        o.addProperty("userid", c.userid);
        o.addProperty("status", 1);
        o.addProperty("display", 1000);
        o.addProperty("title", c.title);
        o.addProperty("categoryid", 0);
        o.addProperty("fileid", c.fileid);
        o.addProperty("seconds", c.seconds);
        o.addProperty("grade", 0);
        for (int i = 1; i <= 3; i++) {
            o.addProperty("replyid" + i, 0);
            o.addProperty("replyscore" + i, 0);
        }
        o.addProperty("lauds", c.lauds.size());
        o.addProperty("replys", replyCount);
        o.addProperty("plays", 0);
        o.addProperty("hots", c.lauds.size() + replyCount);
        o.addProperty("poster", c.poster == null ? "" : c.poster);
        o.addProperty("intro", c.intro == null ? "" : c.intro);
        o.addProperty("createtime", c.createtime);
        o.addProperty("clientaddr", "");
        User u = server.user(c.userid);
        if (u != null) o.add("user", u.toJson());
        o.addProperty("myreply", me != null && hasReplied(c.courseid, me.userid) ? 1 : 0);
        o.addProperty("mylaud", me != null && c.lauds.contains(me.userid) ? 1 : 0);
        o.addProperty("mypressmarks", 0);
        o.addProperty("hometop", 0);
        return o;
    }

    private boolean hasReplied(long courseid, int userid) {
        for (Reply reply : replies.values()) {
            if (reply.courseid == courseid && reply.userid == userid) return true;
        }
        return false;
    }

    private JsonObject reply(Reply reply, User me) {
        JsonArray commentobj = new JsonArray();
        for (Comment c : comments.values()) {
            if (c.replyid == reply.replyid) commentobj.add(comment(c));
        }
        JsonObject o = new JsonObject();
        o.addProperty("replyid", reply.replyid);
        o.addProperty("courseid", reply.courseid);
        o.addProperty("userid", reply.userid);
        o.addProperty("fileid", reply.fileid);
        o.addProperty("seconds", reply.seconds);
        o.addProperty("plays", 0);
        o.addProperty("type", reply.type);
        o.addProperty("comments", commentobj.size());
        o.addProperty("dings", reply.dings.size());
        o.addProperty("hots", reply.dings.size() + commentobj.size());
        o.addProperty("content", reply.content);
        o.addProperty("createtime", reply.createtime);
        o.addProperty("clientaddr", "");
        o.addProperty("myding", me != null && reply.dings.contains(me.userid) ? 1 : 0);
        User u = server.user(reply.userid);
        if (u != null) o.add("user", u.toJson());
        o.add("commentobj", commentobj);
        return o;
    }

    private JsonObject comment(Comment c) {
        JsonObject o = new JsonObject();
        o.addProperty("commentid", c.commentid);
        o.addProperty("replyid", c.replyid);
        o.addProperty("userid", c.userid);
        o.addProperty("touserid", c.touserid);
        o.addProperty("type", c.type);
        o.addProperty("content", c.content);
        o.addProperty("fileid", c.fileid);
        o.addProperty("seconds", c.seconds);
        o.addProperty("dings", 0);
        o.addProperty("createtime", c.createtime);
        o.addProperty("clientaddr", "");
        o.addProperty("myding", 0);
        User u = server.user(c.userid);
        if (u != null) o.add("user", u.toJson());
        User to = server.user(c.touserid);
        if (to != null) o.add("touser", to.toJson());
        return o;
    }

    // ---------------------------------------------------------------- files

    /** One uploaded file (any form field) kept under a new id: {"success","fileid",...}. */
    private Response upload(StandInServer.Req r, Map<String, byte[]> store, String kind) throws IOException {
        if (r.user == null) return StandInServer.refuse(StandInServer.NOT_LOGGED_IN);
        if (r.files.isEmpty()) return StandInServer.refuse(StandInServer.NO_FILE);
        Map.Entry<String, String> file = r.files.entrySet().iterator().next();
        byte[] bytes = Files.readAllBytes(Paths.get(file.getValue()));
        String fileid = kind + Long.toString(nextId++, 36);
        store.put(fileid, bytes);
        JsonObject o = success();
        o.addProperty("fileid", fileid);
        o.addProperty("filename", r.params.get(file.getKey()));
        o.addProperty("filelength", bytes.length);
        return StandInServer.ok(o);
    }

    private Response download(StandInServer.Req r, Map<String, byte[]> store) {
        byte[] bytes = store.get(r.rest);
        if (bytes == null) return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "no such file");
        return newFixedLengthResponse(Response.Status.OK, "application/octet-stream", new ByteArrayInputStream(bytes), bytes.length);
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject success() {
        JsonObject o = new JsonObject();
        o.addProperty("retcode", 0);
        o.addProperty("success", true);
        return o;
    }
}
