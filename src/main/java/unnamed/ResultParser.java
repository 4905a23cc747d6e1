/*
 * Turns an API JSON response into a search result model. parse2 reads the bytes into a Jackson
 * tree and hands the root to the subclass's parseResult, wrapping any exception as
 * JsonParsingFailureException. Subclasses use shared helpers: parseCarriers and parseAgents fill
 * SearchResultMetadata from the top-level Carriers and Agents arrays, and parseBrowseQuote turns
 * one quote node into a one-way or return quote using agent and carrier maps supplied by the
 * caller. The carrier and agent loops check the cancelled flag before each element, so cancel
 * stops them early; resume clears the flag for reuse. Dates are read with a per-thread UTC
 * formatter.
 */
package unnamed;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import net.brasaro.android.api.JsonFields;
import net.brasaro.android.api.exception.JsonParsingFailureException;
import net.brasaro.android.api.model.Place;
import net.brasaro.android.api.model.destinations.AbstractBrowseQuote;
import net.brasaro.android.api.model.destinations.FlexibleDateSkyscanner;
import net.brasaro.android.api.model.destinations.OneWayBrowseQuote;
import net.brasaro.android.api.model.destinations.ReturnBrowseQuote;
import net.brasaro.android.api.model.routedate.Agent;
import net.brasaro.android.api.model.routedate.Carrier;
import net.brasaro.android.api.searchresults.SearchResult;
import net.brasaro.android.api.searchresults.SearchResultMetadata;

import com.solvito.util.Logger;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * A class which is responsible for parsing JSON data returned from the API into appropriate model objects. This is a
 * cancellable class, which may be used on a worker thread for parsing. Cancellation is a hint only.
 *
 * @param <T> the sub-class of {@link net.brasaro.android.api.searchresults.SearchResult} to be built during parsing.
 */
public abstract class ResultParser<T extends SearchResult> {

    private static final String LOG_TAG = Logger.buildTag("FlightsAppSearch", ResultParser.class);

    /**
     * These are the key of the top-level carrier array and the keys inside each carrier object; a
     * plain "Id" key is tried when CarrierId gives nothing.
     */
    private static final String CARRIERS = "Carriers";
    private static final String CARRIER_ID = "CarrierId";
    private static final String CARRIER_NAME = "Name";
    private static final String CARRIER_DISPLAY_CODE = "DisplayCode";
    private static final String CARRIER_IS_MONETIZED = "IsMonetized";

    /**
     * These are the keys of the agent array and of each agent object; PremiumRateBookingNumber is
     * read as a boolean, while BookingNumber is read as a string.
     */
    private static final String AGENTS = "Agents";
    private static final String AGENT_ID = "AgentId";
    private static final String AGENT_NAME = "Name";
    private static final String AGENT_IS_MONETIZED = "IsMonetized";
    private static final String AGENT_IS_CARRIER = "IsCarrier";
    private static final String AGENT_IS_PREMIUM_RATE = "PremiumRateBookingNumber";
    private static final String AGENT_IS_OPTIMISED_FOR_MOBILE = "OptimisedForMobile";
    private static final String AGENT_BOOKING_NUMBER = "BookingNumber";
    private static final String AGENT_IS_FACILITATED_BOOKING = "IsFacilitatedBooking";

    /**
     * Keeps one formatter per thread, because SimpleDateFormat instances are not meant to be
     * shared between threads. The soft reference lets the collector drop the whole cache, after
     * which getDateFormat builds a new one.
     */
    private static SoftReference<ThreadLocal<SimpleDateFormat>> DATE_FORMAT_CACHE =
            new SoftReference<ThreadLocal<SimpleDateFormat>>(
                    new ThreadLocal<SimpleDateFormat>());


    private ObjectMapper mapper;
    private JsonFactory jsonFactory;
    /**
     * Read by the carrier and agent loops before each element; subclasses can read it too, as it
     * is protected.
     */
    protected boolean cancelled = false;

    public ResultParser() {
        this.mapper = new ObjectMapper();
        // The factory comes from the mapper, so the parsers it creates carry the mapper as codec,
        // which readValueAsTree needs to build a tree.
        this.jsonFactory = this.mapper.getJsonFactory();
    }

    /**
     * Cancel any further parsing. This is a hint only, as sub-classes may ignore this.
     */
    public final void cancel() {
        this.cancelled = true;
    }

    /**
     * Resume the parser so that it can be reused.
     */
    public final void resume() {
        // Only clears the flag; carriers or agents added before a cancel stay in the metadata they
        // were added to.
        this.cancelled = false;
    }

    /**
     * Synchronized because it may replace the static DATE_FORMAT_CACHE; the ThreadLocal then gives
     * each calling thread its own formatter.
     */
    private static synchronized SimpleDateFormat getDateFormat() {

        ThreadLocal<SimpleDateFormat> cache = DATE_FORMAT_CACHE.get();
        if (cache == null) {
            // The soft reference was cleared, so a fresh ThreadLocal is made and stored; each
            // thread's formatter is rebuilt below on its next call.
            cache = new ThreadLocal<SimpleDateFormat>();
            DATE_FORMAT_CACHE = new SoftReference<ThreadLocal<SimpleDateFormat>>(cache);
        }

        SimpleDateFormat df = cache.get();

        if (df == null) {
            // The pattern has no zone or fractional seconds, so a value in yyyy-MM-ddTHH:mm:ss
            // form is read as UTC time.
            df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            cache.set(df);
        }

        return df;
    }

    protected static Date parseDate(JsonNode json, String name) {
        String dateString = JsonFields.getString(json, name);
        // The result is null for a missing field, an empty string, or text that does not match the
        // pattern; a mismatch also prints the stack trace.
        if (null != dateString) {
            try {
                return dateString.length() == 0 ? null : getDateFormat().parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Parses the JSON byte array into an object of the actual model class T
     *
     * @param json raw data
     * @return model object
     * @throws net.brasaro.android.api.exception.JsonParsingFailureException if parsing the json data fails
     */
    public final T parse2(byte[] json) throws JsonParsingFailureException {

        try {
            // The whole byte array becomes one tree before parseResult runs, so a subclass can
            // walk the full document in any order.
            JsonNode root = this.jsonFactory.createJsonParser(json).readValueAsTree();
            return this.parseResult(root);
        } catch (RuntimeException e) {
            e.getMessage();
            throw new JsonParsingFailureException(e);
        } catch (JsonParseException e) {
            e.getMessage();
            throw new JsonParsingFailureException(e);
        } catch (JsonProcessingException e) {
            e.getMessage();
            throw new JsonParsingFailureException(e);
        } catch (IOException e) {
            e.getMessage();
            throw new JsonParsingFailureException(e);
        } catch (Exception e) {
            e.getMessage();
            throw new JsonParsingFailureException(e);
        }
    }

    /**
     * Each subclass builds T from the root node here and may call the protected helpers of this
     * class.
     */
    public abstract T parseResult(JsonNode root) throws IOException;

    /**
     * Adds one Carrier per element of the Carriers array; if the key is absent, nothing is added.
     */
    protected final void parseCarriers(JsonNode root, SearchResultMetadata searchResultMetadata)
            throws IOException {
        // add carriers

        JsonNode carriersNode = root.get(CARRIERS);

        if (carriersNode != null) {
            Iterator<JsonNode> carriers = carriersNode.getElements();

            // Checked before each element, so a cancel part-way through keeps the carriers already
            // added.
            while (carriers.hasNext() && !cancelled) {
                JsonNode carrierNode = carriers.next();

                String carrierId = JsonFields.getString(carrierNode, CARRIER_ID);
                // Falls back to a plain Id key; if that gives nothing too, the carrier is built
                // with a null id.
                if (carrierId == null) {
                    carrierId = JsonFields.getString(carrierNode, "Id");
                }
                String carrierName = JsonFields.getString(carrierNode, CARRIER_NAME);
                String displayCode = JsonFields.getString(carrierNode, CARRIER_DISPLAY_CODE);
                boolean isMonetized = JsonFields.getBoolean(carrierNode, CARRIER_IS_MONETIZED);
                Carrier carrier = new Carrier(carrierId, carrierName, displayCode, isMonetized);
                searchResultMetadata.addCarrier(carrier);
            }
            String message = "Parsed " + searchResultMetadata.getCarriers().size() + " carriers";
        }
    }

    /**
     * Same pattern as parseCarriers, applied to the Agents array, with its own Id fallback; it is
     * package-private, so only code in this package can call it.
     */
    final void parseAgents(JsonNode root, SearchResultMetadata searchResultMetadata)
            throws IOException {
        // add agents

        JsonNode agentsNode = root.get(AGENTS);

        if (agentsNode != null) {
            Iterator<JsonNode> agents = agentsNode.getElements();

            while (agents.hasNext() && !cancelled) {
                JsonNode agentNode = agents.next();

                String agentId = JsonFields.getString(agentNode, AGENT_ID);
                if (agentId == null) {
                    agentId = JsonFields.getString(agentNode, "Id");
                }

                String agentName = JsonFields.getString(agentNode, AGENT_NAME);
                boolean isMonetized = JsonFields.getBoolean(agentNode, AGENT_IS_MONETIZED);
                boolean isCarrier = JsonFields.getBoolean(agentNode, AGENT_IS_CARRIER);
                boolean isPremiumRate = JsonFields.getBoolean(agentNode, AGENT_IS_PREMIUM_RATE);
                boolean isOptimisedForMobile = JsonFields.getBoolean(agentNode, AGENT_IS_OPTIMISED_FOR_MOBILE);
                String bookingNumber = JsonFields.getString(agentNode, AGENT_BOOKING_NUMBER);
                boolean isFacilitatedBooking = JsonFields.getBoolean(agentNode, AGENT_IS_FACILITATED_BOOKING);

                Agent agent = new Agent(
                        agentId,
                        agentName,
                        bookingNumber,
                        isMonetized,
                        isCarrier,
                        isPremiumRate,
                        isOptimisedForMobile,
                        isFacilitatedBooking);

                searchResultMetadata.addAgent(agent);
            }
            String message = "Parsed " + searchResultMetadata.getAgents().size() + " agents";
        }
    }

    /**
     * Picks the quote type from which departure dates are present: both give a ReturnBrowseQuote,
     * only outbound gives a one-way quote, only inbound gives a one-way quote typed Inbound, and
     * neither gives null. Arrival dates are optional and stay null when absent.
     */
    protected static AbstractBrowseQuote parseBrowseQuote(JsonNode dataNode, Map<String, Agent> agentMap,
                                                          Map<String, Carrier> carrierMap) {
        double price = JsonFields.getDouble(dataNode, "Price");
        boolean direct = JsonFields.getBoolean(dataNode, "Direct");

        Date outboundDate = parseDate(dataNode, "Outbound_DepartureDate");
        Date outboundArrivalDate = parseDate(dataNode, "Outbound_ArrivalDate");

        Date inboundDate = parseDate(dataNode, "Inbound_DepartureDate");
        Date inboundArrivalDate = parseDate(dataNode, "Inbound_ArrivalDate");

        FlexibleDateSkyscanner outboundDateSkyscanner = null;
        if (outboundDate != null) {
            outboundDateSkyscanner = new FlexibleDateSkyscanner(outboundDate);
        }

        FlexibleDateSkyscanner outboundArrivalDateSkyscanner = null;
        if (outboundArrivalDate != null) {
            outboundArrivalDateSkyscanner = new FlexibleDateSkyscanner(outboundArrivalDate);
        }

        FlexibleDateSkyscanner inboundDateSkyscanner = null;
        if (inboundDate != null) {
            inboundDateSkyscanner = new FlexibleDateSkyscanner(inboundDate);
        }

        FlexibleDateSkyscanner inboundArrivalDateSkyscanner = null;
        if (inboundArrivalDate != null) {
            inboundArrivalDateSkyscanner = new FlexibleDateSkyscanner(inboundArrivalDate);
        }

        Place outboundFrom = null;
        Place outboundTo = null;
        Place inboundFrom = null;
        Place inboundTo = null;
        List<Agent> outboundAgents = null;
        List<Carrier> outboundCarriers = null;
        List<Agent> inboundAgents = null;
        List<Carrier> inboundCarriers = null;


        // Stations are looked up only for a leg that has a departure date; an unknown code at
        // either end drops the whole quote by returning null.
        if (outboundDateSkyscanner != null) {
            String outFromString = JsonFields.getString(dataNode,
                    "Outbound_FromStationId");
            String outToString = JsonFields.getString(dataNode,
                    "Outbound_ToStationId");
            outboundFrom = parsePlace(outFromString);
            outboundTo = parsePlace(outToString);
            if (outboundFrom == null || outboundTo == null) {
                return null;
            }

            // Agent ids not found in agentMap are skipped, whereas unknown carrier ids get a
            // placeholder in parseCarrierList.
            outboundAgents = parseAgentList(dataNode, "Outbound_AgentIds", agentMap);
            outboundCarriers = parseCarrierList(dataNode, "Outbound_CarrierIds",
                    carrierMap);
        }

        if (inboundDateSkyscanner != null) {
            String inFromString = JsonFields.getString(dataNode,
                    "Inbound_FromStationId");
            String inToString = JsonFields.getString(dataNode, "Inbound_ToStationId");
            inboundFrom = parsePlace(inFromString);
            inboundTo = parsePlace(inToString);
            if (inboundFrom == null || inboundTo == null) {
                return null;
            }

            inboundAgents = parseAgentList(dataNode, "Inbound_AgentIds", agentMap);
            inboundCarriers = parseCarrierList(dataNode, "Inbound_CarrierIds",
                    carrierMap);
        }

        AbstractBrowseQuote convertedQuote = null;

        // For example, a node with both departure dates but an empty Inbound_ArrivalDate becomes a
        // return quote with a null inbound arrival date.
        if (outboundDateSkyscanner != null && inboundDateSkyscanner != null) {
            convertedQuote = new ReturnBrowseQuote(price, outboundFrom, outboundTo,
                    outboundDateSkyscanner, outboundArrivalDateSkyscanner, outboundCarriers, outboundAgents, inboundFrom,
                    inboundTo, inboundDateSkyscanner, inboundArrivalDateSkyscanner, inboundCarriers, inboundAgents);
        } else if (outboundDateSkyscanner != null && inboundDateSkyscanner == null) {
            convertedQuote = new OneWayBrowseQuote(price, outboundFrom, outboundTo, outboundDateSkyscanner,
                    outboundArrivalDateSkyscanner, outboundCarriers, outboundAgents);
        } else if (outboundDateSkyscanner == null && inboundDateSkyscanner != null) {
            convertedQuote = new OneWayBrowseQuote(price, inboundFrom, inboundTo, inboundDateSkyscanner,
                    inboundArrivalDateSkyscanner, inboundCarriers, inboundAgents, AbstractBrowseQuote.Type.Inbound);
        }

        // direct is only applied when a quote was built; with no departure dates the method
        // returns null here.
        if (convertedQuote != null) {
            convertedQuote.setDirect(direct);
        }

        return convertedQuote;
    }

    /**
     * Always returns a list, empty when the key is absent; null ids and ids missing from agentMap
     * are dropped, so the list can be shorter than the id array.
     */
    private static List<Agent> parseAgentList(JsonNode dataNode, String key, Map<String, Agent> agentMap) {
        List<Agent> agentList = new LinkedList<Agent>();
        String[] agentIds = JsonFields.getStringArray(dataNode, key);

        if (agentIds != null) {
            for (String agentId : agentIds) {
                if (agentId != null) {
                    Agent agent = agentMap.get(agentId);
                    if (agent != null) {
                        agentList.add(agent);
                    }
                }
            }
        }
        return agentList;
    }

    /**
     * Collects a list of carriers based on the given id's. If we cant find a carrier due to a data problem
     * in the API we insert a dummy carrier instead and log information for debugging
     *
     * @param dataNode     Node containing the carriers
     * @param key          key of the carrier list
     * @param carrierCache the cache to get carriers from
     * @return list of carriers
     */
    protected static List<Carrier> parseCarrierList(JsonNode dataNode, String key,
                                                    Map<String, Carrier> carrierCache) {
        List<Carrier> carrierList = new LinkedList<Carrier>();
        String[] carrierIds = JsonFields.getStringArray(dataNode, key);
        if (carrierIds != null) {
            for (String carrierId : carrierIds) {
                if (carrierId != null) {
                    // For ids [A, X] with only A in the cache, the result is [carrier A, a
                    // placeholder for X]; the placeholder is not added to the cache, so each
                    // repeat of X builds a new one.
                    Carrier carrier = carrierCache.get(carrierId);
                    if (carrier != null) {
                        carrierList.add(carrier);
                    } else {
                        Logger.log(LOG_TAG, "No carrier found for carrier ID: " + carrierId + ", creating unknown carrier");
                        carrier = new Carrier(carrierId, "UnknownAirlinePlaceholderString", "??", false);
                        carrierList.add(carrier);
                    }
                }
            }
        }
        return carrierList;
    }

    /*
     * Lookup a place and null it if not found
     */
    protected static Place parsePlace(String code) {
        return Place.findByCode(code);
    }
}
