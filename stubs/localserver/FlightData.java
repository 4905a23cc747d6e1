// Local replacement for the flight search / account servers, for tests and the start command; listens on loopback only.
// This file: the server's own small data set (places of src/main/db/places.sql, carriers, agents, a flight
// schedule) and the computations every answer is built from (legs, itineraries, prices per agent).
package localserver;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Fares come from the fixed schedule and the price formulas in this class, worked out again on
 * each call, whereas the real search service quotes fares it gathers from airlines and agents.
 */
final class FlightData {

    static final class Place {
        final long oid, parent, country;
        final int type;
        final String code, name, nameEs;
        final double lat, lon;

        Place(long oid, int type, String code, String name, String nameEs, long parent, long country, double lat, double lon) {
            this.oid = oid; this.type = type; this.code = code; this.name = name; this.nameEs = nameEs;
            this.parent = parent; this.country = country; this.lat = lat; this.lon = lon;
        }

        String name(String locale) {
            return locale != null && locale.toLowerCase(Locale.ROOT).startsWith("es") && nameEs != null ? nameEs : name;
        }
    }

    static final class Carrier {
        final String id, name, code;
        final double priceFactor;

        Carrier(String id, String name, String code, double priceFactor) {
            this.id = id; this.name = name; this.code = code; this.priceFactor = priceFactor;
        }
    }

    static final class Agent {
        final String id, name, carrierId, bookingNumber;
        final boolean mobile, facilitated, monetized;

        Agent(String id, String name, String carrierId, String bookingNumber, boolean mobile, boolean facilitated, boolean monetized) {
            this.id = id; this.name = name; this.carrierId = carrierId; this.bookingNumber = bookingNumber;
            this.mobile = mobile; this.facilitated = facilitated; this.monetized = monetized;
        }

        boolean isCarrier() { return carrierId != null; }
    }

    static final class Flight {
        final Carrier carrier;
        final int number, depMinute, duration;
        final Place from, to;
        final double base;

        Flight(Carrier carrier, int number, Place from, Place to, int depMinute, int duration, double base) {
            this.carrier = carrier; this.number = number; this.from = from; this.to = to;
            this.depMinute = depMinute; this.duration = duration; this.base = base;
        }

        /** The first departure of the day runs daily; later ones skip one weekday each. */
        boolean operates(LocalDate d) {
            return depMinute < 9 * 60 || (d.getDayOfWeek().getValue() + number) % 7 != 0;
        }

        /** Adult economy fare in GBP on a date: 0.8..1.3 of the base, plus 10% on Fridays and Sundays, +-20% by season (peak in July). */
        double price(LocalDate d) {
            int h = Math.floorMod((int) (number * 31L + d.toEpochDay() * 17L + (d.toEpochDay() * d.toEpochDay()) % 97), 50);
            DayOfWeek w = d.getDayOfWeek();
            double peak = (w == DayOfWeek.FRIDAY || w == DayOfWeek.SUNDAY) ? 0.1 : 0;
            double season = 0.2 * Math.cos(2 * Math.PI * (d.getDayOfYear() - 200) / 365.0);
            return base * (0.8 + h / 100.0 + peak + season);
        }
    }

    /** One flight on one date. */
    static final class Seg {
        final Flight f;
        final LocalDateTime dep, arr;
        final double price;

        Seg(Flight f, LocalDate d) {
            this.f = f;
            this.dep = d.atStartOfDay().plusMinutes(f.depMinute);
            this.arr = dep.plusMinutes(f.duration);
            this.price = f.price(d);
        }

        String id() { return f.carrier.code + f.number + "-" + dep.format(DAY_ID); }
    }

    /** A one-way journey of one or two segments; the id names its flights and dates. */
    static final class Leg {
        final List<Seg> segs;
        final String id;

        Leg(List<Seg> segs) {
            this.segs = segs;
            StringBuilder b = new StringBuilder();
            for (Seg s : segs) b.append(b.length() > 0 ? "_" : "").append(s.id());
            this.id = b.toString();
        }

        Place from() { return segs.get(0).f.from; }
        Place to() { return segs.get(segs.size() - 1).f.to; }
        LocalDateTime dep() { return segs.get(0).dep; }
        LocalDateTime arr() { return segs.get(segs.size() - 1).arr; }
        int stops() { return segs.size() - 1; }
        int duration() { return (int) java.time.Duration.between(dep(), arr()).toMinutes(); }

        double price() {
            double p = 0;
            for (Seg s : segs) p += s.price;
            return p;
        }

        List<String> carrierIds() {
            Set<String> ids = new LinkedHashSet<>();
            for (Seg s : segs) ids.add(s.f.carrier.id);
            return new ArrayList<>(ids);
        }
    }

    /** One ticket bought from one agent, covering some segments of an itinerary. */
    static final class Ticket {
        final Agent agent;
        final List<Seg> segs;
        final double price;

        Ticket(Agent agent, List<Seg> segs, double price) { this.agent = agent; this.segs = segs; this.price = price; }
    }

    static final class Option {
        final List<Ticket> tickets;
        final boolean multi;

        Option(List<Ticket> tickets, boolean multi) { this.tickets = tickets; this.multi = multi; }

        double price() {
            double p = 0;
            for (Ticket t : tickets) p += t.price;
            return Math.round(p * 100) / 100.0;
        }

        boolean uses(String agentId) {
            for (Ticket t : tickets) if (t.agent.id.equals(agentId)) return true;
            return false;
        }
    }

    static final class Itin {
        final Leg out, in;
        final List<Option> options;

        Itin(Leg out, Leg in, List<Option> options) { this.out = out; this.in = in; this.options = options; }

        double price() {
            double p = Double.MAX_VALUE;
            for (Option o : options) p = Math.min(p, o.price());
            return p;
        }

        List<Leg> legs() { return in == null ? List.of(out) : List.of(out, in); }

        int stops() { return in == null ? out.stops() : Math.max(out.stops(), in.stops()); }

        /** A carrier id when one carrier flies every segment, else MULTI. */
        String carrierKey() {
            Set<String> ids = new LinkedHashSet<>(out.carrierIds());
            if (in != null) ids.addAll(in.carrierIds());
            return ids.size() == 1 ? ids.iterator().next() : "MULTI";
        }

        String key() { return out.id + (in == null ? "" : ";" + in.id); }
    }

    /** What a search asks for, in the form both the session and browse need. */
    static final class Ask {
        double passengers = 1, cabin = 1, rate = 1;
        String currency = "GBP";

        Ask(int adults, int children, int infants, String cabinClass, String currency) {
            this.passengers = Math.max(1, adults) + 0.75 * children + 0.1 * infants;
            this.cabin = cabinFactor(cabinClass);
            this.currency = currency == null || currency.isEmpty() ? "GBP" : currency.toUpperCase(Locale.ROOT);
            this.rate = rate(this.currency);
        }

        double money(double gbpPerAdult) {
            return Math.round(gbpPerAdult * passengers * cabin * rate * 100) / 100.0;
        }
    }

    static final DateTimeFormatter DAY_ID = DateTimeFormatter.ofPattern("yyyyMMdd");
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    static final Map<Long, Place> BY_OID = new LinkedHashMap<>();
    static final Map<String, Place> BY_CODE = new LinkedHashMap<>();
    static final Map<String, Carrier> CARRIERS = new LinkedHashMap<>();
    static final Map<String, Agent> AGENTS = new LinkedHashMap<>();
    static final List<Flight> FLIGHTS = new ArrayList<>();
    static final Map<String, List<Flight>> FROM = new LinkedHashMap<>();
    static final String QUICK = "qfar", BUDGET = "btrp";

    private static final Object[][] PLACES = {
        {1L, 15, "UK", "United Kingdom", "Reino Unido", 0L, 1L, 54.0, -2.0},
        {2L, 15, "ES", "Spain", "España", 0L, 2L, 40.0, -4.0},
        {3L, 15, "FR", "France", "Francia", 0L, 3L, 46.0, 2.0},
        {4L, 15, "DE", "Germany", "Alemania", 0L, 4L, 51.0, 10.0},
        {5L, 15, "US", "United States", "Estados Unidos", 0L, 5L, 38.0, -97.0},
        {101L, 12, "LOND", "London", "Londres", 1L, 1L, 51.507, -0.128},
        {102L, 12, "EDIN", "Edinburgh", "Edimburgo", 1L, 1L, 55.953, -3.189},
        {103L, 12, "MANC", "Manchester", null, 1L, 1L, 53.480, -2.242},
        {104L, 12, "BARC", "Barcelona", null, 2L, 2L, 41.385, 2.173},
        {105L, 12, "MADR", "Madrid", null, 2L, 2L, 40.417, -3.704},
        {106L, 12, "PARI", "Paris", "París", 3L, 3L, 48.857, 2.352},
        {107L, 12, "BERL", "Berlin", "Berlín", 4L, 4L, 52.520, 13.405},
        {108L, 12, "NYCA", "New York", "Nueva York", 5L, 5L, 40.713, -74.006},
        {1001L, 11, "LHR", "London Heathrow", "Londres Heathrow", 101L, 1L, 51.470, -0.454},
        {1002L, 11, "LGW", "London Gatwick", "Londres Gatwick", 101L, 1L, 51.153, -0.182},
        {1003L, 11, "STN", "London Stansted", "Londres Stansted", 101L, 1L, 51.886, 0.239},
        {1004L, 11, "EDI", "Edinburgh", "Edimburgo", 102L, 1L, 55.950, -3.373},
        {1005L, 11, "MAN", "Manchester", null, 103L, 1L, 53.354, -2.275},
        {1006L, 11, "BCN", "Barcelona El Prat", null, 104L, 2L, 41.297, 2.078},
        {1007L, 11, "MAD", "Madrid Barajas", null, 105L, 2L, 40.472, -3.561},
        {1008L, 11, "CDG", "Paris Charles de Gaulle", "París Charles de Gaulle", 106L, 3L, 49.010, 2.548},
        {1009L, 11, "ORY", "Paris Orly", "París Orly", 106L, 3L, 48.723, 2.379},
        {1010L, 11, "BER", "Berlin Brandenburg", "Berlín Brandeburgo", 107L, 4L, 52.366, 13.503},
        {1011L, 11, "JFK", "New York John F. Kennedy", "Nueva York John F. Kennedy", 108L, 5L, 40.641, -73.778},
        {1012L, 11, "EWR", "Newark Liberty", null, 108L, 5L, 40.690, -74.174},
    };

    /** Airport pairs flown in both directions, with the carriers on each. */
    private static final String[][] ROUTES = {
        {"LHR", "CDG", "901", "903"}, {"LHR", "MAD", "901", "902"}, {"LHR", "BCN", "901"}, {"LHR", "JFK", "901", "905"},
        {"LHR", "BER", "901"}, {"LHR", "EDI", "901"}, {"LHR", "MAN", "901"}, {"LGW", "BCN", "902"}, {"LGW", "EDI", "901"},
        {"LGW", "ORY", "903"}, {"LGW", "MAD", "902"}, {"STN", "BER", "904"}, {"STN", "BCN", "904"}, {"STN", "MAD", "904"},
        {"MAN", "CDG", "903"}, {"MAN", "JFK", "905"}, {"EDI", "CDG", "903"}, {"EDI", "BER", "904"}, {"CDG", "JFK", "903", "905"},
        {"EWR", "LHR", "905"}, {"EWR", "CDG", "905"}, {"MAD", "JFK", "902"}, {"MAD", "BCN", "902"}, {"CDG", "BER", "903", "904"},
        {"ORY", "MAD", "902"}, {"ORY", "BCN", "903"}, {"BER", "MAD", "904"}, {"BER", "BCN", "904"}, {"CDG", "MAD", "903"},
    };

    static {
        for (Object[] p : PLACES) {
            Place place = new Place((Long) p[0], (Integer) p[1], (String) p[2], (String) p[3], (String) p[4],
                    (Long) p[5], (Long) p[6], (Double) p[7], (Double) p[8]);
            BY_OID.put(place.oid, place);
            BY_CODE.put(place.code, place);
        }
        for (Carrier c : Arrays.asList(new Carrier("901", "Albion Airways", "AW", 1.0), new Carrier("902", "Meseta Air", "MZ", 0.95),
                new Carrier("903", "Seine Aviation", "SX", 1.05), new Carrier("904", "Spree Jet", "SJ", 0.7),
                new Carrier("905", "Liberty Atlantic", "LQ", 1.1))) {
            CARRIERS.put(c.id, c);
            AGENTS.put("ag" + c.id, new Agent("ag" + c.id, c.name, c.id, "+44 20 7946 0" + c.id, c.id.compareTo("903") <= 0, false, true));
        }
        AGENTS.put(QUICK, new Agent(QUICK, "QuickFares", null, "", true, true, true));
        AGENTS.put(BUDGET, new Agent(BUDGET, "BudgetTrips", null, "+44 90 7946 0000", false, false, false));
        for (int r = 0; r < ROUTES.length; r++) {
            for (int dir = 0; dir < 2; dir++) {
                Place a = BY_CODE.get(ROUTES[r][dir]), b = BY_CODE.get(ROUTES[r][1 - dir]);
                double km = km(a, b);
                for (int c = 2; c < ROUTES[r].length; c++) {
                    Carrier carrier = CARRIERS.get(ROUTES[r][c]);
                    int n = 1 + Math.floorMod((a.code + b.code + carrier.id).hashCode(), 3);
                    for (int k = 0; k < n; k++) {
                        int dep = 6 * 60 + 30 + k * 300 + 5 * Math.floorMod((carrier.code + a.code + b.code + k).hashCode(), 18);
                        int dur = 5 * (int) Math.round((km / 780 * 60 + 35) / 5);
                        double base = Math.round((25 + 0.07 * km) * carrier.priceFactor);
                        Flight f = new Flight(carrier, 100 + r * 6 + dir * 3 + k, a, b, dep, dur, base);
                        FLIGHTS.add(f);
                        FROM.computeIfAbsent(a.code, x -> new ArrayList<>()).add(f);
                    }
                }
            }
        }
    }

    static double km(Place a, Place b) {
        double la1 = Math.toRadians(a.lat), la2 = Math.toRadians(b.lat), dl = Math.toRadians(b.lon - a.lon);
        double x = Math.sin((la2 - la1) / 2), y = Math.sin(dl / 2);
        return 2 * 6371 * Math.asin(Math.sqrt(x * x + Math.cos(la1) * Math.cos(la2) * y * y));
    }

    static double cabinFactor(String cabin) {
        if (cabin == null) return 1;
        switch (cabin.toLowerCase(Locale.ROOT)) {
            case "premiumeconomy": return 1.6;
            case "business": return 3;
            case "first": return 5;
            default: return 1;
        }
    }

    /** Units of a currency per pound. Unknown codes are priced as pounds. */
    static double rate(String currency) {
        // The exchange rates are fixed constants in this switch, whereas the real service converts
        // at current rates.
        switch (currency) {
            case "EUR": return 1.17;
            case "USD": return 1.27;
            case "CAD": return 1.72;
            case "AUD": return 1.93;
            case "CHF": return 1.12;
            case "SEK": case "NOK": return 13.4;
            case "DKK": return 8.7;
            case "JPY": return 190;
            case "CNY": return 9.2;
            case "INR": return 105;
            default: return 1;
        }
    }

    static Place place(String code) {
        return code == null ? null : BY_CODE.get(code.toUpperCase(Locale.ROOT));
    }

    /** The airports a place code stands for: itself, a city's, a country's, or all for Everywhere. */
    static List<Place> airports(String code) {
        List<Place> out = new ArrayList<>();
        Place p = place(code);
        for (Place a : BY_OID.values()) {
            if (a.type != 11) continue;
            if ("everywhere".equalsIgnoreCase(code) || (p != null && (a == p || a.parent == p.oid || (p.type == 15 && a.country == p.oid)))) {
                out.add(a);
            }
        }
        return out;
    }

    static List<Seg> departures(Place from, LocalDate d) {
        List<Seg> out = new ArrayList<>();
        for (Flight f : FROM.getOrDefault(from.code, List.of())) {
            if (f.operates(d)) out.add(new Seg(f, d));
        }
        return out;
    }

    /**
     * Direct and one-stop legs between two airport sets on a date, best first (direct, then cheaper);
     * at most max of them. A stop is made at an airport outside both sets, with 45 minutes to 6 hours
     * to change.
     */
    static List<Leg> legs(Collection<Place> from, Collection<Place> to, LocalDate d, boolean directOnly, int max) {
        List<Leg> out = new ArrayList<>();
        for (Place a : from) {
            for (Seg s1 : departures(a, d)) {
                Place h = s1.f.to;
                if (to.contains(h)) {
                    out.add(new Leg(List.of(s1)));
                } else if (!directOnly && !from.contains(h)) {
                    for (int plus = 0; plus < 2; plus++) {
                        for (Seg s2 : departures(h, s1.arr.toLocalDate().plusDays(plus))) {
                            long wait = java.time.Duration.between(s1.arr, s2.dep).toMinutes();
                            if (to.contains(s2.f.to) && wait >= 45 && wait <= 360) out.add(new Leg(List.of(s1, s2)));
                        }
                    }
                }
            }
        }
        out.sort(Comparator.comparingInt(Leg::stops).thenComparingDouble(Leg::price).thenComparing(Leg::dep));
        return out.size() > max ? new ArrayList<>(out.subList(0, max)) : out;
    }

    /** The cheapest leg between two airport sets on a date, or null. */
    static Leg cheapest(Collection<Place> from, Collection<Place> to, LocalDate d, boolean directOnly) {
        Leg best = null;
        for (Leg l : legs(from, to, d, directOnly, Integer.MAX_VALUE)) {
            if (best == null || l.price() < best.price()) best = l;
        }
        return best;
    }

    /**
     * The itineraries for a route and dates, each with its pricing options: the airline's own agent
     * for a one-carrier itinerary, QuickFares always, BudgetTrips on two in three, and for a mixed
     * itinerary a multi-ticket option made of one airline ticket per carrier.
     */
    static List<Itin> itineraries(List<Place> from, List<Place> to, LocalDate out, LocalDate in, Ask ask) {
        List<Itin> result = new ArrayList<>();
        List<Leg> outs = legs(from, to, out, false, in == null ? 20 : 10);
        List<Leg> ins = in == null ? null : legs(to, from, in, false, 10);
        for (Leg o : outs) {
            for (Leg i : ins == null ? java.util.Collections.<Leg>singletonList(null) : ins) {
                if (i != null && !i.dep().isAfter(o.arr())) continue;
                result.add(new Itin(o, i, options(o, i, ask)));
            }
        }
        return result;
    }

    static int hash(String s) {
        return Math.floorMod(s.hashCode() * 31 + 7, 1000);
    }

    private static List<Option> options(Leg o, Leg i, Ask ask) {
        List<Seg> all = new ArrayList<>(o.segs);
        if (i != null) all.addAll(i.segs);
        double base = o.price() + (i == null ? 0 : i.price());
        double single = base * (i == null ? 1 : 0.95);
        String key = o.id + (i == null ? "" : i.id);
        List<Option> options = new ArrayList<>();
        Set<String> carriers = new LinkedHashSet<>();
        for (Seg s : all) carriers.add(s.f.carrier.id);
        if (carriers.size() == 1) {
            options.add(one(AGENTS.get("ag" + carriers.iterator().next()), all, ask.money(single)));
        } else {
            List<Ticket> tickets = new ArrayList<>();
            for (String c : carriers) {
                List<Seg> part = new ArrayList<>();
                double p = 0;
                for (Seg s : all) if (s.f.carrier.id.equals(c)) { part.add(s); p += s.price; }
                tickets.add(new Ticket(AGENTS.get("ag" + c), part, ask.money(p)));
            }
            options.add(new Option(tickets, true));
        }
        options.add(one(AGENTS.get(QUICK), all, ask.money(single * (0.96 + hash(key + QUICK) % 9 / 100.0))));
        if (hash(key) % 3 != 0) options.add(one(AGENTS.get(BUDGET), all, ask.money(single * 0.94)));
        return options;
    }

    private static Option one(Agent a, List<Seg> segs, double price) {
        return new Option(List.of(new Ticket(a, segs, price)), false);
    }

    static Map<String, Object> carrierJson(Carrier c) {
        return LocalServer.obj("Id", c.id, "Name", c.name, "DisplayCode", c.code, "IsMonetized", !c.id.equals("905"));
    }

    static Map<String, Object> agentJson(Agent a) {
        return LocalServer.obj("Id", a.id, "Name", a.name, "BookingNumber", a.bookingNumber, "IsMonetized", a.monetized,
                "IsCarrier", a.isCarrier(), "PremiumRateBookingNumber", a.bookingNumber.startsWith("+44 90"),
                "OptimisedForMobile", a.mobile, "IsFacilitatedBooking", a.facilitated);
    }

    static List<Object> allCarriers() {
        List<Object> l = new ArrayList<>();
        for (Carrier c : CARRIERS.values()) l.add(carrierJson(c));
        return l;
    }

    static List<Object> allAgents() {
        List<Object> l = new ArrayList<>();
        for (Agent a : AGENTS.values()) l.add(agentJson(a));
        return l;
    }

    private FlightData() {
    }
}
