/*
 * CallRoutes: the calls between a student and a native teacher (netbusiness/CallManager, the call
 * fragments). StandInServer relays each call message of /pipes/ws/studentsend to the user in its
 * "receiveid"; on the way CallRoutes follows the call by its type:
 *   10010 call (student -> teacher): a new call, given its channel name (the media service's
 *         channel, not rebuilt), which the relayed copy carries
 *   10210 cancel, 20210 refuse or hang up: ends the call; a call that was answered is recorded
 *   30010 the caller's acknowledgement of the answer (20010): the call runs from here
 * The calls are the Store's; an answered one keeps its record (OtoTalkEntity), which the cost
 * endpoints answer and which makes the call records and the users' talk time. A call within a
 * bought course (its paid purchase, CourseOrderFragment) costs nothing more; any other is paid
 * from the student's balance by the started minute.
 * A call's length is measured with the stand-in's own clock, from the acknowledgement to the end.
 */
package com.elberel.saylan.stub;

import com.google.gson.JsonObject;

import fi.iki.elonen.NanoHTTPD.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import static com.elberel.saylan.stub.StandInServer.NOT_LOGGED_IN;
import static com.elberel.saylan.stub.StandInServer.ok;
import static com.elberel.saylan.stub.StandInServer.refuse;
import static com.elberel.saylan.stub.Json.str;

public class CallRoutes {

    public static final int NO_SUCH_CALL = 10040001;   // cost: unknown channel, or not the caller's
    /** What a started minute of a call outside a course costs the student, in cents. */
    public static final int FEE_PER_MINUTE = 200;

    static final int CALL = 10010, CANCEL = 10210, ANSWER = 20010, HANG_UP = 20210, ACK = 30010;

    private final StandInServer server;
    // guarded by the server
    private final Map<String, Call> calls; // channelname -> call
    private int nextChannel = 1, nextTalkId = 1;

    /** One call, from the request to its end. */
    static class Call {
        String channelname;
        int stuid;
        int teachid;
        long topicid;
        long purchaseid;
        long startedAt;       // 0 until the answer is acknowledged
        boolean ended;
        JsonObject talk;      // the record of an answered call
    }

    private CallRoutes(StandInServer server) {
        this.server = server;
        calls = server.store.calls;
    }

    static void register(StandInServer s) {
        CallRoutes o = new CallRoutes(s);
        s.callRoutes = o;
        s.route("GET", "/pipes/user/cost/", o::cost);
        s.route("GET", "/pipes/user/coursechatcost/", o::cost);
    }

    /** A call message from user "from" on its way to msg's receiveid (changed in place). */
    void relaying(int from, JsonObject msg) {
        synchronized (server) {
            follow(from, msg);
            server.notifyAll();
        }
    }

    // ---------------------------------------------------------------- for tests

    /** Whether a user has the call socket (/pipes/ws/studentsend) open. */
    public static boolean callOnline(StandInServer s, int userid) {
        return !s.callSockets(userid).isEmpty();
    }

    /** Closes a user's call sockets, as a dropped connection would. */
    public static void dropCallSockets(StandInServer s, int userid) throws IOException {
        for (StandInServer.Ws ws : new ArrayList<>(s.callSockets(userid))) {
            ws.close(fi.iki.elonen.NanoWSD.WebSocketFrame.CloseCode.GoingAway, "dropped", false);
        }
    }

    // ---------------------------------------------------------------- the calls

    private void follow(int from, JsonObject msg) {
        int type = Json.num(msg, "type");
        int to = Json.num(msg, "receiveid");
        if (type == CALL) {
            Call c = new Call();
            c.channelname = "call-" + from + "-" + to + "-" + nextChannel++;
            c.stuid = from;
            c.teachid = to;
            c.topicid = msg.has("topicid") ? msg.get("topicid").getAsLong() : 0;
            c.purchaseid = msg.has("purchaseid") ? msg.get("purchaseid").getAsLong() : 0;
            calls.put(c.channelname, c);
            msg.addProperty("channelname", c.channelname);
            return;
        }
        Call c = find(str(msg, "channelname"), from, to);
        if (c == null || c.ended) return;
        if (type == ACK) {
            c.startedAt = System.currentTimeMillis();
        } else if (type == CANCEL || type == HANG_UP) {
            end(c);
        }
    }

    /** The call of a channel, or else the last open call between the two users. */
    private Call find(String channelname, int a, int b) {
        if (channelname != null && calls.containsKey(channelname)) return calls.get(channelname);
        Call found = null;
        for (Call c : calls.values()) {
            if (!c.ended && ((c.stuid == a && c.teachid == b) || (c.stuid == b && c.teachid == a))) found = c;
        }
        return found;
    }

    /** Ends a call; an answered one is recorded with its cost. */
    private void end(Call c) {
        c.ended = true;
        if (c.startedAt == 0) return; // cancelled, refused or not answered
        long now = System.currentTimeMillis();
        int seconds = (int) ((now - c.startedAt) / 1000);
        JsonObject t = new JsonObject();
        t.addProperty("ototalkid", nextTalkId++);
        t.addProperty("channelname", c.channelname);
        t.addProperty("stuid", c.stuid);
        t.addProperty("teachid", c.teachid);
        t.addProperty("topicid", c.topicid);
        t.addProperty("duration", seconds);
        t.addProperty("startime", now - seconds * 1000L);
        t.addProperty("endtime", now);
        // a call within a bought course is paid by the course; any other by the started minute
        boolean course = server.oneonone.paidPurchase(c.purchaseid, c.stuid, c.teachid) != null;
        t.addProperty("amount", course ? 0 : (int) ((now - c.startedAt + 59_999) / 60_000) * FEE_PER_MINUTE);
        t.addProperty("score", 0);
        t.addProperty("create_at", now);
        t.addProperty("update_at", now);
        c.talk = t;
        server.oneonone.payCall(t);
    }

    /**
     * The cost of the caller's call: ".../channelname:<name>/<teacher36id>". The hang-up travels on
     * the socket and may come a moment after this request: it is waited for briefly, and then the
     * request itself ends the call.
     */
    private Response cost(StandInServer.Req r) throws InterruptedException {
        if (r.user == null) return refuse(NOT_LOGGED_IN);
        String rest = r.rest.startsWith("channelname:") ? r.rest.substring("channelname:".length()) : "";
        int slash = rest.lastIndexOf('/');
        Call c = slash < 0 ? null : calls.get(rest.substring(0, slash));
        if (c == null || c.stuid != r.user.userid
                || !Long.toString(c.teachid, 36).equals(rest.substring(slash + 1))) {
            return refuse(NO_SUCH_CALL);
        }
        for (long until = System.currentTimeMillis() + 3000; !c.ended && System.currentTimeMillis() < until; ) {
            server.wait(100);
        }
        if (!c.ended) end(c);
        if (c.talk == null) return refuse(NO_SUCH_CALL);
        JsonObject body = c.talk.deepCopy();
        body.addProperty("retcode", 0);
        return ok(body);
    }
}
