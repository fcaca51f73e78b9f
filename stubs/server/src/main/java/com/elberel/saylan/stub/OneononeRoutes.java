/*
 * OneononeRoutes: the one-to-one course endpoints of the stand-in (netbusiness/OneononeNetManager,
 * PayNetManager): native teachers by top category, course templates, the teachers' courses,
 * purchases paid from the stored balance, a bought course's call, the wallet history,
 * withdrawals, call records and top-ups; all kept in the Store.
 *
 * Templates, categories and the operator's review of the seed teacher's courses come from the
 * seed. Payment is a billing service, not rebuilt: a top-up answers unpaid and the balance does
 * not grow; only a test's own call (setBalance) changes a balance; no withdrawal is paid out.
 *
 * Units: prices, balances and amounts in cents; course durations in seconds; times in ms.
 */
package com.elberel.saylan.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import fi.iki.elonen.NanoHTTPD.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.elberel.saylan.stub.StandInServer.NOT_LOGGED_IN;
import static com.elberel.saylan.stub.Json.num;
import static com.elberel.saylan.stub.StandInServer.ok;
import static com.elberel.saylan.stub.StandInServer.okResult;
import static com.elberel.saylan.stub.StandInServer.refuse;
import static com.elberel.saylan.stub.StandInServer.okRetcode;

public class OneononeRoutes {

    // retcode values of refusals
    public static final int INSUFFICIENT_BALANCE = 10030000; // coursepay: the balance is below the price
    public static final int NO_SUCH_COURSE = 10030001;       // findcourse, reply, purchase/create
    public static final int NOT_A_TEACHER = 10030002;        // otocourse/create by a student
    public static final int ALREADY_APPLIED = 10030003;      // otocourse/create: the teacher has this course
    public static final int NOT_REJECTED = 10030004;         // reply: only a rejected course is re-applied
    public static final int NOT_ON_SALE = 10030005;          // purchase/create: the course is not approved
    public static final int NO_SUCH_PURCHASE = 10030006;     // coursepay: unknown, not own or already paid; courseprecall: not paid

    // course status (CourseDetailNativeActivity, NativeMyCourseAdapter)
    static final int COURSE_APPLIED = 10, COURSE_ON_SALE = 20, COURSE_REJECTED = 30;
    // purchase status (the app's status_* strings): 10 not paid, 20 paid and not booked, 40 finished
    static final int PURCHASE_NO_PAY = 10, PURCHASE_PAID = 20, PURCHASE_FINISHED = 40;
    // wallet history: WalletStudentPayHistoryAdapter shows iscredit 10 as a credit
    static final int CREDIT = 10, DEBIT = 0;

    private final StandInServer server;
    private final Store store;
    private final Map<Integer, JsonObject> courseInfos;
    private final Map<Integer, Course> courses;
    private final Map<Integer, Purchase> purchases;
    private final List<JsonObject> audits;
    private int nextCourseId, nextPurchaseId = 1, nextAuditId = 1, nextTopupId = 1;

    /** A teacher's course made from a template (OtoCourseEntity). */
    static class Course {
        int courseid;
        int courseinfoid;
        int userid;
        int price;
        int status;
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
        store = server.store;
        courseInfos = store.courseInfos;
        courses = store.courses;
        purchases = store.purchases;
        audits = store.audits;
        nextCourseId = 1 + courses.keySet().stream().mapToInt(Integer::intValue).max().orElse(0);
    }

    static void register(StandInServer s) {
        OneononeRoutes o = new OneononeRoutes(s);
        s.oneonone = o;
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
        s.route("GET", "/pipes/user/courseprecall/", o::coursePreCall);
        s.route("GET", "/pipes/welletaudit/query/", o::auditQuery);
        s.route("GET", "/pipes/withdraw/query/", o::withdrawQuery);
        s.route("GET", "/pipes/ototalk/query/", o::talkQuery);
        s.route("GET", "/pipes/topup/wxpay", r -> o.topup(r, "wxpay"));
        s.route("GET", "/pipes/topup/alicreate", r -> o.topup(r, "alipay"));
    }

    /** A user's purchases, as the teacher of the course or as the student, of a status (0: any). */
    List<JsonObject> purchasesOf(int userid, int status) {
        List<JsonObject> rows = new ArrayList<>();
        for (Purchase p : purchases.values()) {
            boolean mine = p.stuid == userid || courses.get(p.courseid).userid == userid;
            if (mine && (status == 0 || p.status == status)) rows.add(0, purchaseJson(p));
        }
        return rows;
    }

    /** The paid purchase of the student with that teacher, or null: a call within it is paid by the course. */
    Purchase paidPurchase(long purchaseid, int stuid, int teachid) {
        Purchase p = purchases.get((int) purchaseid);
        boolean paid = p != null && p.status != PURCHASE_NO_PAY && p.status != 30 && p.status != PURCHASE_FINISHED;
        return paid && p.stuid == stuid && courses.get(p.courseid).userid == teachid ? p : null;
    }

    // ---------------------------------------------------------------- for tests

    /** Sets a user's balance in cents (payments are a billing service the stand-in does not run). */
    public static void setBalance(StandInServer s, int userid, int cents) {
        synchronized (s) {
            s.user(userid).balance = cents;
        }
    }

    /** A finished call outside a course (CallRoutes, under the server's lock): its amount in cents is paid from the student's balance. */
    void payCall(JsonObject t) {
        int amount = t.get("amount").getAsInt();
        User student = server.user(t.get("stuid").getAsInt());
        if (amount > 0 && student != null) {
            student.balance -= amount;
            User teacher = server.user(t.get("teachid").getAsInt());
            audit(student, DEBIT, amount, "Call: " + (teacher == null ? "" : teacher.username),
                    t.get("channelname").getAsString(), t.get("endtime").getAsLong());
        }
    }

    // ---------------------------------------------------------------- teachers and categories

    private Response teachersByTopic(StandInServer.Req r) {
        // the path is ".../queryTeaByTopic/<topcatid>/page:.." or, as the app sends it, with the id
        // in the bean and an empty segment
        String first = r.rest.startsWith("/") ? "" : r.rest.split("/")[0];
        int topcatid = first.matches("\\d+") ? Integer.parseInt(first) : num(r.bean(), "topcatid");
        return page(teachersOf(topcatid), r);
    }

    private Response categoriesByTop(StandInServer.Req r) {
        int topcatid = num(r.bean(), "topcatid");
        List<JsonElement> rows = new ArrayList<>();
        for (JsonObject c : store.categories) {
            if (num(c, "topcatid") != topcatid) continue;
            JsonObject row = c.deepCopy();
            row.addProperty("status", 1);
            JsonArray themes = new JsonArray();
            for (JsonObject t : store.themes.values()) {
                if (num(t, "categoryid") != num(c, "categoryid")) continue;
                JsonObject theme = t.deepCopy();
                theme.addProperty("status", 1);
                JsonArray teachers = new JsonArray();
                for (JsonElement u : teachersOf(topcatid)) teachers.add(u);
                theme.add("teachers", teachers);
                themes.add(theme);
            }
            row.add("themes", themes);
            rows.add(row);
        }
        return page(rows, r);
    }

    /** The teachers of a top category (every approved teacher talks about each), with their detail. */
    private List<JsonElement> teachersOf(int topcatid) {
        List<JsonElement> rows = new ArrayList<>();
        for (JsonObject t : store.topcats) {
            if (num(t, "topcatid") != topcatid) continue;
            for (User u : store.users.values()) {
                if (Store.isTeacher(u)) rows.add(store.detail(u));
            }
        }
        return rows;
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
        int buyerpage = Json.pathNum(r.path, "buyerpage", 1);
        int buyersize = Json.pathNum(r.path, "buyersize", 6);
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
        if (!Store.isTeacher(r.user)) return refuse(NOT_A_TEACHER);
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

    /** A bought course's call: the purchase must be the student's own and paid; then the app calls the teacher. */
    private Response coursePreCall(StandInServer.Req r) {
        if (r.user == null) return refuse(NOT_LOGGED_IN);
        Purchase p = purchases.get((int) Json.id36(r.rest));
        if (p == null || paidPurchase(p.purchaseid, r.user.userid, courses.get(p.courseid).userid) == null) {
            return refuse(NO_SUCH_PURCHASE);
        }
        return okRetcode();
    }

    // ---------------------------------------------------------------- wallet, calls, top-up

    private Response auditQuery(StandInServer.Req r) {
        if (r.user == null) return refuse(NOT_LOGGED_IN);
        return page(mine(audits, "userid", r.user.userid), r);
    }

    private Response withdrawQuery(StandInServer.Req r) {
        if (r.user == null) return refuse(NOT_LOGGED_IN);
        return page(mine(store.withdrawals, "userid", r.user.userid), r);
    }

    /** The logged-in user's calls, each with the other person (userDetail). */
    private Response talkQuery(StandInServer.Req r) {
        if (r.user == null) return refuse(NOT_LOGGED_IN);
        List<JsonElement> rows = new ArrayList<>();
        for (CallRoutes.Call c : store.calls.values()) {
            if (c.talk == null || (c.stuid != r.user.userid && c.teachid != r.user.userid)) continue;
            JsonObject row = c.talk.deepCopy();
            User other = server.user(c.stuid == r.user.userid ? c.teachid : c.stuid);
            if (other != null) row.add("userDetail", store.detail(other));
            rows.add(0, row);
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
        t.addProperty("retcode", 0);
        t.addProperty("success", false);
        return ok(t);
    }

    // ---------------------------------------------------------------- helpers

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

    /** OtoCourseEntity with its template; with buyers, one page of the students who paid for it. */
    private JsonObject courseJson(Course c, boolean withBuyers, int buyerpage, int buyersize) {
        JsonObject o = new JsonObject();
        o.addProperty("courseid", c.courseid);
        o.addProperty("courseinfoid", c.courseinfoid);
        o.addProperty("userid", c.userid);
        o.addProperty("price", c.price);
        o.addProperty("discount", 0);
        o.addProperty("status", c.status);
        int sold = 0;
        for (Purchase p : purchases.values()) {
            if (p.courseid == c.courseid && p.status != PURCHASE_NO_PAY && p.status != 30) sold++;
        }
        o.addProperty("totalsale", sold);
        o.addProperty("score", 0);
        o.addProperty("remark", c.remark);
        o.addProperty("create_at", c.create_at);
        o.addProperty("update_at", c.update_at);
        o.add("otoCourseInfo", courseInfos.get(c.courseinfoid).deepCopy());
        if (withBuyers) {
            List<JsonElement> buyers = new ArrayList<>();
            for (Purchase p : purchases.values()) {
                if (p.courseid != c.courseid || p.status == PURCHASE_NO_PAY || p.status == 30) continue;
                JsonObject b = store.detail(server.user(p.stuid));
                b.addProperty("buytime", p.update_at);
                buyers.add(0, b);
            }
            o.add("buyers", Json.page(buyers, "page:" + buyerpage + "/size:" + buyersize, 6).get("rows"));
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

    private static Response page(List<JsonElement> all, StandInServer.Req r) {
        return ok(Json.page(all, r.path, 20));
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
