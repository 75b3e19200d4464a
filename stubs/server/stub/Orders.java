/*
 * Simulates dispatch from the seed alone: the online seed crews are the whole fleet, and a new
 * order takes the nearest free crew that fits, with the chosen crew winning. That crew is moved in
 * straight legs of at most 500 m to the pickup and then along the route, and the fare and bill
 * come from those straight-line distances. A real dispatch works from drivers' own answers and
 * reported positions, so here nothing moves or changes except through the owner's requests.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stub.StubServer.Client;

/**
 * Stand-in for the taxi service's dispatch: crews and their positions, order creation and cost,
 * and the order life cycle, which takes one step per poll of the order's owner.
 */
class Orders {
    private static final List<String> CANCELLABLE =
            Arrays.asList("new", "waiting_confirm", "crew_assigned", "crew_at_place", "driver_refused");
    private static final List<String> TERMINAL = Arrays.asList("finished", "aborted");
    private static final List<String> WITH_CREW = Arrays.asList("waiting_confirm", "crew_assigned", "crew_at_place",
            "client_inside", "calc_completed", "pay_type_defined", "finished");

    private final StubServer s;
    private final Map<Long, Crew> crews = new LinkedHashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private long nextId = 1001;
    private int version;

    static class Crew {
        JsonObject row;
        long id, companyId, groupId;
        final Set<Long> reqs = new HashSet<>();
        double lat, lon;
        Order order;
    }

    static class Order {
        long id, groupId, chosenCrew;
        String sourceTime, createTime, comment, state = "new", abortReason = "";
        Client client;
        JsonArray addresses;
        List<Long> reqs = new ArrayList<>();
        boolean prior, useBonus, useCard, autoSearch, draft, shown, fixed;
        Crew crew;
        final Set<Long> refused = new HashSet<>();
        int polls, idle, step, steps;
        double fromLat, fromLon;
        JsonObject estimate, bill;
    }

    Orders(StubServer s, JsonObject seed) {
        this.s = s;
        for (JsonElement e : seed.getAsJsonArray("crews")) {
            JsonObject row = e.getAsJsonObject();
            // Offline seed crews are dropped for good and the rest stay online for the whole run,
            // whereas real crews go on and off shift.
            if (!row.get("online").getAsBoolean()) {
                continue;
            }
            Crew c = new Crew();
            c.row = row;
            c.id = row.get("crew_id").getAsLong();
            c.companyId = row.get("company_id").getAsLong();
            c.groupId = row.get("group_id").getAsLong();
            c.lat = row.get("lat").getAsDouble();
            c.lon = row.get("lon").getAsDouble();
            row.getAsJsonArray("requirements").forEach(r -> c.reqs.add(r.getAsLong()));
            crews.put(c.id, c);
        }
    }

    // ---- crews ----

    Crew crew(String id) {
        try {
            return crews.get(Long.parseLong(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private JsonObject crewJson(Crew c, Client viewer, double[] pickup) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"crew_id", "car_mark", "car_model", "car_color", "car_number", "driver_name",
                "driver_phone", "rating"}) {
            o.add(k, c.row.get(k));
        }
        o.addProperty("lat", c.lat);
        o.addProperty("lon", c.lon);
        o.addProperty("crew_group_id", c.groupId);
        o.addProperty("favourite_kind", viewer != null && viewer.favorites.contains(c.id) ? "favorite" : "");
        o.addProperty("is_active", c.order != null && c.order.client == viewer);
        if (pickup != null) {
            o.addProperty("distance", Math.round(Geo.dist(pickup[0], pickup[1], c.lat, c.lon)));
        }
        return o;
    }

    JsonObject crewsOfCompany(Client viewer) {
        JsonArray list = new JsonArray();
        long company = s.companyOf(viewer);
        crews.values().stream().filter(c -> c.companyId == company).forEach(c -> list.add(crewJson(c, viewer, null)));
        return StubServer.obj("crews_info", list);
    }

    /** Crews that could take the order: of the group (or the client's company), with every requirement, near. */
    private List<Crew> candidates(Client client, long groupId, List<Long> reqs, double[] pickup, Order self, boolean free) {
        long company = s.companyOf(client);
        double radius = s.rule("crew_search_radius_m");
        List<Crew> out = new ArrayList<>();
        for (Crew c : crews.values()) {
            if ((groupId > 0 ? c.groupId == groupId : c.companyId == company) && c.reqs.containsAll(reqs)
                    && (pickup == null || Geo.dist(pickup[0], pickup[1], c.lat, c.lon) <= radius)
                    && (!free || c.order == null || c.order == self)) {
                out.add(c);
            }
        }
        if (pickup != null) {
            out.sort(Comparator.comparingDouble(c -> Geo.dist(pickup[0], pickup[1], c.lat, c.lon)));
        }
        return out;
    }

    /** The crew list for an order being composed (CrewRequest keys). */
    JsonObject crewsForOrder(Client viewer, JsonObject req) {
        List<double[]> pts = points(addresses(StubServer.arr(req, "addresses")));
        double[] pickup = pts.isEmpty() ? null : pts.get(0);
        long group = (long) StubServer.num(req, 0, "crew_group_id");
        List<Long> reqs = longs(StubServer.arr(req, "crew_group_item_ids"));
        Order active = active(viewer);
        JsonArray list = new JsonArray();
        for (Crew c : candidates(viewer, group, reqs, pickup, active, true)) {
            list.add(crewJson(c, viewer, pickup));
        }
        return StubServer.obj("crews_info", list);
    }

    // ---- addresses, route and cost ----

    /** Copies the order points, filling title and subtitle. */
    private JsonArray addresses(JsonArray in) {
        JsonArray out = new JsonArray();
        for (JsonElement e : in) {
            if (!e.isJsonObject()) {
                continue;
            }
            JsonObject a = e.getAsJsonObject().deepCopy();
            double lat = StubServer.num(a, 0, "lat");
            double lon = StubServer.num(a, 0, "lon");
            a.addProperty("lat", lat);
            a.addProperty("lon", lon);
            String text = StubServer.str(a, "address").isEmpty() ? StubServer.str(a, "title") : StubServer.str(a, "address");
            a.addProperty("address", text);
            if (StubServer.str(a, "title").isEmpty()) {
                a.addProperty("title", text);
            }
            JsonObject city = s.geo.cityNear(lat, lon, s.rule("service_radius_km"));
            if (StubServer.str(a, "subtitle").isEmpty()) {
                a.addProperty("subtitle", city == null ? "" : city.get("name").getAsString());
            }
            out.add(a);
        }
        return out;
    }

    private static List<double[]> points(JsonArray addresses) {
        List<double[]> out = new ArrayList<>();
        for (JsonElement e : addresses) {
            double lat = e.getAsJsonObject().get("lat").getAsDouble(), lon = e.getAsJsonObject().get("lon").getAsDouble();
            if (lat != 0 || lon != 0) {
                out.add(new double[]{lat, lon});
            }
        }
        return out;
    }

    private static double length(List<double[]> pts) {
        double m = 0;
        for (int i = 1; i < pts.size(); i++) {
            m += Geo.dist(pts.get(i - 1)[0], pts.get(i - 1)[1], pts.get(i)[0], pts.get(i)[1]);
        }
        return m;
    }

    /** The point at fraction f of the way along the polyline. */
    private static double[] along(List<double[]> pts, double f) {
        double goal = Math.min(1, f) * length(pts);
        for (int i = 1; i < pts.size(); i++) {
            double[] a = pts.get(i - 1), b = pts.get(i);
            double leg = Geo.dist(a[0], a[1], b[0], b[1]);
            if (goal <= leg) {
                double t = leg == 0 ? 1 : goal / leg;
                return new double[]{a[0] + (b[0] - a[0]) * t, a[1] + (b[1] - a[1]) * t};
            }
            goal -= leg;
        }
        return pts.get(pts.size() - 1);
    }

    private static List<Long> longs(JsonArray a) {
        List<Long> out = new ArrayList<>();
        a.forEach(e -> out.add(e.getAsLong()));
        return out;
    }

    private JsonObject groupFor(Client client, long groupId) {
        if (groupId > 0) {
            return s.group(groupId);
        }
        long company = s.companyOf(client);
        for (JsonElement e : s.seed.getAsJsonArray("crew_groups")) {
            if (e.getAsJsonObject().get("company_id").getAsLong() == company) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Fare of the route: minimum plus per km of the road distance, requirement prices, night factor. */
    private JsonObject cost(JsonObject group, List<Long> reqs, ZonedDateTime when, double metres) {
        double km = metres * s.rule("road_factor") / 1000;
        double sum = group.get("min_cost").getAsDouble() + group.get("per_km").getAsDouble() * km;
        for (JsonElement e : s.seed.getAsJsonArray("requirements")) {
            if (reqs.contains(e.getAsJsonObject().get("id").getAsLong())) {
                sum += e.getAsJsonObject().get("price").getAsDouble();
            }
        }
        int h = when.getHour(), from = (int) s.rule("night_from"), to = (int) s.rule("night_to");
        if (from > to ? h >= from || h < to : h >= from && h < to) {
            sum *= s.rule("night_factor");
        }
        JsonObject o = new JsonObject();
        o.addProperty("sum", Math.round(sum));
        o.addProperty("distance", Math.round(km * 1000));
        o.addProperty("duration", Math.round(km / s.rule("avg_speed_kmh") * 3600));
        o.addProperty("tariff_name", group.get("name").getAsString());
        return o;
    }

    /** POST orders/cost: the OrderRequest body, or {order_code, cost} to fix an order's price (answered as meter). */
    JsonObject calcCost(Client client, JsonObject req) {
        if (req.has("order_code")) {
            Order o = find(client, StubServer.str(req, "order_code"));
            o.estimate.addProperty("sum", StubServer.num(req, o.estimate.get("sum").getAsDouble(), "cost"));
            o.fixed = true;
            return meter(client, String.valueOf(o.id));
        }
        JsonArray addresses = addresses(StubServer.arr(req, "addresses"));
        JsonObject group = groupFor(client, (long) StubServer.num(req, -1, "crew_group"));
        if (points(addresses).isEmpty() || group == null) {
            throw StubServer.fail(1, "Нет адреса или тарифа");
        }
        ZonedDateTime when = StubServer.bool(req, "source_time_is_now") ? s.now() : s.parse(StubServer.str(req, "source_time"));
        return cost(group, longs(StubServer.arr(req, "requirements")),
                when == null ? s.now() : when, length(points(addresses)));
    }

    // ---- orders ----

    private Order active(Client c) {
        for (Order o : orders) {
            if (o.client == c && !TERMINAL.contains(o.state)) {
                return o;
            }
        }
        return null;
    }

    /** POST orders: code 1 bad data, 2 all fitting crews busy, 3 no fitting crews. */
    JsonObject create(Client client, JsonObject req) {
        JsonArray addresses = addresses(StubServer.arr(req, "addresses"));
        List<double[]> pts = points(addresses);
        long groupId = (long) StubServer.num(req, -1, "crew_group");
        JsonObject group = groupFor(client, groupId);
        boolean now = StubServer.bool(req, "source_time_is_now");
        ZonedDateTime when = now ? s.now() : s.parse(StubServer.str(req, "source_time"));
        if (pts.isEmpty() || group == null || when == null || when.isBefore(s.now().minusMinutes(1))) {
            throw StubServer.fail(1, "Ошибка в данных заказа");
        }
        if (active(client) != null) {
            throw StubServer.fail(1, "Уже есть активный заказ");
        }
        Order o = new Order();
        o.reqs = longs(StubServer.arr(req, "requirements"));
        o.autoSearch = StubServer.bool(req, "auto_search");
        o.draft = StubServer.bool(req, "draft");
        List<Crew> fitting = candidates(client, groupId, o.reqs, pts.get(0), null, false);
        if (fitting.stream().noneMatch(c -> c.order == null) && !o.autoSearch && !o.draft) {
            throw StubServer.fail(fitting.isEmpty() ? 3 : 2, fitting.isEmpty() ? "Нет машин" : "Все машины заняты");
        }
        o.id = nextId++;
        o.client = client;
        o.addresses = addresses;
        o.groupId = group.get("id").getAsLong();
        o.comment = StubServer.str(req, "comment");
        o.useBonus = StubServer.bool(req, "client_use_bonus");
        o.useCard = StubServer.bool(req, "client_use_bank_card");
        o.chosenCrew = (long) StubServer.num(req, 0, "crew_id");
        o.prior = !now;
        o.sourceTime = s.fmt(when);
        o.createTime = s.fmt(s.now());
        o.estimate = cost(group, o.reqs, when, length(pts));
        orders.add(0, o);
        s.log("ORDER " + o.id + " none->new");
        changed();
        return StubServer.obj("order_id", o.id);
    }

    /** An order of the client by id. */
    Order find(Client c, String id) {
        for (Order o : orders) {
            if (o.client == c && String.valueOf(o.id).equals(id)) {
                return o;
            }
        }
        throw StubServer.fail(6, "Заказ не найден");
    }

    /** The latest order while it runs, or once more after it ended; code 5 when there is none. */
    JsonObject current(Client c) {
        for (Order o : orders) {
            if (o.client == c) {
                if (TERMINAL.contains(o.state) && o.shown) {
                    break;
                }
                poll(o);
                o.shown = TERMINAL.contains(o.state);
                return json(o);
            }
        }
        throw StubServer.fail(5, "Нет текущего заказа");
    }

    JsonObject read(Client c, String id) {
        Order o = find(c, id);
        poll(o);
        return json(o);
    }

    JsonObject cancel(Client c, String id) {
        Order o = find(c, id);
        if (!CANCELLABLE.contains(o.state)) {
            throw StubServer.fail(8, "Заказ нельзя отменить");
        }
        o.abortReason = "Заказ отменён клиентом";
        release(o);
        to(o, "aborted");
        return null;
    }

    /** POST orders/{id}/send: a draft enters the normal flow. */
    JsonObject send(Client c, String id) {
        Order o = find(c, id);
        if (!o.draft) {
            throw StubServer.fail(8, "Заказ уже отправлен");
        }
        o.draft = false;
        changed();
        return null;
    }

    /**
     * GET orders: every order of the client (each polled once). With known, waits until the count
     * differs or something changes, at most waitMs (capped at 40 s).
     */
    JsonObject list(Client c, Integer known, Long waitMs) throws InterruptedException {
        int start = version;
        for (Order o : orders) {
            if (o.client == c) {
                poll(o);
            }
        }
        long end = System.currentTimeMillis() + Math.min(waitMs == null ? 0 : waitMs, 40000);
        while (known != null && count(c) == known && version == start && System.currentTimeMillis() < end) {
            s.wait(Math.max(1, end - System.currentTimeMillis()));
        }
        JsonArray list = new JsonArray();
        orders.stream().filter(o -> o.client == c).forEach(o -> list.add(json(o)));
        JsonObject data = StubServer.obj("orders", list);
        data.addProperty("transaction", known == null || count(c) != known || version != start);
        return data;
    }

    private int count(Client c) {
        return (int) orders.stream().filter(o -> o.client == c).count();
    }

    /** GET orders/{id}/cost: the trip meter; the fare grows along the trip and is set at calc_completed, unless fixed. */
    JsonObject meter(Client c, String id) {
        Order o = find(c, id);
        poll(o);
        JsonObject m = o.state.equals("client_inside") && !o.fixed ? cost(s.group(o.groupId), o.reqs,
                s.parse(o.sourceTime), length(points(o.addresses)) * o.step / o.steps) : o.estimate;
        JsonObject out = StubServer.obj("cost", m.get("sum"));
        out.addProperty("error", false);
        return out;
    }

    private JsonObject json(Order o) {
        JsonObject j = new JsonObject();
        j.addProperty("order_id", o.id);
        j.addProperty("state", o.state);
        j.addProperty("source_time", o.sourceTime);
        j.addProperty("create_time", o.createTime);
        j.addProperty("is_prior", o.prior);
        j.add("addresses", o.addresses);
        j.addProperty("crew_group", o.groupId);
        j.addProperty("comment", o.comment);
        JsonArray reqs = new JsonArray();
        o.reqs.forEach(reqs::add);
        j.add("requirements", reqs);
        j.addProperty("abort_reason", o.abortReason);
        if (o.crew != null && WITH_CREW.contains(o.state) && !o.state.equals("waiting_confirm")) {
            j.add("crew_info", crewJson(o.crew, o.client, null));
        }
        j.addProperty("tariff_name", o.estimate.get("tariff_name").getAsString());
        j.addProperty("tariff_cost", o.estimate.get("sum").getAsDouble());
        j.addProperty("distance", o.estimate.get("distance").getAsLong());
        j.addProperty("duration", o.estimate.get("duration").getAsLong());
        j.add("bill", o.bill == null ? JsonNull.INSTANCE : o.bill);
        j.add("auto_payment", o.useCard ? StubServer.obj("status", o.state.equals("finished") ? "paid" : "pending")
                : JsonNull.INSTANCE);
        return j;
    }

    // ---- the life cycle ----

    private void changed() {
        version++;
        s.notifyAll();
    }

    private void to(Order o, String state) {
        s.log("ORDER " + o.id + " " + o.state + "->" + state);
        o.state = state;
        changed();
        JsonObject data = new JsonObject();
        data.addProperty("type", "orderState");
        data.addProperty("order_id", String.valueOf(o.id));
        data.addProperty("state", state);
        data.addProperty("msg", message(o));
        s.push(o.client, data);
    }

    private static String message(Order o) {
        switch (o.state) {
            case "new": return "Ищем машину";
            case "waiting_confirm": return "Машина найдена, ждём подтверждения водителя";
            case "crew_assigned": return "К вам едет " + o.crew.row.get("car_mark").getAsString() + " "
                    + o.crew.row.get("car_model").getAsString() + ", " + o.crew.row.get("car_number").getAsString();
            case "crew_at_place": return "Машина ожидает вас";
            case "client_inside": return "Приятной поездки";
            case "calc_completed": return "Поездка завершена, стоимость " + o.estimate.get("sum").getAsLong();
            case "pay_type_defined": return "Способ оплаты выбран";
            case "finished": return "Спасибо за поездку";
            case "driver_refused": return "Водитель отказался от заказа";
            default: return o.abortReason;
        }
    }

    private void release(Order o) {
        if (o.crew != null && o.crew.order == o) {
            o.crew.order = null;
        }
    }

    /** One poll of the owner: every polls_per_state polls the order takes at most one step. */
    private void poll(Order o) {
        if (TERMINAL.contains(o.state) || ++o.polls % Math.max(1, (int) s.rule("polls_per_state")) != 0) {
            return;
        }
        List<double[]> pts = points(o.addresses);
        double[] pickup = pts.get(0);
        double speed = s.rule("avg_speed_kmh") / 3.6;
        switch (o.state) {
            case "new":
                if (o.draft || o.prior && s.parse(o.sourceTime).isAfter(s.now().plusMinutes((long) s.rule("prior_lead_min")))) {
                    return;
                }
                Crew crew = null;
                for (Crew c : candidates(o.client, o.groupId, o.reqs, pickup, o, true)) {
                    if (!o.refused.contains(c.id) && (crew == null || c.id == o.chosenCrew)) {
                        crew = c;
                    }
                }
                if (crew != null) {
                    o.crew = crew;
                    crew.order = o;
                    to(o, "waiting_confirm");
                } else if (++o.idle >= s.rule("auto_search_max_polls")) {
                    o.abortReason = "Нет свободных машин";
                    to(o, "aborted");
                }
                break;
            case "waiting_confirm":
                // Only the seed's refuses flag decides a refusal, so such a crew refuses every
                // order, which then goes back to new without it; a real driver answers each offer.
                if (o.crew.row.get("refuses").getAsBoolean()) {
                    o.refused.add(o.crew.id);
                    release(o);
                    to(o, "driver_refused");
                    break;
                }
                double d = Geo.dist(o.crew.lat, o.crew.lon, pickup[0], pickup[1]);
                o.fromLat = o.crew.lat;
                o.fromLon = o.crew.lon;
                o.step = 0;
                // The approach is cut into legs of at most 500 m, one per step, so a crew 1200 m
                // away needs ceil(1200/500) = 3 steps; a real crew's position comes from its own
                // reports.
                o.steps = Math.max(1, (int) Math.ceil(d / 500));
                if (!o.prior) {
                    o.sourceTime = s.fmt(s.now().plusSeconds((long) (d / speed)));
                }
                to(o, "crew_assigned");
                break;
            case "driver_refused":
                o.crew = null;
                to(o, "new");
                break;
            case "crew_assigned":
                double[] at = along(Arrays.asList(new double[]{o.fromLat, o.fromLon}, pickup), (double) ++o.step / o.steps);
                o.crew.lat = at[0];
                o.crew.lon = at[1];
                if (o.step >= o.steps) {
                    to(o, "crew_at_place");
                }
                break;
            case "crew_at_place":
                o.step = 0;
                o.steps = Math.max(1, (int) Math.ceil(length(pts) / 500));
                to(o, "client_inside");
                break;
            case "client_inside":
                double[] pos = along(pts, (double) ++o.step / o.steps);
                o.crew.lat = pos[0];
                o.crew.lon = pos[1];
                if (o.step >= o.steps) {
                    if (!o.fixed) {
                        // The final fare is the planned straight-line route times road_factor,
                        // priced at the source time, not a measured trip as a real meter gives.
                        o.estimate = cost(s.group(o.groupId), o.reqs, s.parse(o.sourceTime), length(pts));
                    }
                    o.bill = bill(o);
                    to(o, "calc_completed");
                }
                break;
            case "calc_completed":
                to(o, "pay_type_defined");
                break;
            case "pay_type_defined":
                Client c = o.client;
                double sum = o.bill.get("sum").getAsDouble();
                c.bonus += Math.round(sum * s.rule("bonus_rate")) - o.bill.get("bonus_sum").getAsDouble();
                c.cashless -= o.bill.get("cashless_sum").getAsDouble();
                release(o);
                to(o, "finished");
                break;
            default:
        }
    }

    /** The split of the fare: bonuses up to the allowed share, the rest by card, cashless or cash. */
    private JsonObject bill(Order o) {
        Client c = o.client;
        double sum = o.estimate.get("sum").getAsDouble();
        double bonus = o.useBonus ? Math.min(Math.max(0, c.bonus), Math.floor(sum * s.rule("bonus_max_percent") / 100)) : 0;
        double rest = sum - bonus;
        boolean cashless = !o.useCard && c.cashlessDefault && c.cashless - c.minLimit >= rest;
        JsonObject b = new JsonObject();
        b.addProperty("sum", sum);
        b.addProperty("bonus_sum", bonus);
        b.addProperty("bank_card_sum", o.useCard ? rest : 0);
        b.addProperty("cashless", cashless);
        b.addProperty("cashless_sum", cashless ? rest : 0);
        b.addProperty("cash_sum", o.useCard || cashless ? 0 : rest);
        return b;
    }
}
