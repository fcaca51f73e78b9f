package com.elberel.saylan.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in's helpers for what every route does alike: reading the seed file, reading values of
 * a JSON body or a path, and paging a list.
 */
final class Json {

    private Json() {
    }

    /** A JSON file on the class path (the seed). */
    static JsonObject resource(String name) {
        try (Reader in = new InputStreamReader(Json.class.getResourceAsStream(name), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("cannot read " + name, e);
        }
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static int num(JsonObject o, String name) {
        return (int) lnum(o, name, 0);
    }

    static long lnum(JsonObject o, String name, long def) {
        String s = str(o, name);
        return s == null || s.trim().isEmpty() ? def : Long.parseLong(s.trim());
    }

    /** The base-36 id that starts a path's rest ("<36id>/page:1"), -1 when it is none. */
    static long id36(String rest) {
        try {
            return Long.parseLong(rest.split("/")[0].trim(), 36);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The number after "name:" in a path, e.g. "size" in ".../page:1/size:20" (not "buyersize"). */
    static int pathNum(String path, String name, int def) {
        Matcher m = Pattern.compile("(?<![a-z])" + name + ":(\\d+)").matcher(path);
        return m.find() ? Integer.parseInt(m.group(1)) : def;
    }

    /** {"page","size","total","empty","rows"}: the page of the path's "page:N/size:M" (from 1). */
    static JsonObject page(List<? extends JsonElement> all, String path, int defaultSize) {
        int page = Math.max(1, pathNum(path, "page", 1));
        int size = Math.max(1, pathNum(path, "size", defaultSize));
        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * size; i < all.size() && i < page * size; i++) rows.add(all.get(i));
        JsonObject o = new JsonObject();
        o.addProperty("retcode", 0);
        o.addProperty("page", page);
        o.addProperty("size", size);
        o.addProperty("total", all.size());
        o.addProperty("empty", rows.size() == 0);
        o.add("rows", rows);
        return o;
    }
}
