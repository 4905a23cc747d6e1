package unnamed;

import net.brasaro.android.api.model.Search;

/**
 * Decides whether a search is in a state that may be executed (the widget preview asks before it
 * searches). ParserFactory.create() hands out the default implementation.
 */
public interface Predicate {
    boolean isCorrectStage(Search search);
}
