/*
 * OneononeRoutes: the one-to-one course endpoints of the stand-in (netbusiness/OneononeNetManager,
 * PayNetManager): native teachers by category, course templates, the teachers' courses, purchases
 * paid from the stored balance, the wallet history, withdrawals, call records and top-ups.
 *
 * Templates, categories and the review state of the seeded courses come from oneonone.json (what
 * only an operator makes). Payment is a billing service, not rebuilt: a top-up answers unpaid and
 * the balance does not grow; only a test's own call (setBalance) changes a balance.
 *
 * Units: prices, balances and amounts in cents; course durations in seconds; times in ms.
 */
package com.elberel.saylan.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fi.iki.elonen.NanoHTTPD.Response;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.elberel.saylan.stub.StandInServer.NOT_LOGGED_IN;
import static com.elberel.saylan.stub.StandInServer.num;
import static com.elberel.saylan.stub.StandInServer.ok;
import static com.elberel.saylan.stub.StandInServer.okResult;
import static com.elberel.saylan.stub.StandInServer.refuse;
import static com.elberel.saylan.stub.StandInServer.str;

public class OneononeRoutes {

    // retcode values of refusals
    public static final int INSUFFICIENT_BALANCE = 10030000; // coursepay: the balance is below the price
    public static final int NO_SUCH_COURSE = 10030001;       // findcourse, reply, purchase/create
    public static final int NOT_A_TEACHER = 10030002;        // otocourse/create by a student
    public static final int ALREADY_APPLIED = 10030003;      // otocourse/create: the teacher has this course
    public static final int NOT_REJECTED = 10030004;         // reply: only a rejected course is re-applied
    public static final int NOT_ON_SALE = 10030005;          // purchase/create: the course is not approved
    public static final int NO_SUCH_PURCHASE = 10030006;     // coursepay: unknown, not own or already paid
    public static final int NO_SUCH_USER = 10030007;         // userdetail

    // course status (CourseDetailNativeActivity, NativeMyCourseAdapter)
    static final int COURSE_APPLIED = 10, COURSE_ON_SALE = 20, COURSE_REJECTED = 30;
    // purchase status (the app's status_* strings): 10 not paid, 20 paid and not booked, 40 finished
    static final int PURCHASE_NO_PAY = 10, PURCHASE_PAID = 20, PURCHASE_FINISHED = 40;
    // wallet history: WalletStudentPayHistoryAdapter shows iscredit 10 as a credit
    static final int CREDIT = 10, DEBIT = 0;

    private static final Gson GSON = new Gson();
    private static final Map<StandInServer, OneononeRoutes> INSTANCES = Collections.synchronizedMap(new WeakHashMap<>());

    private final StandInServer server;
    // data, guarded by the server (its handlers run synchronized on it)
    private final Map<Integer, JsonObject> courseInfos = new LinkedHashMap<>();   // courseinfoid -> template
    private final List<JsonObject> categories = new ArrayList<>();                 // OralCategoryEntity + topcatid
    private final Map<Integer, List<Integer>> topcatTeachers = new HashMap<>();    // topcatid -> teacher ids
    private final Map<Integer, String> topcatNames = new HashMap<>();              // topcatid -> name
    private final Map<Integer, Course> courses = new LinkedHashMap<>();
    private final Map<Integer, Purchase> purchases = new LinkedHashMap<>();
    private final List<JsonObject> audits = new ArrayList<>();                     // WelletTauditEntity
    private final List<JsonObject> withdrawals = new ArrayList<>();                // WithdrawEntity
    private final List<JsonObject> talks = new ArrayList<>();                      // OtoTalkEntity, without userDetail
    private final List<JsonObject> topups = new ArrayList<>();
    private int nextCourseId = 1, nextPurchaseId = 1, nextAuditId = 1, nextTalkId = 1, nextTopupId = 1;

    /** A teacher's course made from a template (OtoCourseEntity). */
    static class Course {
        int courseid;
        int courseinfoid;
        int userid;
        int price;
        int status;
        int totalsale;
        String remark;
        long create_at;
        long update_at;
    }

    /** A student's purchase of a course (OtocoursePurchaseEntity). */
    static class Purchase {
        int purchaseid;
        int courseid;
        int stuid;
        int status;
        String txid;
        long create_at;
        long update_at;
    }

    private OneononeRoutes(StandInServer server) {
        this.server = server;
    }

    static void register(StandInServer s) {
        OneononeRoutes o = new OneononeRoutes(s);
        o.loadSeed();
        INSTANCES.put(s, o);
        s.route("GET", "/pipes/user/queryTeaByTopic/", o::teachersByTopic);
        s.route("GET", "/pipes/category/getbytopcomplex/", o::categoriesByTop);
        s.route("GET", "/pipes/courseinfo/query/", o::courseInfos);
        s.route("GET", "/pipes/otocourse/complexquery/", o::complexQuery);
        s.route("GET", "/pipes/otocourse/query/", o::courseQuery);
        s.route("GET", "/pipes/otocourse/findcourse", o::findCourse);
        s.route("GET", "/pipes/otocourse/create", o::createCourse);
        s.route("POST", "/pipes/otocourse/create", o::createCourse);
        s.route("GET", "/pipes/otocourse/reply/", o::reapply);
        s.route("GET", "/pipes/otocourse/getstatus", o::courseStatus);
        s.route("GET", "/pipes/purchase/create", o::createPurchase);
        s.route("POST", "/pipes/purchase/create", o::createPurchase);
        s.route("GET", "/pipes/purchase/coursepay/", o::coursePay);
        s.route("GET", "/pipes/purchase/query/", o::purchaseQuery);
        s.route("GET", "/pipes/welletaudit/query/", o::auditQuery);
        s.route("GET", "/pipes/withdraw/query/", o::withdrawQuery);
        s.route("GET", "/pipes/ototalk/query/", o::talkQuery);
        s.route("GET", "/pipes/topup/wxpay", r -> o.topup(r, "wxpay"));
        s.route("GET", "/pipes/topup/alicreate", r -> o.topup(r, "alipay"));
    }

    /** A user's purchases, as the teacher of the course or as the student, of a status (0: any). */
    static List<JsonObject> purchasesOf(StandInServer s, int userid, int status) {
        OneononeRoutes o = INSTANCES.get(s);
        List<JsonObject> rows = new ArrayList<>();
        for (Purchase p : o.purchases.values()) {
            boolean mine = p.stuid == userid || o.courses.get(p.courseid).userid == userid;
            if (mine && (status == 0 || p.status == status)) rows.add(0, o.purchaseJson(p));
        }
        return rows;
    }

    // ---------------------------------------------------------------- for tests

    /** Sets a user's balance in cents (payments are a billing service the stand-in does not run). */
    public static void setBalance(StandInServer s, int userid, int cents) {
        synchronized (s) {
            s.user(userid).balance = cents;
        }
    }

    /** A user's balance in cents. */
    public static int balance(StandInServer s, int userid) {
        synchronized (s) {
            return s.user(userid).balance;
        }
    }

    /** Records a finished call between a student and a teacher, as the call service would. */
    public static void recordCall(StandInServer s, int stuid, int teachid, int seconds) {
        OneononeRoutes o = INSTANCES.get(s);
        synchronized (s) {
            long now = System.currentTimeMillis();
            JsonObject t = new JsonObject();
            t.addProperty("ototalkid", o.nextTalkId++);
            t.addProperty("stuid", stuid);
            t.addProperty("teachid", teachid);
            t.addProperty("duration", seconds);
            t.addProperty("startime", now - seconds * 1000L);
            t.addProperty("endtime", now);
            t.addProperty("channelname", "ch" + stuid + "-" + teachid + "-" + now);
            t.addProperty("create_at", now);
            t.addProperty("update_at", now);
            o.talks.add(0, t);
        }
    }

    /**
     * Stores a finished call of the call service (CallRoutes, under the server's lock) for the call
     * records and the talk time; its amount in cents, if any, is paid from the student's balance.
     */
    static void addTalk(StandInServer s, JsonObject t) {
        OneononeRoutes o = INSTANCES.get(s);
        t.addProperty("ototalkid", o.nextTalkId++);
        o.talks.add(0, t);
        int amount = t.get("amount").getAsInt();
        User student = s.user(t.get("stuid").getAsInt());
        if (amount > 0 && student != null) {
            student.balance -= amount;
            User teacher = s.user(t.get("teachid").getAsInt());
            o.audit(student, DEBIT, amount, "Call: " + (teacher == null ? "" : teacher.username),
                    t.get("channelname").getAsString(), t.get("endtime").getAsLong());
        }
    }

    /** The status of a teacher's course made from a template, or 0 when there is none. */
    public static int courseStatus(StandInServer s, int teacherid, int courseinfoid) {
        OneononeRoutes o = INSTANCES.get(s);
        synchronized (s) {
            Course c = o.courseOf(teacherid, courseinfoid);
            return c == null ? 0 : c.status;
        }
    }

    // ---------------------------------------------------------------- teachers and categories

    private Response teachersByTopic(StandInServer.Req r) {
        // the path is ".../queryTeaByTopic/<topcatid>/page:.." or, as the app sends it, with the id
        // in the bean and an empty segment
        String first = r.rest.startsWith("/") ? "" : r.rest.split("/")[0];
        int topcatid = first.matches("\\d+") ? Integer.parseInt(first) : num(r.bean(), "topcatid");
        List<JsonElement> rows = new ArrayList<>();
        for (int id : topcatTeachers.getOrDefault(topcatid, Collections.emptyList())) {
            User u = server.user(id);
            if (u != null && isTeacher(u)) rows.add(detail(u));
        }
        return page(rows, r);
    }

    private Response categoriesByTop(StandInServer.Req r) {
        int topcatid = num(r.bean(), "topcatid");
        List<JsonElement> rows = new ArrayList<>();
        for (JsonObject c : categories) {
            if (c.get("topcatid").getAsInt() != topcatid) continue;
            JsonObject row = c.deepCopy();
            for (JsonElement theme : row.getAsJsonArray("themes")) {
                JsonArray teachers = new JsonArray();
                for (int id : topcatTeachers.getOrDefault(topcatid, Collections.emptyList())) {
                    User u = server.user(id);
                    if (u != null && isTeacher(u)) teachers.add(detail(u));
                }
                theme.getAsJsonObject().add("teachers", teachers);
            }
            rows.add(row);
        }
        return page(rows, r);
    }

    /** The user whose user36id ends the path, with the balance (UserDetailEntity). */
    private Response userDetail(StandInServer.Req r) {
        User u = null;
        try {
            u = server.user((int) Long.parseLong(r.rest, 36));
        } catch (NumberFormatException e) {
            // not an id
        }
        if (u == null) return refuse(NO_SUCH_USER);
        return ok(detail(u));
    }

    // ---------------------------------------------------------------- courses

    /** The templates, each with the logged-in teacher's own course of it (or none). */
    private Response courseInfos(StandInServer.Req r) {
        List<JsonElement> rows = new ArrayList<>();
        for (JsonObject info : courseInfos.values()) {
            JsonObject row = info.deepCopy();
            Course c = r.user == null ? null : courseOf(r.user.userid, info.get("courseinfoid").getAsInt());
            if (c != null) row.add("otoCourse", courseJson(c, false, 1, 0));
            rows.add(row);
        }
        return page(rows, r);
    }

    /** Courses of a teacher (bean userid) or one course (bean courseid), each with a page of its buyers. */
    private Response complexQuery(StandInServer.Req r) {
        JsonObject bean = r.bean();
        int userid = num(bean, "userid");
        int courseid = num(bean, "courseid");
        int buyerpage = pathNum(r.path, "buyerpage", 1);
        int buyersize = pathNum(r.path, "buyersize", 6);
        List<JsonElement> rows = new ArrayList<>();
        for (Course c : newestFirst(courses.values())) {
            if ((courseid != 0 && c.courseid == courseid) || (courseid == 0 && c.userid == userid)) {
                rows.add(courseJson(c, true, buyerpage, buyersize));
            }
        }
        return page(rows, r);
    }

    /** A teacher's courses (bean userid, optional status); others than the teacher see those on sale. */
    private Response courseQuery(StandInServer.Req r) {
        JsonObject bean = r.bean();
        int userid = num(bean, "userid");
        int status = num(bean, "status");
        boolean own = r.user != null && r.user.userid == userid;
        List<JsonElement> rows = new ArrayList<>();
        for (Course c : newestFirst(courses.values())) {
            if (c.userid != userid || (status != 0 && c.status != status)) continue;
            if (!own && c.status != COURSE_ON_SALE) continue;
            rows.add(courseJson(c, false, 1, 0));
        }
        return page(rows, r);
    }

    private Response findCourse(StandInServer.Req r) {
        Course c = courses.get(num(r.bean(), "courseid"));
        if (c == null) return refuse(NO_SUCH_COURSE);
        return ok(courseJson(c, false, 1, 0));
    }

    /** A teacher applies to teach a template: the course waits for review. */
    private Response createCourse(StandInServer.Req r) {
        if (r.user == null) return refuse(NOT_LOGGED_IN);
        if (!isTeacher(r.user)) return refuse(NOT_A_TEACHER);
        JsonObject info = courseInfos.get(num(r.bean(), "courseinfoid"));
        if (info == null) return refuse(NO_SUCH_COURSE);
        if (courseOf(r.user.userid, info.get("courseinfoid").getAsInt()) != null) return refuse(ALREADY_APPLIED);
        Course c = new Course();
        c.courseid = nextCourseId++;
        c.courseinfoid = info.get("courseinfoid").getAsInt();
        c.userid = r.user.userid;
        c.price = info.get("price").getAsInt();
        c.status = COURSE_APPLIED;
        c.create_at = c.update_at = System.currentTimeMillis();
        courses.put(c.courseid, c);
        return okResult(courseJson(c, false, 1, 0));
    }

    /** A rejected course is applied for again. */
    private Response reapply(StandInServer.Req r) {
        if (r.user == null) return refuse(NOT_LOGGED_IN);
        Course c = courses.get(parseInt(r.rest));
        if (c == null || c.userid != r.user.userid) return refuse(NO_SUCH_COURSE);
        if (c.status != COURSE_REJECTED) return refuse(NOT_REJECTED);
        c.status = COURSE_APPLIED;
        c.remark = null;
        c.update_at = System.currentTimeMillis();
        return okResult(courseJson(c, false, 1, 0));
    }

    // ---------------------------------------------------------------- purchases

    /** The student's latest purchase of a course other than notstatus, or status 0 (not bought). */
    private Response courseStatus(StandInServer.Req r) {
        if (r.user == null) return refuse(NOT_LOGGED_IN);
        JsonObject bean = r.bean();
        int courseid = num(bean, "courseid");
        int stuid = num(bean, "stuid");
        int notstatus = num(bean, "notstatus");
        JsonObject o = new JsonObject();
        o.addProperty("status", 0);
        o.addProperty("apptime", 0);
        o.addProperty("purchaseid", 0);
        for (Purchase p : purchases.values()) {
            if (p.courseid == courseid && p.stuid == stuid && p.status != notstatus) {
                o.addProperty("status", p.status);
                o.addProperty("purchaseid", p.purchaseid);
            }
        }
        return ok(o);
    }

    /** A purchase record for a course on sale, not paid yet; an unpaid one of the same course is reused. */
    private Response createPurchase(StandInServer.Req r) {
        if (r.user == null) return refuse(NOT_LOGGED_IN);
        Course c = courses.get(num(r.bean(), "courseid"));
        if (c == null) return refuse(NO_SUCH_COURSE);
        if (c.status != COURSE_ON_SALE) return refuse(NOT_ON_SALE);
        Purchase p = null;
        for (Purchase q : purchases.values()) {
            if (q.courseid == c.courseid && q.stuid == r.user.userid && q.status == PURCHASE_NO_PAY) p = q;
        }
        if (p == null) {
            p = new Purchase();
            p.purchaseid = nextPurchaseId++;
            p.courseid = c.courseid;
            p.stuid = r.user.userid;
            p.status = PURCHASE_NO_PAY;
            p.create_at = p.update_at = System.currentTimeMillis();
            purchases.put(p.purchaseid, p);
        }
        return okResult(purchaseJson(p));
    }

    /** Pays a purchase from the stored balance: the price goes to the wallet history. */
    private Response coursePay(StandInServer.Req r) {
        if (r.user == null) return refuse(NOT_LOGGED_IN);
        Purchase p = purchases.get(parseInt(r.rest));
        if (p == null || p.stuid != r.user.userid || p.status != PURCHASE_NO_PAY) return refuse(NO_SUCH_PURCHASE);
        Course c = courses.get(p.courseid);
        if (r.user.balance < c.price) return refuse(INSUFFICIENT_BALANCE);
        long now = System.currentTimeMillis();
        r.user.balance -= c.price;
        p.status = PURCHASE_PAID;
        p.txid = "course-" + p.purchaseid;
        p.update_at = now;
        c.totalsale++;
        audit(r.user, DEBIT, c.price, courseInfos.get(c.courseinfoid).get("name").getAsString(), p.txid, now);
        JsonObject o = new JsonObject();
        o.addProperty("retcode", 0);
        o.addProperty("success", true);
        return ok(o);
    }

    /** The logged-in student's purchases, newest first. */
    private Response purchaseQuery(StandInServer.Req r) {
        if (r.user == null) return refuse(NOT_LOGGED_IN);
        List<JsonElement> rows = new ArrayList<>();
        for (Purchase p : purchases.values()) {
            if (p.stuid == r.user.userid) rows.add(0, purchaseJson(p));
        }
        return page(rows, r);
    }

    // ---------------------------------------------------------------- wallet, calls, top-up

    private Response auditQuery(StandInServer.Req r) {
        if (r.user == null) return refuse(NOT_LOGGED_IN);
        return page(mine(audits, "userid", r.user.userid), r);
    }

    private Response withdrawQuery(StandInServer.Req r) {
        if (r.user == null) return refuse(NOT_LOGGED_IN);
        return page(mine(withdrawals, "userid", r.user.userid), r);
    }

    /** The logged-in user's calls, each with the other person (userDetail). */
    private Response talkQuery(StandInServer.Req r) {
        if (r.user == null) return refuse(NOT_LOGGED_IN);
        List<JsonElement> rows = new ArrayList<>();
        for (JsonObject t : talks) {
            int stuid = t.get("stuid").getAsInt();
            int teachid = t.get("teachid").getAsInt();
            if (stuid != r.user.userid && teachid != r.user.userid) continue;
            JsonObject row = t.deepCopy();
            User other = server.user(stuid == r.user.userid ? teachid : stuid);
            if (other != null) row.add("userDetail", detail(other));
            rows.add(row);
        }
        return page(rows, r);
    }

    /** A top-up order: paying it is the billing service's part, so it stays unpaid here. */
    private Response topup(StandInServer.Req r, String way) {
        if (r.user == null) return refuse(NOT_LOGGED_IN);
        long now = System.currentTimeMillis();
        JsonObject t = new JsonObject();
        t.addProperty("txid", way + "-" + nextTopupId++);
        t.addProperty("userid", r.user.userid);
        t.addProperty("amount", num(r.bean(), "amount"));
        t.addProperty("paid", false);
        t.addProperty("create_at", now);
        topups.add(t);
        JsonObject o = t.deepCopy();
        o.addProperty("retcode", 0);
        o.addProperty("success", false);
        return ok(o);
    }

    // ---------------------------------------------------------------- helpers

    private static boolean isTeacher(User u) {
        return u.teachlevel > 0 && !u.pending;
    }

    private Course courseOf(int teacherid, int courseinfoid) {
        for (Course c : courses.values()) {
            if (c.userid == teacherid && c.courseinfoid == courseinfoid) return c;
        }
        return null;
    }

    private static List<Course> newestFirst(java.util.Collection<Course> all) {
        List<Course> list = new ArrayList<>(all);
        Collections.reverse(list);
        return list;
    }

    /** UserDetailEntity: the account plus online state, talk time and the topics taught. */
    private JsonObject detail(User u) {
        JsonObject o = u.toJson();
        o.addProperty("onlinestatus", server.listening(u.userid) ? 10 : 20);
        int seconds = 0;
        for (JsonObject t : talks) {
            if (t.get("teachid").getAsInt() == u.userid || t.get("stuid").getAsInt() == u.userid) {
                seconds += t.get("duration").getAsInt();
            }
        }
        o.addProperty("talkhours", seconds);
        JsonArray topics = new JsonArray();
        for (Map.Entry<Integer, List<Integer>> e : topcatTeachers.entrySet()) {
            if (e.getValue().contains(u.userid)) {
                JsonObject t = new JsonObject();
                t.addProperty("topicid", e.getKey());
                t.addProperty("topcatid", e.getKey());
                t.addProperty("name", topcatNames.get(e.getKey()));
                topics.add(t);
            }
        }
        o.add("topics", topics);
        return o;
    }

    /** OtoCourseEntity with its template; with buyers, one page of the students who paid for it. */
    private JsonObject courseJson(Course c, boolean withBuyers, int buyerpage, int buyersize) {
        JsonObject o = new JsonObject();
        o.addProperty("courseid", c.courseid);
        o.addProperty("courseinfoid", c.courseinfoid);
        o.addProperty("userid", c.userid);
        o.addProperty("price", c.price);
        o.addProperty("discount", 0);
        o.addProperty("status", c.status);
        o.addProperty("totalsale", c.totalsale);
        o.addProperty("score", 0);
        o.addProperty("remark", c.remark);
        o.addProperty("create_at", c.create_at);
        o.addProperty("update_at", c.update_at);
        o.add("otoCourseInfo", courseInfos.get(c.courseinfoid).deepCopy());
        if (withBuyers) {
            List<JsonElement> buyers = new ArrayList<>();
            for (Purchase p : purchases.values()) {
                if (p.courseid != c.courseid || p.status == PURCHASE_NO_PAY || p.status == 30) continue;
                JsonObject b = detail(server.user(p.stuid));
                b.addProperty("buytime", p.update_at);
                buyers.add(0, b);
            }
            JsonArray page = new JsonArray();
            for (int i = (buyerpage - 1) * buyersize; i >= 0 && i < buyers.size() && i < buyerpage * buyersize; i++) {
                page.add(buyers.get(i));
            }
            o.add("buyers", page);
        }
        return o;
    }

    private JsonObject purchaseJson(Purchase p) {
        Course c = courses.get(p.courseid);
        JsonObject info = courseInfos.get(c.courseinfoid);
        User teacher = server.user(c.userid);
        JsonObject o = new JsonObject();
        o.addProperty("purchaseid", p.purchaseid);
        o.addProperty("courseid", p.courseid);
        o.addProperty("stuid", p.stuid);
        o.addProperty("teacherid", c.userid);
        o.addProperty("teachername", teacher == null ? null : teacher.username);
        o.addProperty("name", info.get("name").getAsString());
        o.addProperty("enname", info.get("enname").getAsString());
        o.addProperty("content", info.get("content").getAsString());
        o.addProperty("encontent", info.get("encontent").getAsString());
        // StudentMyCourseAdapter shows this number as hours
        o.addProperty("duration", info.get("duration").getAsInt() / 3600);
        o.addProperty("price", c.price);
        o.addProperty("status", p.status);
        o.addProperty("txid", p.txid);
        o.addProperty("create_at", p.create_at);
        o.addProperty("update_at", p.update_at);
        return o;
    }

    private void audit(User u, int iscredit, int amount, String description, String txid, long now) {
        JsonObject a = new JsonObject();
        a.addProperty("auditid", nextAuditId++);
        a.addProperty("userid", u.userid);
        a.addProperty("iscredit", iscredit);
        a.addProperty("amount", amount);
        a.addProperty("newbalance", u.balance);
        a.addProperty("description", description);
        a.addProperty("txid", txid);
        a.addProperty("create_at", now);
        a.addProperty("update_at", now);
        audits.add(0, a);
    }

    private static List<JsonElement> mine(List<JsonObject> all, String key, int userid) {
        List<JsonElement> rows = new ArrayList<>();
        for (JsonObject o : all) {
            if (o.get(key).getAsInt() == userid) rows.add(o);
        }
        return rows;
    }

    /** {"total":n,"empty":bool,"rows":[...]} for the path's page:N/size:M (1-based). */
    private static Response page(List<JsonElement> all, StandInServer.Req r) {
        int page = pathNum(r.path, "page", 1);
        int size = pathNum(r.path, "size", 20);
        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * size; i >= 0 && i < all.size() && i < page * size; i++) {
            rows.add(all.get(i));
        }
        JsonObject o = new JsonObject();
        o.addProperty("retcode", 0);
        o.addProperty("total", all.size());
        o.addProperty("empty", rows.size() == 0);
        o.add("rows", rows);
        return ok(o);
    }

    /** The number after "name:" in the path, e.g. "size" in ".../page:1/size:20" (not "buyersize"). */
    private static int pathNum(String path, String name, int fallback) {
        Matcher m = Pattern.compile("(?<![a-z])" + name + ":(\\d+)").matcher(path);
        return m.find() ? Integer.parseInt(m.group(1)) : fallback;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void loadSeed() {
        try (Reader in = new InputStreamReader(OneononeRoutes.class.getResourceAsStream("/oneonone.json"), StandardCharsets.UTF_8)) {
            JsonObject seed = JsonParser.parseReader(in).getAsJsonObject();
            long now = System.currentTimeMillis();
            for (JsonElement e : seed.getAsJsonArray("courseinfos")) {
                JsonObject info = e.getAsJsonObject();
                // OtoCourseInfoEntity reads create_at as a long and update_at as an int (seconds)
                info.addProperty("create_at", now);
                info.addProperty("update_at", (int) (now / 1000));
                courseInfos.put(info.get("courseinfoid").getAsInt(), info);
            }
            for (JsonElement e : seed.getAsJsonArray("topcats")) {
                JsonObject t = e.getAsJsonObject();
                List<Integer> ids = new ArrayList<>();
                for (JsonElement id : t.getAsJsonArray("teachers")) ids.add(id.getAsInt());
                topcatTeachers.put(t.get("topcatid").getAsInt(), ids);
                topcatNames.put(t.get("topcatid").getAsInt(), str(t, "name"));
            }
            for (JsonElement e : seed.getAsJsonArray("categories")) {
                JsonObject c = e.getAsJsonObject();
                c.addProperty("createtime", now);
                categories.add(c);
            }
            for (JsonElement e : seed.getAsJsonArray("courses")) {
                Course c = GSON.fromJson(e, Course.class);
                c.price = courseInfos.get(c.courseinfoid).get("price").getAsInt();
                c.create_at = c.update_at = now;
                courses.put(c.courseid, c);
                nextCourseId = Math.max(nextCourseId, c.courseid + 1);
            }
            for (JsonElement e : seed.getAsJsonArray("purchases")) {
                Purchase q = GSON.fromJson(e, Purchase.class);
                q.create_at = q.update_at = now;
                purchases.put(q.purchaseid, q);
                nextPurchaseId = Math.max(nextPurchaseId, q.purchaseid + 1);
            }
            for (JsonElement e : seed.getAsJsonArray("withdrawals")) {
                JsonObject w = e.getAsJsonObject();
                w.addProperty("create_at", now);
                w.addProperty("update_at", now);
                withdrawals.add(w);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read oneonone.json", e);
        }
    }
}
