package unnamed;

/**
 * First of the two stores ComponentHolder creates together.
 */
public final class PrimaryStore {
}
