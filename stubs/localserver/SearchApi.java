// Local replacement for the flight search / account servers, for tests and the start command; listens on loopback only.
// This file: the search API - routedate sessions (create, poll), booking details, browse (routes, calendar
// days, month pairs) and place autosuggest, all computed from FlightData.
package localserver;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import localserver.FlightData.Agent;
import localserver.FlightData.Ask;
import localserver.FlightData.Itin;
import localserver.FlightData.Leg;
import localserver.FlightData.Option;
import localserver.FlightData.Place;
import localserver.FlightData.Seg;
import localserver.FlightData.Ticket;
import localserver.LocalServer.Reply;
import localserver.LocalServer.Req;

import static localserver.LocalServer.json;
import static localserver.LocalServer.obj;

/**
 * Serves search API requests from FlightData on loopback, with every answer computed in memory and
 * nothing fetched from an agent or airline. A session created from a form body is kept in a map
 * under a key made from a counter and random bits; polling and booking details look it up again
 * through a helper that first drops sessions older than 30 minutes. Each answer rebuilds the
 * session's itineraries from FlightData, then filters, optionally reduces to the cheapest
 * itinerary per carrier, sorts and pages them before building the JSON. Browse requests share a
 * per-request memo of cheapest legs across date windows, and autosuggest matches places by code or
 * name. The session map and counter are only touched inside the synchronized methods.
 */
final class SearchApi {

    private static final long SESSION_LIFE_MS = 30 * 60 * 1000;
    private static final DateTimeFormatter SHORT = DateTimeFormatter.ofPattern("yyMMdd");

    static final class Session {
        String key, fromCode, toCode;
        List<Place> from, to;
        LocalDate out, in;
        Ask ask;
        int adults, children, infants;
        String cabin;
        LocalDateTime created;
        long createdMs;
        int answers;
        boolean empty;
        final Map<String, Integer> bookingAnswers = new HashMap<>();
    }

    private final Map<String, Session> sessions = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int counter;

    // ---- routedate ----

    /** POST routedate: a new session, answered at once (pending) with 201 and its Location. */
    synchronized Reply create(Req r, boolean empty) {
        Map<String, String> f = LocalServer.form(r.body);
        Session s = new Session();
        s.fromCode = f.get("OriginPlace");
        s.toCode = f.get("DestinationPlace");
        s.from = FlightData.airports(s.fromCode);
        s.to = FlightData.airports(s.toCode);
        try {
            s.out = LocalDate.parse(f.getOrDefault("OutboundDate", ""));
            s.in = f.containsKey("InboundDate") ? LocalDate.parse(f.get("InboundDate")) : null;
        } catch (RuntimeException e) {
            return json(400, obj("Message", "OutboundDate and InboundDate must be yyyy-MM-dd"));
        }
        if (s.from.isEmpty() || s.to.isEmpty() || (s.in != null && s.in.isBefore(s.out))) {
            return json(400, obj("Message", "unknown place or inbound before outbound"));
        }
        s.adults = number(f.get("Passengers.Adults"), 1);
        s.children = number(f.get("Passengers.Children"), 0);
        s.infants = number(f.get("Passengers.Infants"), 0);
        s.cabin = f.getOrDefault("cabinclass", r.query.getOrDefault("cabinclass", "Economy"));
        s.ask = new Ask(s.adults, s.children, s.infants, s.cabin, f.get("UserInfo.CurrencyId"));
        s.createdMs = System.currentTimeMillis();
        s.created = LocalDateTime.now(ZoneOffset.UTC).withNano(0);
        s.empty = empty;
        s.key = "ls" + (++counter) + "-" + Long.toHexString(random.nextLong() & 0xFFFFFFFFFFFFL);
        sessions.put(s.key, s);
        return answer(r, s, 201);
    }

    /** GET Location: the session's current state; 404 when the session is unknown or older than 30 minutes. */
    synchronized Reply poll(Req r, String key) {
        Session s = live(key);
        return s == null ? json(404, obj("Message", "session not found")) : answer(r, s, 200);
    }

    private Session live(String key) {
        sessions.values().removeIf(x -> System.currentTimeMillis() - x.createdMs > SESSION_LIFE_MS);
        return sessions.get(key);
    }

    private static int number(String v, int dflt) {
        try {
            return Integer.parseInt(v.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    private static String stamp(LocalDateTime t) {
        return t.format(FlightData.STAMP);
    }

    private static String deeplink(Session s) {
        return "http://www.exampletravel.example/transport/flights/" + s.fromCode.toLowerCase(Locale.ROOT) + "/" + s.toCode.toLowerCase(Locale.ROOT) + "/"
                + s.out.format(SHORT) + (s.in == null ? "" : "/" + s.in.format(SHORT)) + "/?adults=" + s.adults
                + "&children=" + s.children + "&infants=" + s.infants + "&cabinclass=" + s.cabin.toLowerCase(Locale.ROOT);
    }

    /**
     * The first answer of a session is pending: BudgetTrips is still live-updating and its quotes are
     * missing. Later answers are complete. Stats describe the whole set; filters, CheapestCarrier, sort
     * and paging apply to the itinerary list only.
     */
    private Reply answer(Req r, Session s, int status) {
        // Whether an answer is pending depends only on the call count: the first answer for a
        // session is always pending and every later one is complete. A live pricing service
        // instead reports pending while its agents have not yet replied.
        boolean pending = s.answers++ == 0;
        List<Itin> all = s.empty ? new ArrayList<>() : FlightData.itineraries(s.from, s.to, s.out, s.in, s.ask);
        Set<String> agentIds = new LinkedHashSet<>();
        for (Itin it : all) for (Option o : it.options) for (Ticket t : o.tickets) agentIds.add(t.agent.id);
        if (pending) for (Itin it : all) it.options.removeIf(o -> o.uses(FlightData.BUDGET));

        Map<String, String> q = r.query;
        List<Itin> list = new ArrayList<>();
        for (Itin it : all) if (matches(it, q)) list.add(it);
        if ("CheapestCarrier".equalsIgnoreCase(q.get("ItineraryFilter"))) {
            Map<String, Itin> best = new LinkedHashMap<>();
            for (Itin it : list) best.merge(it.carrierKey(), it, (a, b) -> b.price() < a.price() ? b : a);
            list = new ArrayList<>(best.values());
        }
        list.sort(order(q.getOrDefault("sorttype", "price"), "desc".equalsIgnoreCase(q.get("sortorder"))));
        int size = number(q.get("pagesize"), 0), index = number(q.get("pageindex"), 0);
        if (size > 0) list = new ArrayList<>(list.subList(Math.min(list.size(), index * size), Math.min(list.size(), (index + 1) * size)));

        Set<String> carrierIds = new LinkedHashSet<>();
        for (Itin it : all) for (Leg l : it.legs()) carrierIds.addAll(l.carrierIds());
        List<Object> carriers = new ArrayList<>(), agents = new ArrayList<>(), requests = new ArrayList<>();
        for (String c : carrierIds) carriers.add(FlightData.carrierJson(FlightData.CARRIERS.get(c)));
        for (String a : agentIds) {
            agents.add(FlightData.agentJson(FlightData.AGENTS.get(a)));
            requests.add(obj("Id", "qr-" + a, "AgentId", a, "HasLiveUpdateInProgress", pending && a.equals(FlightData.BUDGET)));
        }
        List<Object> quotes = new ArrayList<>(), itineraries = new ArrayList<>();
        Map<String, Object> outLegs = new LinkedHashMap<>(), inLegs = new LinkedHashMap<>();
        for (Itin it : list) {
            List<Object> options = new ArrayList<>();
            for (Option o : it.options) {
                List<Object> ids = new ArrayList<>();
                for (Ticket t : o.tickets) {
                    String id = "q" + (quotes.size() + 1);
                    ids.add(id);
                    quotes.add(obj("Id", id, "QuoteRequestId", "qr-" + t.agent.id, "RequestDateTime",
                            stamp(s.created.minusMinutes(FlightData.hash(t.agent.id) % 50)), "Price", t.price));
                }
                options.add(obj("IsAirlineBased", false, "AgentId", o.multi ? null : o.tickets.get(0).agent.id,
                        "QuoteIds", ids, "IsMultiTicket", o.multi));
            }
            Map<String, Object> itin = obj("OutboundLegId", it.out.id);
            if (it.in != null) itin.put("InboundLegId", it.in.id);
            itin.put("PricingOptions", options);
            itineraries.add(itin);
            outLegs.put(it.out.id, legJson(it.out));
            if (it.in != null) inLegs.put(it.in.id, legJson(it.in));
        }
        return json(status, obj("SessionKey", s.key, "WebsiteDeeplinkUrl", deeplink(s),
                "ImageUrls", obj("Carriers", "http://" + r.host + "/images/carriers/", "Agents", "http://" + r.host + "/images/agents/"),
                "Carriers", carriers, "Agents", agents, "Stats", stats(all, s.in != null),
                "QuoteRequests", requests, "Quotes", quotes,
                "OutboundItineraryLegs", new ArrayList<>(outLegs.values()), "InboundItineraryLegs", new ArrayList<>(inLegs.values()),
                "Itineraries", itineraries)).header("Location", "http://" + r.host + "/routedate/v2.0/" + s.key);
    }

    private static Map<String, Object> legJson(Leg l) {
        List<Object> carriers = new ArrayList<>(l.carrierIds());
        return obj("Id", l.id, "OriginStation", String.valueOf(l.from().oid), "DestinationStation", String.valueOf(l.to().oid),
                "Mode", "Flight", "DepartureDateTime", stamp(l.dep()), "ArrivalDateTime", stamp(l.arr()),
                "Duration", l.duration(), "StopsCount", l.stops(), "MarketingCarrierIds", carriers);
    }

    private static Map<String, Object> stats(List<Itin> all, boolean hasInbound) {
        Map<String, Object> carrierStats = new LinkedHashMap<>();
        Set<String> origins = new LinkedHashSet<>(), destinations = new LinkedHashSet<>();
        for (Itin it : all) {
            @SuppressWarnings("unchecked")
            Map<String, Object> cs = (Map<String, Object>) carrierStats.computeIfAbsent(it.carrierKey(),
                    k -> obj("DirectCount", 0, "IndirectCount", 0, "CheapestPrice", it.price()));
            cs.merge(it.stops() == 0 ? "DirectCount" : "IndirectCount", 1, (a, b) -> (Integer) a + (Integer) b);
            cs.put("CheapestPrice", Math.min((Double) cs.get("CheapestPrice"), it.price()));
            origins.add(String.valueOf(it.out.from().oid));
            destinations.add(String.valueOf(it.out.to().oid));
        }
        return obj("OutboundLegStats", legStats(all, false), "InboundLegStats", legStats(hasInbound ? all : List.of(), true),
                "CarrierStats", carrierStats, "OriginStations", new ArrayList<>(origins), "DestinationStations", new ArrayList<>(destinations));
    }

    private static Map<String, Object> legStats(List<Itin> all, boolean inbound) {
        int direct = 0, indirect = 0, multi = 0, min = 0, max = 0;
        for (Itin it : all) {
            Leg l = inbound ? it.in : it.out;
            if (l.stops() == 0) direct++; else indirect++;
            for (Option o : it.options) if (o.multi) { multi++; break; }
            min = min == 0 ? l.duration() : Math.min(min, l.duration());
            max = Math.max(max, l.duration());
        }
        return obj("DirectCount", direct, "IndirectCount", indirect, "MultiTicketCount", multi, "TotalCount", all.size(),
                "MinDuration", min, "MaxDuration", max);
    }

    /** The filter parameters of Filter.toQueryString, with the app's own matching rules. */
    private static boolean matches(Itin it, Map<String, String> q) {
        String stops = q.get("stops");
        if (stops != null && !List.of(stops.split(";")).contains(it.stops() >= 2 ? "2+" : String.valueOf(it.stops()))) return false;
        if (!window(it.out.dep(), q.get("outbounddepartstarttime"), q.get("outbounddepartendtime"))) return false;
        if (it.in != null && !window(it.in.dep(), q.get("inbounddepartstarttime"), q.get("inbounddepartendtime"))) return false;
        if (q.containsKey("duration") && Math.max(it.out.duration(), it.in == null ? 0 : it.in.duration()) > number(q.get("duration"), 0)) {
            return false;
        }
        Set<Place> airports = new HashSet<>();
        for (String key : new String[]{"originairports", "destinationairports"}) {
            for (String code : q.getOrDefault(key, "").split(";")) if (!code.isEmpty()) airports.addAll(FlightData.airports(code));
        }
        if (!airports.isEmpty()) {
            for (Leg l : it.legs()) if (!airports.contains(l.from()) || !airports.contains(l.to())) return false;
        }
        Set<String> carriers = new HashSet<>();
        carriers.add(it.carrierKey());
        for (Leg l : it.legs()) carriers.addAll(l.carrierIds());
        String ex = q.get("excludecarriers"), in = q.get("includecarriers");
        if (ex != null) for (String c : ex.split(";")) if (carriers.contains(c)) return false;
        if (in != null && carriers.stream().noneMatch(List.of(in.split(";"))::contains)) return false;
        if ("mobile".equalsIgnoreCase(q.get("deeplinkwebsitetype"))) {
            it.options.removeIf(o -> o.tickets.stream().anyMatch(t -> !t.agent.mobile));
            return !it.options.isEmpty();
        }
        return true;
    }

    /** Hour window as in Filter.isWithinTimeWindow: from the start hour to the end hour at minute 0. */
    private static boolean window(LocalDateTime t, String start, String end) {
        int min = start == null ? 0 : number(start.split(":")[0], 0), max = end == null ? 24 : number(end.split(":")[0], 24);
        return t.getHour() >= min && (t.getHour() < max || (t.getHour() == max && t.getMinute() == 0));
    }

    private static Comparator<Itin> order(String sort, boolean desc) {
        Comparator<Itin> c;
        LocalDateTime never = LocalDateTime.MAX;
        switch (sort.toLowerCase(Locale.ROOT)) {
            case "outbounddeparttime": c = Comparator.comparing(i -> i.out.dep()); break;
            case "outboundarrivetime": c = Comparator.comparing(i -> i.out.arr()); break;
            case "inbounddeparttime": c = Comparator.comparing(i -> i.in == null ? never : i.in.dep()); break;
            case "inboundarrivetime": c = Comparator.comparing(i -> i.in == null ? never : i.in.arr()); break;
            case "carrier": c = Comparator.comparing(i -> i.out.segs.get(0).f.carrier.name); break;
            case "duration": c = Comparator.comparingInt(i -> i.out.duration() + (i.in == null ? 0 : i.in.duration())); break;
            default: c = Comparator.comparingDouble(Itin::price);
        }
        if (desc) c = c.reversed();
        return c.thenComparingDouble(Itin::price).thenComparing(Itin::key);
    }

    // ---- booking ----

    /**
     * Booking details of one itinerary of the session: a booking option per pricing option, a booking
     * item per ticket. On the first request (or refresh=true) the agents that are not airlines are
     * Pending; after that QuickFares is Current and BudgetTrips Current, Estimated or NotAvailable.
     */
    synchronized Reply booking(Req r, String key, String legIds) {
        Session s = live(key);
        if (s == null || s.empty) return json(404, obj("Message", "session not found"));
        Itin found = null;
        for (Itin it : FlightData.itineraries(s.from, s.to, s.out, s.in, s.ask)) if (it.key().equals(legIds)) found = it;
        if (found == null) return json(404, obj("Message", "itinerary not found in this session"));
        if (r.query.containsKey("refresh")) s.bookingAnswers.remove(legIds);
        int n = s.bookingAnswers.merge(legIds, 1, Integer::sum) - 1;
        int pendingCount = 0;
        Set<String> statuses = new HashSet<>();
        Set<String> carrierIds = new LinkedHashSet<>(), agentIds = new LinkedHashSet<>();
        List<Map<String, Object>> options = new ArrayList<>();
        String other = s.ask.currency.equals("GBP") ? "EUR" : "GBP";
        for (Option o : found.options) {
            List<Object> items = new ArrayList<>();
            String optionStatus = "Current";
            for (Ticket t : o.tickets) {
                String st = status(t.agent, n, found.key());
                statuses.add(st);
                if (st.equals("Pending")) pendingCount++;
                if (!st.equals("Current") && !optionStatus.equals("Pending")) optionStatus = st;
                agentIds.add(t.agent.id);
                String link = "/book/" + t.agent.id + "/" + found.key() + "?currency=" + s.ask.currency + "&price=" + t.price;
                Map<String, Object> item = obj("AgentId", t.agent.id, "Status", st, "Price", t.price, "AlternativeCurrency", other,
                        "AlternativePrice", Math.round(t.price / s.ask.rate * FlightData.rate(other) * 100) / 100.0,
                        "MinQuoteDateTime", stamp(s.created.plusSeconds(n)), "DeeplinkUrl", link);
                ends(item, "Outbound", t, found.out);
                if (found.in != null) ends(item, "Inbound", t, found.in);
                items.add(item);
            }
            options.add(obj("IsAirlineBased", false, "IsMultiTicket", o.multi, "Status", optionStatus, "Price", o.price(),
                    "BookingDeeplinkUrl", "http://www.exampletravel.example/book/" + (o.multi ? "multi" : o.tickets.get(0).agent.id) + "/" + found.key()
                            + "?currency=" + s.ask.currency, "BookingItems", items));
        }
        options.sort(Comparator.comparingDouble(m -> (Double) m.get("Price")));
        for (Leg l : found.legs()) carrierIds.addAll(l.carrierIds());
        List<Object> carriers = new ArrayList<>(), agents = new ArrayList<>();
        for (String c : carrierIds) carriers.add(FlightData.carrierJson(FlightData.CARRIERS.get(c)));
        for (String a : agentIds) agents.add(FlightData.agentJson(FlightData.AGENTS.get(a)));
        return json(200, obj("Id", found.key(), "SessionKey", s.key, "WebsiteDeeplinkUrl", deeplink(s), "PendingCount", pendingCount,
                "HasCurrent", statuses.contains("Current"), "HasFailed", statuses.contains("Failed"),
                "HasNotAvailable", statuses.contains("NotAvailable"), "HasEstimated", statuses.contains("Estimated"),
                "Carriers", carriers, "Agents", agents,
                "OutboundSegments", segments(found.out), "InboundSegments", found.in == null ? List.of() : segments(found.in),
                "BookingOptions", options));
    }

    private static String status(Agent a, int answer, String itinKey) {
        if (a.isCarrier()) return "Current";
        if (answer == 0) return "Pending";
        if (a.id.equals(FlightData.QUICK)) return "Current";
        // After the first booking request, a non-QuickFares agent's status is fixed per itinerary
        // by a hash of the itinerary key rather than taken from any agent reply. A live service
        // would get these statuses from the agents themselves.
        int h = FlightData.hash(itinKey) % 4;
        return h == 0 ? "NotAvailable" : h == 1 ? "Estimated" : "Current";
    }

    /** Where a ticket's part of a leg starts and ends, and when it departs. */
    private static void ends(Map<String, Object> item, String prefix, Ticket t, Leg l) {
        List<Seg> mine = new ArrayList<>(l.segs);
        mine.retainAll(t.segs);
        if (mine.isEmpty()) return;
        item.put(prefix + "OriginStation", String.valueOf(mine.get(0).f.from.oid));
        item.put(prefix + "DestinationStation", String.valueOf(mine.get(mine.size() - 1).f.to.oid));
        item.put(prefix + "DepartureDateTime", stamp(mine.get(0).dep));
    }

    private static List<Object> segments(Leg l) {
        List<Object> out = new ArrayList<>();
        for (Seg s : l.segs) {
            out.add(obj("Id", s.id(), "OriginStation", String.valueOf(s.f.from.oid), "DestinationStation", String.valueOf(s.f.to.oid),
                    "DepartureDateTime", stamp(s.dep), "ArrivalDateTime", stamp(s.arr), "Duration", s.f.duration,
                    "MarketingCarrierId", s.f.carrier.id, "FlightNumber", String.valueOf(s.f.number)));
        }
        return out;
    }

    // ---- browse ----

    /** Memo of the cheapest leg per airport sets, date and direct-only flag, for one request. */
    private static final class Cheapest {
        final Map<String, Leg> memo = new HashMap<>();
        final boolean direct;

        Cheapest(boolean direct) { this.direct = direct; }

        Leg get(List<Place> a, List<Place> b, LocalDate d) {
            String k = a + ">" + b + d;
            if (!memo.containsKey(k)) memo.put(k, FlightData.cheapest(a, b, d, direct));
            return memo.get(k);
        }

        /** Cheapest outbound day in [ow] plus cheapest later inbound day in [iw]; null if none. */
        Leg[] pair(List<Place> a, List<Place> b, LocalDate[] ow, LocalDate[] iw) {
            Map<LocalDate, Leg> bestFrom = new HashMap<>();
            Leg cur = null;
            for (LocalDate d = iw[1]; !d.isBefore(iw[0]); d = d.minusDays(1)) {
                Leg l = get(b, a, d);
                if (l != null && (cur == null || l.price() < cur.price())) cur = l;
                bestFrom.put(d, cur);
            }
            Leg[] best = null;
            for (LocalDate d = ow[0]; !d.isAfter(ow[1]); d = d.plusDays(1)) {
                LocalDate first = d.plusDays(1).isBefore(iw[0]) ? iw[0] : d.plusDays(1);
                Leg o = get(a, b, d), i = first.isAfter(iw[1]) ? null : bestFrom.get(first);
                if (o != null && i != null && (best == null || o.price() + i.price() < best[0].price() + best[1].price())) {
                    best = new Leg[]{o, i};
                }
            }
            return best;
        }

        Leg single(List<Place> a, List<Place> b, LocalDate[] w) {
            Leg best = null;
            for (LocalDate d = w[0]; !d.isAfter(w[1]); d = d.plusDays(1)) {
                Leg l = get(a, b, d);
                if (l != null && (best == null || l.price() < best.price())) best = l;
            }
            return best;
        }
    }

    /** yyyy-MM-dd, yyyy-MM, yyyy (from today when it is this year) or ANYTIME (the next 365 days). */
    private static LocalDate[] window(String v) {
        LocalDate today = LocalDate.now();
        if (v.equalsIgnoreCase("ANYTIME")) return new LocalDate[]{today, today.plusDays(364)};
        if (v.matches("\\d{4}")) {
            LocalDate start = LocalDate.of(Integer.parseInt(v), 1, 1), end = start.plusYears(1).minusDays(1);
            return new LocalDate[]{today.isAfter(start) && !today.isAfter(end) ? today : start, end};
        }
        if (v.matches("\\d{4}-\\d{2}")) {
            YearMonth m = YearMonth.parse(v);
            return new LocalDate[]{m.atDay(1), m.atEndOfMonth()};
        }
        LocalDate d = LocalDate.parse(v);
        return new LocalDate[]{d, d};
    }

    /** /browse/1.0/{country}/{currency}/{locale}/{destinations|origins|calendar}/{from}/{to}/{out}[/{in}] */
    synchronized Reply browse(Req r, String[] p, boolean empty) {
        Ask ask = new Ask(1, 0, 0, "Economy", p[3]);
        String kind = p[5].toLowerCase(Locale.ROOT), fromCode = p[6], toCode = p[7];
        List<Place> from = FlightData.airports(fromCode), to = FlightData.airports(toCode);
        LocalDate[] ow, iw;
        try {
            ow = window(p[8]);
            iw = p.length > 9 ? window(p[9]) : null;
        } catch (RuntimeException e) {
            return json(400, obj("Message", "dates must be yyyy-MM-dd, yyyy-MM, yyyy or ANYTIME"));
        }
        if (from.isEmpty() || to.isEmpty() || !List.of("destinations", "origins", "calendar").contains(kind)) {
            return json(400, obj("Message", "unknown place or browse kind"));
        }
        Cheapest cheap = new Cheapest("true".equalsIgnoreCase(r.query.get("directonly")));
        Map<String, Object> root = obj("Carriers", FlightData.allCarriers(), "Agents", FlightData.allAgents());
        if (kind.equals("calendar")) {
            root.put("Quotes", empty ? List.of() : p[8].equalsIgnoreCase("ANYTIME") ? months(cheap, from, to, ow, iw, ask)
                    : days(cheap, from, to, ow, iw, ask));
            return json(200, root);
        }
        Set<Place> exclude = new HashSet<>();
        for (String c : r.query.getOrDefault("excludeplaces", "").split(";")) if (!c.isEmpty()) exclude.addAll(FlightData.airports(c));
        List<Object[]> groups = new ArrayList<>(); // {originCode, destinationCode, from airports, to airports, name}
        if (kind.equals("origins")) {
            // Browse results are worked out here from the local FlightData tables rather than from
            // cached market prices. For example, with two origin airports and no excluded places,
            // the response holds at most two routes, one per origin airport.
            for (Place o : from) if (!exclude.contains(o)) groups.add(new Object[]{o.code, toCode, List.of(o), minus(to, List.of(o), exclude), o.name});
        } else if (toCode.equalsIgnoreCase("Everywhere")) {
            for (Place c : FlightData.BY_OID.values()) {
                if (c.type == 15) groups.add(new Object[]{fromCode, c.code, from, minus(FlightData.airports(c.code), from, exclude), c.name});
            }
        } else {
            for (Place d : minus(to, from, exclude)) groups.add(new Object[]{fromCode, d.code, from, List.of(d), d.name});
        }
        List<Map<String, Object>> routes = new ArrayList<>();
        for (Object[] g : empty ? List.<Object[]>of() : groups) {
            @SuppressWarnings("unchecked") List<Place> a = (List<Place>) g[2], b = (List<Place>) g[3];
            if (a.isEmpty() || b.isEmpty()) continue;
            List<Object> quotes = new ArrayList<>();
            Map<String, Object> q = routeQuote(cheap, a, b, ow, iw, ask);
            if (q == null) continue;
            quotes.add(q);
            if (!(Boolean) q.get("Direct") && !cheap.direct) {
                Map<String, Object> dq = routeQuote(new Cheapest(true), a, b, ow, iw, ask);
                if (dq != null) quotes.add(dq);
            }
            int flights = 0;
            for (FlightData.Flight f : FlightData.FLIGHTS) {
                if ((a.contains(f.from) && b.contains(f.to)) || (b.contains(f.from) && a.contains(f.to))) flights++;
            }
            routes.add(obj("OriginCode", g[0], "DestinationCode", g[1], "Direct", flights > 0, "PopularityRank", flights,
                    "Quotes", quotes, "_name", g[4]));
        }
        List<Map<String, Object>> byFlights = new ArrayList<>(routes);
        byFlights.sort(Comparator.comparingInt(m -> -(Integer) m.get("PopularityRank")));
        for (int i = 0; i < byFlights.size(); i++) byFlights.get(i).put("PopularityRank", i + 1);
        routes.sort(Comparator.comparingDouble((Map<String, Object> m) -> minPrice(m)).thenComparing(m -> (String) m.get("_name")));
        for (Map<String, Object> m : routes) m.remove("_name");
        root.put("Routes", routes);
        return json(200, root);
    }

    @SuppressWarnings("unchecked")
    private static double minPrice(Map<String, Object> route) {
        double p = Double.MAX_VALUE;
        for (Object q : (List<Object>) route.get("Quotes")) p = Math.min(p, (Double) ((Map<String, Object>) q).get("Price"));
        return p;
    }

    private static List<Place> minus(List<Place> l, List<Place> a, Set<Place> b) {
        List<Place> out = new ArrayList<>(l);
        out.removeAll(a);
        out.removeAll(b);
        return out;
    }

    private static Map<String, Object> routeQuote(Cheapest cheap, List<Place> a, List<Place> b, LocalDate[] ow, LocalDate[] iw, Ask ask) {
        if (iw == null) {
            Leg o = cheap.single(a, b, ow);
            return o == null ? null : quote(o, null, ask);
        }
        Leg[] pair = cheap.pair(a, b, ow, iw);
        return pair == null ? null : quote(pair[0], pair[1], ask);
    }

    /** A browse quote; out or in may be null (one-way outbound, or inbound-only). */
    static Map<String, Object> quote(Leg out, Leg in, Ask ask) {
        double gbp = (out == null ? 0 : out.price()) + (in == null ? 0 : in.price());
        Map<String, Object> q = obj("Price", ask.money(out != null && in != null ? gbp * 0.95 : gbp),
                "Direct", (out == null || out.stops() == 0) && (in == null || in.stops() == 0));
        for (Leg l : out == null ? new Leg[]{in} : in == null ? new Leg[]{out} : new Leg[]{out, in}) {
            String p = l == out ? "Outbound_" : "Inbound_";
            List<Object> agents = new ArrayList<>();
            for (String c : l.carrierIds()) agents.add("ag" + c);
            q.put(p + "DepartureDate", stamp(l.dep().toLocalDate().atStartOfDay()));
            q.put(p + "ArrivalDate", stamp(l.arr().toLocalDate().atStartOfDay()));
            q.put(p + "FromStationId", l.from().code);
            q.put(p + "ToStationId", l.to().code);
            q.put(p + "CarrierIds", new ArrayList<Object>(l.carrierIds()));
            q.put(p + "AgentIds", agents);
        }
        return q;
    }

    /** Calendar month(s): one-way quotes per day of the outbound month (and inbound month), plus per outbound day the cheapest return. */
    private static List<Object> days(Cheapest cheap, List<Place> from, List<Place> to, LocalDate[] ow, LocalDate[] iw, Ask ask) {
        List<Object> quotes = new ArrayList<>();
        for (LocalDate d = ow[0]; !d.isAfter(ow[1]); d = d.plusDays(1)) {
            Leg o = cheap.get(from, to, d);
            if (o != null) quotes.add(quote(o, null, ask));
        }
        if (iw == null) return quotes;
        for (LocalDate d = iw[0]; !d.isAfter(iw[1]); d = d.plusDays(1)) {
            Leg i = cheap.get(to, from, d);
            if (i != null) quotes.add(quote(null, i, ask));
        }
        for (LocalDate d = ow[0]; !d.isAfter(ow[1]); d = d.plusDays(1)) {
            Leg[] pair = cheap.pair(from, to, new LocalDate[]{d, d}, iw);
            if (pair != null) quotes.add(quote(pair[0], pair[1], ask));
        }
        return quotes;
    }

    /** ANYTIME calendar: the cheapest quote per outbound month (one-way) or per outbound/inbound month pair. */
    private static List<Object> months(Cheapest cheap, List<Place> from, List<Place> to, LocalDate[] ow, LocalDate[] iw, Ask ask) {
        List<Object> quotes = new ArrayList<>();
        for (YearMonth m = YearMonth.from(ow[0]); !m.isAfter(YearMonth.from(ow[1])); m = m.plusMonths(1)) {
            LocalDate[] mw = clip(m, ow);
            if (iw == null) {
                Leg o = cheap.single(from, to, mw);
                if (o != null) quotes.add(quote(o, null, ask));
                continue;
            }
            for (YearMonth n = m; !n.isAfter(YearMonth.from(iw[1])); n = n.plusMonths(1)) {
                LocalDate[] nw = clip(n, iw);
                if (nw[0].isAfter(nw[1])) continue;
                Leg[] pair = cheap.pair(from, to, mw, nw);
                if (pair != null) quotes.add(quote(pair[0], pair[1], ask));
            }
        }
        return quotes;
    }

    private static LocalDate[] clip(YearMonth m, LocalDate[] w) {
        LocalDate a = m.atDay(1), b = m.atEndOfMonth();
        return new LocalDate[]{a.isBefore(w[0]) ? w[0] : a, b.isAfter(w[1]) ? w[1] : b};
    }

    // ---- autosuggest ----

    /** Places whose code starts with the term or whose name (or a word of it) does, in the asked locale; at most 10. */
    Reply autosuggest(String locale, String term, boolean empty) {
        // The empty flag or a blank term gives an empty Places list without searching the place
        // table.
        String t = term.trim().toLowerCase(Locale.ROOT);
        List<Place> hits = new ArrayList<>();
        for (Place p : empty || t.isEmpty() ? List.<Place>of() : FlightData.BY_OID.values()) {
            String name = p.name(locale).toLowerCase(Locale.ROOT), en = p.name.toLowerCase(Locale.ROOT);
            if (p.code.toLowerCase(Locale.ROOT).startsWith(t) || name.startsWith(t) || name.contains(" " + t)
                    || en.startsWith(t) || en.contains(" " + t)) {
                hits.add(p);
            }
        }
        hits.sort(Comparator.comparing((Place p) -> !p.code.equalsIgnoreCase(t))
                .thenComparingInt(p -> p.type == 12 ? 0 : p.type == 11 ? 1 : 2).thenComparing(p -> p.name(locale)));
        List<Object> out = new ArrayList<>();
        for (Place p : hits.subList(0, Math.min(10, hits.size()))) {
            Place country = FlightData.BY_OID.get(p.country);
            out.add(obj("PlaceId", String.valueOf(p.oid), "PlaceCode", p.code, "PlaceName", p.name(locale), "PlaceType", p.type,
                    "CityId", String.valueOf(p.type == 11 ? p.parent : p.type == 12 ? p.oid : 0),
                    "CountryId", String.valueOf(p.country), "CountryName", country.name(locale)));
        }
        return json(200, obj("Places", out));
    }
}
