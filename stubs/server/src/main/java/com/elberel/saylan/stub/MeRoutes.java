package com.elberel.saylan.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import fi.iki.elonen.NanoHTTPD.Response;

import java.util.Map;

import static fi.iki.elonen.NanoHTTPD.newFixedLengthResponse;

/**
 * The me tab's endpoints: profile edits (name, gender, identity, voice introduction) and the web
 * pages (agreement, about, feedback, and the pages of the home's topics), an operator's (Store).
 */
final class MeRoutes {

    static final int BAD_GENDER = 1011101; // updategender: neither 2 (male) nor 4 (female)

    private final StandInServer server;

    private MeRoutes(StandInServer server) {
        this.server = server;
    }

    static void register(StandInServer server) {
        MeRoutes me = new MeRoutes(server);
        server.route("POST", "/pipes/user/updateusername/", me::updateUsername);
        server.route("POST", "/pipes/user/updategender/", me::updateGender);
        server.route("POST", "/pipes/user/updatehonor", me::updateHonor);
        server.route("POST", "/pipes/user/updateintro", me::updateIntro);
        for (Map.Entry<String, JsonElement> page : server.store.pages.entrySet()) {
            JsonObject p = page.getValue().getAsJsonObject();
            server.route("GET", page.getKey(), r -> html(Json.str(p, "title"), "<p>" + esc(Json.str(p, "body")) + "</p>"));
        }
        server.route("GET", "/user/complain.html", r -> me.complainPage(r, false));
        server.route("GET", "/en/user/complain.html", r -> me.complainPage(r, true));
        server.route("POST", "/user/complain", me::complain);
        for (JsonObject topic : server.store.topics) {
            server.route("GET", "/oral/topic-" + Json.num(topic, "topicid") + ".html", r -> me.topicPage(topic));
        }
    }

    /** The name is form field "username" (UpdateNameActivity). */
    private Response updateUsername(StandInServer.Req r) {
        if (r.user == null) return StandInServer.refuse(StandInServer.NOT_LOGGED_IN);
        String name = r.param("username");
        if (name == null || name.trim().isEmpty()) return StandInServer.refuse(StandInServer.BAD_USERNAME);
        r.user.username = name.trim();
        return done(r);
    }

    /** The gender is the last path segment: 2 male, 4 female (UpdateGenderActivity). */
    private Response updateGender(StandInServer.Req r) {
        if (r.user == null) return StandInServer.refuse(StandInServer.NOT_LOGGED_IN);
        if (!"2".equals(r.rest) && !"4".equals(r.rest)) return StandInServer.refuse(BAD_GENDER);
        r.user.gender = Integer.parseInt(r.rest);
        return done(r);
    }

    /** "honor": school, grade and "Student" joined by "@%#", or one free text (UserDetail.connectIdentity). */
    private Response updateHonor(StandInServer.Req r) {
        if (r.user == null) return StandInServer.refuse(StandInServer.NOT_LOGGED_IN);
        String honor = r.param("honor");
        r.user.honor = honor == null || honor.isEmpty() ? null : honor;
        return done(r);
    }

    /** introfileid and introseconds; without an id the introduction is removed (PersonalInformationActivity). */
    private Response updateIntro(StandInServer.Req r) {
        if (r.user == null) return StandInServer.refuse(StandInServer.NOT_LOGGED_IN);
        String id = r.param("introfileid");
        String seconds = r.param("introseconds");
        r.user.introfileid = id == null || id.isEmpty() ? null : id;
        r.user.introseconds = r.user.introfileid == null || seconds == null ? 0 : Integer.parseInt(seconds.trim());
        return done(r);
    }

    /** The feedback form names the signed-in user (the app copies its session cookie into the WebView). */
    private Response complainPage(StandInServer.Req r, boolean en) {
        String who = r.user == null ? (en ? "Not signed in" : "未登录") : (en ? "Signed in as " : "当前用户：") + esc(r.user.username);
        return html(en ? "Feedback" : "投诉与建议", "<p id=\"user\">" + who + "</p>"
                + "<form method=\"post\" action=\"/user/complain\"><textarea name=\"content\"></textarea>"
                + "<button type=\"submit\">" + (en ? "Send" : "提交") + "</button></form>");
    }

    private Response complain(StandInServer.Req r) {
        if (r.user == null) return StandInServer.refuse(StandInServer.NOT_LOGGED_IN);
        return html("Feedback", "<p>Thank you, " + esc(r.user.username) + ".</p>");
    }

    /** A topic with links to the native teachers' pages, through the app's bridge TALK_PAGE. */
    private Response topicPage(JsonObject topic) {
        StringBuilder b = new StringBuilder("<p>" + esc(Json.str(topic, "intro")) + "</p><ul>");
        for (User u : server.allUsers()) {
            if (u.teachlevel > 0) {
                b.append("<li><a href=\"javascript:window.TALK_PAGE.linkUser(").append(u.userid).append(")\">")
                        .append(esc(u.username)).append("</a></li>");
            }
        }
        return html(Json.str(topic, "title"), b.append("</ul>").toString());
    }

    private static Response done(StandInServer.Req r) {
        r.user.updatetime = System.currentTimeMillis();
        JsonObject o = new JsonObject();
        o.addProperty("retcode", 0);
        o.addProperty("success", true);
        return StandInServer.ok(o);
    }

    private static Response html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
        return newFixedLengthResponse(Response.Status.OK, "text/html; charset=utf-8", page);
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
