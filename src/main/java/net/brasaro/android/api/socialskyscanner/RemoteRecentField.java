/*
 * Lists the fields of a recent-search record, each paired with the exact string key kept in alias.
 */
package net.brasaro.android.api.socialskyscanner;

public enum RemoteRecentField {

    id("Id"),
    utcDate("UtcDateTimeAdded"),


    tripItem("TripItem"),

    origin("Origin"),
    destination("Destination"),
    dateOutbound("OutboundDatePart"),
    dateInbound("InboundDatePart"),
    isReturn("IsReturn"),
    passengerInfo("PassengerInfo"),

    passengers("Passengers"),
    adult("Adults"),
    children("Children"),
    type("Type"),
    infants("Infants"),
    pickUpPlace("PickUpPlace"),
    dropOffPlace("DropOffPlace"),
    pickUpDate("PickUpDateTime"),
    dropOffDate("DropOffDateTime"),
    driverAge("DriverAge"),

    deepLinkUrlPart("DeepLinkUrlPart"),

    cabinClass("CabinClass")

    ;

    /**
     * Often differs from the constant name: adult maps to "Adults" and dateOutbound to
     * "OutboundDatePart", so lookups need alias, not name().
     */
    public final String alias;

    RemoteRecentField(String alias) {
        this.alias = alias;
    }
}
