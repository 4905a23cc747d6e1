package unnamed;

public final class PairPattern
        extends NamedCode {
    private int first;
    private int second;

    PairPattern(String name, int matchCode, int first, int second) {
        super(name, matchCode);
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean matches(int i) {
        // A single value never matches a pair.
        return false;
    }

    @Override
    public final boolean matchesRange(int newPos, int lastPos) {
        return newPos == first && lastPos == second;
    }

    @Override
    public final boolean matchesAny(int[] event, int qlen) {
        // Needs exactly two entries in this order. qlen is tested first, so a shorter array is
        // never indexed.
        return qlen == 2 && event[0] == first && event[1] == second;
    }
}
