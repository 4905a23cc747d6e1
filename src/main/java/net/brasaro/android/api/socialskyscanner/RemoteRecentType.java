package net.brasaro.android.api.socialskyscanner;

/**
 * Constants for remote recents passed to social service
 */
public enum RemoteRecentType {

    transportSearch("TransportSearch"),
    carHireSearch("CarHireSearch")

    ;

    /**
     * The type name as passed to the social service.
     */
    public final String alias;

    RemoteRecentType(String alias){
        this.alias = alias;
    }
}
