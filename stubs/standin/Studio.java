// Stand-in for the studio booking system, for local runs and tests: the studio kept in memory, seeded from seed.json.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The site, its catalogue (seed objects that carry the SOAP element names) and what happens in it
 * (classes generated from weekly schedules, visits, waitlists, appointments, client services, sales).
 * Each rule answers with an error message, or null when it went through.
 */
final class Studio {
    static final String DAYS = "MTWRFSU";

    final JsonObject seed;
    final LocalDate today = LocalDate.now();
    private final LocalTime seeded = LocalTime.now().withSecond(0).withNano(0);
    final Map<Integer, JsonObject> locations = new LinkedHashMap<>(), programs = new LinkedHashMap<>(),
            sessionTypes = new LinkedHashMap<>(), descriptions = new LinkedHashMap<>(), resources = new LinkedHashMap<>();
    final Map<Long, JsonObject> staff = new LinkedHashMap<>();
    final Map<String, JsonObject> services = new LinkedHashMap<>(), clients = new LinkedHashMap<>();
    final List<Schedule> schedules = new ArrayList<>();
    final List<Availability> availability = new ArrayList<>();
    final List<Klass> classes = new ArrayList<>();
    final List<Visit> visits = new ArrayList<>();
    final List<Wait> waitlist = new ArrayList<>();
    final List<Appointment> appointments = new ArrayList<>();
    final List<Owned> owned = new ArrayList<>();
    final List<SaleItem> sales = new ArrayList<>();
    /** Access tokens the OAuth stand-in issued, to the ID of the client they log in. */
    final Map<String, String> tokens = new HashMap<>();
    /** Every token the OAuth stand-in issued, to its grant: Connect user Id (0: none), built-in API user, refresh token, expiry. */
    final Map<String, JsonObject> grants = new HashMap<>();
    private int seq = 10000;

    /** A weekly rule of classes; with from/to (days from today) it is an enrollment (workshop). */
    static class Schedule {
        int id, description, location, capacity, taken, waitlistSize, waitlisted, minutes;
        long staff;
        String days, start;
        Integer from, to;
    }

    static class Availability {
        long staff;
        int sessionType, location;
        String days, start, end;
    }

    static class Klass {
        int id;
        Schedule schedule;
        LocalDateTime start, end;
    }

    static class Visit {
        long id;
        String clientId, name;
        Integer classId, appointmentId;
        LocalDateTime start, end;
        long staff;
        int location;
        boolean signedIn, lateCancelled, cancelled;
        Owned paidWith;
    }

    static class Wait {
        long id;
        String clientId;
        Klass klass;
        LocalDateTime requested;
    }

    static class Appointment {
        int id, sessionType, location;
        long staff;
        Integer resource;
        String clientId, notes, status = "Booked";
        LocalDateTime start, end;
        Visit visit;
    }

    /** A client service (pricing option bought). */
    static class Owned {
        long id;
        String clientId;
        JsonObject service;
        LocalDateTime paid;
        LocalDate active, expires;
        int count, remaining;
    }

    static class SaleItem {
        long saleId;
        String clientId, description;
        LocalDateTime time;
        int location, quantity;
        double price, paid, discount, tax;
    }

    static Studio load() {
        return new Studio(new JsonParser().parse(new InputStreamReader(
                Studio.class.getResourceAsStream("/standin/seed.json"), StandardCharsets.UTF_8)).getAsJsonObject());
    }

    Studio(JsonObject seed) {
        this.seed = seed;
        Gson gson = new Gson();
        for (JsonObject o : objects("Locations")) {
            o.add("SiteID", seed.get("SiteID"));
            locations.put(o.get("ID").getAsInt(), o);
        }
        for (JsonObject o : objects("Programs")) programs.put(o.get("ID").getAsInt(), o);
        for (JsonObject o : objects("SessionTypes")) {
            o.addProperty("ProgramName", programs.get(o.get("ProgramID").getAsInt()).get("Name").getAsString());
            sessionTypes.put(o.get("ID").getAsInt(), o);
        }
        for (JsonObject o : objects("Staff")) {
            o.addProperty("Name", o.get("FirstName").getAsString() + " " + o.get("LastName").getAsString());
            staff.put(o.get("ID").getAsLong(), o);
        }
        for (JsonObject o : objects("ClassDescriptions")) {
            JsonObject type = sessionTypes.get(o.get("sessionType").getAsInt());
            o.add("Program", programs.get(type.get("ProgramID").getAsInt()));
            o.add("SessionType", type);
            descriptions.put(o.get("ID").getAsInt(), o);
        }
        for (JsonObject o : objects("Resources")) resources.put(o.get("ID").getAsInt(), o);
        for (JsonObject o : objects("Services")) services.put(o.get("ID").getAsString(), o);
        for (JsonElement e : seed.getAsJsonArray("availability")) availability.add(gson.fromJson(e, Availability.class));
        for (JsonElement e : seed.getAsJsonArray("schedules")) {
            Schedule s = gson.fromJson(e, Schedule.class);
            schedules.add(s);
            int first = s.from != null ? s.from : -seed.get("pastDays").getAsInt();
            int last = s.to != null ? s.to : seed.get("aheadDays").getAsInt() - 1;
            for (int d = first; d <= last; d++) {
                LocalDate day = today.plusDays(d);
                if (!onDay(s.days, day)) continue;
                Klass k = new Klass();
                k.id = ++seq;
                k.schedule = s;
                k.start = day.atTime(s.start.startsWith("+") // "+n": n minutes after the studio is seeded
                        ? seeded.plusMinutes(Long.parseLong(s.start.substring(1))) : LocalTime.parse(s.start));
                k.end = k.start.plusMinutes(s.minutes);
                classes.add(k);
            }
        }
        for (JsonObject c : objects("Clients")) {
            String id = c.get("ID").getAsString();
            clients.put(id, c);
            if (c.has("homeLocation")) c.add("HomeLocation", locations.get(c.get("homeLocation").getAsInt()));
            for (JsonObject o : objects(c, "owned")) {
                LocalDate day = today.plusDays(o.get("day").getAsInt());
                buy(id, services.get(o.get("service").getAsString()), 1, day.atTime(10, 0), next(),
                        c.get("homeLocation").getAsInt(), 0);
            }
            for (JsonObject o : objects(c, "booked")) {
                Klass k = nth(o.get("schedule").getAsInt(), o.get("class").getAsInt());
                Visit v = addVisit(id, k, payment(id, program(k), k.start));
                v.signedIn = o.has("signedIn") && o.get("signedIn").getAsBoolean();
            }
            for (JsonObject o : objects(c, "waitlist")) {
                book(id, nth(o.get("schedule").getAsInt(), o.get("class").getAsInt()), true);
            }
        }
    }

    /** The objects of a seed array, e.g. the client-mode tabs or the promotions. */
    List<JsonObject> objects(String name) {
        return objects(seed, name);
    }

    private static List<JsonObject> objects(JsonObject in, String name) {
        List<JsonObject> out = new ArrayList<>();
        JsonArray a = in.getAsJsonArray(name);
        if (a != null) for (JsonElement e : a) out.add(e.getAsJsonObject());
        return out;
    }

    static boolean onDay(String days, LocalDate day) {
        return days.indexOf(DAYS.charAt(day.getDayOfWeek().getValue() - 1)) >= 0;
    }

    LocalDateTime now() {
        return LocalDateTime.now();
    }

    long next() {
        return ++seq;
    }

    // ---- look-ups

    JsonObject client(String id) {
        return id == null ? null : clients.get(id);
    }

    /** A client by login name or email, as the studio's own login knows them. */
    JsonObject clientByLogin(String login) {
        for (JsonObject c : clients.values()) {
            if (login != null && (login.equalsIgnoreCase(text(c, "Username")) || login.equalsIgnoreCase(text(c, "Email")))) {
                return c;
            }
        }
        return null;
    }

    static String noClient(String id) {
        return id == null ? "No client is signed in." : "ClientID " + id + " was not found.";
    }

    static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    Klass klass(int id) {
        for (Klass k : classes) if (k.id == id) return k;
        return null;
    }

    Schedule schedule(int id) {
        for (Schedule s : schedules) if (s.id == id) return s;
        return null;
    }

    /** The n-th class of a schedule after now (n > 0) or before now (n < 0). */
    private Klass nth(int scheduleId, int n) {
        List<Klass> before = new ArrayList<>(), after = new ArrayList<>();
        for (Klass k : classes) if (k.schedule.id == scheduleId) (k.start.isAfter(now()) ? after : before).add(k);
        return n > 0 ? after.get(n - 1) : before.get(before.size() + n);
    }

    Visit visit(long id) {
        for (Visit v : visits) if (v.id == id) return v;
        return null;
    }

    JsonObject description(Schedule s) {
        return descriptions.get(s.description);
    }

    int program(Klass k) {
        return description(k.schedule).getAsJsonObject("Program").get("ID").getAsInt();
    }

    boolean isEnrollment(Schedule s) {
        return s.from != null;
    }

    List<Klass> classesOf(Schedule s) {
        List<Klass> out = new ArrayList<>();
        for (Klass k : classes) if (k.schedule == s) out.add(k);
        return out;
    }

    List<Visit> visitsOf(Klass k) {
        List<Visit> out = new ArrayList<>();
        for (Visit v : visits) if (v.classId != null && v.classId == k.id && active(v)) out.add(v);
        return out;
    }

    List<Wait> waitsOf(Klass k) {
        List<Wait> out = new ArrayList<>();
        for (Wait w : waitlist) if (w.klass == k) out.add(w);
        return out;
    }

    static boolean active(Visit v) {
        return !v.cancelled && !v.lateCancelled;
    }

    int booked(Klass k) {
        return k.schedule.taken + visitsOf(k).size();
    }

    int waiting(Klass k) {
        return k.schedule.waitlisted + waitsOf(k).size();
    }

    boolean isFull(Klass k) {
        return booked(k) >= k.schedule.capacity;
    }

    boolean waitlistOpen(Klass k) {
        return isFull(k) && waiting(k) < k.schedule.waitlistSize;
    }

    /** The client's visits that are not cancelled (late cancels stay), starting within [from, to]. */
    List<Visit> visits(String clientId, LocalDateTime from, LocalDateTime to) {
        List<Visit> out = new ArrayList<>();
        for (Visit v : visits) {
            if (v.clientId.equals(clientId) && !v.cancelled && !v.start.isBefore(from) && !v.start.isAfter(to)) out.add(v);
        }
        return out;
    }

    // ---- classes and enrollments

    /** Books the client into a class, paid with one of their services, or onto its waitlist when asked and the class is full. */
    String book(String clientId, Klass k, boolean waitlist) {
        if (client(clientId) == null) return noClient(clientId);
        if (!k.start.isAfter(now())) return "ClassID: " + k.id + " - The class has already started.";
        for (Wait w : waitsOf(k)) {
            if (w.clientId.equals(clientId)) return k.id + " in waitlist - Client is already in waitlist.";
        }
        for (Visit v : visits(clientId, k.start.minusDays(1), k.end)) {
            if (active(v) && v.start.isBefore(k.end) && v.end.isAfter(k.start)) {
                return "Client is already booked at this time\n" + v.name + " " + Xml.DATE.format(v.start);
            }
        }
        if (isFull(k)) {
            if (!waitlist) return "ClassID: " + k.id + " - The class is full.";
            if (!waitlistOpen(k)) return "ClassID: " + k.id + " - The waiting list is full.";
            Wait w = new Wait();
            w.id = next();
            w.clientId = clientId;
            w.klass = k;
            w.requested = now();
            this.waitlist.add(w);
            return null;
        }
        Owned pay = payment(clientId, program(k), k.start);
        if (pay == null) return "ClientID " + clientId + " has no available payments for ClassID " + k.id;
        addVisit(clientId, k, pay);
        return null;
    }

    private Visit addVisit(String clientId, Klass k, Owned pay) {
        Visit v = new Visit();
        v.id = next();
        v.clientId = clientId;
        v.classId = k.id;
        v.name = description(k.schedule).get("Name").getAsString();
        v.start = k.start;
        v.end = k.end;
        v.staff = k.schedule.staff;
        v.location = k.schedule.location;
        use(v, pay);
        visits.add(v);
        return v;
    }

    /** Pays a visit with a client service, or (null) gives its session back. */
    private void use(Visit v, Owned pay) {
        if (v.paidWith != null) v.paidWith.remaining++;
        v.paidWith = pay;
        if (pay != null) pay.remaining--;
    }

    /** Enrolls the client in every class of the enrollment from the given day on; all or none. */
    String enroll(String clientId, Schedule s, LocalDate from, boolean waitlist) {
        List<Klass> todo = new ArrayList<>();
        for (Klass k : classesOf(s)) if (!k.start.toLocalDate().isBefore(from) && k.start.isAfter(now())) todo.add(k);
        if (todo.isEmpty()) return "ClassScheduleID: " + s.id + " - There are no classes left to enroll in.";
        int visitsBefore = visits.size(), waitsBefore = this.waitlist.size();
        for (Klass k : todo) {
            String error = book(clientId, k, waitlist);
            if (error != null) {
                while (visits.size() > visitsBefore) use(visits.remove(visits.size() - 1), null);
                while (this.waitlist.size() > waitsBefore) this.waitlist.remove(this.waitlist.size() - 1);
                return error;
            }
        }
        return null;
    }

    /** Cancels a visit; a late cancel keeps the visit (marked) and its session, an early one gives the session back. */
    void cancel(Visit v, boolean late) {
        if (late) {
            v.lateCancelled = true;
            return;
        }
        v.cancelled = true;
        use(v, null);
    }

    boolean isLateCancel(Visit v) {
        return now().plusHours(seed.get("lateCancelHours").getAsInt()).isAfter(v.start);
    }

    // ---- client services and sales

    /** The client's current service for a program with sessions left, the one expiring first. */
    Owned payment(String clientId, int programId, LocalDateTime at) {
        Owned best = null;
        for (Owned o : owned) {
            if (o.clientId.equals(clientId) && o.remaining > 0 && o.service.get("TypeGroupID").getAsInt() == programId
                    && !o.active.isAfter(at.toLocalDate()) && !o.expires.isBefore(at.toLocalDate())
                    && (best == null || o.expires.isBefore(best.expires))) {
                best = o;
            }
        }
        return best;
    }

    /** Records the sale of a service and gives the client the service bought. */
    Owned buy(String clientId, JsonObject service, int quantity, LocalDateTime time, long saleId, int location, double discount) {
        double price = service.get("OnlinePrice").getAsDouble();
        SaleItem item = new SaleItem();
        item.saleId = saleId;
        item.clientId = clientId;
        item.description = service.get("Name").getAsString();
        item.time = time;
        item.location = location;
        item.quantity = quantity;
        item.price = price;
        item.discount = discount;
        item.tax = round((price * quantity - discount) * service.get("TaxRate").getAsDouble());
        item.paid = round(price * quantity - discount + item.tax);
        sales.add(item);
        Owned o = new Owned();
        o.id = next();
        o.clientId = clientId;
        o.service = service;
        o.paid = time;
        o.active = time.toLocalDate();
        o.expires = o.active.plusDays(service.get("days").getAsInt());
        o.count = o.remaining = service.get("Count").getAsInt() * quantity;
        owned.add(o);
        return o;
    }

    static double round(double d) {
        return Math.round(d * 100) / 100.0;
    }

    /** The services a client may buy: introductory ones only before a first purchase. */
    List<JsonObject> servicesFor(String clientId) {
        boolean bought = false;
        for (SaleItem s : sales) bought |= s.clientId.equals(clientId);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : services.values()) {
            if (!bought || !(s.has("newClientsOnly") && s.get("newClientsOnly").getAsBoolean())) out.add(s);
        }
        return out;
    }

    // ---- appointments

    int length(int sessionType) {
        return sessionTypes.get(sessionType).get("DefaultTimeLength").getAsInt();
    }

    boolean staffFree(long staffId, LocalDateTime start, LocalDateTime end) {
        for (Appointment a : appointments) {
            if (a.staff == staffId && a.status.equals("Booked") && a.start.isBefore(end) && a.end.isAfter(start)) return false;
        }
        return true;
    }

    /** A free resource for the session type at that time; null when the session type uses none. -1 when all are taken. */
    Integer freeResource(int sessionType, LocalDateTime start, LocalDateTime end) {
        Integer found = null;
        for (JsonObject r : resources.values()) {
            if (!r.getAsJsonArray("sessionTypes").contains(new JsonPrimitive(sessionType))) continue;
            found = -1;
            if (resourceFree(r.get("ID").getAsInt(), start, end)) return r.get("ID").getAsInt();
        }
        return found;
    }

    boolean resourceFree(int resource, LocalDateTime start, LocalDateTime end) {
        for (Appointment a : appointments) {
            if (a.resource != null && a.resource == resource && a.status.equals("Booked")
                    && a.start.isBefore(end) && a.end.isAfter(start)) {
                return false;
            }
        }
        return true;
    }

    /** The availability rule under which the staff member gives the session at [start, end), or null. */
    Availability rule(long staffId, int sessionType, int location, LocalDateTime start, LocalDateTime end) {
        for (Availability a : availability) {
            if (a.staff == staffId && a.sessionType == sessionType && (location <= 0 || a.location == location)
                    && onDay(a.days, start.toLocalDate()) && start.toLocalDate().equals(end.minusSeconds(1).toLocalDate())
                    && !start.toLocalTime().isBefore(LocalTime.parse(a.start))
                    && !end.toLocalTime().isAfter(LocalTime.parse(a.end))) {
                return a;
            }
        }
        return null;
    }

    /** Start times of the session type in [from, to] that some staff member can still take, one session length apart. */
    List<LocalDateTime> freeTimes(int sessionType, LocalDateTime from, LocalDateTime to) {
        List<LocalDateTime> out = new ArrayList<>();
        int minutes = length(sessionType);
        for (LocalDate day = from.toLocalDate(); !day.isAfter(to.toLocalDate()); day = day.plusDays(1)) {
            for (Availability a : availability) {
                if (a.sessionType != sessionType || !onDay(a.days, day)) continue;
                for (LocalDateTime t = day.atTime(LocalTime.parse(a.start));
                     !t.plusMinutes(minutes).toLocalTime().isAfter(LocalTime.parse(a.end)) && t.toLocalDate().equals(day);
                     t = t.plusMinutes(minutes)) {
                    LocalDateTime end = t.plusMinutes(minutes);
                    Integer room = freeResource(sessionType, t, end);
                    if (!t.isBefore(from) && !t.isAfter(to) && t.isAfter(now()) && !out.contains(t)
                            && staffFree(a.staff, t, end) && (room == null || room > 0)) {
                        out.add(t);
                    }
                }
            }
        }
        out.sort(null);
        return out;
    }

    /**
     * Books the drafted appointment (client, staff, session type, location, start, notes) after the studio's
     * checks, in the given resource or a free one; null when booked, else the studio's message.
     */
    String bookAppointment(Appointment a, Integer resource) {
        JsonObject client = client(a.clientId), type = sessionTypes.get(a.sessionType);
        if (client == null) return noClient(a.clientId);
        if (type == null) return "SessionTypeID " + a.sessionType + " was not found.";
        a.end = a.start.plusMinutes(length(a.sessionType));
        Availability rule = rule(a.staff, a.sessionType, a.location, a.start, a.end);
        if (rule == null || !a.start.isAfter(now()) || !staffFree(a.staff, a.start, a.end)) {
            return "AppointmentScheduleID - The AppointmentScheduleID is required.";
        }
        for (Visit v : visits(a.clientId, a.start.minusDays(1), a.end)) {
            if (active(v) && v.start.isBefore(a.end) && v.end.isAfter(a.start)) {
                return text(client, "FirstName") + " Already booked at " + Xml.DATE.format(v.start);
            }
        }
        Integer room = resource != null && resource > 0 ? (resourceFree(resource, a.start, a.end) ? resource : -1)
                : freeResource(a.sessionType, a.start, a.end);
        if (room != null && room < 0) return "AppointmentScheduleID - The AppointmentScheduleID is required.";
        Owned pay = payment(a.clientId, type.get("ProgramID").getAsInt(), a.start);
        if (pay == null) return type.get("Name").getAsString() + " Needs payment before it can be booked.";
        a.id = (int) next();
        a.location = rule.location;
        a.resource = room;
        a.visit = new Visit();
        a.visit.id = next();
        a.visit.clientId = a.clientId;
        a.visit.appointmentId = a.id;
        a.visit.name = type.get("Name").getAsString();
        a.visit.start = a.start;
        a.visit.end = a.end;
        a.visit.staff = a.staff;
        a.visit.location = a.location;
        use(a.visit, pay);
        visits.add(a.visit);
        appointments.add(a);
        return null;
    }

    /** Cancels an appointment; inside the late-cancel window only when the client agreed to a late cancel. */
    String cancelAppointment(Appointment a, boolean lateCancel) {
        if (!a.status.equals("Booked")) return "AppointmentID " + a.id + " - The appointment is not booked.";
        boolean late = isLateCancel(a.visit);
        if (late && !lateCancel) return "AppointmentID " + a.id + " Appointment is outside of cancelation window.";
        a.status = late ? "LateCancelled" : "Cancelled";
        cancel(a.visit, late);
        return null;
    }

    Appointment appointment(int id) {
        for (Appointment a : appointments) if (a.id == id) return a;
        return null;
    }
}
