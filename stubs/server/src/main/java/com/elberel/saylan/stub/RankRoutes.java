package com.elberel.saylan.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import fi.iki.elonen.NanoHTTPD.Response;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.ToLongFunction;

/**
 * The rankings and the personal pages (area D): the best teachers ranked by talk time (the seconds
 * of their talk records), the active students ranked by their attempts, a user's detail, and the
 * lists of a personal page. Seeded from rank-seed.json: two more users, mini courses and call
 * topics. The teachers' talk records (the readings students attempt), the students' attempts and
 * the teachers' marks on them, and the medals students sent for those marks are those of the
 * follow-say store (FollowSayRoutes).
 *
 * Lists answer {"total":n,"empty":bool,"rows":[...]}; paths end in ".../page:N[/size:M]".
 */
final class RankRoutes {

    static final int NO_SUCH_USER = 1010601; // userdetail: no user with this id

    private static final Gson GSON = new Gson();

    /** A teacher's mini course (model/minicourse/CourseRecord, CourseRecordEntity). */
    static class MiniCourse {
        long courseid;
        int userid;
        short status;
        String title;
        String poster;
        int seconds;
        long lauds;
        long replys;
        long plays;
        long createtime;
    }

    /** A call topic and the teachers who offer it (UserDetailEntity.TopicsEntity). */
    static class Topic {
        int topicid;
        int topcatid;
        String name;
        String icon;
        List<Integer> teachers = new ArrayList<>();
    }

    /** The seed file's lists. */
    static class Seed {
        List<User> users = new ArrayList<>();
        List<MiniCourse> minicourses = new ArrayList<>();
        List<Topic> topics = new ArrayList<>();
    }

    private final StandInServer server;
    private final Seed data;

    private RankRoutes(StandInServer server, Seed data) {
        this.server = server;
        this.data = data;
    }

    static void register(StandInServer server) {
        Seed seed;
        try (Reader in = new InputStreamReader(RankRoutes.class.getResourceAsStream("/rank-seed.json"), StandardCharsets.UTF_8)) {
            seed = GSON.fromJson(in, Seed.class);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read rank-seed.json", e);
        }
        long now = System.currentTimeMillis();
        for (User u : seed.users) {
            u.password = StandInServer.md5(u.password);
            u.createtime = u.updatetime = now;
            server.users().put(u.userid, u);
        }
        RankRoutes routes = new RankRoutes(server, seed);
        server.route("GET", "/pipes/oral/topnativers/", routes::topNatives);
        server.route("GET", "/pipes/oral/topstudents/", routes::topStudents);
        server.route("GET", "/pipes/user/userdetail/", routes::userDetail);
        server.route("GET", "/pipes/oral/studythings/", routes::studyThings);
        server.route("GET", "/pipes/oral/oralmarks/", routes::oralMarks);
        server.route("GET", "/pipes/oral/talkerecords/", routes::talkRecords);
        server.route("GET", "/pipes/course/record/sheet/", routes::miniCourses);
        server.route("GET", "/pipes/oral/laudusers/", routes::laudUsers);
    }

    // ---------------------------------------------------------------- rankings

    /** Approved teachers, most talk time first. */
    private Response topNatives(StandInServer.Req r) {
        return ranking(r, u -> u.teachlevel > 0 && !u.pending, this::talkSeconds);
    }

    /** Students, most attempts first. */
    private Response topStudents(StandInServer.Req r) {
        return ranking(r, u -> u.studylevel > 0 && u.teachlevel == 0, u -> count(store().things(), a -> a.userid == u.userid));
    }

    private Response ranking(StandInServer.Req r, Predicate<User> who, ToLongFunction<User> score) {
        List<User> ranked = new ArrayList<>();
        for (User u : server.users().values()) {
            if (who.test(u)) ranked.add(u);
        }
        ranked.sort(Comparator.comparingLong(score).reversed().thenComparingInt(u -> u.userid));
        List<JsonElement> rows = new ArrayList<>();
        for (User u : ranked) rows.add(detail(u));
        return page(rows, r.rest, 20);
    }

    // ---------------------------------------------------------------- a user and the lists of the page

    private Response userDetail(StandInServer.Req r) {
        User u = user(r.rest);
        if (u == null) return StandInServer.refuse(NO_SUCH_USER);
        return StandInServer.ok(detail(u));
    }

    /** The student's attempts, newest first, each with its reading. */
    private Response studyThings(StandInServer.Req r) {
        int userid = userid(r.rest);
        List<FollowSayRoutes.Thing> list = new ArrayList<>();
        for (FollowSayRoutes.Thing a : store().things()) {
            if (a.userid == userid) list.add(a);
        }
        list.sort(Comparator.comparingLong((FollowSayRoutes.Thing a) -> a.createtime).reversed());
        List<JsonElement> rows = new ArrayList<>();
        for (FollowSayRoutes.Thing a : list) {
            JsonObject o = thing(a);
            FollowSayRoutes.Reading reading = store().reading(a.oralid);
            if (reading != null) o.add("record", record(reading));
            rows.add(o);
        }
        return page(rows, r.rest, 10);
    }

    /** The student's marked attempts, oldest mark first (the level charts). */
    private Response oralMarks(StandInServer.Req r) {
        int userid = userid(r.rest);
        List<FollowSayRoutes.Thing> list = new ArrayList<>();
        for (FollowSayRoutes.Thing a : store().things()) {
            if (a.userid == userid && a.marktime > 0) list.add(a);
        }
        list.sort(Comparator.comparingLong(a -> a.marktime));
        List<JsonElement> rows = new ArrayList<>();
        for (FollowSayRoutes.Thing a : list) rows.add(thing(a));
        return page(rows, r.rest, 20);
    }

    /** The teacher's talk records, newest first. */
    private Response talkRecords(StandInServer.Req r) {
        int userid = userid(r.rest);
        List<FollowSayRoutes.Reading> list = new ArrayList<>();
        for (FollowSayRoutes.Reading g : store().readings()) {
            if (g.userid == userid) list.add(g);
        }
        list.sort(Comparator.comparingLong((FollowSayRoutes.Reading g) -> g.createtime).reversed());
        List<JsonElement> rows = new ArrayList<>();
        for (FollowSayRoutes.Reading g : list) rows.add(record(g));
        return page(rows, r.rest, 10);
    }

    /** The teacher's mini courses, newest first. */
    private Response miniCourses(StandInServer.Req r) {
        int userid = userid(r.rest);
        List<JsonElement> rows = new ArrayList<>();
        for (int i = data.minicourses.size() - 1; i >= 0; i--) {
            MiniCourse c = data.minicourses.get(i);
            if (c.userid != userid) continue;
            JsonObject o = GSON.toJsonTree(c).getAsJsonObject();
            o.addProperty("user36id", Long.toString(c.userid, 36));
            User teacher = server.users().get(c.userid);
            if (teacher != null) o.add("user", teacher.toJson());
            rows.add(o);
        }
        return page(rows, r.rest, 10);
    }

    /** Who sent the teacher medals for marks, newest first. */
    private Response laudUsers(StandInServer.Req r) {
        int userid = userid(r.rest);
        FollowSayRoutes store = store();
        List<FollowSayRoutes.Laud> lauds = store.lauds();
        List<JsonElement> rows = new ArrayList<>();
        for (int i = lauds.size() - 1; i >= 0; i--) {
            FollowSayRoutes.Laud l = lauds.get(i);
            FollowSayRoutes.Reading reading = store.reading(l.oralid);
            if (reading == null || reading.userid != userid) continue;
            FollowSayRoutes.Thing a = store.attemptOf(l.oralid, l.userid);
            JsonObject o = new JsonObject();
            o.addProperty("laudid", l.laudid);
            o.addProperty("thingid", a == null ? 0 : a.thingid);
            o.addProperty("userid", l.userid);
            o.addProperty("createtime", l.createtime);
            o.addProperty("oralid", l.oralid);
            User giver = server.users().get(l.userid);
            o.addProperty("username", giver == null ? null : giver.username);
            rows.add(o);
        }
        return page(rows, r.rest, 12);
    }

    // ---------------------------------------------------------------- helpers

    /** The user's fields with the counts the rankings and pages show (UserDetail, UserDetailEntity). */
    private JsonObject detail(User u) {
        JsonObject o = u.toJson();
        FollowSayRoutes store = store();
        o.addProperty("teachorals", count(store.readings(), x -> x.userid == u.userid));
        o.addProperty("teachcourses", count(data.minicourses, x -> x.userid == u.userid));
        o.addProperty("teachlauds", count(store.lauds(), l -> {
            FollowSayRoutes.Reading reading = store.reading(l.oralid);
            return reading != null && reading.userid == u.userid;
        }));
        o.addProperty("studyorals", count(store.things(), x -> x.userid == u.userid));
        o.addProperty("talkhours", talkSeconds(u) / 3600);
        JsonArray topics = new JsonArray();
        for (Topic t : data.topics) {
            if (!t.teachers.contains(u.userid)) continue;
            JsonObject to = new JsonObject();
            to.addProperty("topicid", t.topicid);
            to.addProperty("topcatid", t.topcatid);
            to.addProperty("name", t.name);
            to.addProperty("icon", t.icon);
            topics.add(to);
        }
        o.add("topics", topics);
        return o;
    }

    private long talkSeconds(User u) {
        long seconds = 0;
        for (FollowSayRoutes.Reading x : store().readings()) {
            if (x.userid == u.userid) seconds += x.seconds;
        }
        return seconds;
    }

    private FollowSayRoutes store() {
        return FollowSayRoutes.of(server);
    }

    /** A talk record as OralRecord reads it. */
    private JsonObject record(FollowSayRoutes.Reading reading) {
        JsonObject o = new JsonObject();
        o.addProperty("oralid", reading.oralid);
        o.addProperty("userid", reading.userid);
        o.addProperty("title", reading.title);
        o.addProperty("poster", reading.poster);
        o.addProperty("seconds", reading.seconds);
        o.addProperty("lauds", store().laudCount(reading));
        o.addProperty("replys", store().replys(reading));
        o.addProperty("plays", 0);
        o.addProperty("createtime", reading.createtime);
        o.addProperty("status", 1);
        User author = server.users().get(reading.userid);
        if (author != null) o.add("user", author.toJson());
        return o;
    }

    /** An attempt and its mark as OralThing / StudyThing read it. */
    private JsonObject thing(FollowSayRoutes.Thing a) {
        JsonObject o = new JsonObject();
        o.addProperty("thingid", a.thingid);
        o.addProperty("oralid", a.oralid);
        o.addProperty("userid", a.userid);
        o.addProperty("seconds", a.seconds);
        o.addProperty("markscore", a.markscore);
        o.addProperty("markvoice", a.markvoice);
        o.addProperty("marktone", a.marktone);
        o.addProperty("marklink", a.marklink);
        o.addProperty("marktime", a.marktime);
        o.addProperty("createtime", a.createtime);
        User student = server.users().get(a.userid);
        if (student != null) o.add("user", student.toJson());
        return o;
    }

    private static <T> long count(Iterable<T> list, Predicate<T> which) {
        long n = 0;
        for (T t : list) {
            if (which.test(t)) n++;
        }
        return n;
    }

    /** The user named by the first segment of the rest of the path (a base-36 id), or null. */
    private User user(String rest) {
        return server.users().get(userid(rest));
    }

    private static int userid(String rest) {
        String id = rest.split("/")[0];
        try {
            return (int) Long.parseLong(id, 36);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** One page of rows; "page:N" and "size:M" are read from the path. */
    private static Response page(List<JsonElement> rows, String rest, int size) {
        int page = 1;
        for (String segment : rest.split("/")) {
            if (segment.startsWith("page:")) page = Math.max(1, Integer.parseInt(segment.substring(5)));
            if (segment.startsWith("size:")) size = Math.max(1, Integer.parseInt(segment.substring(5)));
        }
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i < rows.size() && i < page * size; i++) out.add(rows.get(i));
        JsonObject o = new JsonObject();
        o.addProperty("total", rows.size());
        o.addProperty("page", page);
        o.addProperty("size", size);
        o.addProperty("empty", out.size() == 0);
        o.add("rows", out);
        return StandInServer.ok(o);
    }
}
