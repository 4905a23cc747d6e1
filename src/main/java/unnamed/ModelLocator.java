package unnamed;

/**
 * A model locator is something that given a key finds some sort of data
 * that is associated with that key.
 */
public interface ModelLocator {
  /**
   * Returns the map associated with the given name.
   */
  CaseInsensitiveMap lookup(String name);
}
