// Stand-in for Perkville (the studio's loyalty program), for local runs and tests: customers, perks, vouchers and referrals from the Studio's seed.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The business of seed "Perkville" answers under /v1/business/{id}/ to its API credentials (Basic). Parameters come in
 * the query. Answers carry "status" success or failure; failures are 4xx with "error_codes" the app knows: E010 invalid
 * email, E015 no connection (not a customer), E020 not enough points, E024 email used already, E031 customer already.
 */
class Perkville extends JsonServer {
    private static final String B = "/v1/business/(\\d+)/";
    private static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";

    Perkville(StandIn standIn) {
        super(standIn);
        route("GET " + B + "connection/([^/]+)\\.json", c -> obj("status", "success", "links", new JsonArray(),
                "entity", customer(c.arg(2))));
        route("GET " + B + "perk\\.json", this::perks);
        route("POST " + B + "customer\\.json", this::join);
        route("POST " + B + "connection\\.json", this::redeem);
        route("GET " + B + "connection/([^/]+)/voucher\\.json", this::vouchers);
        route("POST " + B + "referral\\.json", this::refer);
    }

    @Override
    Object error(String message) {
        return errors("E000", message);
    }

    private static JsonObject errors(String code, String message) {
        JsonArray codes = new JsonArray();
        codes.add(obj("code", code, "message", message));
        return obj("status", "failure", "error_codes", codes);
    }

    private static Fail failed(int status, String code, String message) {
        return fail(status, errors(code, message));
    }

    private JsonObject pkv() {
        return s.seed.getAsJsonObject("Perkville");
    }

    @Override
    Object dispatch(Call c) {
        if (!pkv().get("credentials").getAsString().equals(c.basic())) throw failed(401, "E000", "The API credentials are invalid.");
        if (!c.path.startsWith("/v1/business/" + pkv().get("business").getAsString() + "/")) {
            throw failed(404, "E000", "The business was not found.");
        }
        return super.dispatch(c);
    }

    private JsonObject find(String array, String key, String value) {
        for (JsonElement e : pkv().getAsJsonArray(array)) {
            if (value != null && e.getAsJsonObject().get(key).getAsString().equalsIgnoreCase(value)) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject customer(String email) {
        JsonObject customer = find("customers", "email", email);
        if (customer == null) throw failed(404, "E015", "No connection was found for " + email + ".");
        return customer;
    }

    /** The business's perks, those of perk_status only when given, keyed by id. */
    private Object perks(Call c) {
        JsonObject perks = new JsonObject();
        for (JsonElement e : pkv().getAsJsonArray("perks")) {
            JsonObject p = e.getAsJsonObject();
            if (c.param("perk_status") == null || c.param("perk_status").equalsIgnoreCase(p.get("perk_status").getAsString())) {
                perks.add(p.get("perk_id").getAsString(), p);
            }
        }
        return obj("status", "success", "links", new JsonArray(), "expanded", obj("perks", perks));
    }

    private Object join(Call c) {
        String email = c.param("email");
        if (email == null || !email.matches(EMAIL)) throw failed(400, "E010", "The email " + email + " is not valid.");
        if (find("customers", "email", email) != null) throw failed(400, "E031", email + " is a customer already.");
        pkv().getAsJsonArray("customers").add(obj("user_id", s.next(), "email", email, "first_name", c.param("first_name"),
                "last_name", c.param("last_name"), "balance", 0, "status", "ACTIVE", "last_location", c.param("external_location_id")));
        return obj("status", "success");
    }

    /** Takes the points of quantity perks from the customer's balance and gives a voucher for each. */
    private Object redeem(Call c) {
        JsonObject customer = customer(c.param("email")), perk = find("perks", "perk_id", c.param("perk_id"));
        int quantity = c.integer("quantity") == null ? 1 : c.integer("quantity");
        if (perk == null || !"REDEEM".equals(perk.get("perk_type").getAsString()) || !"ACTIVE".equals(perk.get("perk_status").getAsString())) {
            throw failed(400, "E000", "Perk " + c.param("perk_id") + " can not be redeemed.");
        }
        int points = perk.get("points").getAsInt() * quantity, balance = customer.get("balance").getAsInt();
        if (points > balance) throw failed(400, "E020", "The customer does not have enough points for this perk.");
        customer.addProperty("balance", balance - points);
        customer.addProperty("last_location", c.param("external_location_id"));
        JsonArray vouchers = new JsonArray();
        for (int i = 0; i < quantity; i++) {
            long id = s.next();
            JsonObject v = obj("voucher_id", id, "email", customer.get("email"), "perk_id", perk.get("perk_id"),
                    "voucher_code", "PKV-" + id, "voucher_status", "UNUSED", "days", pkv().get("voucherDays"),
                    "external_location_id", c.param("external_location_id"), "points_deducted", perk.get("points"));
            pkv().getAsJsonArray("vouchers").add(v);
            vouchers.add(voucher(v));
        }
        return obj("status", "success", "balance", balance - points, "links", new JsonArray(), "expanded", vouchers);
    }

    /** A voucher as the app reads it: with its perk's title and fine print, its location and its expiry date. */
    private JsonObject voucher(JsonObject v) {
        JsonObject perk = find("perks", "perk_id", v.get("perk_id").getAsString());
        String external = v.get("external_location_id").getAsString(), site = s.seed.get("SiteID").getAsString();
        JsonObject location = external.startsWith(site) ? s.locations.get(Integer.valueOf(external.substring(site.length()))) : null;
        return obj("perk_id", v.get("perk_id"), "perk_title", perk.get("perk_title"), "fine_print", perk.get("fine_print"),
                "voucher_status", v.get("voucher_status"), "voucher_code", v.get("voucher_code"),
                "expire_date", s.today.plusDays(v.get("days").getAsInt()).toString(), "external_location_id", external,
                "location_id", location == null ? null : location.get("ID"), "location_name", location == null ? null : location.get("Name"),
                "points_deducted", v.get("points_deducted"));
    }

    private Object vouchers(Call c) {
        String email = customer(c.arg(2)).get("email").getAsString();
        JsonObject expanded = new JsonObject();
        for (JsonElement e : pkv().getAsJsonArray("vouchers")) {
            JsonObject v = e.getAsJsonObject();
            if (v.get("email").getAsString().equalsIgnoreCase(email)) expanded.add(v.get("voucher_id").getAsString(), voucher(v));
        }
        return obj("status", "success", "links", new JsonArray(), "expanded", expanded);
    }

    /** A customer recommends a friend who is neither a customer nor recommended yet. */
    private Object refer(Call c) {
        customer(c.param("recommender_email"));
        String friend = c.param("recommendee_email");
        if (friend == null || !friend.matches(EMAIL)) throw failed(400, "E010", "The email " + friend + " is not valid.");
        if (find("customers", "email", friend) != null || find("referrals", "recommendee_email", friend) != null) {
            throw failed(400, "E024", "The email " + friend + " is used already.");
        }
        pkv().getAsJsonArray("referrals").add(obj("recommender_email", c.param("recommender_email"), "recommendee_email", friend,
                "external_location_id", c.param("external_location_id")));
        return obj("status", "success");
    }
}
