package unnamed;

/**
 * Supplies the query words that go in front of the place name in an ad's search text.
 */
public interface AdQuerySource {
    String getQuery();
}
