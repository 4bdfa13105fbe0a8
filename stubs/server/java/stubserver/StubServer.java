// A stand-in for the app's backend, which can't be had: a small HTTP server on the loopback address
// that answers the app's actions (see shared PROTOCOL.md) from an in-memory store.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Serves GET and POST (form-encoded) actions on /api and uploaded photos on /media/.
 * Each server has its own fresh store.
 */
public final class StubServer {

    private final HttpServer http;
    private final Lookups lookups;
    private final Store store;
    private final PaymentStandIn payments = new PaymentStandIn();
    private final MailOutbox mails = new MailOutbox();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final Path mediaDir;
    private final boolean ownsMediaDir;

    private StubServer(int port, Path mediaDir, boolean ownsMediaDir) throws IOException {
        this.mediaDir = mediaDir.toAbsolutePath().normalize();
        this.ownsMediaDir = ownsMediaDir;
        this.lookups = Lookups.load();
        this.store = new Store(lookups, payments, mails, this.mediaDir);
        payments.onPaid(store::orderPaid);
        this.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/api", this::handleApi);
        http.createContext("/media/", this::handleMedia);
        http.start();
    }

    /** Binds 127.0.0.1:port (0 = a free port) with photos under a new temp dir, removed by stop(). */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port, Files.createTempDirectory("stubserver-media"), true);
    }

    /** Port from -Dbackend.port (8080), photos under -Dbackend.media.dir (a new temp dir); serves until killed. */
    public static void main(String[] args) throws IOException {
        int port = Integer.getInteger("backend.port", 8080);
        String dir = System.getProperty("backend.media.dir");
        Path mediaDir = dir == null ? Files.createTempDirectory("stubserver-media") : Files.createDirectories(Path.of(dir));
        StubServer server = new StubServer(port, mediaDir, false);
        System.out.println(server.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public PaymentStandIn payments() {
        return payments;
    }

    public MailOutbox mails() {
        return mails;
    }

    /** Method and address of each /api request so far, as an access log keeps them. */
    public List<String> requests() {
        synchronized (requests) {
            return List.copyOf(requests);
        }
    }

    public void stop() {
        http.stop(0);
        if (ownsMediaDir) {
            try (Stream<Path> files = Files.walk(mediaDir)) {
                files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            } catch (IOException e) {
                // Only a temp dir is left behind.
            }
        }
    }

    private void handleApi(HttpExchange exchange) throws IOException {
        try (exchange) {
            String method = exchange.getRequestMethod();
            requests.add(method + " " + exchange.getRequestURI());
            if (!method.equals("GET") && !method.equals("POST")) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            Map<String, String> params = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            if (method.equals("POST")) {
                parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            }
            byte[] body;
            try {
                body = dispatch(params).toString().getBytes(StandardCharsets.UTF_8);
            } catch (JSONException e) {
                exchange.sendResponseHeaders(500, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private JSONObject dispatch(Map<String, String> p) throws JSONException {
        String action = p.getOrDefault("action", "");
        if (Store.isSectionUpdate(action)) {
            return store.updateSection(action, p);
        }
        return switch (action) {
            case "get_all_countries" -> lookups.countries();
            case "get_all_states" -> lookups.states(p.getOrDefault("country_id", ""));
            case "get_all_cities" -> lookups.cities(p.getOrDefault("state_id", ""));
            case "get_all_castes" -> lookups.castes();
            case "get_all_subcastes" -> lookups.subcastes(p.getOrDefault("caste_id", ""));
            case "get_all_states_for_countries" -> lookups.statesForCountries(p.getOrDefault("country_ids", ""));
            case "get_all_cities_for_states" -> lookups.citiesForStates(p.getOrDefault("state_ids", ""));
            case "get_all_packages" -> lookups.packages();
            case "member_registration_with_country_code" -> store.register(p);
            case "member_login" -> store.login(p);
            case "member_login_with_country_code" -> store.loginWithCountryCode(p);
            case "forgot_password" -> store.forgotPassword(p);
            case "update_password" -> store.updatePassword(p);
            case "verify_mobile_no_with_country_code" -> store.verifyMobile(p);
            case "update_contact_details_with_country_code" -> store.updateContact(p);
            case "get_my_profile_details" -> store.myProfile(p);
            case "get_profile_details" -> store.profileDetails(p);
            case "get_unlocked_member_profiles" -> store.unlockedByMe(p);
            case "get_member_unlocked_me_profiles" -> store.unlockedMe(p);
            case "get_member_viewed_my_profiles" -> store.viewedMe(p);
            case "update_shortlist_status" -> store.toggleShortlist(p);
            case "get_member_credit_points" -> store.creditPoints(p);
            case "unlock_member_details" -> store.unlock(p);
            case "send_chat" -> store.sendChat(p);
            case "get_all_chattings" -> store.chattings(p);
            case "get_chat_summery" -> store.chatSummary(p);
            case "add_member_profile" -> store.addPhoto(p);
            case "get_member_profile_photos" -> store.photos(p);
            case "add_paytm_transaction" -> store.addTransaction(p);
            default -> Replies.result(false);
        };
    }

    /** Adds the fields of a form-encoded (UTF-8) string to params, values trimmed; a later field wins. */
    private static void parseForm(String form, Map<String, String> params) {
        if (form == null) {
            return;
        }
        for (String field : form.split("&")) {
            if (field.isEmpty()) {
                continue;
            }
            int eq = field.indexOf('=');
            String name = eq < 0 ? field : field.substring(0, eq);
            String value = eq < 0 ? "" : field.substring(eq + 1);
            try {
                params.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8).trim());
            } catch (IllegalArgumentException e) {
                // A malformed %-escape: the field is dropped.
            }
        }
    }

    private void handleMedia(HttpExchange exchange) throws IOException {
        try (exchange) {
            String relative = exchange.getRequestURI().getPath().substring("/media/".length());
            Path file = mediaDir.resolve(relative).normalize();
            if (!exchange.getRequestMethod().equals("GET") || !file.startsWith(mediaDir) || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            String lower = file.getFileName().toString().toLowerCase();
            exchange.getResponseHeaders().set("Content-Type", lower.endsWith(".png") ? "image/png" : "image/jpeg");
            byte[] bytes = Files.readAllBytes(file);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
