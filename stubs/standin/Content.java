// Stand-in for the studio-content server (gyms, studio info, promos, push devices and messages), for local runs and tests: answered from the Studio's seed.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The owner's gyms are the studio's locations (seed "Content": one gym per location, with its contact extras); a gym's
 * info joins its location's contact with the studio's settings (where the gym has its own, those), promo groups and
 * live edit. Push messages go to the devices registered for their gym. Errors are the server's
 * {"result": true, "message": ...} bodies.
 */
class Content extends JsonServer {
    private static final String[] DAYS = {"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"};
    private static final DateTimeFormatter CREATED = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");
    private final String url;

    Content(StandIn standIn) {
        super(standIn);
        url = standIn.url;
        route("GET /api2/all_gym/([^/]*)", c -> gyms());
        route("GET /api2/gym/([^/]+)", c -> gymInfo(gym(c.arg(1))));
        route("GET /api2/promos/([^/]+)/(\\d+)", this::promos);
        route("GET /api2/getAndroidMessages", this::messages);
        route("POST /gcm/registerDevice", this::register);
        route("POST /gcm/unRegisterDevice", this::unregister);
    }

    @Override
    Object error(String message) {
        return obj("result", true, "message", message);
    }

    private JsonObject content() {
        return s.seed.getAsJsonObject("Content");
    }

    private JsonObject gym(String id) {
        for (JsonElement g : content().getAsJsonArray("gyms")) if (g.getAsJsonObject().get("id").getAsString().equals(id)) return g.getAsJsonObject();
        throw fail(200, error("Gym " + id + " was not found."));
    }

    private Object gyms() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : content().getAsJsonArray("gyms")) {
            JsonObject g = e.getAsJsonObject(), l = s.locations.get(g.get("location").getAsInt());
            out.add(obj("Gym", obj("id", g.get("id"), "name", content().get("studio"), "studio", l.get("Name"),
                    "site_id", s.seed.get("SiteID"), "location_id", l.get("ID"), "city", l.get("City"),
                    "state", l.get("StateProvCode"), "country", content().get("country"))));
        }
        return out;
    }

    private Object gymInfo(JsonObject g) {
        JsonObject l = s.locations.get(g.get("location").getAsInt());
        JsonObject contact = obj("title", l.get("Name"), "address", l.get("Address"), "address2", l.get("Address2"),
                "phone", l.get("Phone"), "email", g.get("email"), "website", g.get("website"), "facebook", g.get("facebook"),
                "twitter", g.get("twitter"), "comments", l.get("Description"), "siteid", s.seed.get("SiteID").getAsString(),
                "locationid", l.get("ID").getAsString(), "latitude", l.get("Latitude"), "longitude", l.get("Longitude"),
                "extra_links", g.get("extra_links"));
        for (int d = 0; d < DAYS.length; d++) contact.add(DAYS[d], g.getAsJsonArray("hours").get(d));
        JsonObject settings = content().getAsJsonObject("settings").deepCopy();
        if (g.has("settings")) g.getAsJsonObject("settings").entrySet().forEach(e -> settings.add(e.getKey(), e.getValue()));
        return obj("contacts", obj("contact", contact), "settings", settings,
                "promos_groups", content().get("promos_groups"), "live_edit", content().get("live_edit"));
    }

    private Object promos(Call c) {
        gym(c.arg(1));
        JsonElement promos = content().getAsJsonObject("promos").get(c.arg(2));
        if (promos == null) throw fail(200, error("Promo group " + c.arg(2) + " was not found."));
        // The seed names each promo's image by its path on the stand-in's server.
        JsonArray out = promos.getAsJsonArray().deepCopy();
        for (JsonElement p : out) {
            JsonObject promo = p.getAsJsonObject().getAsJsonObject("promo");
            promo.addProperty("full_url", url + promo.get("full_url").getAsString());
        }
        return obj("promos", out);
    }

    private JsonObject device(Call c) {
        for (JsonElement d : content().getAsJsonArray("devices")) {
            JsonObject o = d.getAsJsonObject();
            if (o.get("gymid").getAsString().equals(c.param("gymid")) && o.get("deviceid").getAsString().equals(c.param("deviceid"))) return o;
        }
        return null;
    }

    /** The page (from 0, a page of seed "messagesPerPage") of the gym's messages to a device registered for it, newest first. */
    private Object messages(Call c) {
        if (device(c) == null) throw fail(200, error("Device " + c.param("deviceid") + " is not registered for gym " + c.param("gymid") + "."));
        String location = s.locations.get(gym(c.param("gymid")).get("location").getAsInt()).get("Name").getAsString();
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement m : content().getAsJsonArray("messages")) {
            if (m.getAsJsonObject().get("gym").getAsString().equals(c.param("gymid"))) all.add(m.getAsJsonObject());
        }
        all.sort(Comparator.comparing((JsonObject m) -> -m.get("days").getAsInt()));
        int size = content().get("messagesPerPage").getAsInt(), page = c.integer("page") == null ? 0 : c.integer("page");
        JsonArray messages = new JsonArray();
        for (JsonObject m : all.subList(Math.min(page * size, all.size()), Math.min(page * size + size, all.size()))) {
            messages.add(obj("id", m.get("id"), "read", m.has("read") && m.get("read").getAsBoolean(), "text", m.get("text"),
                    "location", obj("location", location), "date_created",
                    s.today.plusDays(m.get("days").getAsInt()).atTime(9, 0).atZone(ZoneId.systemDefault()).format(CREATED)));
        }
        return obj("total", all.size(), "page_count", (all.size() + size - 1) / size, "offset", page * size, "page", page,
                "messages", messages);
    }

    /** Registers (again) a device for a gym's push messages, for the client given. */
    private Object register(Call c) {
        gym(c.param("gymid"));
        JsonObject device = device(c);
        if (device == null) content().getAsJsonArray("devices").add(device = obj("gymid", c.param("gymid"), "deviceid", c.param("deviceid")));
        device.addProperty("clientid", c.param("clientid"));
        return obj("result", false);
    }

    private Object unregister(Call c) {
        JsonObject device = device(c);
        if (device == null) throw fail(200, error("Device " + c.param("deviceid") + " is not registered for gym " + c.param("gymid") + "."));
        content().getAsJsonArray("devices").remove(device);
        return obj("result", false);
    }
}
