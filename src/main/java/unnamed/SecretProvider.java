package unnamed;

/**
 * Supplies the app secret that goes into the auth header hash.
 */
public interface SecretProvider {
    String get();
}
