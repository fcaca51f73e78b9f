package com.elberel.saylan.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import fi.iki.elonen.NanoHTTPD.Response;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.ToLongFunction;

/**
 * The rankings and the personal pages (area D): the best teachers ranked by talk time (the seconds
 * of their talk records), the active students ranked by their attempts, a user's detail, and the
 * lists of a personal page (a teacher's mini courses are MaterialRoutes'). The talk records (the
 * readings students attempt), the attempts and their marks, and the medals students sent for
 * those marks are the Store's.
 *
 * Lists answer {"total":n,"empty":bool,"rows":[...]}; paths end in ".../page:N[/size:M]".
 */
final class RankRoutes {

    static final int NO_SUCH_USER = 1010601; // userdetail: no user with this id

    private final StandInServer server;
    private final Store store;

    private RankRoutes(StandInServer server) {
        this.server = server;
        this.store = server.store;
    }

    static void register(StandInServer server) {
        RankRoutes routes = new RankRoutes(server);
        server.route("GET", "/pipes/oral/topnativers/", routes::topNatives);
        server.route("GET", "/pipes/oral/topstudents/", routes::topStudents);
        server.route("GET", "/pipes/user/userdetail/", routes::userDetail);
        server.route("GET", "/pipes/oral/studythings/", routes::studyThings);
        server.route("GET", "/pipes/oral/oralmarks/", routes::oralMarks);
        server.route("GET", "/pipes/oral/talkerecords/", routes::talkRecords);
        server.route("GET", "/pipes/oral/laudusers/", routes::laudUsers);
    }

    // ---------------------------------------------------------------- rankings

    /** Approved teachers, most talk time first. */
    private Response topNatives(StandInServer.Req r) {
        return ranking(r, Store::isTeacher, this::talkSeconds);
    }

    /** Students, most attempts first. */
    private Response topStudents(StandInServer.Req r) {
        return ranking(r, u -> u.studylevel > 0 && u.teachlevel == 0, u -> count(store.things.values(), a -> a.userid == u.userid));
    }

    private Response ranking(StandInServer.Req r, Predicate<User> who, ToLongFunction<User> score) {
        List<User> ranked = new ArrayList<>();
        for (User u : store.users.values()) {
            if (who.test(u)) ranked.add(u);
        }
        ranked.sort(Comparator.comparingLong(score).reversed().thenComparingInt(u -> u.userid));
        List<JsonElement> rows = new ArrayList<>();
        for (User u : ranked) rows.add(store.detail(u));
        return page(rows, r.rest, 20);
    }

    // ---------------------------------------------------------------- a user and the lists of the page

    private Response userDetail(StandInServer.Req r) {
        User u = user(r.rest);
        if (u == null) return StandInServer.refuse(NO_SUCH_USER);
        return StandInServer.ok(store.detail(u));
    }

    /** The student's attempts, newest first, each with its reading. */
    private Response studyThings(StandInServer.Req r) {
        int userid = userid(r.rest);
        List<FollowSayRoutes.Thing> list = new ArrayList<>();
        for (FollowSayRoutes.Thing a : store.things.values()) {
            if (a.userid == userid) list.add(a);
        }
        list.sort(Comparator.comparingLong((FollowSayRoutes.Thing a) -> a.createtime).reversed());
        List<JsonElement> rows = new ArrayList<>();
        for (FollowSayRoutes.Thing a : list) {
            JsonObject o = store.thingJson(a);
            FollowSayRoutes.Reading reading = store.readings.get(a.oralid);
            if (reading != null) o.add("record", store.readingJson(reading, null));
            rows.add(o);
        }
        return page(rows, r.rest, 10);
    }

    /** The student's marked attempts, oldest mark first (the level charts). */
    private Response oralMarks(StandInServer.Req r) {
        int userid = userid(r.rest);
        List<FollowSayRoutes.Thing> list = new ArrayList<>();
        for (FollowSayRoutes.Thing a : store.things.values()) {
            if (a.userid == userid && a.marktime > 0) list.add(a);
        }
        list.sort(Comparator.comparingLong(a -> a.marktime));
        List<JsonElement> rows = new ArrayList<>();
        for (FollowSayRoutes.Thing a : list) rows.add(store.thingJson(a));
        return page(rows, r.rest, 20);
    }

    /** The teacher's talk records, newest first. */
    private Response talkRecords(StandInServer.Req r) {
        int userid = userid(r.rest);
        List<FollowSayRoutes.Reading> list = new ArrayList<>();
        for (FollowSayRoutes.Reading g : store.readings.values()) {
            if (g.userid == userid) list.add(g);
        }
        list.sort(Comparator.comparingLong((FollowSayRoutes.Reading g) -> g.createtime).reversed());
        List<JsonElement> rows = new ArrayList<>();
        for (FollowSayRoutes.Reading g : list) rows.add(store.readingJson(g, null));
        return page(rows, r.rest, 10);
    }

    /** Who sent the teacher medals for marks, newest first. */
    private Response laudUsers(StandInServer.Req r) {
        int userid = userid(r.rest);
        List<FollowSayRoutes.Laud> lauds = store.lauds;
        List<JsonElement> rows = new ArrayList<>();
        for (int i = lauds.size() - 1; i >= 0; i--) {
            FollowSayRoutes.Laud l = lauds.get(i);
            FollowSayRoutes.Reading reading = store.readings.get(l.oralid);
            if (reading == null || reading.userid != userid) continue;
            FollowSayRoutes.Thing a = store.attemptOf(l.oralid, l.userid);
            JsonObject o = new JsonObject();
            o.addProperty("laudid", l.laudid);
            o.addProperty("thingid", a == null ? 0 : a.thingid);
            o.addProperty("userid", l.userid);
            o.addProperty("createtime", l.createtime);
            o.addProperty("oralid", l.oralid);
            User giver = store.users.get(l.userid);
            o.addProperty("username", giver == null ? null : giver.username);
            rows.add(o);
        }
        return page(rows, r.rest, 12);
    }

    // ---------------------------------------------------------------- helpers

    private long talkSeconds(User u) {
        long seconds = 0;
        for (FollowSayRoutes.Reading x : store.readings.values()) {
            if (x.userid == u.userid) seconds += x.seconds;
        }
        return seconds;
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
        return store.users.get(userid(rest));
    }

    private static int userid(String rest) {
        return (int) Json.id36(rest);
    }

    private static Response page(List<JsonElement> rows, String rest, int size) {
        return StandInServer.ok(Json.page(rows, rest, size));
    }
}
