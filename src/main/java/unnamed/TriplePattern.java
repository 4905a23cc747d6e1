/*
 * Name entry that matches exactly three ints through the array form only, and the single and pair
 * checks always fail. With 1, 2 and 3, the array {1, 2, 3} with qlen 3 matches, but qlen 4 does
 * not.
 */
package unnamed;

public final class TriplePattern
        extends org.codehaus.jackson.sym.Name {
    private int first;
    private int second;
    private int third;

    TriplePattern(String name, int matchCode, int first, int second, int third) {
        super(name, matchCode);
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final boolean equals(int i) {
        return false;
    }

    @Override
    public final boolean equals(int i, int i1) {
        return false;
    }

    @Override
    public final boolean equals(int[] event, int qlen) {
        return qlen == 3 && event[0] == first && event[1] == second && event[2] == third;
    }
}
