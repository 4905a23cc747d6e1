package unnamed;

import net.brasaro.android.api.model.Search;

/**
 * Accepts a search whose places give it a known stage and whose dates are valid.
 */
final class DefaultPredicate implements Predicate {

    @Override
    public boolean isCorrectStage(Search search) {
        return search != null && search.hasValidStage();
    }
}
