// Stand-in for the servers the app talks to (first the studio booking system's SOAP services), for local runs and tests.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One local HTTP server on 127.0.0.1 and a free port, with one studio in memory ({@link Studio}, seeded
 * from {@code seed.json}). {@link #start()} starts it once per JVM and points the app's four server
 * settings at its base URL. The SOAP services answer under {@code /0_5/}; the other servers' handlers go
 * beside them in the constructor, one context per path prefix the app puts after the base URL (Connect:
 * auth/, connectserver/, api/; studio content: api2/, gcm/; Perkville: v1/), and share the studio.
 */
public final class StandIn {
    static final String URL_PROPERTY = "standin.url";
    private static final String[] SERVER_PROPERTIES = {"fma.soap.url", "fma.connect.url", "fma.content.url", "fma.perkville.url"};
    private static StandIn running;

    final HttpServer server;
    final String url;
    volatile Studio studio = Studio.load();

    private StandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/0_5/", new Soap(this));
        new OAuth(this).on("/auth/");
        new Connect(this).on("/connectserver/", "/api/");
        new Content(this).on("/api2/", "/gcm/");
        new Perkville(this).on("/v1/");
        server.createContext("/standin/reset", ex -> {
            studio = Studio.load();
            send(ex, 204, "text/plain", "");
        });
        // The promo images (placeholders: one solid banner a promo).
        server.createContext("/standin/promos/", ex -> {
            try (InputStream in = StandIn.class.getResourceAsStream(ex.getRequestURI().getPath())) {
                if (in == null) send(ex, 404, "text/plain", "");
                else send(ex, 200, "image/png", in.readAllBytes());
            }
        });
    }

    /**
     * Starts the stand-in (when this JVM has none yet), sets {@code fma.soap.url}, {@code fma.connect.url},
     * {@code fma.content.url} and {@code fma.perkville.url} to its base URL and returns that URL.
     */
    public static synchronized String start() {
        if (running == null && System.getProperty(URL_PROPERTY) == null) {
            try {
                running = new StandIn();
            } catch (IOException e) {
                throw new IllegalStateException("The stand-in server could not start", e);
            }
            // The server's dispatcher thread inherits the daemon flag of the thread that starts it.
            Thread starter = new Thread(running.server::start, "standin-start");
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            System.setProperty(URL_PROPERTY, running.url);
        }
        String url = System.getProperty(URL_PROPERTY);
        for (String property : SERVER_PROPERTIES) System.setProperty(property, url);
        return url;
    }

    /** Puts the studio back to its seed (the running stand-in's, whichever class loader started it). */
    public static void reset() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(start() + "/standin/reset").openConnection();
            c.setRequestMethod("POST");
            c.getResponseCode();
            c.disconnect();
        } catch (IOException e) {
            throw new IllegalStateException("The stand-in server could not be reset", e);
        }
    }

    static void send(HttpExchange ex, int code, String contentType, String body) throws IOException {
        send(ex, code, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String contentType, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, code == 204 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
