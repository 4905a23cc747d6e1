package unnamed;

/**
 * Reversible transform of text kept in the preferences: resolve gives the stored form, encode
 * turns a stored form back, discard is told when a stored form is dropped.
 */
public interface StringResolver {
    String resolve(String plain);

    String encode(String stored);

    void discard(String stored);
}
