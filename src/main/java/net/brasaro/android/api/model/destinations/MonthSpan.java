package net.brasaro.android.api.model.destinations;

/**
 * A pair of month window indices, outbound and inbound; an inbound of -1 marks a one-way span.
 */
public final class MonthSpan {
    private final int outbound;
    private final int inbound;

    public MonthSpan(int outbound, int inbound) {
        this.outbound = outbound;
        this.inbound = inbound;
    }

    public final int getOutbound() {
        return outbound;
    }

    public final int getInbound() {
        return inbound;
    }

    @Override
    public final boolean equals(Object o) {
        return o instanceof MonthSpan && ((MonthSpan) o).outbound == outbound && ((MonthSpan) o).inbound == inbound;
    }

    @Override
    public final int hashCode() {
        return 31 * outbound + inbound;
    }
}
