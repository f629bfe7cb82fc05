// Stand-in for the studio booking system, for local runs and tests: a SOAP request, read by element local names.
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Look-ups find the shallowest element of a local name (never inside the source credentials);
 * a path names the elements from the outer to the inner one. Lists are the child elements of a
 * container (or its comma-separated text).
 */
final class Req {
    final Element action;
    final String token;

    Req(HttpExchange ex) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Element root = f.newDocumentBuilder().parse(ex.getRequestBody()).getDocumentElement();
        Element body = "Envelope".equals(root.getLocalName()) ? find(root, "Body") : root;
        action = children(body).get(0);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
    }

    static List<Element> children(Element e) {
        List<Element> out = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) out.add((Element) n);
        return out;
    }

    /** Breadth-first, so an element's own child wins over a nested one of the same name. */
    static Element find(Element in, String name) {
        Deque<Element> todo = new ArrayDeque<>(children(in));
        while (!todo.isEmpty()) {
            Element e = todo.poll();
            if (name.equals(e.getLocalName())) return e;
            if (!"SourceCredentials".equals(e.getLocalName())) todo.addAll(children(e));
        }
        return null;
    }

    Element find(Element in, String... path) {
        for (String name : path) if (in != null) in = find(in, name);
        return in;
    }

    String text(Element in, String... path) {
        Element e = find(in, path);
        String t = e == null ? null : e.getTextContent().trim();
        return t == null || t.isEmpty() ? null : t;
    }

    String text(String... path) {
        return text(action, path);
    }

    Integer integer(Element in, String... path) {
        String t = text(in, path);
        return t == null ? null : Integer.valueOf(t);
    }

    Integer integer(String name) {
        return integer(action, name);
    }

    boolean flag(String name) {
        return "true".equalsIgnoreCase(text(name));
    }

    List<Element> all(String name) {
        List<Element> out = new ArrayList<>();
        NodeList nodes = action.getElementsByTagNameNS("*", name);
        for (int i = 0; i < nodes.getLength(); i++) out.add((Element) nodes.item(i));
        return out;
    }

    /** True when the request names the word anywhere: as an element or in a text. */
    boolean mentions(String word) {
        return find(action, word) != null || action.getTextContent().contains(word);
    }

    List<String> texts(String container) {
        List<String> out = new ArrayList<>();
        Element c = find(action, container);
        if (c == null) return out;
        for (Element e : children(c)) if (!e.getTextContent().trim().isEmpty()) out.add(e.getTextContent().trim());
        if (children(c).isEmpty()) {
            for (String t : c.getTextContent().split(",")) if (!t.trim().isEmpty()) out.add(t.trim());
        }
        return out;
    }

    List<Integer> ints(String container) {
        List<Integer> out = new ArrayList<>();
        for (String t : texts(container)) out.add(Integer.valueOf(t));
        return out;
    }

    List<Long> longs(String container) {
        List<Long> out = new ArrayList<>();
        for (String t : texts(container)) out.add(Long.valueOf(t));
        return out;
    }

    static LocalDateTime parse(String t) {
        if (t == null) return null;
        return t.length() >= 19 ? LocalDateTime.parse(t.substring(0, 19)) : LocalDate.parse(t.substring(0, 10)).atStartOfDay();
    }

    LocalDateTime date(String name, LocalDateTime otherwise) {
        LocalDateTime d = parse(text(name));
        return d == null ? otherwise : d;
    }

    /** The start of a range: StartDateTime as sent, StartDate from the start of that day. */
    LocalDateTime from() {
        if (text("StartDateTime") != null) return date("StartDateTime", null);
        LocalDateTime d = date("StartDate", LocalDateTime.MIN);
        return d.equals(LocalDateTime.MIN) ? d : d.toLocalDate().atStartOfDay();
    }

    /** A date-time ending a range; a bare date (midnight) takes in that whole day. */
    LocalDateTime to(String name) {
        LocalDateTime d = date(name, LocalDateTime.MAX);
        return d.toLocalTime().equals(LocalTime.MIDNIGHT) ? d.plusDays(1).minusSeconds(1) : d;
    }

    /** The end of a range: EndDateTime as sent (a bare date: that whole day), EndDate to the end of that day. */
    LocalDateTime to() {
        if (text("EndDateTime") != null) return to("EndDateTime");
        LocalDateTime d = date("EndDate", LocalDateTime.MAX);
        return d.equals(LocalDateTime.MAX) ? d : d.toLocalDate().atTime(LocalTime.MAX);
    }

    /** The FunctionDataXml parameters, by lower-case name without the leading '@'. */
    Map<String, String> params() {
        Map<String, String> out = new HashMap<>();
        for (Element p : all("FunctionParam")) {
            String name = text(p, "ParamName");
            if (name != null) out.put(name.replace("@", "").toLowerCase(), text(p, "ParamValue"));
        }
        return out;
    }

    /** The client a request is about: its ClientID(s), a login name searched for, or the client of the bearer token. */
    String clientId(Studio s) {
        if (text("ClientID") != null) return text("ClientID");
        if (!texts("ClientIDs").isEmpty()) return texts("ClientIDs").get(0);
        if (text("SearchText") != null && s.clientByLogin(text("SearchText")) != null) {
            return s.clientByLogin(text("SearchText")).get("ID").getAsString();
        }
        return token == null ? null : s.tokens.get(token);
    }
}
