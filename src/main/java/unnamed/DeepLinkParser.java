/*
 * Copies the deep-link text found at the top level of a JSON result into the search's label, and
 * leaves the label untouched when that field is absent; it always returns false.
 */
package unnamed;

import net.brasaro.android.api.delegates.Func3;
import net.brasaro.android.api.model.SearchCriteriaImpl;
import net.brasaro.android.api.socialskyscanner.RemoteRecentField;

public final class DeepLinkParser implements Func3 {

	@Override
	public final Object call(Object resultParam, Object fieldParam, Object searchParam) {
		final org.codehaus.jackson.JsonNode result = (org.codehaus.jackson.JsonNode) resultParam;
		final SearchCriteriaImpl search = (SearchCriteriaImpl) searchParam;
		final org.codehaus.jackson.JsonNode deepLinkUrlPart = result.get(RemoteRecentField.deepLinkUrlPart.alias);
		if (deepLinkUrlPart != null) {
			search.setLabel(deepLinkUrlPart.getTextValue());
		}
		return false;
	}

}
