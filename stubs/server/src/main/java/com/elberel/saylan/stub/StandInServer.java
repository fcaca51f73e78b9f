/*
 * StandInServer: a stand-in for the Saylan app's server, which can't be had. It is a small working
 * server for running and testing the app: HTTP and WebSocket on one port of 127.0.0.1, data kept
 * in memory (Store), seeded from seed.json on the class path.
 *
 * Seed users (see seed.json):
 *   student        phone 13800000001 (account 8613800000001)  password student123
 *   native teacher phone 2025550100  (account 12025550100)    password teacher123
 *
 * Refusals answer HTTP 200 with a "retcode" header other than "0" (netbusiness/filter/HeaderFilter)
 * and the same code in the body; the codes are the constants below.
 */
package com.elberel.saylan.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Method;
import fi.iki.elonen.NanoHTTPD.Response;
import fi.iki.elonen.NanoWSD;
import fi.iki.elonen.NanoWSD.WebSocket;
import fi.iki.elonen.NanoWSD.WebSocketFrame;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import static fi.iki.elonen.NanoHTTPD.newFixedLengthResponse;

public class StandInServer {

    // retcode values of refusals
    public static final int WRONG_PASSWORD = 1010001;        // login: the password does not match
    public static final int NOT_LOGGED_IN = 1010002;         // no valid JSESSIONID cookie
    public static final int MOBILE_REGISTERED = 1010003;     // smsregcode, regbysms: the phone has an account
    public static final int WRONG_SMS_CODE = 1010004;        // checkcode, regbysms, updatepwd
    public static final int NO_SUCH_ACCOUNT = 1010005;       // login, smspwdcode, updatepwd: unknown phone
    public static final int NO_TEACH_AUDIT = 1010007;        // myteachaudit: nothing submitted yet
    public static final int NO_FILE = 1010008;               // upload without a file
    public static final int BAD_MOBILE = 1010009;            // smsregcode without a phone number
    public static final int BAD_USERNAME = 1010014;          // regbysms without a user name (the app's retcode_1010014)

    static final String WS_LISTEN = "/pipes/ws/listen";
    static final String WS_CALL = "/pipes/ws/studentsend";

    private static final Gson GSON = new Gson();
    private final SecureRandom random = new SecureRandom();

    // data, all guarded by "this"
    final Store store = new Store(this);
    // the route classes that others call
    FollowSayRoutes followSay;
    MessageRoutes messages;
    OneononeRoutes oneonone;
    CallRoutes callRoutes;
    private final Map<Integer, User> users = store.users;
    private final Map<String, Integer> sessions = new HashMap<>();       // JSESSIONID -> userid
    private final Map<String, String> smsCodes = new HashMap<>();        // mobile -> last code sent
    private final Map<Integer, byte[]> faces = new HashMap<>();          // userid -> picture
    private final Map<Integer, TeachAudit> teachAudits = new HashMap<>(); // userid -> audit
    private int nextUserId = 1 + java.util.Collections.max(users.keySet());

    // open WebSockets: path -> userid -> sockets
    private final Map<String, Map<Integer, Set<Ws>>> sockets = new ConcurrentHashMap<>();

    // path dispatcher: "METHOD /path" -> handlers, the one registered last first; a handler answers
    // null to leave the request to the next (a find that does not know the id); a path ending in
    // "/" also matches what follows it
    private final Map<String, java.util.LinkedList<Handler>> routes = new LinkedHashMap<>();

    interface Handler {
        Response handle(Req r) throws Exception;
    }

    /** One HTTP request, parsed. */
    static class Req {
        IHTTPSession http;
        String path;
        String rest = "";                        // the part of the path after a "/"-ended route
        Map<String, String> params = new HashMap<>();
        Map<String, String> files = new HashMap<>(); // form field -> temp file (multipart)
        String sessionId;
        User user;                               // null when not logged in

        String param(String name) {
            return params.get(name);
        }

        JsonObject bean() {
            String b = params.get("bean");
            return b == null ? new JsonObject() : JsonParser.parseString(b).getAsJsonObject();
        }
    }

    /** The audio introduction a teacher submits (model/TeachAuditRecord). */
    static class TeachAudit {
        int userid;
        int status;      // 0 = waiting for review
        String reason;
        String fileid;
        int seconds;
        long createtime;
        long updatetime;
    }

    private final Wsd wsd;

    /** NanoWSD serves both HTTP and WebSocket on the one port. */
    private class Wsd extends NanoWSD {
        Wsd(int port) {
            super("127.0.0.1", port);
        }

        @Override
        protected Response serveHttp(IHTTPSession http) {
            return StandInServer.this.serveHttp(http);
        }

        @Override
        protected WebSocket openWebSocket(IHTTPSession handshake) {
            return new Ws(handshake);
        }
    }

    public StandInServer(int port) {
        wsd = new Wsd(port);
        route("POST", "/pipes/user/login", this::login);
        route("GET", "/pipes/user/mydetail", this::myUser);
        route("GET", "/pipes/user/myinfo", this::myUser);
        route("GET", "/pipes/user/logout", this::logout);
        route("GET", "/pipes/user/smsregcode", this::smsRegCode);
        route("POST", "/pipes/user/checkcode", this::checkCode);
        route("POST", "/pipes/user/regbysms", this::regBySms);
        route("POST", "/pipes/upload/face", this::uploadFace);
        route("GET", "/dir/face/", this::face);
        route("GET", "/pipes/user/smspwdcode/", this::smsPwdCode);
        route("POST", "/pipes/user/updatepwd/", this::updatePwd);
        route("POST", "/pipes/user/createteachaudit", this::createTeachAudit);
        route("GET", "/pipes/user/myteachaudit", this::myTeachAudit);
        OneononeRoutes.register(this);
        MeRoutes.register(this);
        MessageRoutes.register(this);
        HomeRoutes.register(this);
        MaterialRoutes.register(this);
        RankRoutes.register(this);
        FollowSayRoutes.register(this);
        CallRoutes.register(this);
    }

    protected void route(String method, String path, Handler handler) {
        routes.computeIfAbsent(method + " " + path, k -> new java.util.LinkedList<>()).addFirst(handler);
    }

    // ---------------------------------------------------------------- start / stop

    public static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer(port);
        server.wsd.start(0, false); // no read timeout: WebSockets stay open between the app's pings
        System.out.println("stand-in listening on http://127.0.0.1:" + port);
        return server;
    }

    public void stop() {
        wsd.stop();
        // a connection accepted while stop() ran is registered after stop() closed the others;
        // closing again, now that the accept thread has ended, keeps it from serving old data
        wsd.closeAllConnections();
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("saylan.port", "5050"));
        start(port);
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- for tests and later tasks

    /** The last SMS code "sent" to a mobile (with country prefix, e.g. "8613800000001"), or null. */
    public synchronized String lastSmsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** The user with that id, or null (for the route classes). */
    synchronized User user(int userid) {
        return users.get(userid);
    }

    /** Pushes a notice to the user's open /pipes/ws/listen sockets; false when none is open. */
    public boolean sendTo(int userid, String json) {
        return sendOn(WS_LISTEN, userid, json);
    }

    /** Whether the user has an open /pipes/ws/listen socket. */
    public boolean listening(int userid) {
        Set<Ws> open = sockets.getOrDefault(WS_LISTEN, new HashMap<>()).get(userid);
        return open != null && !open.isEmpty();
    }

    /** Sends a call message to the user's open /pipes/ws/studentsend sockets; false when none is open. */
    public boolean sendCall(int userid, String json) {
        return sendOn(WS_CALL, userid, json);
    }

    private boolean sendOn(String path, int userid, String json) {
        Set<Ws> open = sockets.getOrDefault(path, new HashMap<>()).get(userid);
        boolean sent = false;
        if (open != null) {
            for (Ws ws : open) {
                try {
                    ws.send(json);
                    sent = true;
                } catch (IOException e) {
                    System.out.println("websocket send failed: " + e);
                }
            }
        }
        return sent;
    }

    /** For route classes: all users. */
    synchronized List<User> allUsers() {
        return new java.util.ArrayList<>(users.values());
    }

    /** For CallRoutes: a user's open call sockets. */
    Set<Ws> callSockets(int userid) {
        return sockets.getOrDefault(WS_CALL, new HashMap<>()).getOrDefault(userid, new java.util.HashSet<>());
    }

    // ---------------------------------------------------------------- HTTP

    private Response serveHttp(IHTTPSession http) {
        try {
            Req r = new Req();
            r.http = http;
            r.path = http.getUri();
            String method = http.getMethod().name();
            List<Handler> handler = null;
            String best = "";
            for (Map.Entry<String, java.util.LinkedList<Handler>> e : routes.entrySet()) {
                String key = e.getKey();
                if (!key.startsWith(method + " ")) continue;
                String p = key.substring(method.length() + 1);
                String bare = p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
                boolean match = r.path.equals(bare) || r.path.equals(bare + "/")
                        || (p.endsWith("/") && r.path.startsWith(p));
                if (match && p.length() > best.length()) {
                    best = p;
                    handler = e.getValue();
                    r.rest = r.path.length() > p.length() ? r.path.substring(p.length()) : "";
                }
            }
            if (handler == null) {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, "application/json",
                        "{\"error\":\"no such path: " + method + " " + r.path + "\"}");
            }
            if (http.getMethod() == Method.POST || http.getMethod() == Method.PUT) {
                http.parseBody(r.files);
            }
            for (Map.Entry<String, List<String>> e : http.getParameters().entrySet()) {
                if (!e.getValue().isEmpty()) r.params.put(e.getKey(), e.getValue().get(0));
            }
            synchronized (this) {
                r.sessionId = http.getCookies().read("JSESSIONID");
                Integer uid = r.sessionId == null ? null : sessions.get(r.sessionId);
                r.user = uid == null ? null : users.get(uid);
                for (Handler h : handler) {
                    Response res = h.handle(r);
                    if (res != null) {
                        return res;
                    }
                }
            }
            return newFixedLengthResponse(Response.Status.NOT_FOUND, "application/json",
                    "{\"error\":\"not found: " + method + " " + r.path + "\"}");
        } catch (Exception e) {
            e.printStackTrace();
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", String.valueOf(e));
        }
    }

    /** A success: body as given, header retcode 0. */
    static Response ok(JsonElement body) {
        Response res = newFixedLengthResponse(Response.Status.OK, "application/json;charset=UTF-8", body.toString());
        res.addHeader("retcode", "0");
        return res;
    }

    /** A success whose body is {"retcode":0, ...}. */
    static Response okRetcode() {
        JsonObject o = new JsonObject();
        o.addProperty("retcode", 0);
        return ok(o);
    }

    /** {"retcode":0,"result":...} */
    static Response okResult(JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("retcode", 0);
        o.add("result", result);
        return ok(o);
    }

    /** A refusal: HTTP 200, header retcode = code, body {"retcode":code,"success":false}. */
    static Response refuse(int code) {
        JsonObject o = new JsonObject();
        o.addProperty("retcode", code);
        o.addProperty("success", false);
        Response res = newFixedLengthResponse(Response.Status.OK, "application/json;charset=UTF-8", o.toString());
        res.addHeader("retcode", String.valueOf(code));
        return res;
    }

    // ---------------------------------------------------------------- user endpoints

    private Response login(Req r) {
        JsonObject bean = r.bean();
        User u = userByMobile(Json.str(bean, "account"));
        if (u == null) return refuse(NO_SUCH_ACCOUNT);
        if (!u.password.equalsIgnoreCase(Json.str(bean, "password"))) return refuse(WRONG_PASSWORD);
        return withNewSession(okResult(u.toJson()), u);
    }

    /** mydetail and myinfo: the logged-in user, as a top-level object. */
    private Response myUser(Req r) {
        if (r.user == null) return refuse(NOT_LOGGED_IN);
        return ok(r.user.toJson());
    }

    private Response logout(Req r) {
        if (r.sessionId != null) sessions.remove(r.sessionId);
        JsonObject o = new JsonObject();
        o.addProperty("retcode", 0);
        o.addProperty("success", true);
        return ok(o);
    }

    private Response smsRegCode(Req r) {
        String mobile = r.param("mobile");
        if (mobile == null || mobile.isEmpty()) return refuse(BAD_MOBILE);
        if (userByMobile(mobile) != null) return refuse(MOBILE_REGISTERED);
        sendSms(mobile);
        return okRetcode();
    }

    private Response smsPwdCode(Req r) {
        String mobile = r.param("mobile");
        if (userByMobile(mobile) == null) return refuse(NO_SUCH_ACCOUNT);
        sendSms(mobile);
        return okRetcode();
    }

    private Response checkCode(Req r) {
        if (!codeMatches(r.param("mobile"), r.param("vercode"))) return refuse(WRONG_SMS_CODE);
        return okRetcode();
    }

    private Response regBySms(Req r) {
        String mobile = r.param("mobile");
        JsonObject bean = r.bean();
        if (mobile == null || mobile.isEmpty()) mobile = Json.str(bean, "mobile");
        if (userByMobile(mobile) != null) return refuse(MOBILE_REGISTERED);
        if (!codeMatches(mobile, r.param("vercode"))) return refuse(WRONG_SMS_CODE);
        String username = Json.str(bean, "username");
        if (username == null || username.trim().isEmpty()) return refuse(BAD_USERNAME);
        User u = new User();
        u.userid = nextUserId++;
        u.mobile = mobile;
        u.password = Json.str(bean, "password");
        u.username = username.trim();
        u.gender = Json.num(bean, "gender");
        u.teachlevel = Json.num(bean, "teachlevel");
        u.studylevel = Json.num(bean, "studylevel");
        u.pending = u.teachlevel > 0; // a new teacher waits for the audio introduction's review
        u.createtime = u.updatetime = System.currentTimeMillis();
        users.put(u.userid, u);
        smsCodes.remove(mobile);
        JsonObject json = u.toJson();
        json.addProperty("newuser", true);
        // Register4Fragment uploads the photo right after this, so the new user is logged in.
        return withNewSession(okResult(json), u);
    }

    private Response updatePwd(Req r) {
        JsonObject bean = r.bean();
        // randomcode is "<mobile>-<sms code>" (ResetPassword1Activity)
        String randomcode = Json.str(bean, "randomcode");
        int dash = randomcode == null ? -1 : randomcode.lastIndexOf('-');
        if (dash < 0) return refuse(WRONG_SMS_CODE);
        String mobile = randomcode.substring(0, dash);
        User u = userByMobile(mobile);
        if (u == null) return refuse(NO_SUCH_ACCOUNT);
        if (!codeMatches(mobile, randomcode.substring(dash + 1))) return refuse(WRONG_SMS_CODE);
        u.password = Json.str(bean, "newpwd");
        u.updatetime = System.currentTimeMillis();
        smsCodes.remove(mobile);
        return okRetcode();
    }

    private Response uploadFace(Req r) throws IOException {
        if (r.user == null) return refuse(NOT_LOGGED_IN);
        if (r.files.isEmpty()) return refuse(NO_FILE);
        Map.Entry<String, String> file = r.files.entrySet().iterator().next();
        byte[] bytes = Files.readAllBytes(Paths.get(file.getValue()));
        faces.put(r.user.userid, bytes);
        r.user.updatetime = System.currentTimeMillis();
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("retcode", 0);
        // the app shows a face at /dir/face/<user36id>
        o.addProperty("fileid", r.user.user36id());
        o.addProperty("filename", r.params.get(file.getKey()));
        o.addProperty("filelength", bytes.length);
        return ok(o);
    }

    private Response face(Req r) {
        byte[] bytes = null;
        try {
            bytes = faces.get((int) Long.parseLong(r.rest, 36));
        } catch (NumberFormatException e) {
            // not an id
        }
        if (bytes == null) return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "no such face");
        return newFixedLengthResponse(Response.Status.OK, "image/jpeg", new ByteArrayInputStream(bytes), bytes.length);
    }

    private Response createTeachAudit(Req r) {
        if (r.user == null) return refuse(NOT_LOGGED_IN);
        JsonObject bean = r.bean();
        long now = System.currentTimeMillis();
        TeachAudit a = teachAudits.get(r.user.userid);
        if (a == null) {
            a = new TeachAudit();
            a.userid = r.user.userid;
            a.createtime = now;
            teachAudits.put(a.userid, a);
        }
        a.status = 0;
        a.reason = null;
        a.fileid = Json.str(bean, "fileid");
        a.seconds = Json.num(bean, "seconds");
        a.updatetime = now;
        r.user.introfileid = a.fileid;
        r.user.introseconds = a.seconds;
        r.user.pending = true;
        r.user.updatetime = now;
        return okResult(GSON.toJsonTree(a));
    }

    /** The record itself is the body (LoginRegisterNetManager.myteachaudit parses it whole). */
    private Response myTeachAudit(Req r) {
        if (r.user == null) return refuse(NOT_LOGGED_IN);
        TeachAudit a = teachAudits.get(r.user.userid);
        if (a == null) return refuse(NO_TEACH_AUDIT);
        return ok(GSON.toJsonTree(a));
    }

    // ---------------------------------------------------------------- helpers

    private Response withNewSession(Response res, User u) {
        String id = new BigInteger(128, random).toString(16).toUpperCase();
        sessions.put(id, u.userid);
        res.addHeader("Set-Cookie", "JSESSIONID=" + id + "; Path=/");
        return res;
    }

    private User userByMobile(String mobile) {
        if (mobile == null) return null;
        for (User u : users.values()) {
            if (mobile.equals(u.mobile)) return u;
        }
        return null;
    }

    /** Sending an SMS is an outside service: the code is printed instead. */
    private void sendSms(String mobile) {
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(mobile, code);
        System.out.println("SMS to " + mobile + ": " + code);
    }

    private boolean codeMatches(String mobile, String code) {
        return mobile != null && code != null && code.equals(smsCodes.get(mobile));
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- WebSocket

    /** One open socket of /pipes/ws/listen (notices) or /pipes/ws/studentsend (calls). */
    class Ws extends WebSocket {
        final String path;
        final Integer userid;

        Ws(IHTTPSession handshake) {
            super(handshake);
            path = handshake.getUri();
            String sid = handshake.getCookies().read("JSESSIONID");
            synchronized (StandInServer.this) {
                userid = sid == null ? null : sessions.get(sid);
            }
        }

        @Override
        protected void onOpen() {
            if (userid == null || !(WS_LISTEN.equals(path) || WS_CALL.equals(path))) {
                try {
                    close(WebSocketFrame.CloseCode.PolicyViolation, "not logged in or no such path", false);
                } catch (IOException e) {
                    // closing anyway
                }
                return;
            }
            sockets.computeIfAbsent(path, p -> new ConcurrentHashMap<>())
                    .computeIfAbsent(userid, u -> ConcurrentHashMap.newKeySet()).add(this);
        }

        @Override
        protected void onClose(WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) {
            forget();
        }

        @Override
        protected void onException(IOException exception) {
            forget();
        }

        private void forget() {
            if (userid == null) return;
            Map<Integer, Set<Ws>> byUser = sockets.get(path);
            if (byUser != null && byUser.get(userid) != null) byUser.get(userid).remove(this);
        }

        @Override
        protected void onMessage(WebSocketFrame frame) {
            if (!WS_CALL.equals(path)) return; // listen: only the app's "{}" keep-alives arrive
            JsonObject msg;
            try {
                msg = JsonParser.parseString(frame.getTextPayload()).getAsJsonObject();
            } catch (RuntimeException e) {
                return;
            }
            int to = Json.num(msg, "receiveid");
            if (to == 0) return; // "{}" keep-alive
            callRoutes.relaying(userid, msg);
            if (!sendCall(to, msg.toString()) && Json.num(msg, "type") == CallRoutes.CALL) {
                // a call request to someone not connected: the server refuses it (CallWattingFragment)
                msg.addProperty("type", 20240);
                try {
                    send(msg.toString());
                } catch (IOException e) {
                    // the caller went away
                }
            }
        }

        @Override
        protected void onPong(WebSocketFrame pong) {
        }
    }
}
