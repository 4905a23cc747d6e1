package unnamed;

import net.brasaro.android.api.delegates.Func3;
import net.brasaro.android.api.model.SearchCriteriaImpl;
import net.brasaro.android.api.socialskyscanner.RemoteRecentField;

public final class DeepLinkParser implements Func3 {

	@Override
	public final Object call(Object resultParam, Object fieldParam, Object searchParam) {
		final org.codehaus.jackson.b result = (org.codehaus.jackson.b) resultParam;
		final SearchCriteriaImpl search = (SearchCriteriaImpl) searchParam;
		final org.codehaus.jackson.b deepLinkUrlPart = result.a(RemoteRecentField.deepLinkUrlPart.alias);
		if (deepLinkUrlPart != null) {
			search.setLabel(deepLinkUrlPart.b());
		}
		return false;
	}

}
