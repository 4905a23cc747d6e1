/*
 * Turns the first measured itinerary cell height into the adapter's advert spacing, then
 * invalidates the adapter so its rows are rebuilt, all under the adapter's lock.
 */
package unnamed;

import net.brasaro.android.utility.PreDrawHeightListener;

final class CellHeightCallback implements PreDrawHeightListener.HeightCallback {

	private AdvertListAdapter adapter;

	CellHeightCallback(AdvertListAdapter adapter) {
		this.adapter = adapter;
	}

	/** Callback after cell mesaures it's height. */
	@Override
	public final boolean onHeight(final int cellHeight) {
		synchronized (adapter.lock) {
			// Returns true to ignore the height; false once spacing is set.
			if (adapter.cellHeight != -1 || adapter.screenItemCount == -1) return true;
			String.format("cell height(%d)", cellHeight);
			adapter.cellHeight = cellHeight;
			// Example: screenItemCount 1920, height 200 gives ceil(19.2) = 20.
			adapter.viewsBetweenAdverts = (int) Math
					.ceil((2 * adapter.screenItemCount) / (float) adapter.cellHeight);
			String logMessage = "viewsBetweenEachAdvert = " + adapter.viewsBetweenAdverts;
			adapter.notifyDataSetInvalidated();
			return false;
		}
	}
}
