/*
 * Declares operations that turn a Place into an id, a name, or display text with optional
 * surrounding strings.
 */
package unnamed;

import net.brasaro.android.api.model.Place;

public interface PlaceFormatter {

    String getPlaceId(Place place);
    
    String getPlaceName(Place place);
    
    String formatPlace(Place place);
    
    String formatPlaceWithDetails(Place place,
            String appendBeforeName, String appendAfter, boolean singleLine);

}
