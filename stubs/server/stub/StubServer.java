/*
 * Loads the seed JSON and answers every request on a loopback JDK HTTP server with 16 threads,
 * routing each request under a lock on the instance so that only one request at a time changes the
 * client, token, SMS-code and device maps; a thrown Reply becomes a {code, message} envelope with
 * its HTTP status, and any other exception becomes status 400.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for every server the app talks to: the taxi service API (api/), its push API (push/),
 * the Yandex geocoder (yandex/1.x/), the 2GIS catalogue (2gis/3.0/) and the pictures and pages
 * they link to (img/, pages/). A JDK HTTP server bound to 127.0.0.1; answers are computed from the
 * requests, the seed file and in-memory state. Events are logged to stdout: SMS, ORDER, PUSH.
 */
public class StubServer {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private static final List<String> LANGUAGES = Arrays.asList("az", "de", "en", "lt", "ru", "uk", "uz", "ar");

    final JsonObject seed, config;
    final Geo geo;
    private final JsonObject rules;
    private final Orders orders;
    private final ZoneId zone;
    private final Map<String, Client> clients = new LinkedHashMap<>();
    private final Map<String, Client> tokens = new HashMap<>();
    private final Map<String, Pending> pending = new HashMap<>();
    private final Map<String, String> lastSms = new HashMap<>();
    private final Map<String, Client> devices = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextClientId = 1;
    private HttpServer http;
    private ExecutorService pool;

    static class Client {
        long id, companyId;
        String phone, name = "", enteredCode = "";
        double bonus, cashless, minLimit;
        boolean cashlessDefault;
        final Set<Long> favorites = new HashSet<>();
        final Set<Long> readNews = new HashSet<>();
    }

    private static class Pending {
        String code, name;
        long issued;
        int attempts;
    }

    /** Ends a request with {code, message}; http is the HTTP status. */
    static class Reply extends RuntimeException {
        final int http, code;

        Reply(int http, int code, String message) {
            super(message);
            this.http = http;
            this.code = code;
        }
    }

    private StubServer(JsonObject seed) {
        this.seed = seed;
        config = seed.getAsJsonObject("config");
        rules = seed.getAsJsonObject("rules");
        zone = ZoneId.of(config.get("timezone").getAsString());
        geo = new Geo(seed);
        orders = new Orders(this, seed);
        for (JsonElement e : seed.getAsJsonArray("clients")) {
            JsonObject row = e.getAsJsonObject();
            Client c = client(row.get("phone").getAsString());
            c.name = str(row, "name");
            c.bonus = num(row, 0, "bonus");
            c.cashless = num(row, 0, "cashless");
            c.minLimit = num(row, 0, "cashless_min_limit");
            arr(row, "favorite_crews").forEach(f -> c.favorites.add(f.getAsLong()));
        }
    }

    public static StubServer start(int port, Path seed) {
        try {
            StubServer s = new StubServer(JsonParser.parseString(
                    new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)).getAsJsonObject());
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            s.http.createContext("/", s::handle);
            s.pool = Executors.newFixedThreadPool(16);
            s.http.setExecutor(s.pool);
            s.http.start();
            System.out.println("STUB LISTENING " + s.getUrl().substring(0, s.getUrl().length() - 1));
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public synchronized String lastSmsCode(String phone) {
        return lastSms.get(phone);
    }

    public static void main(String[] args) {
        int port = 8765;
        String seed = "stubs/server/seed.json";
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) {
                port = Integer.parseInt(args[i + 1]);
            } else if (args[i].equals("--seed")) {
                seed = args[i + 1];
            }
        }
        start(port, Paths.get(seed));
    }

    // ---- JSON and time helpers ----

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static double num(JsonObject o, double fallback, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsDouble() : fallback;
    }

    static boolean bool(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean();
    }

    static JsonArray arr(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    static JsonObject obj(String key, Object value) {
        JsonObject o = new JsonObject();
        if (value instanceof JsonElement) {
            o.add(key, (JsonElement) value);
        } else if (value instanceof Number) {
            o.addProperty(key, (Number) value);
        } else if (value instanceof Boolean) {
            o.addProperty(key, (Boolean) value);
        } else {
            o.addProperty(key, String.valueOf(value));
        }
        return o;
    }

    static Reply fail(int code, String message) {
        return new Reply(200, code, message);
    }

    double rule(String key) {
        return rules.get(key).getAsDouble();
    }

    ZonedDateTime now() {
        return ZonedDateTime.now(zone);
    }

    String fmt(ZonedDateTime time) {
        return time.withZoneSameInstant(zone).format(TIME);
    }

    ZonedDateTime parse(String text) {
        try {
            return LocalDateTime.parse(text, TIME).atZone(zone);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private String money(double value) {
        return String.format(config.get("currency_format").getAsString(), value);
    }

    void log(String line) {
        System.out.println(line);
    }

    /** Logs the push each device linked to the client would get. */
    void push(Client c, JsonObject data) {
        devices.forEach((token, owner) -> {
            if (owner == c) {
                log("PUSH " + token + " " + data);
            }
        });
    }

    private JsonObject find(String list, String key, String value) {
        for (JsonElement e : seed.getAsJsonArray(list)) {
            if (str(e.getAsJsonObject(), key).equalsIgnoreCase(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject group(long id) {
        return find("crew_groups", "id", String.valueOf(id));
    }

    long companyOf(Client c) {
        return c != null && c.companyId > 0 ? c.companyId : seed.get("default_company_id").getAsLong();
    }

    private Client client(String phone) {
        return clients.computeIfAbsent(phone, p -> {
            Client c = new Client();
            c.id = nextClientId++;
            c.phone = p;
            return c;
        });
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            Map<String, String> q = new HashMap<>();
            if (ex.getRequestURI().getRawQuery() != null) {
                for (String pair : ex.getRequestURI().getRawQuery().split("&")) {
                    String[] kv = pair.split("=", 2);
                    q.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject body = new JsonObject();
            if (!text.isBlank()) {
                try {
                    body = JsonParser.parseString(text).getAsJsonObject();
                } catch (RuntimeException e) {
                    throw new Reply(400, 1, "Malformed JSON");
                }
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim()
                    : q.getOrDefault("token", str(body, "token"));
            Object result;
            synchronized (this) {
                result = route(ex.getRequestMethod(), path, q, body, token);
            }
            if (result instanceof byte[]) {
                out = (byte[]) result;
                type = path.startsWith("img/") ? "image/png" : "text/html; charset=utf-8";
            } else {
                out = result.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Reply e) {
            status = e.http;
            out = envelope(e.code, e.getMessage(), null).toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            status = 400;
            out = envelope(1, String.valueOf(e), null).toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static JsonObject envelope(int code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        if (message != null) {
            o.addProperty("message", message);
        }
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }

    private Object route(String method, String path, Map<String, String> q, JsonObject body, String token)
            throws InterruptedException {
        String[] p = path.split("/");
        Client c = token == null ? null : tokens.get(token);
        if (p[0].equals("api") && p.length > 1) {
            return envelope(0, null, api(method, Arrays.copyOfRange(p, 1, p.length), q, body, c));
        } else if (path.equals("push/register_device") || path.equals("push/token")) {
            return envelope(0, null, push(path, body));
        } else if (path.equals("yandex/1.x")) {
            return geo.yandex(q);
        } else if (path.equals("2gis/3.0/items/geocode")) {
            return geo.dgis(q);
        } else if (p[0].equals("img") && p.length == 4 && p[3].matches("\\d+x\\d+\\.png")) {
            return image(p[1], p[2], p[3]);
        } else if (path.equals("pages/add_card") || path.equals("pages/payment_auth")) {
            return ("<html><body><h3>" + p[1] + "</h3><p>Тестовая страница сервиса</p></body></html>")
                    .getBytes(StandardCharsets.UTF_8);
        }
        throw new Reply(404, 404, "Unknown path");
    }

    private static Client need(Client c) {
        if (c == null) {
            throw fail(4, "Не авторизован");
        }
        return c;
    }

    private JsonElement api(String method, String[] p, Map<String, String> q, JsonObject body, Client c)
            throws InterruptedException {
        switch (method + " " + String.join("/", p)) {
            case "POST request_code":
                if (c == null || !(str(body, "phone").isEmpty() || c.phone.equals(str(body, "phone")))) {
                    throw fail(4, "Сессия не активна");
                }
                return null;
            case "POST verify_code":
                return sendCode(body);
            case "POST register":
                return register(body);
            case "POST login":
                return login(body);
            case "GET config":
                return config(q);
            case "GET cities":
                return cities();
            case "GET taxi_company":
                return company(q);
            case "GET crew_groups":
                return crewGroups(c, Long.parseLong(q.getOrDefault("company_id", "0")));
            case "GET crews":
                return orders.crewsOfCompany(c);
            case "POST crews/for_order":
                return orders.crewsForOrder(c, body);
            case "GET car_photo":
                Orders.Crew crew = orders.crew(q.get("crew_id"));
                if (crew == null) {
                    throw fail(7, "Неизвестный экипаж");
                }
                return obj("car_photo", Base64.getEncoder().encodeToString(Png.car(str(crew.row, "car_color"),
                        Integer.parseInt(q.getOrDefault("width", "160")), Integer.parseInt(q.getOrDefault("height", "100")))));
            case "POST client_options":
                need(c);
                return options(body);
            case "POST orders":
                return orders.create(need(c), body);
            case "GET orders":
                return orders.list(need(c), q.containsKey("known") ? Integer.valueOf(q.get("known")) : null,
                        q.containsKey("wait_ms") ? Long.valueOf(q.get("wait_ms")) : null);
            case "GET orders/current":
                return orders.current(need(c));
            case "POST orders/cost":
                return orders.calcCost(c, body);
            case "GET time":
                JsonObject time = obj("time", fmt(now()));
                time.addProperty("utc_offset_min", now().getOffset().getTotalSeconds() / 60);
                return time;
            case "GET balance":
                return balance(need(c));
            case "GET profile":
                return profile(need(c));
            case "POST referral_code":
                return referral(need(c), str(body, "code"));
            case "GET news":
                return news(c, q.getOrDefault("key", ""));
            case "POST news/read":
                return markRead(need(c), str(body, "key"), str(body, "id"));
            case "GET geocode/search":
                boolean google = "true".equals(q.get("google"));
                return obj("addresses", google || "true".equals(q.get("own_db"))
                        ? geo.serverSearch(q.getOrDefault("street", "") + " " + q.getOrDefault("house", ""),
                        q.getOrDefault("city", ""), "true".equals(q.get("strict")),
                        Integer.parseInt(q.getOrDefault("limit", "10")), google) : new JsonArray());
            case "GET geocode/nearby":
                boolean g = "true".equals(q.get("google"));
                return obj("addresses", g || "true".equals(q.get("own_db"))
                        ? geo.serverNearby(Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lon")),
                        Double.parseDouble(q.getOrDefault("radius", "300")), g) : new JsonArray());
            case "GET route":
                return checkRoute(q);
            case "GET status":
                return obj("status", "ok");
            default:
        }
        if (p[0].equals("orders") && p.length == 2 && method.equals("GET")) {
            return orders.read(need(c), p[1]);
        } else if (p[0].equals("orders") && p.length == 3) {
            switch (method + " " + p[2]) {
                case "POST cancel":
                    return orders.cancel(need(c), p[1]);
                case "POST send":
                    return orders.send(need(c), p[1]);
                case "GET cost":
                    return orders.meter(need(c), p[1]);
                default:
            }
        }
        throw new Reply(404, 404, "Unknown path");
    }

    // ---- sign-in ----

    private static String phone(JsonObject body) {
        String phone = str(body, "phone");
        if (!phone.matches("\\+?\\d{10,15}")) {
            throw fail(1, "Неверный номер телефона");
        }
        return phone;
    }

    /** verify_code: a new SMS code for the phone; "name" is kept for the client it registers. */
    private JsonObject sendCode(JsonObject body) {
        String phone = phone(body);
        Pending pc = new Pending();
        int length = (int) rule("sms_code_length");
        pc.code = String.format("%0" + length + "d", random.nextInt((int) Math.pow(10, length)));
        pc.name = str(body, "name");
        pc.issued = System.currentTimeMillis();
        pending.put(phone, pc);
        lastSms.put(phone, pc.code);
        log("SMS " + phone + " " + pc.code);
        return null;
    }

    /** register: 102 no live code, 101 wrong code, 103 too many attempts (the code is dropped). */
    private JsonObject register(JsonObject body) {
        String phone = phone(body);
        Pending pc = pending.get(phone);
        if (pc == null || System.currentTimeMillis() - pc.issued > rule("sms_ttl_s") * 1000) {
            pending.remove(phone);
            throw fail(102, "Код не запрашивался или устарел");
        }
        if (!pc.code.equals(str(body, "code"))) {
            if (++pc.attempts >= rule("max_code_attempts")) {
                pending.remove(phone);
                throw fail(103, "Слишком много попыток");
            }
            throw fail(101, "Неверный код");
        }
        pending.remove(phone);
        Client c = client(phone);
        if (!pc.name.isEmpty()) {
            c.name = pc.name;
        }
        return session(c);
    }

    /** login: the password is the client's name; unknown phones register only when sessions are off. */
    private JsonObject login(JsonObject body) {
        String phone = phone(body);
        String password = str(body, "password");
        Client c = clients.get(phone);
        if (c == null && !"true".equals(str(body, "client_id"))) {
            throw fail(102, "Клиент не зарегистрирован");
        }
        c = client(phone);
        if (c.name.isEmpty()) {
            c.name = password;
        } else if (!c.name.equals(password)) {
            throw fail(101, "Неверный пароль");
        }
        return session(c);
    }

    private JsonObject session(Client c) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        tokens.put(token.toString(), c);
        return obj("auth_token", token.toString());
    }

    // ---- reference data ----

    /** The service's settings with the company's own ones over them. */
    private JsonObject config(Map<String, String> q) {
        JsonObject out = config.deepCopy();
        JsonObject company = find("companies", "id", q.getOrDefault("company_id", ""));
        if (company != null && company.has("config")) {
            company.getAsJsonObject("config").entrySet().forEach(e -> out.add(e.getKey(), e.getValue()));
        }
        for (String key : config.keySet()) {
            if (key.endsWith("_url") && str(config, key).startsWith("/")) {
                out.addProperty(key, getUrl() + str(config, key).substring(1));
            }
        }
        return out;
    }

    private JsonObject cities() {
        JsonArray list = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("cities")) {
            JsonObject city = e.getAsJsonObject().deepCopy();
            city.remove("dgis_region_id");
            JsonArray companies = new JsonArray();
            for (JsonElement id : city.remove("companies").getAsJsonArray()) {
                JsonObject row = find("companies", "id", id.getAsString());
                JsonObject co = obj("company_id", row.get("id"));
                for (String k : new String[]{"name", "code", "news_key"}) {
                    co.add(k, row.get(k));
                }
                co.addProperty("logo_url", getUrl() + "img/company/" + id.getAsString() + "/96x96.png");
                companies.add(co);
            }
            city.add("companies", companies);
            list.add(city);
        }
        return obj("cities", list);
    }

    private JsonObject company(Map<String, String> q) {
        JsonObject row = find("companies", "code", q.getOrDefault("name", ""));
        if (row == null) {
            throw fail(6, "Служба не найдена");
        }
        JsonObject out = obj("company_id", row.get("id"));
        for (String k : new String[]{"name", "phone", "url", "email", "descr"}) {
            out.add(k, row.get(k));
        }
        out.addProperty("icons_path", getUrl() + "img/company/" + row.get("id").getAsString() + "/");
        return out;
    }

    private JsonObject crewGroups(Client c, long companyId) {
        long company = companyId > 0 ? companyId : companyOf(c);
        if (c != null) {
            c.companyId = company;
        }
        JsonArray groups = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("crew_groups")) {
            JsonObject row = e.getAsJsonObject();
            if (row.get("company_id").getAsLong() != company) {
                continue;
            }
            JsonObject g = obj("id", row.get("id"));
            for (String k : new String[]{"name", "min_cost", "cars", "crew_group_type", "requirements"}) {
                g.add(k, row.get(k));
            }
            g.addProperty("min_cost_for_km_text_format", money(row.get("per_km").getAsDouble()) + "/км");
            g.addProperty("img_path", getUrl() + "img/group/" + row.get("id").getAsString() + "/128x128.png");
            groups.add(g);
        }
        JsonObject out = obj("company_id", company);
        out.add("group_id", groups.size() > 0 ? groups.get(0).getAsJsonObject().get("id") : null);
        out.add("crew_groups", groups);
        out.add("requirements", seed.getAsJsonArray("requirements"));
        return out;
    }

    private byte[] image(String kind, String id, String size) {
        String[] wh = size.replace(".png", "").split("x");
        int w = Integer.parseInt(wh[0]), h = Integer.parseInt(wh[1]);
        if (kind.equals("company") && find("companies", "id", id) != null
                || kind.equals("group") && find("crew_groups", "id", id) != null) {
            return Png.badge(kind, Long.parseLong(id), w, h);
        }
        throw new Reply(404, 404, "Unknown picture");
    }

    private JsonObject checkRoute(Map<String, String> q) {
        double lat1 = Double.parseDouble(q.get("lat1")), lon1 = Double.parseDouble(q.get("lon1"));
        double lat2 = Double.parseDouble(q.get("lat2")), lon2 = Double.parseDouble(q.get("lon2"));
        double radius = rule("service_radius_km");
        double metres = Geo.dist(lat1, lon1, lat2, lon2) * rule("road_factor");
        return obj("ok", geo.cityNear(lat1, lon1, radius) != null && geo.cityNear(lat2, lon2, radius) != null
                && !("true".equals(q.get("a_to_b")) && metres < 1));
    }

    // ---- the client's account ----

    private JsonObject options(JsonObject body) {
        JsonObject opts = body.has("options") && body.get("options").isJsonObject() ? body.getAsJsonObject("options") : new JsonObject();
        if (opts.has("language") && !LANGUAGES.contains(str(opts, "language"))) {
            throw fail(1, "Неизвестный язык");
        }
        return null;
    }

    private JsonObject balance(Client c) {
        JsonObject bonus = obj("enabled", config.get("bonus_order"));
        bonus.addProperty("balance", c.bonus);
        bonus.addProperty("text", money(c.bonus));
        bonus.addProperty("left", money(Math.max(0, c.bonus)));
        bonus.addProperty("max", (int) rule("bonus_max_percent") + "%");
        JsonObject cashless = obj("enabled", config.get("cashless_allowed"));
        cashless.addProperty("balance", c.cashless);
        cashless.addProperty("text", money(c.cashless));
        cashless.addProperty("left", money(Math.max(0, c.cashless)));
        if (c.cashless - c.minLimit > 0) {
            cashless.addProperty("available", money(c.cashless - c.minLimit));
        }
        cashless.addProperty("min_limit", money(c.minLimit));
        cashless.addProperty("is_default", c.cashlessDefault);
        JsonObject out = obj("bonus", bonus);
        out.add("cashless", cashless);
        return out;
    }

    private static String referralCode(Client c) {
        long v = Math.floorMod((c.phone + "#" + c.id).hashCode() * 7919L + c.id, 2176782336L);
        String code = Long.toString(v, 36).toUpperCase();
        return "000000".substring(code.length()) + code;
    }

    private JsonObject profile(Client c) {
        JsonObject out = obj("my_referral_code", referralCode(c));
        out.addProperty("can_enter_code", c.enteredCode.isEmpty());
        out.addProperty("complete", !c.name.isEmpty());
        return out;
    }

    /** 6 unknown code, 9 own code, 10 a code was entered before; else both clients get the bonus. */
    private JsonObject referral(Client c, String code) {
        Client owner = clients.values().stream().filter(o -> referralCode(o).equalsIgnoreCase(code)).findFirst()
                .orElseThrow(() -> fail(6, "Код не найден"));
        if (owner == c) {
            throw fail(9, "Это ваш собственный код");
        }
        if (!c.enteredCode.isEmpty()) {
            throw fail(10, "Код уже введён");
        }
        c.enteredCode = referralCode(owner);
        c.bonus += rule("referral_bonus");
        owner.bonus += rule("referral_bonus");
        return null;
    }

    private JsonObject news(Client c, String key) {
        JsonArray list = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("news")) {
            JsonObject n = e.getAsJsonObject().deepCopy();
            if (str(n, "key").equals(key)) {
                n.addProperty("read", c != null && c.readNews.contains(n.get("id").getAsLong()));
                list.add(n);
            }
        }
        return obj("news", list);
    }

    /** Marks the item with the id read, or every item of the key when id is empty. */
    private JsonObject markRead(Client c, String key, String id) {
        for (JsonElement e : seed.getAsJsonArray("news")) {
            JsonObject n = e.getAsJsonObject();
            if (str(n, "key").equals(key) && (id.isEmpty() || str(n, "id").equals(id))) {
                c.readNews.add(n.get("id").getAsLong());
            }
        }
        return null;
    }

    // ---- push ----

    private JsonObject push(String path, JsonObject body) {
        String token = str(body, "push_token");
        if (token.isEmpty()) {
            throw fail(1, "Нет токена");
        }
        if (path.equals("push/token")) {
            devices.putIfAbsent(token, null);
            return obj("linked", devices.get(token) != null);
        }
        if (!str(body, "platform").equals("android")) {
            throw fail(1, "Неизвестная платформа");
        }
        Client c = tokens.get(str(body, "device_id"));
        devices.put(token, c != null ? c : devices.get(token));
        return null;
    }
}
