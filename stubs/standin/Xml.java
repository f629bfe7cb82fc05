// Stand-in for the studio booking system, for local runs and tests: the one XML writer of its SOAP answers.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

/** Writes elements in order; {@code el} skips null values, {@code open}/{@code close} nest. */
final class Xml {
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private final StringBuilder sb = new StringBuilder();

    Xml open(String tag) {
        sb.append('<').append(tag).append('>');
        return this;
    }

    Xml close(String tag) {
        sb.append("</").append(tag).append('>');
        return this;
    }

    Xml el(String tag, Object value) {
        if (value == null) return this;
        String text = value instanceof LocalDateTime ? DATE.format((LocalDateTime) value) : String.valueOf(value);
        return open(tag).text(text).close(tag);
    }

    /** Writes a seed object: its primitive members as elements, its object members nested; arrays are the stand-in's own. */
    Xml obj(String tag, JsonObject o, String... skip) {
        return open(tag).fields(o, skip).close(tag);
    }

    Xml fields(JsonObject o, String... skip) {
        outer:
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            for (String s : skip) if (s.equals(e.getKey())) continue outer;
            if (e.getValue().isJsonObject()) obj(e.getKey(), e.getValue().getAsJsonObject());
            else if (e.getValue().isJsonPrimitive()) el(e.getKey(), ((JsonPrimitive) e.getValue()).getAsString());
        }
        return this;
    }

    Xml list(String tag, String itemTag, Iterable<?> items) {
        open(tag);
        for (Object item : items) el(itemTag, item);
        return close(tag);
    }

    private Xml text(String s) {
        for (char c : s.toCharArray()) {
            if (c == '<') sb.append("&lt;");
            else if (c == '>') sb.append("&gt;");
            else if (c == '&') sb.append("&amp;");
            else sb.append(c);
        }
        return this;
    }

    @Override
    public String toString() {
        return sb.toString();
    }
}
