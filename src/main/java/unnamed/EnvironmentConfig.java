package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The social end points in use: the orchestration host (host:port) and the account base URL. A
 * stored end point, when the store is set, replaces the configured default. The choice lists end
 * with an entry that asks for a custom value.
 */
public final class EnvironmentConfig {

    private static final String CUSTOM_ENTRY = "Custom...";

    private final String[] orchestrationHosts;
    private final String[] accountHosts;
    private final int defaultIndex;
    private PreferenceStore store;

    EnvironmentConfig(String[] orchestrationHosts, String[] accountHosts, int preferredIndex) {
        this.orchestrationHosts = orchestrationHosts;
        this.accountHosts = accountHosts;
        this.defaultIndex = preferredIndex;
    }

    final void setStore(PreferenceStore store) {
        this.store = store;
    }

    public final String getHost() {
        return getOrchestrationUrl();
    }

    public final String getAccountBaseUrl() {
        return getSocialAccountHost();
    }

    public final String getOrchestrationUrl() {
        String defaultHost = pick(orchestrationHosts);
        return store == null ? defaultHost : store.getOrchestrationEndPoint(defaultHost);
    }

    public final void setOrchestrationUrl(String url) {
        if (store != null) {
            store.setOrchestrationEndPoint(url);
        }
    }

    public final String[] getOrchestrationUrls() {
        return choices(orchestrationHosts, getOrchestrationUrl());
    }

    public final String getSocialAccountHost() {
        String defaultHost = pick(accountHosts);
        return store == null ? defaultHost : store.getAccountEndPoint(defaultHost);
    }

    public final void setSocialAccountHost(String url) {
        if (store != null) {
            store.setAccountEndPoint(url);
        }
    }

    public final String[] getSocialAccountHosts() {
        return choices(accountHosts, getSocialAccountHost());
    }

    private String pick(String[] hosts) {
        return hosts[Math.min(defaultIndex, hosts.length - 1)];
    }

    /**
     * The configured hosts, then the current one if it was entered by hand, then the custom entry.
     */
    private static String[] choices(String[] hosts, String current) {
        List<String> items = new ArrayList<String>(Arrays.asList(hosts));
        if (!items.contains(current)) {
            items.add(current);
        }
        items.add(CUSTOM_ENTRY);
        return items.toArray(new String[items.size()]);
    }
}
