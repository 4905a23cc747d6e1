/*
 * Name entry for keys of three or more ints, matched only through the array form. The single and
 * pair checks always fail.
 */
package unnamed;

public final class SequencePattern
        extends org.codehaus.jackson.sym.Name {
    private int[] sequence;
    private int length;

    SequencePattern(String name, int matchCode, int[] seq, int qlen) {
        super(name, matchCode);
        // A qlen below 3 throws IllegalArgumentException. The seq array is kept by reference, not
        // copied.
        if (qlen < 3) {
            throw new IllegalArgumentException("Qlen must >= 3");
        }
        sequence = seq;
        length = qlen;
    }

    @Override
    public final boolean equals(int i) {
        return false;
    }

    @Override
    public final boolean equals(int i, int j) {
        return false;
    }

    @Override
    public final boolean equals(int[] event, int qlen) {
        // A stored length of 4 against qlen 4 compares event[0..3] with the stored array and stops
        // at the first mismatch.
        if (qlen != length) {
            return false;
        }

        for (int i = 0; i < qlen; ++i) {
            if (event[i] != sequence[i]) {
                return false;
            }
        }

        return true;
    }
}
