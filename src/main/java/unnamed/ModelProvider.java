/*
 * Supplies the current search criteria model to its caller.
 */
package unnamed;

import net.brasaro.android.api.model.SearchCriteriaImpl;

public interface ModelProvider {

    public SearchCriteriaImpl getModel();
}
