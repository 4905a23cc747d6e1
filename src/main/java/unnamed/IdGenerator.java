package unnamed;

/**
 * Generates unique ids.
 */
public interface IdGenerator {
    String generate();
}
