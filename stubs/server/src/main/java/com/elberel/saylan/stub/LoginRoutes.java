package com.elberel.saylan.stub;

import fi.iki.elonen.NanoHTTPD.Response;

import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import static fi.iki.elonen.NanoHTTPD.newFixedLengthResponse;

/**
 * Registration's pages: the terms of use that Register1Fragment links to (Url_Base +
 * "/static/protocol.html", "/en/static/protocol.html" for a foreign teacher). The operator writes
 * the text; here it is static/protocol.html on the class path. The account endpoints of login,
 * registration and reset are in StandInServer.
 */
final class LoginRoutes {

    private LoginRoutes() {
    }

    static void register(StandInServer server) {
        server.route("GET", "/static/protocol.html", r -> page("/static/protocol.html"));
        server.route("GET", "/en/static/protocol.html", r -> page("/static/protocol.html"));
    }

    private static Response page(String resource) throws IOException {
        try (InputStream in = LoginRoutes.class.getResourceAsStream(resource)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return newFixedLengthResponse(Response.Status.OK, "text/html;charset=UTF-8",
                    new String(out.toByteArray(), StandardCharsets.UTF_8));
        }
    }
}
