/*
 * MessageRoutes: notices, the notice history, voice chat and the existence checks of a notice's
 * target (the app's NotificationService, NotificationActivity, SystemNotificationActivity and
 * ChatActivity).
 *
 * A notice (model/message/NoticeRecord) is kept for its receiver and pushed at once to the
 * receiver's open /pipes/ws/listen sockets. Chat messages make notices with eventid 20010 here;
 * the routes of attempts and mini courses (comments, replies, lauds, evaluations) call
 * notice(...) for theirs. Notices and chats are the Store's. The finds of
 * a notice's target are FollowSayRoutes'; an id it does not know is answered here as gone.
 */
package com.elberel.saylan.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import fi.iki.elonen.NanoHTTPD.Response;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.elberel.saylan.stub.StandInServer.NOT_LOGGED_IN;
import static com.elberel.saylan.stub.StandInServer.NO_FILE;
import static com.elberel.saylan.stub.StandInServer.NO_SUCH_ACCOUNT;
import static com.elberel.saylan.stub.StandInServer.ok;
import static com.elberel.saylan.stub.StandInServer.refuse;
import static fi.iki.elonen.NanoHTTPD.newFixedLengthResponse;

public class MessageRoutes {

    // NoticeRecord's codes
    public static final int EVENT_CHATMESSAGE = 20010;
    public static final int ACTION_CREATE = 1010;
    static final short STATUS_UNREAD = 20;
    static final int PAGE_SIZE = 20; // SystemNotificationActivity takes a shorter page as the last

    private final StandInServer server;
    // data, all guarded by the server (its handlers run synchronized on it)
    private final List<JsonObject> notices;            // oldest first
    private final Map<Long, Chat> chats;               // chatid -> chat
    private long nextNoticeId = 1000;
    private long nextChatId = 50000;

    /** One voice message. */
    static class Chat {
        long chatid;
        int sendid;
        int receiveid;
        int seconds;
        long createtime;
        byte[] audio;
    }

    private MessageRoutes(StandInServer server) {
        this.server = server;
        notices = server.store.notices;
        chats = server.store.chats;
    }

    static void register(StandInServer s) {
        MessageRoutes m = new MessageRoutes(s);
        s.messages = m;
        s.route("POST", "/pipes/chat/send/", m::send);
        s.route("GET", "/pipes/chat/read/", m::read);
        s.route("GET", "/pipes/notice/query/", m::query);
        // registered before the follow-say routes, so tried after them: an id no area knows is gone
        s.route("GET", "/pipes/oral/thing/find/", r -> ok(JsonNull.INSTANCE));
        s.route("GET", "/pipes/oral/record/find/", r -> ok(JsonNull.INSTANCE));
        s.route("GET", "/pipes/oral/comment/find/", r -> ok(JsonNull.INSTANCE));
    }

    // ---------------------------------------------------------------- for other routes

    /**
     * Keeps a notice for touser and pushes it to touser's open notice sockets; returns its
     * noticeid. E.g. a teacher's evaluation of an attempt: eventid 10020, actionid 2010, attachid
     * the thingid; a laud of a recording: 10010 / 2020 / recordid; a comment: 10030 / 2025 /
     * commentid.
     */
    long notice(int touser, int sendid, int eventid, int actionid, long attachid, long extvalue, String message) {
        JsonObject n = new JsonObject();
        synchronized (server) {
            n.addProperty("noticeid", nextNoticeId++);
            n.addProperty("sendid", sendid);
            n.addProperty("receiveid", touser);
            n.addProperty("status", STATUS_UNREAD);
            n.addProperty("eventid", eventid);
            n.addProperty("actionid", actionid);
            n.addProperty("attachid", attachid);
            n.addProperty("extvalue", extvalue);
            n.addProperty("message", message);
            n.addProperty("expiretime", 0);
            n.addProperty("createtime", System.currentTimeMillis());
            notices.add(n);
        }
        server.sendTo(touser, n.toString());
        return n.get("noticeid").getAsLong();
    }

    /** A user sends a voice message to another: it is kept and the receiver gets a chat notice. */
    private Chat chat(int from, int to, int seconds, byte[] audio) {
        Chat c = new Chat();
        String name;
        synchronized (server) {
            c.chatid = nextChatId++;
            c.sendid = from;
            c.receiveid = to;
            c.seconds = seconds;
            c.createtime = System.currentTimeMillis();
            c.audio = audio;
            chats.put(c.chatid, c);
            User sender = server.user(from);
            name = sender == null ? String.valueOf(from) : sender.username;
        }
        notice(to, from, EVENT_CHATMESSAGE, ACTION_CREATE, c.chatid, seconds, name + ": voice message, " + seconds + "s");
        return c;
    }

    // ---------------------------------------------------------------- routes

    /** POST /pipes/chat/send/<receiver 36id>/seconds:N with the audio as multipart "file". */
    private Response send(StandInServer.Req r) throws IOException {
        if (r.user == null) return refuse(NOT_LOGGED_IN);
        int slash = r.rest.indexOf("/seconds:");
        if (slash < 0) return refuse(NO_SUCH_ACCOUNT);
        int to = (int) Long.parseLong(r.rest.substring(0, slash), 36);
        int seconds = Integer.parseInt(r.rest.substring(slash + "/seconds:".length()));
        if (server.user(to) == null) return refuse(NO_SUCH_ACCOUNT);
        String file = r.files.get("file");
        if (file == null) return refuse(NO_FILE);
        byte[] audio = Files.readAllBytes(Paths.get(file));
        Chat c = chat(r.user.userid, to, seconds, audio);
        JsonObject o = new JsonObject();
        o.addProperty("retcode", 0);
        o.addProperty("chatid", c.chatid);
        o.addProperty("chat36id", Long.toString(c.chatid, 36));
        return ok(o);
    }

    /**
     * GET /pipes/chat/read/<chat 36id>: the audio, for its sender or receiver, with sendid,
     * receiveid, createtime and seconds in its headers (ChatActivity reads them).
     */
    private Response read(StandInServer.Req r) {
        if (r.user == null) return refuse(NOT_LOGGED_IN);
        Chat c = null;
        try {
            c = chats.get(Long.parseLong(r.rest, 36));
        } catch (NumberFormatException e) {
            // not an id
        }
        if (c == null || (c.sendid != r.user.userid && c.receiveid != r.user.userid)) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "no such chat");
        }
        Response audio = newFixedLengthResponse(Response.Status.OK, "audio/mp4", new ByteArrayInputStream(c.audio), c.audio.length);
        audio.addHeader("retcode", "0");
        audio.addHeader("sendid", String.valueOf(c.sendid));
        audio.addHeader("receiveid", String.valueOf(c.receiveid));
        audio.addHeader("createtime", String.valueOf(c.createtime));
        audio.addHeader("seconds", String.valueOf(c.seconds));
        return audio;
    }

    /**
     * GET /pipes/notice/query/page:N?bean={"noteventids":[...]}: the user's notices, newest
     * first, without the given events (the app leaves out chat), PAGE_SIZE a page.
     */
    private Response query(StandInServer.Req r) {
        if (r.user == null) return refuse(NOT_LOGGED_IN);
        Set<Integer> without = new HashSet<>();
        JsonElement ids = r.bean().get("noteventids");
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement e : ids.getAsJsonArray()) without.add(e.getAsInt());
        }
        List<JsonObject> mine = new ArrayList<>();
        for (int i = notices.size() - 1; i >= 0; i--) {
            JsonObject n = notices.get(i);
            if (n.get("receiveid").getAsInt() == r.user.userid && !without.contains(n.get("eventid").getAsInt())) {
                mine.add(n);
            }
        }
        JsonObject o = Json.page(mine, r.rest, PAGE_SIZE);
        o.addProperty("pagesize", PAGE_SIZE);
        return ok(o);
    }
}
