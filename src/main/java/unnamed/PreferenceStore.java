package unnamed;

/**
 * Stored user preferences read by the server-environment setup: the billing country and the
 * social orchestration/account end points chosen in debug builds.
 */
public interface PreferenceStore {

    String getCountryCode();

    void setOrchestrationEndPoint(String endPoint);

    String getOrchestrationEndPoint(String defaultEndPoint);

    void setAccountEndPoint(String endPoint);

    String getAccountEndPoint(String defaultEndPoint);
}
