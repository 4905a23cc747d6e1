/*
 * Name entry that matches exactly two ints, first and second, and the single-int check always
 * fails. With 7 and 9, equals(7, 9) is true, but an array {7, 9} passed with qlen 3 fails the
 * length check.
 */
package unnamed;

public final class PairPattern
        extends org.codehaus.jackson.sym.Name {
    private int first;
    private int second;

    PairPattern(String name, int matchCode, int first, int second) {
        super(name, matchCode);
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean equals(int i) {
        return false;
    }

    @Override
    public final boolean equals(int newPos, int lastPos) {
        return newPos == first && lastPos == second;
    }

    @Override
    public final boolean equals(int[] event, int qlen) {
        return qlen == 2 && event[0] == first && event[1] == second;
    }
}
