// Stand-in for the Connect platform's REST servers (Connect /connectserver/rest/ and API /api/), for local runs and tests: answered from the Studio the SOAP stand-in uses.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.Studio.Klass;
import standin.Studio.Visit;
import standin.Studio.Wait;

/**
 * Every call needs a bearer token the OAuth stand-in issued and that has not expired (else 401); a SiteId header names
 * the studio's site. Connect users (seed "Users") log in to the studio as their linked client, so a booking made here is
 * a visit of the SOAP client and the other way round. Errors are {"ErrorCode", "Message"} bodies (the Facebook sign-up's
 * refusal: the OAuth stand-in's form).
 */
class Connect extends JsonServer {
    private static final String R = "/connectserver/rest/";
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx"),
            TIME = DateTimeFormatter.ofPattern("h:mm a", Locale.US);
    /** A Connect user's profile fields and the client fields they sync to. */
    private static final String[][] PROFILE = {{"FirstName", "FirstName"}, {"LastName", "LastName"}, {"Username", "Email"},
            {"MobilePhone", "MobilePhone"}, {"Address", "AddressLine1"}, {"City", "City"}, {"State", "State"},
            {"Zip", "PostalCode"}, {"Gender", "Gender"}};

    private JsonObject grant;

    Connect(StandIn standIn) {
        super(standIn);
        route("GET /api/users", this::userByEmail);
        route("POST /api/users/(\\d+)/RequestPasswordChange", this::requestPasswordChange);
        route("GET /api/Settings/LiabilityRelease", c -> obj("Text", s.seed.getAsJsonObject("Liability").get("liability"),
                "RequireInConsumerMode", s.seed.getAsJsonObject("Liability").get("showLiability")));
        route("GET " + R + "user", c -> shown(me(), "Password"));
        route("POST " + R + "user", this::createUser);
        route("PUT " + R + "user/(\\d+)", this::updateUser);
        route("GET " + R + "user/(\\d+)/sites", this::sites);
        route("POST " + R + "user/SyncProfile", this::syncProfile);
        route("POST " + R + "user/(\\d+)/sync", this::sync);
        route("POST " + R + "user/(\\d+)/verify", this::verify);
        route("GET " + R + "user/(\\d+)/profileimage", this::profileImage);
        route("POST " + R + "engage/create", this::engageCreate);
        route("POST " + R + "ThirdPartyProviderLink/SignUp", this::providerSignUp);
        route("POST " + R + "ThirdPartyProviderLink", this::providerLink);
        route("GET " + R + "worldregions/country", c -> list("Countries"));
        route("GET " + R + "worldregions/country/(\\d+)/province", this::provinces);
        route("GET " + R + "Location", c -> locations());
        route("GET " + R + "class", c -> classes(c, false));
        route("GET " + R + "enrollment", c -> classes(c, true));
        route("GET " + R + "class/(\\d+)/PaymentStatus", this::paymentStatus);
        route("GET " + R + "user/(\\d+)/isvisitcancellable/(\\d+)", this::cancellable);
        route("POST " + R + "user/(\\d+)/visits", this::addVisit);
        route("DELETE " + R + "user/(\\d+)/visits/(\\d+)", this::cancelVisit);
        route("POST " + R + "user/(\\d+)/waitlist", this::addToWaitlist);
        route("DELETE " + R + "user/(\\d+)/waitlist/(\\d+)", this::leaveWaitlist);
        route("GET " + R + "user/(\\d+)/reviews", this::reviews);
        route("POST " + R + "reviews", this::addReview);
        route("GET " + R + "reviews", this::locationReviews);
        route("POST /api/Documents/LiabilityRelease", this::liabilityDocument);
    }

    @Override
    Object error(String message) {
        return obj("Message", message);
    }

    private static Fail failed(int code, int errorCode, String message) {
        return fail(code, obj("ErrorCode", errorCode == 0 ? null : errorCode, "Message", message));
    }

    @Override
    Object dispatch(Call c) {
        String site = c.header("SiteId");
        if (site != null && !site.equals(s.seed.get("SiteID").getAsString())) throw failed(404, 0, "Site " + site + " was not found.");
        grant = c.bearer() == null ? null : s.grants.get(c.bearer());
        if (grant == null || grant.get("expires").getAsLong() < System.currentTimeMillis()) {
            throw fail(401, error("Authorization has been denied for this request."));
        }
        return super.dispatch(c);
    }

    // ---- users

    static JsonObject user(Studio s, String username) {
        for (JsonObject u : s.objects("Users")) if (u.get("Username").getAsString().equalsIgnoreCase(username)) return u;
        return null;
    }

    static JsonObject user(Studio s, Integer id) {
        for (JsonObject u : s.objects("Users")) if (id != null && u.get("Id").getAsInt() == id) return u;
        return null;
    }

    /** The Connect user linked to a client of the studio, or null. */
    static JsonObject userOf(Studio s, String clientId) {
        for (JsonObject u : s.objects("Users")) if (clientId.equals(clientOf(s, u))) return u;
        return null;
    }

    /** The user's client at the studio: the linked one, or one made through the SOAP stand-in with a token of the user (then linked). */
    static String clientOf(Studio s, JsonObject user) {
        if (user == null) return null;
        for (Map.Entry<String, JsonObject> g : s.grants.entrySet()) {
            if (!user.has("clientId") && g.getValue().get("user").getAsInt() == user.get("Id").getAsInt() && s.tokens.containsKey(g.getKey())) {
                user.addProperty("clientId", s.tokens.get(g.getKey()));
            }
        }
        return Studio.text(user, "clientId");
    }

    /** Links the user to the client; the user's tokens then log in that client. */
    private void link(JsonObject user, String clientId) {
        user.addProperty("clientId", clientId);
        for (Map.Entry<String, JsonObject> g : s.grants.entrySet()) {
            if (g.getValue().get("user").getAsInt() == user.get("Id").getAsInt()) s.tokens.put(g.getKey(), clientId);
        }
    }

    /** The user the bearer token logs in. */
    private JsonObject me() {
        JsonObject user = user(s, grant.get("user").getAsInt());
        if (user == null) throw fail(401, error("The token does not log in a user."));
        return user;
    }

    /** The user the bearer token logs in, who must be the user of the path. */
    private JsonObject me(Call c) {
        JsonObject user = me();
        if (!c.arg(1).equals(user.get("Id").getAsString())) throw fail(403, error("The token does not log in user " + c.arg(1) + "."));
        return user;
    }

    private Object userByEmail(Call c) {
        JsonObject user = user(s, c.param("email"));
        if (user == null) throw failed(404, 0, "No user has the email " + c.param("email") + ".");
        return shown(user, "Password");
    }

    private Object requestPasswordChange(Call c) {
        if (user(s, Integer.valueOf(c.arg(1))) == null) throw failed(404, 0, "User " + c.arg(1) + " was not found.");
        return null;
    }

    /** The user name must be new and the password strong: at least eight characters, letters and digits. */
    private void checkNew(String username, String password) {
        if (username == null || user(s, username) != null) throw failed(409, 329, "A user with the user name " + username + " exists already.");
        if (password == null || password.length() < 8 || !password.matches(".*\\d.*") || !password.matches(".*[A-Za-z].*")) {
            throw failed(400, 618, "The password must have at least eight characters, with letters and digits.");
        }
    }

    /** A new, unverified Connect user; signed up at the studio (SiteId), with a client of the studio made from the profile. */
    private Object createUser(Call c) {
        JsonObject user = shown(c.body.getAsJsonObject(), "Id", "IsVerified");
        checkNew(Studio.text(user, "Username"), Studio.text(user, "Password"));
        user.addProperty("Id", (int) s.next());
        user.addProperty("IsVerified", false);
        s.seed.getAsJsonArray("Users").add(user);
        if (c.header("SiteId") != null) {
            JsonObject client = obj("ID", String.valueOf(s.next()), "Username", user.get("Username"), "AccountBalance", 0.0,
                    "IsProspect", false, "Inactive", false, "LiabilityRelease", false);
            sync(user, client);
            s.clients.put(client.get("ID").getAsString(), client);
            link(user, client.get("ID").getAsString());
        }
        return user.get("Id").getAsInt();
    }

    private Object updateUser(Call c) {
        JsonObject user = me(c);
        for (Map.Entry<String, JsonElement> e : shown(c.body.getAsJsonObject(), "Id", "Username", "Password", "IsVerified").entrySet()) {
            user.add(e.getKey(), e.getValue());
        }
        return null;
    }

    /** The studio's site, when the user has a client there. */
    private Object sites(Call c) {
        JsonArray sites = new JsonArray();
        if (clientOf(s, me(c)) != null) sites.add(obj("SiteId", s.seed.get("SiteID")));
        return sites;
    }

    /** Links the token's user to the client the subscriber token of the body logs in. */
    private Object syncProfile(Call c) {
        JsonObject user = me();
        String clientId = c.body.isJsonPrimitive() ? s.tokens.get(c.body.getAsString()) : null;
        if (clientId == null) throw failed(400, 0, "The subscriber token is not valid.");
        JsonObject linked = userOf(s, clientId);
        if (linked != null && linked != user) throw failed(409, 0, "The client is linked to another user.");
        link(user, clientId);
        return null;
    }

    /** Copies the user's profile to the user's client. */
    private Object sync(Call c) {
        JsonObject user = me(c), client = s.client(clientOf(s, user));
        if (client != null) sync(user, client);
        return null;
    }

    private static void sync(JsonObject user, JsonObject client) {
        for (String[] f : PROFILE) if (Studio.text(user, f[0]) != null) client.addProperty(f[1], Studio.text(user, f[0]));
    }

    /** Sends the verification email again, to a user not verified yet. */
    private Object verify(Call c) {
        if (me(c).get("IsVerified").getAsBoolean()) throw failed(400, 0, "The user is verified already.");
        return null;
    }

    private Object profileImage(Call c) {
        String url = Studio.text(me(c), "ProfileImageUrl");
        if (url == null) throw failed(404, 0, "The user has no profile image.");
        return obj("Url", url);
    }

    /** With the engage user's token: turns the client the subscriber token logs in into a Connect user with the given password. */
    private Object engageCreate(Call c) {
        if (!"engage_user".equals(Studio.text(grant, "api"))) throw failed(403, 0, "Only the engage user converts clients.");
        String clientId = s.tokens.get(c.field("SubscriberToken"));
        JsonObject client = s.client(clientId);
        if (client == null) throw failed(400, 0, "The subscriber token is not valid.");
        if (userOf(s, clientId) != null) throw failed(409, 329, "The client has a user already.");
        if (Studio.text(client, "Email") == null || Studio.text(client, "Email").isEmpty()) {
            throw failed(400, 354, "The client has no email: create the account with an email.");
        }
        checkNew(Studio.text(client, "Email"), c.field("Password"));
        JsonObject user = obj("Id", (int) s.next(), "Password", c.field("Password"), "IsVerified", false,
                "MarketingOptIn", "true".equals(Studio.text(client, "EmailOptIn")));
        for (String[] f : PROFILE) if (Studio.text(client, f[1]) != null) user.addProperty(f[0], Studio.text(client, f[1]));
        s.seed.getAsJsonArray("Users").add(user);
        link(user, clientId);
        return shown(user, "Password");
    }

    /** Whether the user linked this provider's (0: Facebook) token in My account. */
    static boolean linked(JsonObject user, String provider, String token) {
        return user.has("providers") && user.getAsJsonArray("providers").contains(obj("Provider", provider, "Token", token));
    }

    private static boolean linked(JsonObject user, Call c) {
        return linked(user, c.field("Provider"), c.field("Token"));
    }

    /**
     * No stand-in reads a provider's profile, so a sign-up is refused, in the platform's OAuth form that the app reads
     * here; 409 when the provider account is linked already.
     */
    private Object providerSignUp(Call c) {
        for (JsonObject u : s.objects("Users")) if (linked(u, c)) throw failed(409, 0, "The provider account is linked to a user already.");
        throw OAuth.refused(400, "invalid_grant", "The provider token could not be verified.");
    }

    private Object providerLink(Call c) {
        JsonObject user = me();
        for (JsonObject u : s.objects("Users")) if (linked(u, c)) throw failed(409, 0, "The provider account is linked to a user already.");
        if (!user.has("providers")) user.add("providers", new JsonArray());
        JsonObject link = obj("Provider", c.field("Provider"), "Token", c.field("Token"));
        user.getAsJsonArray("providers").add(link);
        return link;
    }

    // ---- regions and locations

    private List<JsonObject> list(String seedArray) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : s.objects(seedArray)) out.add(shown(o));
        return out;
    }

    private Object provinces(Call c) {
        for (JsonObject country : s.objects("Countries")) if (country.get("Id").getAsString().equals(c.arg(1))) return country.get("provinces");
        throw failed(404, 0, "Country " + c.arg(1) + " was not found.");
    }

    private Object locations() {
        List<JsonObject> out = new ArrayList<>();
        for (int id : s.locations.keySet()) out.add(location(id));
        return out;
    }

    private JsonObject location(int id) {
        JsonObject l = s.locations.get(id);
        return obj("Id", s.seed.getAsJsonObject("MasterLocationIDs").get(String.valueOf(id)), "SiteId", s.seed.get("SiteID"),
                "SiteLocationId", id, "Name", l.get("Name"), "Address", l.get("Address"), "Address2", l.get("Address2"),
                "City", l.get("City"), "StateProvCode", l.get("StateProvCode"), "PostalCode", l.get("PostalCode"),
                "IsExchangeApproved", false, "Locale", s.seed.getAsJsonObject("LocationSettings").get("StudioLocale"));
    }

    // ---- classes and enrollments

    private static String date(LocalDateTime t) {
        return t.atZone(ZoneId.systemDefault()).format(DATE);
    }

    private static LocalDateTime time(Call c, String name, LocalDateTime otherwise) {
        return c.param(name) == null ? otherwise : Req.parse(c.param(name));
    }

    private Klass klass(String id) {
        Klass k = id == null ? null : s.klass(Integer.parseInt(id));
        if (k == null) throw failed(404, 0, "ClassID " + id + " was not found.");
        return k;
    }

    /** The client of the user of the userid parameter, else of the token's user. */
    private String clientOf(Call c) {
        return clientOf(s, user(s, c.integer("userid") != null ? c.integer("userid") : grant.get("user").getAsInt()));
    }

    private Visit visitIn(Klass k, String clientId) {
        for (Visit v : s.visitsOf(k)) if (v.clientId.equals(clientId)) return v;
        return null;
    }

    private Wait waitIn(Klass k, String clientId) {
        for (Wait w : s.waitsOf(k)) if (w.clientId.equals(clientId)) return w;
        return null;
    }

    /**
     * The client's status of the class, as the app's class screens read it: 1 bookable, 2 booked, 3 booked elsewhere at
     * that time, 4 started, 5 full, 6 wait list open, 8 needs a pricing option, 9 over, 12 booked and started, 13 on the
     * wait list, 14 booked inside the late-cancel window, 17 wait list open but needs a pricing option.
     */
    private int status(Klass k, String clientId) {
        Visit booked = visitIn(k, clientId);
        if (k.end.isBefore(s.now())) return 9;
        if (booked != null) return !k.start.isAfter(s.now()) ? 12 : s.isLateCancel(booked) ? 14 : 2;
        if (waitIn(k, clientId) != null) return 13;
        if (!k.start.isAfter(s.now())) return 4;
        boolean paid = clientId == null || s.payment(clientId, s.program(k), k.start) != null;
        for (Visit v : clientId == null ? new ArrayList<Visit>() : s.visits(clientId, k.start.minusDays(1), k.end)) {
            if (Studio.active(v) && v.start.isBefore(k.end) && v.end.isAfter(k.start)) return 3;
        }
        if (s.isFull(k)) return s.waitlistOpen(k) ? (paid ? 6 : 17) : 5;
        return paid ? 1 : 8;
    }

    private JsonObject klass(Klass k, String clientId) {
        JsonObject d = s.description(k.schedule);
        Visit v = visitIn(k, clientId);
        Wait w = waitIn(k, clientId);
        List<JsonObject> visits = new ArrayList<>();
        if (v != null) {
            visits.add(obj("Id", v.id, "SiteVisitId", v.id, "SignedIn", v.signedIn, "ClassName", v.name,
                    "StartTimeString", v.start.format(TIME), "EndTimeString", v.end.format(TIME)));
        }
        return obj("Id", k.id, "ClassTypeId", k.schedule.id, "Name", d.get("Name"), "Description", d.get("Description"),
                "PrerequisiteNotes", d.get("Prereq"), "StartDateTime", date(k.start), "EndDateTime", date(k.end),
                "Capacity", k.schedule.capacity, "NumberRegistered", s.booked(k), "WaitlistId", w == null ? 0 : w.id,
                "WaitlistPosition", w == null ? 0 : s.waitsOf(k).indexOf(w) + 1 + k.schedule.waitlisted,
                "IsAvailable", !s.isFull(k) && k.start.isAfter(s.now()), "IsWaitlistAvailable", s.waitlistOpen(k),
                "IsCancelled", false, "Status", obj("Id", status(k, clientId)), "Location", location(k.schedule.location),
                "Staff", staff(k.schedule.staff), "Visits", visits, "IsCrossRegional", false);
    }

    private JsonObject staff(long id) {
        JsonObject st = s.staff.get(id);
        return obj("Id", id, "Name", st.get("Name"), "FirstName", st.get("FirstName"), "LastName", st.get("LastName"),
                "ImageUrl", st.get("ImageURL"), "IsMasked", false);
    }

    /** Classes (or enrollment classes only) by Id, locationId, ProgramIds and start range, in time order, at most count. */
    private Object classes(Call c, boolean enrollments) {
        Integer id = c.integer("id"), location = c.integer("locationid"), count = c.integer("count");
        List<Integer> programs = c.ints("programids");
        LocalDateTime from = time(c, "startrange", LocalDateTime.MIN), to = time(c, "endrange", LocalDateTime.MAX);
        String clientId = clientOf(c);
        List<Klass> ks = new ArrayList<>(s.classes);
        ks.sort(Comparator.comparing((Klass k) -> k.start));
        List<JsonObject> out = new ArrayList<>();
        for (Klass k : ks) {
            if ((id == null || id == k.id) && (location == null || location == 0 || location == k.schedule.location)
                    && (programs.isEmpty() || programs.contains(s.program(k))) && (!enrollments || s.isEnrollment(k.schedule))
                    && !k.start.isBefore(from) && !k.start.isAfter(to) && (count == null || out.size() < count)) {
                out.add(klass(k, clientId));
            }
        }
        return out;
    }

    private Object paymentStatus(Call c) {
        return obj("Status", obj("Id", status(klass(c.arg(1)), clientOf(c))));
    }

    // ---- visits and wait lists

    private Visit visitOf(JsonObject user, String id) {
        Visit v = id == null ? null : s.visit(Long.parseLong(id));
        if (v == null || v.cancelled || !v.clientId.equals(clientOf(s, user))) throw failed(404, 0, "Visit " + id + " was not found.");
        return v;
    }

    /** 0 cancellable, 1 only as a late cancel, 2 not any more (as VisitCancelStatus reads it). */
    private Object cancellable(Call c) {
        Visit v = visitOf(me(c), c.arg(2));
        return obj("isCancellable", !Studio.active(v) || !v.start.isAfter(s.now()) ? 2 : s.isLateCancel(v) ? 1 : 0);
    }

    private static void done(String error) {
        if (error != null) throw failed(400, 0, error);
    }

    /** Books the user into the class of the body; with checkVerified=true only a verified user. */
    private Object addVisit(Call c) {
        JsonObject user = me(c);
        if ("true".equalsIgnoreCase(c.param("checkverified")) && !user.get("IsVerified").getAsBoolean()) {
            throw failed(403, 0, "The account must be verified before booking.");
        }
        done(s.book(clientOf(s, user), klass(c.field("ClassId")), false));
        return null;
    }

    /** Cancels a class visit that has not started; inside the late-cancel window it is a late cancel. */
    private Object cancelVisit(Call c) {
        Visit v = visitOf(me(c), c.arg(2));
        if (v.classId == null || !Studio.active(v) || !v.start.isAfter(s.now())) {
            throw failed(400, 0, "Visit " + v.id + " can not be cancelled here.");
        }
        s.cancel(v, s.isLateCancel(v));
        return null;
    }

    private Object addToWaitlist(Call c) {
        JsonObject user = me(c);
        Klass k = klass(c.field("ClassId"));
        if (!s.isFull(k)) throw failed(400, 0, "ClassID: " + k.id + " - The class is not full.");
        done(s.book(clientOf(s, user), k, true));
        return null;
    }

    private Object leaveWaitlist(Call c) {
        String clientId = clientOf(s, me(c));
        if (!s.waitlist.removeIf(w -> String.valueOf(w.id).equals(c.arg(2)) && w.clientId.equals(clientId))) {
            throw failed(404, 0, "Waitlist entry " + c.arg(2) + " was not found.");
        }
        return null;
    }

    // ---- reviews

    private Object reviews(Call c) {
        JsonObject user = me(c);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : s.objects("Reviews")) if (r.get("user").equals(user.get("Id"))) out.add(shown(r));
        return out;
    }

    /** The user's review (rating 1 to 5) of a visit of the user that took place; one review a visit, which a new one changes. */
    private Object addReview(Call c) {
        JsonObject user = me(), body = c.body.getAsJsonObject();
        Visit v = visitOf(user, c.field("VisitId"));
        int rating = body.get("Rating").getAsInt();
        if (!Studio.active(v) || v.end.isAfter(s.now())) throw failed(400, 0, "Only a visit that took place can be reviewed.");
        if (rating < 1 || rating > 5) throw failed(400, 0, "The rating must be from 1 to 5.");
        for (JsonObject r : s.objects("Reviews")) {
            if (r.get("VisitId").getAsLong() != v.id) continue;
            r.addProperty("Rating", rating);
            r.add("ReviewText", body.get("ReviewText"));
            r.addProperty("CreatedDate", date(s.now()));
            return null;
        }
        s.seed.getAsJsonArray("Reviews").add(obj("Id", s.next(), "VisitId", v.id, "SiteId", s.seed.get("SiteID"),
                "ReviewTypeId", body.get("ReviewTypeId"), "Rating", rating, "ReviewText", body.get("ReviewText"),
                "MasterLocationId", s.seed.getAsJsonObject("MasterLocationIDs").get(String.valueOf(v.location)),
                "VisitName", v.name, "StaffName", s.staff.get(v.staff).get("Name"),
                "UserFirstNameLastInitial", Studio.text(user, "FirstName") + " " + Studio.text(user, "LastName").charAt(0) + ".",
                "UserImageUrl", user.get("ProfileImageUrl"), "CreatedDate", date(s.now()), "user", user.get("Id")));
        return null;
    }

    /** The reviews of visits at a location (by its master location ID), newest first, a page at a time. */
    private Object locationReviews(Call c) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : s.objects("Reviews")) if (r.get("MasterLocationId").getAsString().equals(c.param("masterlocationid"))) out.add(shown(r));
        out.sort(Comparator.comparing((JsonObject r) -> r.get("CreatedDate").getAsString()).reversed());
        int count = c.integer("count"), from = Math.min(out.size(), c.integer("pageindex") * count);
        return out.subList(from, Math.min(out.size(), from + count));
    }

    // ---- documents

    /** Keeps the liability release the user's client signed (an uploaded image). */
    private Object liabilityDocument(Call c) {
        JsonObject client = s.client(clientOf(s, me()));
        if (client == null) throw failed(404, 0, "The user has no client at this site.");
        client.addProperty("liabilitySigned", date(s.now()));
        return "Saved";
    }
}
