/*
 * Name entry for a key made of a single int value.
 */
package unnamed;

public final class SingleIntPattern extends org.codehaus.jackson.sym.Name {
    /**
     * getEmpty returns this shared instance, built with both match code and value set to 0.
     */
    private static SingleIntPattern EMPTY = new SingleIntPattern("", 0, 0);
    private int value;

    SingleIntPattern(String name, int matchCode, int single) {
        super(name, matchCode);
        value = single;
    }

    static final SingleIntPattern getEmpty() {
        return EMPTY;
    }

    @Override
    public final boolean equals(int i) {
        return i == value;
    }

    @Override
    public final boolean equals(int newPos, int lastPos) {
        // The pair form also requires the second int to be 0: with value 5, equals(5, 0) is true
        // and equals(5, 1) is false.
        return newPos == value && lastPos == 0;
    }

    @Override
    public final boolean equals(int[] event, int qlen) {
        return qlen == 1 && event[0] == value;
    }
}
