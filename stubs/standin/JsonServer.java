// Stand-in for the servers the app talks to, for local runs and tests: the base of its JSON servers (OAuth, Connect/API, studio content, Perkville).
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One dispatcher by method and path pattern (case-insensitive, a trailing slash optional) and one short handler per
 * route, answering from the running stand-in's {@link Studio}. A handler returns what is sent as JSON (null: an empty
 * body) or throws a {@link Fail} with the server's own error body.
 */
abstract class JsonServer implements HttpHandler {
    static final Gson GSON = new Gson();

    interface Route {
        Object answer(Call c);
    }

    private final StandIn standIn;
    private final Map<Pattern, Route> routes = new LinkedHashMap<>();
    Studio s;

    JsonServer(StandIn standIn) {
        this.standIn = standIn;
    }

    /** Serves these path prefixes of the stand-in's server. */
    void on(String... prefixes) {
        for (String prefix : prefixes) standIn.server.createContext(prefix, this);
    }

    void route(String methodAndPath, Route route) {
        routes.put(Pattern.compile(methodAndPath + "/?", Pattern.CASE_INSENSITIVE), route);
    }

    /** The server's error body. */
    abstract Object error(String message);

    @Override
    public void handle(HttpExchange ex) throws IOException {
        s = standIn.studio;
        int code = 200;
        String out;
        try {
            out = json(dispatch(new Call(ex)));
        } catch (Fail f) {
            code = f.code;
            out = json(f.body);
        } catch (Exception e) {
            code = 500;
            out = json(error(e.toString()));
        }
        StandIn.send(ex, code, "application/json; charset=utf-8", out);
    }

    private static String json(Object o) {
        return o == null ? "" : GSON.toJson(o);
    }

    Object dispatch(Call c) {
        for (Map.Entry<Pattern, Route> r : routes.entrySet()) {
            Matcher m = r.getKey().matcher(c.method + " " + c.path);
            if (m.matches()) {
                c.args = m;
                return r.getValue().answer(c);
            }
        }
        throw fail(404, error("No route for " + c.method + " " + c.path));
    }

    static Fail fail(int code, Object body) {
        return new Fail(code, body);
    }

    /** A JSON object of the keys and values given in turn; null values are left out. */
    static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object v = keysAndValues[i + 1];
            if (v != null) o.add((String) keysAndValues[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    /** A copy of a seed object without the stand-in's own (lower-case) keys and without the given ones. */
    static JsonObject shown(JsonObject o, String... hidden) {
        JsonObject out = new JsonObject();
        outer:
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            for (String h : hidden) if (h.equals(e.getKey())) continue outer;
            if (Character.isUpperCase(e.getKey().charAt(0))) out.add(e.getKey(), e.getValue());
        }
        return out;
    }

    static final class Fail extends RuntimeException {
        final int code;
        final Object body;

        Fail(int code, Object body) {
            super(String.valueOf(code));
            this.code = code;
            this.body = body;
        }
    }

    /** A request: method, decoded path, query and form parameters by lower-case name, JSON body, headers; args are the route's groups. */
    static final class Call {
        final String method, path;
        final Map<String, List<String>> params = new HashMap<>();
        final JsonElement body;
        final HttpExchange ex;
        Matcher args;

        Call(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            parse(ex.getRequestURI().getRawQuery());
            String text = read(ex.getRequestBody()), type = header("Content-Type");
            if (type != null && type.contains("x-www-form-urlencoded")) parse(text);
            body = text.trim().isEmpty() || (type != null && (type.contains("x-www-form-urlencoded") || type.startsWith("multipart/")))
                    ? JsonNull.INSTANCE : new JsonParser().parse(text);
        }

        private void parse(String query) throws IOException {
            if (query == null) return;
            for (String pair : query.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8").toLowerCase();
                params.computeIfAbsent(name, k -> new ArrayList<>()).add(eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        private static String read(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }

        String arg(int group) {
            return args.group(group);
        }

        String param(String name) {
            List<String> values = params.get(name);
            return values == null || values.isEmpty() || values.get(0).isEmpty() ? null : values.get(0);
        }

        Integer integer(String name) {
            return param(name) == null ? null : Integer.valueOf(param(name));
        }

        List<Integer> ints(String name) {
            List<Integer> out = new ArrayList<>();
            for (String v : params.getOrDefault(name, new ArrayList<>())) out.add(Integer.valueOf(v));
            return out;
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        /** The bearer token of the Authorization header, or null. */
        String bearer() {
            String auth = header("Authorization");
            return auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
        }

        /** The "user:password" of a Basic Authorization header, or null. */
        String basic() {
            String auth = header("Authorization");
            return auth != null && auth.startsWith("Basic ")
                    ? new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8) : null;
        }

        /** A member of the JSON object body, as text (null when missing). */
        String field(String name) {
            return body.isJsonObject() ? Studio.text(body.getAsJsonObject(), name) : null;
        }
    }
}
