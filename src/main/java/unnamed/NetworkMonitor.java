package unnamed;

/**
 * The app secret of the auth header. No secret is shipped: the value is generated locally, once per
 * process.
 */
public final class NetworkMonitor implements SecretProvider {
    private static final String SECRET = new UuidGenerator().generate();

    @Override
    public final String get() {
        return SECRET;
    }
}
