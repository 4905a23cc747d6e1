/*
 * Returns a new DefaultPredicate on every call; nothing is cached.
 */
package unnamed;

public final class ParserFactory {
    public static Predicate create() {
        return new DefaultPredicate();
    }
}
