// Stand-in for the studio booking system, for local runs and tests: its SOAP services (/0_5/*.asmx), answered from the Studio.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.w3c.dom.Element;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.Studio.Appointment;
import standin.Studio.Klass;
import standin.Studio.Owned;
import standin.Studio.SaleItem;
import standin.Studio.Schedule;
import standin.Studio.Visit;
import standin.Studio.Wait;

/**
 * One dispatcher by SOAP action (the SOAPAction header, else the body's first element) and one short
 * handler per action. Requests are read by element local names; answers are the {@code <ActionResult>}
 * shapes the app's parsers read: ErrorCode/Status/Message, then the data.
 */
class Soap implements HttpHandler {
    private static final String[] WEEKDAYS = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};

    private final StandIn standIn;
    private Studio s;

    Soap(StandIn standIn) {
        this.standIn = standIn;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        s = standIn.studio;
        String body;
        int code = 200;
        try {
            Req q = new Req(ex);
            String action = ex.getRequestHeaders().getFirst("SOAPAction");
            action = action != null ? action.replace("\"", "") : q.action.getLocalName();
            action = action.substring(action.lastIndexOf('/') + 1);
            body = envelope("<" + action + "Response xmlns=\"http://clients.galrelor.com/api/0_5\"><" + action + "Result>"
                    + dispatch(action, q) + "</" + action + "Result></" + action + "Response>");
        } catch (Exception e) {
            code = 500;
            body = envelope(new Xml().open("soap:Fault").el("faultcode", "soap:Server").el("faultstring", e).close("soap:Fault").toString());
        }
        StandIn.send(ex, code, "text/xml; charset=utf-8", body);
    }

    private static String envelope(String content) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body>" + content + "</soap:Body></soap:Envelope>";
    }

    private String dispatch(String action, Req q) {
        switch (action) {
            case "GetLocations": return getLocations();
            case "GetPrograms": return getPrograms();
            case "GetResources": return getResources(q);
            case "GetSessionTypes": return getSessionTypes(q);
            case "ValidateLogin": return validateLogin(q);
            case "GetClients": return getClients(q);
            case "AddOrUpdateClients": return addOrUpdateClients(q);
            case "GetClientAccountBalances": return getClientAccountBalances(q);
            case "GetClientReferralTypes": return ok().list("ReferralTypes", "string", strings("ReferralTypes")).toString();
            case "GetRequiredClientFields": return ok().list("RequiredClientFields", "string", strings("RequiredClientFields")).toString();
            case "GetClientSchedule": return getClientVisits(q, false);
            case "GetClientVisits": return getClientVisits(q, q.flag("UnpaidsOnly"));
            case "GetClientServices": return getClientServices(q);
            case "GetClientPurchases": return getClientPurchases(q);
            case "SendUserNewPassword": return sendUserNewPassword(q);
            case "GetClasses": return getClasses(q);
            case "GetClassSchedules": return getClassSchedules(q);
            case "GetEnrollments": return getEnrollments(q);
            case "AddClientsToClasses": return addClientsToClasses(q);
            case "AddClientsToEnrollments": return addClientsToEnrollments(q);
            case "UpdateClientVisits": return updateClientVisits(q);
            case "RemoveClientsFromClasses": return removeClientsFromClasses(q);
            case "RemoveFromWaitlist": return removeFromWaitlist(q);
            case "GetClassVisits": return getClassVisits(q);
            case "GetActiveSessionTimes": return getActiveSessionTimes(q);
            case "GetBookableItems": return getBookableItems(q);
            case "AddOrUpdateAppointments": return addOrUpdateAppointments(q);
            case "GetServices": return getServices(q);
            case "GetAcceptedCardType": return ok().list("CardTypes", "string", strings("CardTypes")).toString();
            case "CheckoutShoppingCart": return checkoutShoppingCart(q);
            case "GetStaff": return getStaff(q);
            case "FunctionDataXml": return functionDataXml(q);
            default: return error("InvalidParameters", 201, "Unknown action " + action).toString();
        }
    }

    // ---- answer helpers

    private static Xml ok() {
        return new Xml().el("Status", "Success").el("ErrorCode", 200).el("XMLDetail", "Full");
    }

    private static Xml error(String status, int code, String message) {
        return new Xml().el("Status", status).el("ErrorCode", code).el("Message", message).el("XMLDetail", "Full");
    }

    /** Success, or FailedAction with the first message when some item of a write failed. */
    private static Xml outcome(List<String> errors) {
        errors.removeAll(Collections.singleton(null));
        return errors.isEmpty() ? ok() : error("FailedAction", 700, errors.get(0));
    }

    private List<String> strings(String seedArray) {
        List<String> out = new ArrayList<>();
        s.seed.getAsJsonArray(seedArray).forEach(e -> out.add(e.getAsString()));
        return out;
    }

    private Xml unknownClient(String id) {
        return error("InvalidParameters", 201, Studio.noClient(id));
    }

    // ---- element writers

    private void location(Xml x, int id) {
        x.obj("Location", s.locations.get(id));
    }

    private void staff(Xml x, long id) {
        x.obj("Staff", s.staff.get(id));
    }

    private void description(Xml x, Schedule sc) {
        x.obj("ClassDescription", s.description(sc), "sessionType");
    }

    private void client(Xml x, String id, String action, List<String> messages, String... skip) {
        JsonObject c = s.client(id);
        x.open("Client");
        if (c == null) x.el("ID", id);
        else x.fields(c, skip.length > 0 ? skip : new String[]{"Password", "homeLocation"});
        x.el("Action", action);
        if (messages != null) x.list("Messages", "string", messages);
        x.close("Client");
    }

    private void klass(Xml x, Klass k, String clientId, Runnable inside) {
        Schedule sc = k.schedule;
        boolean enrolled = false;
        for (Visit v : s.visitsOf(k)) enrolled |= v.clientId.equals(clientId);
        x.open("Class").el("ID", k.id).el("ClassScheduleID", sc.id).el("MaxCapacity", sc.capacity)
                .el("WebCapacity", sc.capacity).el("TotalBooked", s.booked(k)).el("WebBooked", s.booked(k))
                .el("TotalBookedWaitlist", s.waiting(k)).el("IsCanceled", false).el("HideCancel", false)
                .el("Active", true).el("Substitute", false).el("IsEnrolled", enrolled)
                .el("IsAvailable", !s.isFull(k) && k.start.isAfter(s.now())).el("IsWaitlistAvailable", s.waitlistOpen(k))
                .el("StartDateTime", k.start).el("EndDateTime", k.end);
        description(x, sc);
        staff(x, sc.staff);
        location(x, sc.location);
        if (inside != null) inside.run();
        x.close("Class");
    }

    private void classSchedule(Xml x, Schedule sc, Runnable inside) {
        List<Klass> ks = s.classesOf(sc);
        LocalDateTime first = ks.get(0).start;
        boolean open = false;
        for (Klass k : ks) open |= k.start.isAfter(s.now()) && (!s.isFull(k) || s.waitlistOpen(k));
        x.open("ClassSchedule").el("ID", sc.id);
        for (int d = 0; d < 7; d++) x.el("Day" + WEEKDAYS[d], sc.days.indexOf(Studio.DAYS.charAt(d)) >= 0);
        x.el("StartTime", first).el("EndTime", first.plusMinutes(sc.minutes))
                .el("StartDate", first.toLocalDate().atStartOfDay())
                .el("EndDate", ks.get(ks.size() - 1).start.toLocalDate().atStartOfDay()).el("IsAvailable", open);
        description(x, sc);
        staff(x, sc.staff);
        location(x, sc.location);
        if (inside != null) inside.run();
        x.close("ClassSchedule");
    }

    private void visit(Xml x, Visit v, boolean withClient) {
        // WebSignup is always true and MakeUp always false here, whatever the visit, rather than
        // taken from how the visit was actually booked.
        x.open("Visit").el("ID", v.id).el("ClassID", v.classId).el("AppointmentID", v.appointmentId).el("Name", v.name)
                .el("StartDateTime", v.start).el("EndDateTime", v.end).el("WebSignup", true).el("SignedIn", v.signedIn)
                .el("MakeUp", false).el("LateCancelled", v.lateCancelled);
        staff(x, v.staff);
        location(x, v.location);
        if (withClient) client(x, v.clientId, null, null);
        x.close("Visit");
    }

    private void appointment(Xml x, Appointment a, String action, List<String> messages) {
        JsonObject type = s.sessionTypes.get(a.sessionType);
        x.open("Appointment").el("ID", a.id).el("Status", a.status).el("Action", action)
                .el("StartDateTime", a.start).el("EndDateTime", a.end).el("StaffRequested", true).el("Notes", a.notes);
        if (type != null) x.obj("Program", s.programs.get(type.get("ProgramID").getAsInt())).obj("SessionType", type);
        if (s.staff.containsKey(a.staff)) staff(x, a.staff);
        if (s.locations.containsKey(a.location)) location(x, a.location);
        client(x, a.clientId, null, null);
        x.list("Messages", "string", messages).close("Appointment");
    }

    private void service(Xml x, String tag, JsonObject svc) {
        x.obj(tag, svc, "days", "newClientsOnly");
    }

    // ---- SiteService

    private String getLocations() {
        Xml x = ok().open("Locations");
        for (int id : s.locations.keySet()) location(x, id);
        return x.close("Locations").toString();
    }

    private String getPrograms() {
        Xml x = ok().open("Programs");
        for (JsonObject p : s.programs.values()) x.obj("Program", p);
        return x.close("Programs").toString();
    }

    private String getResources(Req q) {
        List<Integer> types = q.ints("SessionTypeIDs");
        LocalDateTime from = q.date("StartDateTime", LocalDateTime.MIN), to = q.date("EndDateTime", LocalDateTime.MAX);
        Xml x = ok().open("Resources");
        for (JsonObject r : s.resources.values()) {
            boolean fits = types.isEmpty();
            for (int t : types) fits |= r.getAsJsonArray("sessionTypes").contains(new JsonPrimitive(t));
            if (fits && s.resourceFree(r.get("ID").getAsInt(), from, to)) x.obj("Resource", r);
        }
        return x.close("Resources").toString();
    }

    private String getSessionTypes(Req q) {
        List<Integer> programs = q.ints("ProgramIDs");
        Xml x = ok().open("SessionTypes");
        for (JsonObject t : s.sessionTypes.values()) {
            if (programs.isEmpty() || programs.contains(t.get("ProgramID").getAsInt())) x.obj("SessionType", t);
        }
        return x.close("SessionTypes").toString();
    }

    // ---- ClientService

    private String validateLogin(Req q) {
        JsonObject c = s.clientByLogin(q.text("Username"));
        if (c == null || q.text("Password") == null || !q.text("Password").equals(Studio.text(c, "Password"))) {
            return error("InvalidCredentials", 101, "Invalid username or password.").toString();
        }
        // The GUID is the client's ID behind a fixed prefix, so one client gets the same value on
        // every login, unlike a real session GUID, which is new each time.
        Xml x = ok().el("GUID", "standin-" + c.get("ID").getAsString());
        client(x, c.get("ID").getAsString(), null, null);
        return x.toString();
    }

    private String getClients(Req q) {
        String id = q.clientId(s);
        // no client of the studio: a 1xx code, which the app takes as a login without a client
        if (s.client(id) == null) return error("InvalidParameters", 101, Studio.noClient(id)).toString();
        Xml x = ok().open("Clients");
        if (q.mentions("ClientCreditCard")) client(x, id, null, null);
        else client(x, id, null, null, "Password", "homeLocation", "ClientCreditCard");
        return x.close("Clients").toString();
    }

    /** Adds a client (no ID) or updates one; the required client fields must be filled once the change is made. */
    private String addOrUpdateClients(Req q) {
        Element in = q.find(q.action, "Client");
        String id = q.text("Client", "ID");
        JsonObject c = id == null ? new JsonObject() : s.client(id);
        if (c == null) return unknownClient(id).toString();
        JsonObject changed = c.deepCopy();
        if (id == null) changed.addProperty("AccountBalance", 0.0);
        for (Element e : Req.children(in)) {
            String name = e.getLocalName(), value = e.getTextContent().trim();
            Integer home = !name.equals("HomeLocation") ? null : q.integer(e, "ID") != null ? q.integer(e, "ID") : value.matches("\\d+") ? Integer.valueOf(value) : null;
            if (name.equals("ClientCreditCard")) changed.add(name, card(e));
            else if (name.equals("HomeLocation") && s.locations.containsKey(home)) changed.add(name, s.locations.get(home));
            else if (!name.equals("ID") && Req.children(e).isEmpty()) changed.addProperty(name, value);
        }
        List<String> messages = new ArrayList<>();
        for (String field : strings("RequiredClientFields")) {
            if (Studio.text(changed, field) == null || Studio.text(changed, field).isEmpty()) messages.add(field + " is required.");
        }
        if (changed.has("ClientCreditCard") && !changed.getAsJsonObject("ClientCreditCard").has("LastFour")) {
            messages.add("Credit card number is invalid.");
        }
        if (messages.isEmpty()) {
            if (id == null) {
                changed.addProperty("ID", String.valueOf(s.next()));
                if (q.token != null) s.tokens.putIfAbsent(q.token, changed.get("ID").getAsString());
            }
            s.clients.put(changed.get("ID").getAsString(), changed);
        }
        Xml x = messages.isEmpty() ? ok() : error("FailedAction", 700, messages.get(0));
        x.open("Clients").open("Client").fields(changed, "Password", "homeLocation")
                .el("Action", messages.isEmpty() ? (id == null ? "Added" : "Updated") : "Failed")
                .list("Messages", "string", messages).close("Client");
        return x.close("Clients").toString();
    }

    /** A card from the request: a full number is checked (Luhn, expiry) and kept as its type and last four digits. */
    private static JsonObject card(Element e) {
        JsonObject card = new JsonObject();
        String number = null;
        for (Element f : Req.children(e)) {
            if (f.getLocalName().equals("CardNumber")) number = f.getTextContent().replaceAll("\\D", "");
            else card.addProperty(f.getLocalName(), f.getTextContent().trim());
        }
        if (number != null && Checkout.validCard(number, Studio.text(card, "ExpMonth"), Studio.text(card, "ExpYear"))) {
            card.addProperty("LastFour", number.substring(number.length() - 4));
            card.addProperty("CardType", Checkout.cardType(number));
        }
        return card;
    }

    private String getClientAccountBalances(Req q) {
        JsonObject c = s.client(q.clientId(s));
        if (c == null) return unknownClient(q.clientId(s)).toString();
        return ok().open("Clients").open("Client").el("ID", Studio.text(c, "ID")).el("FirstName", Studio.text(c, "FirstName"))
                .el("LastName", Studio.text(c, "LastName")).el("AccountBalance", Studio.text(c, "AccountBalance"))
                .close("Client").close("Clients").toString();
    }

    private String getClientVisits(Req q, boolean unpaidOnly) {
        String id = q.clientId(s);
        if (s.client(id) == null) return unknownClient(id).toString();
        Xml x = ok().open("Visits");
        for (Visit v : s.visits(id, q.from(), q.to())) if (!unpaidOnly || v.paidWith == null) visit(x, v, false);
        return x.close("Visits").toString();
    }

    private String getClientServices(Req q) {
        String id = q.clientId(s);
        if (s.client(id) == null) return unknownClient(id).toString();
        List<Integer> programs = q.ints("ProgramIDs");
        for (int type : q.ints("SessionTypeIDs")) programs.add(s.sessionTypes.get(type).get("ProgramID").getAsInt());
        LocalDate today = s.now().toLocalDate();
        LocalDateTime from = q.from(), to = q.to();
        Xml x = ok().open("ClientServices");
        for (Owned o : s.owned) {
            int program = o.service.get("TypeGroupID").getAsInt();
            boolean current = !o.active.isAfter(today) && !o.expires.isBefore(today);
            if (!o.clientId.equals(id) || (!programs.isEmpty() && !programs.contains(program))
                    || o.active.atStartOfDay().isAfter(to) || o.expires.plusDays(1).atStartOfDay().isBefore(from)
                    || (q.flag("ShowActiveOnly") && !current)) continue;
            x.open("ClientService").el("ID", o.id).el("Name", o.service.get("Name").getAsString())
                    .el("PaymentDate", o.paid).el("ActiveDate", o.active.atStartOfDay())
                    .el("ExpirationDate", o.expires.atStartOfDay()).el("Current", current)
                    .el("Count", o.count).el("Remaining", o.remaining)
                    .obj("Program", s.programs.get(program)).close("ClientService");
        }
        return x.close("ClientServices").toString();
    }

    private String getClientPurchases(Req q) {
        String id = q.clientId(s);
        if (s.client(id) == null) return unknownClient(id).toString();
        LocalDateTime from = q.from(), to = q.to();
        Xml x = ok().open("Purchases");
        for (SaleItem i : s.sales) {
            if (!i.clientId.equals(id) || i.time.isBefore(from) || i.time.isAfter(to)) continue;
            x.open("SaleItem").open("Sale").el("ID", i.saleId).el("SaleDateTime", i.time)
                    .el("SaleDate", i.time.toLocalDate().atStartOfDay()).el("SaleTime", i.time);
            location(x, i.location);
            x.close("Sale").el("Description", i.description).el("Price", i.price).el("AmountPaid", i.paid)
                    .el("Discount", i.discount).el("Tax", i.tax).el("Returned", false).el("Quantity", i.quantity)
                    .close("SaleItem");
        }
        return x.close("Purchases").toString();
    }

    private String sendUserNewPassword(Req q) {
        String email = q.text("UserEmail");
        return (s.clientByLogin(email) == null ? error("InvalidParameters", 201, "No client has the email " + email + ".") : ok())
                .toString();
    }

    // ---- ClassService

    private String getClasses(Req q) {
        List<Integer> ids = q.ints("ClassIDs"), descriptions = q.ints("ClassDescriptionIDs"), programs = q.ints("ProgramIDs"),
                locations = q.ints("LocationIDs"), schedules = q.ints("ClassScheduleIDs");
        List<Long> staff = q.longs("StaffIDs");
        LocalDateTime from = q.from(), to = q.to();
        String clientId = q.clientId(s);
        Xml x = ok().open("Classes");
        for (Klass k : s.classes) {
            if ((ids.isEmpty() || ids.contains(k.id)) && (descriptions.isEmpty() || descriptions.contains(k.schedule.description))
                    && (programs.isEmpty() || programs.contains(s.program(k)))
                    && (locations.isEmpty() || locations.contains(k.schedule.location))
                    && (schedules.isEmpty() || schedules.contains(k.schedule.id))
                    && (staff.isEmpty() || staff.contains(k.schedule.staff)) && !k.start.isBefore(from) && !k.start.isAfter(to)) {
                klass(x, k, clientId, null);
            }
        }
        return x.close("Classes").toString();
    }

    private String getClassSchedules(Req q) {
        List<Integer> ids = q.ints("ClassScheduleIDs");
        LocalDateTime from = q.from(), to = q.to();
        Xml x = ok().open("ClassSchedules");
        for (Schedule sc : s.schedules) {
            List<Klass> ks = s.classesOf(sc);
            if ((ids.isEmpty() || ids.contains(sc.id)) && !ks.get(ks.size() - 1).start.isBefore(from) && !ks.get(0).start.isAfter(to)) {
                classSchedule(x, sc, null);
            }
        }
        return x.close("ClassSchedules").toString();
    }

    private String getEnrollments(Req q) {
        List<Integer> programs = q.ints("ProgramIDs"), locations = q.ints("LocationIDs"), ids = q.ints("ClassScheduleIDs");
        LocalDateTime from = q.from(), to = q.to();
        Xml x = ok().open("Enrollments");
        for (Schedule sc : s.schedules) {
            List<Klass> ks = s.classesOf(sc);
            int program = s.description(sc).getAsJsonObject("Program").get("ID").getAsInt();
            if (s.isEnrollment(sc) && (programs.isEmpty() || programs.contains(program)) && (ids.isEmpty() || ids.contains(sc.id))
                    && (locations.isEmpty() || locations.contains(sc.location))
                    && !ks.get(ks.size() - 1).start.isBefore(from) && !ks.get(0).start.isAfter(to)) {
                classSchedule(x, sc, null);
            }
        }
        return x.close("Enrollments").toString();
    }

    private String addClientsToClasses(Req q) {
        String clientId = q.clientId(s);
        List<String> errors = new ArrayList<>();
        Xml x = new Xml();
        for (int id : q.ints("ClassIDs")) {
            Klass k = s.klass(id);
            String error = k == null ? "ClassID " + id + " was not found." : s.book(clientId, k, q.flag("Waitlist"));
            errors.add(error);
            if (k != null) klass(x, k, clientId, () -> outcomeOf(x, clientId, error));
        }
        return outcome(errors).open("Classes") + x.toString() + "</Classes>";
    }

    private String addClientsToEnrollments(Req q) {
        String clientId = q.clientId(s);
        LocalDate from = q.date("EnrollDateForward", s.now()).toLocalDate();
        List<String> errors = new ArrayList<>();
        Xml x = new Xml();
        for (int id : q.ints("ClassScheduleIDs")) {
            Schedule sc = s.schedule(id);
            boolean known = sc != null && s.isEnrollment(sc);
            String error = known ? s.enroll(clientId, sc, from, q.flag("Waitlist")) : "ClassScheduleID " + id + " is not an enrollment.";
            errors.add(error);
            if (known) classSchedule(x, sc, () -> outcomeOf(x, clientId, error));
        }
        return outcome(errors).open("Enrollments") + x.toString() + "</Enrollments>";
    }

    /** The client of a write with its Action (Added or Failed) and the studio's message. */
    private void outcomeOf(Xml x, String clientId, String error) {
        x.open("Clients");
        client(x, clientId, error == null ? "Added" : "Failed",
                error == null ? Collections.<String>emptyList() : Collections.singletonList(error));
        x.close("Clients");
    }

    private String updateClientVisits(Req q) {
        List<Visit> done = new ArrayList<>();
        for (Element e : q.all("Visit")) {
            Visit v = s.visit(Long.parseLong(q.text(e, "ID")));
            if (v == null || !Studio.active(v)) return error("InvalidParameters", 201, "Visit " + q.text(e, "ID") + " was not found.").toString();
            v.signedIn = !"false".equalsIgnoreCase(q.text(e, "SignedIn"));
            done.add(v);
        }
        Xml x = ok().open("Visits");
        for (Visit v : done) visit(x, v, true);
        return x.close("Visits").toString();
    }

    private String removeClientsFromClasses(Req q) {
        String clientId = q.clientId(s);
        List<String> errors = new ArrayList<>();
        Xml x = new Xml();
        for (int id : q.ints("ClassIDs")) {
            Klass k = s.klass(id);
            Visit booked = null;
            for (Visit v : k == null ? Collections.<Visit>emptyList() : s.visitsOf(k)) if (v.clientId.equals(clientId)) booked = v;
            errors.add(booked == null ? "ClientID " + clientId + " is not booked into ClassID " + id + "." : null);
            if (booked != null) s.cancel(booked, q.flag("LateCancel"));
            if (k != null) klass(x, k, clientId, null);
        }
        return outcome(errors).open("Classes") + x.toString() + "</Classes>";
    }

    private String removeFromWaitlist(Req q) {
        List<String> ids = q.texts("WaitlistEntryIDs");
        for (String id : ids) {
            if (!s.waitlist.removeIf(w -> String.valueOf(w.id).equals(id))) {
                return error("InvalidParameters", 201, "Waitlist entry " + id + " was not found.").toString();
            }
        }
        return ok().toString();
    }

    private String getClassVisits(Req q) {
        Integer id = q.integer("ClassID");
        Klass k = id == null ? null : s.klass(id);
        if (k == null) return error("InvalidParameters", 201, "ClassID " + q.text("ClassID") + " was not found.").toString();
        Xml x = ok();
        klass(x, k, null, () -> {
            x.open("Visits");
            for (Visit v : s.visitsOf(k)) visit(x, v, true);
            x.close("Visits");
        });
        return x.toString();
    }

    // ---- AppointmentService

    private String getActiveSessionTimes(Req q) {
        Xml x = ok().open("Times");
        List<LocalDateTime> times = new ArrayList<>();
        for (int type : q.ints("SessionTypeIDs")) times.addAll(s.freeTimes(type, q.date("StartTime", s.now()), q.to("EndTime")));
        Collections.sort(times);
        for (LocalDateTime t : times) x.el("dateTime", t);
        return x.close("Times").toString();
    }

    private String getBookableItems(Req q) {
        List<Integer> types = q.ints("SessionTypeIDs"), locations = q.ints("LocationIDs");
        List<Long> staff = q.longs("StaffIDs");
        LocalDate from = q.date("StartDate", s.now()).toLocalDate(), to = q.to("EndDate").toLocalDate();
        Xml x = ok().open("ScheduleItems");
        for (LocalDate day = from; !day.isAfter(to) && !day.isAfter(s.today.plusDays(60)); day = day.plusDays(1)) {
            for (Studio.Availability a : s.availability) {
                if (!Studio.onDay(a.days, day) || (!types.isEmpty() && !types.contains(a.sessionType))
                        || (!staff.isEmpty() && !staff.contains(a.staff)) || (!locations.isEmpty() && !locations.contains(a.location))) {
                    continue;
                }
                LocalDateTime start = day.atTime(LocalTime.parse(a.start)), end = day.atTime(LocalTime.parse(a.end));
                if (!end.isAfter(s.now())) continue;
                x.open("ScheduleItem").el("ID", s.availability.indexOf(a) * 1000 + day.getDayOfYear());
                staff(x, a.staff);
                x.obj("SessionType", s.sessionTypes.get(a.sessionType));
                location(x, a.location);
                x.el("StartDateTime", start).el("EndDateTime", end)
                        .el("BookableEndDateTime", end.minusMinutes(s.length(a.sessionType))).close("ScheduleItem");
            }
        }
        return x.close("ScheduleItems").toString();
    }

    /** Books an appointment, or cancels the one of the ID (Execute cancel or latecancel). */
    private String addOrUpdateAppointments(Req q) {
        Element in = q.find(q.action, "Appointment");
        Integer id = q.integer(in, "ID");
        if (id != null) {
            Appointment a = s.appointment(id);
            String error = a == null ? "AppointmentID " + id + " was not found."
                    : s.cancelAppointment(a, "latecancel".equalsIgnoreCase(q.text(in, "Execute")));
            return appointmentAnswer(a == null ? new Appointment() : a, "Updated", error);
        }
        Appointment a = new Appointment();
        a.clientId = q.clientId(s);
        a.staff = q.text(in, "StaffID") == null ? 0 : Long.parseLong(q.text(in, "StaffID"));
        a.sessionType = q.integer(in, "SessionTypeID") == null ? 0 : q.integer(in, "SessionTypeID");
        a.location = q.integer(in, "LocationID") == null ? 0 : q.integer(in, "LocationID");
        a.start = a.end = Req.parse(q.text(in, "StartDateTime"));
        a.notes = q.text(in, "Notes");
        return appointmentAnswer(a, "Booked", s.bookAppointment(a, q.integer(in, "ResourceID")));
    }

    private String appointmentAnswer(Appointment a, String action, String error) {
        Xml x = (error == null ? ok() : error("FailedAction", 700, error)).open("Appointments");
        appointment(x, a, error == null ? action : "Failed",
                error == null ? Collections.<String>emptyList() : Collections.singletonList(error));
        return x.close("Appointments").toString();
    }

    // ---- SaleService

    /** Services for a class, a class schedule, an appointment's session type or programs; all without a filter. */
    private String getServices(Req q) {
        List<Integer> programs = q.ints("ProgramIDs");
        Integer classId = q.integer("ClassID"), scheduleId = q.integer("ClassScheduleID");
        if (classId != null && s.klass(classId) != null) programs.add(s.program(s.klass(classId)));
        if (scheduleId != null && scheduleId > 0 && s.schedule(scheduleId) != null) {
            programs.add(s.description(s.schedule(scheduleId)).getAsJsonObject("Program").get("ID").getAsInt());
        }
        for (int type : q.ints("SessionTypeIDs")) {
            if (s.sessionTypes.containsKey(type)) programs.add(s.sessionTypes.get(type).get("ProgramID").getAsInt());
        }
        List<String> ids = q.texts("ServiceIDs");
        Xml x = ok().open("Services");
        for (JsonObject svc : s.services.values()) {
            if ((programs.isEmpty() || programs.contains(svc.get("TypeGroupID").getAsInt()))
                    && (ids.isEmpty() || ids.contains(svc.get("ID").getAsString()))) {
                service(x, "Service", svc);
            }
        }
        return x.close("Services").toString();
    }

    private String checkoutShoppingCart(Req q) {
        String clientId = q.clientId(s);
        if (s.client(clientId) == null) return unknownClient(clientId).toString();
        Checkout c = new Checkout(s, clientId, q);
        String error = c.run();
        Xml x = error == null ? ok() : error("FailedAction", 700, error);
        c.cart(x);
        return x.toString();
    }

    // ---- StaffService

    /** Staff by ID, by what they do (ClassInstructor, AppointmentInstructor) and where (LocationID). */
    private String getStaff(Req q) {
        List<Long> ids = q.longs("StaffIDs");
        List<String> filters = q.texts("Filters");
        Integer location = q.integer("LocationID");
        Xml x = ok().open("StaffMembers");
        for (long id : s.staff.keySet()) {
            boolean teaches = false, gives = false;
            for (Schedule sc : s.schedules) teaches |= sc.staff == id && (location == null || sc.location == location);
            for (Studio.Availability a : s.availability) gives |= a.staff == id && (location == null || a.location == location);
            if ((ids.isEmpty() || ids.contains(id)) && (!filters.contains("ClassInstructor") || teaches)
                    && (!filters.contains("AppointmentInstructor") || gives) && (location == null || teaches || gives)) {
                staff(x, id);
            }
        }
        return x.close("StaffMembers").toString();
    }

    // ---- DataService

    /** The studio's stored queries, told apart by their function name. */
    private String functionDataXml(Req q) {
        String name = q.text("FunctionName");
        Map<String, String> p = q.params();
        Xml x = ok().open("Results");
        switch (name) {
            case "GetClientModeTab":
                for (JsonObject t : s.objects("ClientModeTabs")) x.obj("Row", t);
                break;
            case "GetLocationMBOSettings":
                x.obj("Row", s.seed.getAsJsonObject("LocationSettings"));
                break;
            case "GetStudioBillingInfoRequired":
                for (JsonObject t : s.objects("BillingInfoRequired")) x.obj("Row", t);
                break;
            case "GetSessionTypes":
                for (JsonObject t : s.sessionTypes.values()) {
                    String programs = "," + p.getOrDefault("programids", "").replace(" ", "") + ",";
                    if (programs.equals(",,") || programs.contains("," + t.get("ProgramID").getAsString() + ",")) x.obj("Row", t);
                }
                break;
            case "GetWaitlistEntries":
                for (Wait w : s.waitlist) if (w.clientId.equals(p.get("clientid"))) waitlistRow(x, w);
                break;
            case "GetServicesForClient":
                for (JsonObject svc : s.servicesFor(p.get("clientid"))) service(x, "Row", svc);
                break;
            case "GetClientPromoWithPromoCode":
                for (JsonObject promo : s.objects("Promotions")) {
                    if (promo.get("PromotionCode").getAsString().equalsIgnoreCase(p.get("promocode"))
                            && promo.get("NumPromoUsed").getAsInt() < promo.get("MaxNumberOfUses").getAsInt()) {
                        x.obj("Row", promo);
                    }
                }
                break;
            case "GetLiabilityInfo":
                x.obj("Row", s.seed.getAsJsonObject("Liability"));
                break;
            case "GetClientsMatchingNames":
                for (JsonObject c : s.clients.values()) {
                    if (c.get("FirstName").getAsString().equalsIgnoreCase(p.get("firstname"))
                            && c.get("LastName").getAsString().equalsIgnoreCase(p.get("lastname"))) {
                        x.obj("Row", c, "Password", "homeLocation", "ClientCreditCard");
                    }
                }
                break;
            default:
                return error("InvalidParameters", 201, "Unknown function " + name).toString();
        }
        return x.close("Results").toString();
    }

    private void waitlistRow(Xml x, Wait w) {
        Klass k = w.klass;
        JsonObject c = s.client(w.clientId), d = s.description(k.schedule), st = s.staff.get(k.schedule.staff);
        x.open("Row").el("ID", w.id).el("Position", s.waitsOf(k).indexOf(w) + 1 + k.schedule.waitlisted)
                .el("ClassID", k.id).el("ClientID", w.clientId).el("FirstName", Studio.text(c, "FirstName"))
                .el("LastName", Studio.text(c, "LastName")).el("ClassScheduleID", k.schedule.id)
                .el("ClassDescriptionID", d.get("ID").getAsInt()).el("ClassName", d.get("Name").getAsString())
                .el("ClassDescription", Studio.text(d, "Description"))
                .el("SessionTypeID", d.getAsJsonObject("SessionType").get("ID").getAsInt())
                .el("ClassDate", k.start.toLocalDate().atStartOfDay()).el("StartTime", k.start).el("EndTime", k.end)
                .el("StartDateTime", k.start).el("EndDateTime", k.end).el("TrainerID", k.schedule.staff)
                .el("TrFirstName", Studio.text(st, "FirstName")).el("TrLastName", Studio.text(st, "LastName"))
                .el("Bio", Studio.text(st, "Bio")).el("RequestDateTime", Xml.DATE.format(w.requested)).el("Web", "true")
                .el("LocationID", k.schedule.location)
                .el("LocationName", s.locations.get(k.schedule.location).get("Name").getAsString())
                .el("Confirmed", false).close("Row");
    }
}
