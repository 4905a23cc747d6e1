/*
 * Wraps a window's list of per-activity extras in the single JSON field extras, copying any list
 * passed in and handing callers a read-only view.
 */
package net.brasaro.android.api.multiwindow.json;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The intent extras of one window's activities, bottom first, carried as JSON.
 */
public class SerializableExtrasList {
	public static final SerializableExtrasList EMPTY = new SerializableExtrasList();

	@JsonProperty("extras")
	private List<SerializableExtras> extras = new ArrayList<SerializableExtras>();

	public SerializableExtrasList() {
	}

	public SerializableExtrasList(List<SerializableExtras> extras) {
		// The copy keeps later changes to the caller's list out of this object; a null list throws
		// here.
		this.extras = new ArrayList<SerializableExtras>(extras);
	}

	public final List<SerializableExtras> getExtras() {
		// The read-only view stops callers from altering the shared EMPTY instance.
		return Collections.unmodifiableList(extras);
	}
}
