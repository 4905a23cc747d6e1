/*
 * Reads and writes recent searches as a JSON array. load parses a file and hands each element to
 * the ResponseParser registered for the type text under its trip item. save and toJson both go
 * through buildJson, which emits one root object per search with a nested trip-item object, and
 * they differ only in the field set they pass. Transport and car-hire searches are told apart by
 * the runtime class of RemoteSearch.search.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import com.solvito.util.IoUtils;
import com.solvito.util.Logger;

import net.brasaro.android.api.model.Place;
import net.brasaro.android.api.model.Search;
import net.brasaro.android.api.model.SearchCriteriaImpl;
import net.brasaro.android.api.model.destinations.FlexibleDateSkyscanner;
import net.brasaro.android.api.socialskyscanner.RemoteRecentField;
import net.brasaro.android.api.socialskyscanner.RemoteRecentType;
import net.brasaro.android.api.socialskyscanner.RemoteSearch;
import net.brasaro.android.api.socialskyscanner.ResponseParser;

import org.codehaus.jackson.JsonEncoding;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.JsonNodeFactory;
import org.codehaus.jackson.node.ObjectNode;

public class RecentSearchStore {

	/**
	 * Keyed by the type text stored in each element's trip item; load skips elements whose type
	 * has no entry here.
	 */
	private final Map<String, ResponseParser> handlersByType;
	/**
	 * Formats as yyyy-MM-dd'T'HH:mm:ss in UTC, to the second and with no zone suffix;
	 * SimpleDateFormat keeps mutable state, so one store should not build JSON from several
	 * threads at once.
	 */
	private final SimpleDateFormat utcFormatter;
	/**
	 * Used only by putFlexibleDate, for the outbound and return dates of transport searches.
	 */
	private final DateParser dateFormats = new FlexibleDateConverter("yyyy-MM-dd", "yyyy-MM");

	/**
	 * Fields written to the saved file: the id and timestamp, the transport fields with
	 * passengerInfo, and the car-hire fields including the deep-link part.
	 */
	private static final Set<RemoteRecentField> fullFields = new HashSet<RemoteRecentField>();

	static {
		fullFields.add(RemoteRecentField.id);
		fullFields.add(RemoteRecentField.utcDate);
		fullFields.add(RemoteRecentField.type);

		fullFields.add(RemoteRecentField.origin);
		fullFields.add(RemoteRecentField.destination);
		fullFields.add(RemoteRecentField.dateOutbound);
		fullFields.add(RemoteRecentField.dateInbound);
		fullFields.add(RemoteRecentField.isReturn);
		fullFields.add(RemoteRecentField.cabinClass);
		fullFields.add(RemoteRecentField.passengerInfo);

		fullFields.add(RemoteRecentField.pickUpPlace);
		fullFields.add(RemoteRecentField.dropOffPlace);
		fullFields.add(RemoteRecentField.pickUpDate);
		fullFields.add(RemoteRecentField.dropOffDate);
		fullFields.add(RemoteRecentField.driverAge);
		fullFields.add(RemoteRecentField.deepLinkUrlPart);
	}

	/**
	 * Fields for toJson: no id and no car-hire fields, and the passenger counts go under
	 * passengers instead of passengerInfo.
	 */
	private static final Set<RemoteRecentField> summaryFields = new HashSet<RemoteRecentField>();

	static {
		summaryFields.add(RemoteRecentField.utcDate);
		summaryFields.add(RemoteRecentField.type);
		summaryFields.add(RemoteRecentField.origin);
		summaryFields.add(RemoteRecentField.destination);
		summaryFields.add(RemoteRecentField.dateOutbound);
		summaryFields.add(RemoteRecentField.dateInbound);
		summaryFields.add(RemoteRecentField.isReturn);
		summaryFields.add(RemoteRecentField.cabinClass);
		summaryFields.add(RemoteRecentField.passengers);
	}

	public RecentSearchStore(Map<String, ResponseParser> handlersByType) {
		this.handlersByType = handlersByType;
		utcFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		utcFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	public final List<RemoteSearch> load(File file) {
		List<RemoteSearch> recents = new ArrayList<RemoteSearch>();
		// A null or nonexistent file gives an empty list, and so does a file whose parser yields
		// no tree.
		if (file != null && file.exists()) {
			FileInputStream stream = null;
			try {
				stream = new FileInputStream(file);
				final ObjectMapper mapper = new ObjectMapper();
				final org.codehaus.jackson.JsonNode tree = mapper.getJsonFactory().createJsonParser(stream).readValueAsTree();
				if (tree == null) {
					return recents;
				}
				// Elements that lack a trip item or a type, that have an unregistered type, or for
				// which the handler returns null are skipped without error.
				for (org.codehaus.jackson.JsonNode next : tree) {
					final org.codehaus.jackson.JsonNode info = next.get(RemoteRecentField.tripItem.alias);
					if (info != null) {
						final org.codehaus.jackson.JsonNode type = info.get(RemoteRecentField.type.alias);
						if (type != null) {
							final String key = type.getTextValue();
							final ResponseParser handler = handlersByType.get(key);
							if (handler != null) {
								// The handler receives the whole element, not just the trip item,
								// so the top-level fields stay visible to it.
								final RemoteSearch search = handler.parse(next);
								if (search != null) {
									recents.add(search);
								}
							}
						}
					}
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				IoUtils.closeQuietly(stream);
			}
		}
		return recents;
	}

	/**
	 * Overwrites file with UTF-8 JSON that holds the full field set; the generator is closed even
	 * when writing fails, and the IOException goes to the caller.
	 */
	public final void save(List<RemoteSearch> recents, File file) throws IOException {
		final ObjectMapper encoder = new ObjectMapper();
		final JsonGenerator generator = encoder.getJsonFactory().createJsonGenerator(file, JsonEncoding.UTF8);
		try {
			generator.writeTree(buildJson(recents, fullFields));
		} finally {
			generator.close();
		}
	}

	/**
	 * Builds the lighter summary form in memory without touching any file.
	 */
	public final ArrayNode toJson(List<RemoteSearch> recents) {
		return buildJson(recents, summaryFields);
	}

	private ArrayNode buildJson(List<RemoteSearch> recents, Set<RemoteRecentField> add) {
		final ArrayNode json = new ArrayNode(JsonNodeFactory.instance);
		for (RemoteSearch recent : recents) {
			final ObjectNode root = new ObjectNode(JsonNodeFactory.instance);
			// Each field is guarded by membership in add, so the field set alone decides the
			// output; the trip item object is written for every search, even when it ends up
			// empty.
			if (add.contains(RemoteRecentField.id)) {
				root.put(RemoteRecentField.id.alias, recent.id);
			}

			if (add.contains(RemoteRecentField.utcDate)) {
				root.put(RemoteRecentField.utcDate.alias, utcFormatter.format(recent.date));
			}
			final ObjectNode member = new ObjectNode(JsonNodeFactory.instance);
			root.put(RemoteRecentField.tripItem.alias, member);

			// If recent.search passes both instanceof tests, the car-hire type is written second
			// and replaces the transport one, because ObjectNode.put overwrites an existing key.
			if (recent.search instanceof Search) {
				if (add.contains(RemoteRecentField.type)) {
					member.put(RemoteRecentField.type.alias, RemoteRecentType.transportSearch.alias);
				}
			}
			if (recent.search instanceof SearchCriteriaImpl) {
				if (add.contains(RemoteRecentField.type)) {
					member.put(RemoteRecentField.type.alias, RemoteRecentType.carHireSearch.alias);
				}
			}

			// searchOf returns null for car-hire entries, so every transport field below is
			// skipped for them, and carHireOf does the same in reverse for the car-hire fields.
			final Search searchOrNull = searchOf(recent);
			if (searchOrNull != null) {
				if (add.contains(RemoteRecentField.origin)) {
					member.put(RemoteRecentField.origin.alias, searchOrNull.getFrom().getOid());
				}
			}

			final Search searchOrNull2 = searchOf(recent);
			if (searchOrNull2 != null) {
				if (add.contains(RemoteRecentField.destination)) {
					Place place = searchOrNull2.getTo();
					// A destination oid of 0 is left out entirely rather than written as 0.
					if (place.getOid() != 0) {
						member.put(RemoteRecentField.destination.alias, place.getOid());
					}
				}
			}

			final Search searchOrNull3 = searchOf(recent);

			if (searchOrNull3 != null) {
				if (add.contains(RemoteRecentField.dateOutbound)) {
					putFlexibleDate(member, searchOrNull3.getDepartureDate(), RemoteRecentField.dateOutbound.alias);
				}
			}

			final Search searchOrNull4 = searchOf(recent);
			if  (searchOrNull4 != null) {
				if (add.contains(RemoteRecentField.dateInbound)) {
					// The return date is written only for round trips, and putFlexibleDate may
					// still drop it.
					if (searchOrNull4.isRoundTrip()) {
						putFlexibleDate(member, searchOrNull4.getReturnDate(), RemoteRecentField.dateInbound.alias);
					}
				}
			}


			final Search searchOrNull5 = searchOf(recent);
			if (searchOrNull5 != null) {
				if (add.contains(RemoteRecentField.isReturn)) {
					member.put(RemoteRecentField.isReturn.alias, searchOrNull5.isRoundTrip());
				}
			}

			final Search searchOrNull6 = searchOf(recent);
			if (searchOrNull6 != null) {
				if (add.contains(RemoteRecentField.cabinClass)) {
					member.put(RemoteRecentField.cabinClass.alias, searchOrNull6.getCabinClass().urlTerm);
				}
			}

			final Search searchOrNull7 = searchOf(recent);
			if (searchOrNull7 != null) {
				if (add.contains(RemoteRecentField.passengerInfo)) {
					// The nested object is attached before it is filled; this works because member
					// holds the same node instance.
					final ObjectNode parent = new ObjectNode(JsonNodeFactory.instance);
					member.put(RemoteRecentField.passengerInfo.alias, parent);
					parent.put(RemoteRecentField.adult.alias, searchOrNull7.getPassengers().getAdults());
					parent.put(RemoteRecentField.children.alias, searchOrNull7.getPassengers().getChildren());
					parent.put(RemoteRecentField.infants.alias, searchOrNull7.getPassengers().getInfants());
				}
			}

			final Search searchOrNull8 = searchOf(recent);
			if (searchOrNull8 != null) {
				if (add.contains(RemoteRecentField.passengers)) {
					final ObjectNode parent2 = new ObjectNode(JsonNodeFactory.instance);
					member.put(RemoteRecentField.passengers.alias, parent2);
					parent2.put(RemoteRecentField.adult.alias, searchOrNull8.getPassengers().getAdults());
					parent2.put(RemoteRecentField.children.alias, searchOrNull8.getPassengers().getChildren());
					parent2.put(RemoteRecentField.infants.alias, searchOrNull8.getPassengers().getInfants());
				}
			}

			final SearchCriteriaImpl carsearchOrNull = carHireOf(recent);
			if (carsearchOrNull != null) {
				if (add.contains(RemoteRecentField.pickUpPlace)) {
					member.put(RemoteRecentField.pickUpPlace.alias, carsearchOrNull.getFrom().getOid());
				}
			}

			final SearchCriteriaImpl carsearchOrNull2 = carHireOf(recent);
			// Unlike the pick-up place, the drop-off place is written only when getTo is non-null.
			if (carsearchOrNull2 != null && add.contains(RemoteRecentField.dropOffPlace)) {
				if (carsearchOrNull2.getTo() != null) {
					member.put(RemoteRecentField.dropOffPlace.alias, carsearchOrNull2.getTo().getOid());
				}
			}

			final SearchCriteriaImpl carsearchOrNull3 = carHireOf(recent);
			if (carsearchOrNull3 != null) {
				if (add.contains(RemoteRecentField.pickUpDate)) {
					// Both car-hire dates use the second-precision UTC formatter, not the flexible
					// format used for transport dates.
					member.put(RemoteRecentField.pickUpDate.alias, utcFormatter.format(carsearchOrNull3.getDepartureDate().getDate()));
				}
			}

			final SearchCriteriaImpl carsearchOrNull4 = carHireOf(recent);
			if (carsearchOrNull4 != null) {
				if (add.contains(RemoteRecentField.dropOffDate)) {
					member.put(RemoteRecentField.dropOffDate.alias, utcFormatter.format(carsearchOrNull4.getReturnDate().getDate()));
				}
			}

			final SearchCriteriaImpl carsearchOrNull5 = carHireOf(recent);
			if (carsearchOrNull5 != null) {
				if (add.contains(RemoteRecentField.driverAge)) {
					// driverAge is written from getPassengerCount, so that count is what the file
					// holds under this field.
					member.put(RemoteRecentField.driverAge.alias, carsearchOrNull5.getPassengerCount());
				}
			}

			final SearchCriteriaImpl carsearchOrNull6 = carHireOf(recent);
			if (carsearchOrNull6 != null) {
				if (add.contains(RemoteRecentField.deepLinkUrlPart)) {
					// Writes the search's label as the deep-link part.
					member.put(RemoteRecentField.deepLinkUrlPart.alias, carsearchOrNull6.getLabel());
				}
			}

			json.add(root);
		}
		return json;
	}

	private static Search searchOf(RemoteSearch search) {
		// Returns the search only when it is a Search instance, else null; carHireOf does the same
		// for SearchCriteriaImpl.
		if (search.search instanceof Search) {
			return (Search) search.search;
		}
		return null;
	}

	private static SearchCriteriaImpl carHireOf(RemoteSearch search) {
		if (search.search instanceof SearchCriteriaImpl) {
			return (SearchCriteriaImpl) search.search;
		}
		return null;
	}

	private void putFlexibleDate(ObjectNode root, FlexibleDateSkyscanner date, String fieldSpec) {
		// A date whose window is WindowAnytime writes no field at all, so the key is absent rather
		// than empty.
		if (date.getWindow() != FlexibleDateSkyscanner.FlexibleWindow.WindowAnytime) {
			root.put(fieldSpec, dateFormats.format(date));
		}
	}

	private static final String logTag = Logger.buildTag("skyscanner", RecentSearchStore.class);
}
