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
 * lists of a personal page. Seeded from rank-seed.json: two more users, the teachers' talk records
 * (the readings students attempt), the students' attempts and the teachers' marks on them, the
 * medals students gave for those marks, mini courses and call topics.
 *
 * Lists answer {"total":n,"empty":bool,"rows":[...]}; paths end in ".../page:N[/size:M]".
 */
final class RankRoutes {

    static final int NO_SUCH_USER = 1010601; // userdetail: no user with this id

    private static final Gson GSON = new Gson();

    /** A teacher's talk record, the reading students attempt (model/oral/OralRecord). */
    static class Reading {
        long oralid;
        int userid;
        String title;
        String poster;
        int seconds;
        long lauds;
        long replys;
        long plays;
        long createtime;
    }

    /** A student's attempt at a reading and a teacher's mark on it (model/oral/OralThing, StudyThing). */
    static class Attempt {
        long thingid;
        long oralid;
        int userid;
        int seconds;
        int markuserid; // the teacher who marked it, 0 = not marked
        int markscore;
        int markvoice;
        int marktone;
        int marklink;
        long marktime;
        long createtime;
    }

    /** A medal a student gave for the mark on an attempt (model/LaudUser). */
    static class Laud {
        long laudid;
        long thingid;
        int userid;
        long createtime;
    }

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
        List<Reading> readings = new ArrayList<>();
        List<Attempt> attempts = new ArrayList<>();
        List<Laud> lauds = new ArrayList<>();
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
        return ranking(r, u -> u.studylevel > 0 && u.teachlevel == 0, u -> count(data.attempts, a -> a.userid == u.userid));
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
        List<JsonElement> rows = new ArrayList<>();
        for (int i = data.attempts.size() - 1; i >= 0; i--) {
            Attempt a = data.attempts.get(i);
            if (a.userid != userid) continue;
            JsonObject o = thing(a);
            Reading reading = reading(a.oralid);
            if (reading != null) o.add("record", record(reading));
            rows.add(o);
        }
        return page(rows, r.rest, 10);
    }

    /** The student's marked attempts, oldest first (the level charts). */
    private Response oralMarks(StandInServer.Req r) {
        int userid = userid(r.rest);
        List<JsonElement> rows = new ArrayList<>();
        for (Attempt a : data.attempts) {
            if (a.userid == userid && a.marktime > 0) rows.add(thing(a));
        }
        return page(rows, r.rest, 20);
    }

    /** The teacher's talk records, newest first. */
    private Response talkRecords(StandInServer.Req r) {
        int userid = userid(r.rest);
        List<JsonElement> rows = new ArrayList<>();
        for (int i = data.readings.size() - 1; i >= 0; i--) {
            if (data.readings.get(i).userid == userid) rows.add(record(data.readings.get(i)));
        }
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

    /** Who gave the teacher medals for marks, newest first. */
    private Response laudUsers(StandInServer.Req r) {
        int userid = userid(r.rest);
        List<JsonElement> rows = new ArrayList<>();
        for (int i = data.lauds.size() - 1; i >= 0; i--) {
            Laud l = data.lauds.get(i);
            Attempt a = attempt(l.thingid);
            if (a == null || a.markuserid != userid) continue;
            JsonObject o = GSON.toJsonTree(l).getAsJsonObject();
            o.addProperty("oralid", a.oralid);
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
        o.addProperty("teachorals", count(data.readings, x -> x.userid == u.userid));
        o.addProperty("teachcourses", count(data.minicourses, x -> x.userid == u.userid));
        o.addProperty("teachlauds", count(data.lauds, l -> {
            Attempt a = attempt(l.thingid);
            return a != null && a.markuserid == u.userid;
        }));
        o.addProperty("studyorals", count(data.attempts, x -> x.userid == u.userid));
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
        for (Reading x : data.readings) {
            if (x.userid == u.userid) seconds += x.seconds;
        }
        return seconds;
    }

    private JsonObject record(Reading reading) {
        JsonObject o = GSON.toJsonTree(reading).getAsJsonObject();
        o.addProperty("status", 1);
        o.addProperty("replys", reading.replys + count(data.attempts, a -> a.oralid == reading.oralid));
        User author = server.users().get(reading.userid);
        if (author != null) o.add("user", author.toJson());
        return o;
    }

    private JsonObject thing(Attempt a) {
        JsonObject o = GSON.toJsonTree(a).getAsJsonObject();
        o.remove("markuserid");
        User student = server.users().get(a.userid);
        if (student != null) o.add("user", student.toJson());
        return o;
    }

    private Reading reading(long oralid) {
        for (Reading x : data.readings) {
            if (x.oralid == oralid) return x;
        }
        return null;
    }

    private Attempt attempt(long thingid) {
        for (Attempt a : data.attempts) {
            if (a.thingid == thingid) return a;
        }
        return null;
    }

    private static <T> long count(List<T> list, Predicate<T> which) {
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
