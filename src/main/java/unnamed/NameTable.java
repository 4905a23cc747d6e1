package unnamed;

import java.util.Arrays;

import org.codehaus.jackson.util.InternCache;

/**
 * During parsing String instances need to be created for field names,
 * which can be surprisingly expensive. But given that many of field
 * names come from small number of recurring sets, they can be canonicalized
 * and cached using a symbol table.
 */
public final class NameTable
{
    /**
     * Shared root table. Tables from makeDefault start on its arrays and copy them before their
     * first insert.
     */
    private static NameTable INSTANCE = new NameTable();

    /**
     * Primary hash slots, one symbol each.
     */
    private String[]symbols;

    /**
     * Overflow buckets for colliding symbols; each one covers two primary slots.
     */
    private Bucket[] collisions;

    /**
     * Symbols in primary slots plus those in buckets.
     */
    private int count;
    
    /**
     * Mask used to turn a hash into a primary slot index.
     */
    private int mask;

    /**
     * Count at which the next insert triggers a rehash: 0.75 of the slots, e.g. 48 of 64.
     */
    private int threshold;

    private final NameTable parent;
    private final boolean enabled;
    private final boolean interned;

    /**
     * False while the arrays may be shared with the parent or siblings; any write must copy them
     * first.
     */
    private boolean dirty;

    public static NameTable makeDefault() {
        NameTable base = INSTANCE;
        // No parent is set, so release() on these tables never merges anything back.
        return new NameTable(null, true, true,
                base.symbols, base.collisions, base.count);
    }
    
    private NameTable() {
        parent = null;
        enabled = true;
        interned = true;
        dirty = true;
        initTables();
    }

    /**
     * Method called only by parent table, to create child instances.
     */
    private NameTable(NameTable parent, boolean enabled, boolean intern,
            String[] symbols, Bucket[] buckets, int size)
    {
        this.parent = parent;
        this.enabled = enabled;
        interned = intern;
        this.symbols = symbols;
        collisions = buckets;
        count = size;

        int arrayLen = symbols.length;
        // Example: 64 slots give 64 - 16 = 48.
        threshold = arrayLen - (arrayLen >> 2); // -25% == load factor 0.75
        // Slot counts are powers of two, so 64 gives mask 63.
        mask = arrayLen - 1;
        dirty = false;
    }

    private void initTables()
    {
        symbols = new String[64];
        collisions = new Bucket[32];
        mask = 63;
        count = 0;
        threshold = 48;
    }

    public synchronized NameTable makeChild(boolean canonicalize, boolean intern) {
        return new NameTable(this, canonicalize, intern, symbols, collisions, count);
    }

    private synchronized void mergeFrom(NameTable child)
    {
        // A child holding more than 12000 symbols makes the parent start over empty with 64 slots,
        // instead of adopting the child's arrays.
        if (child.count > 12000) { // nominal max size
            initTables();
        } else if (child.count <= count) { // no change
            return;
        } else {
            symbols = child.symbols;
            collisions = child.collisions;
            count = child.count;
            threshold = child.threshold;
            mask = child.mask;
        }
        // The adopted arrays are now shared with the child, so the parent must copy them before
        // writing.
        dirty = false;
    }

    public final void release() {
        // Only tables that inserted something merge back; the parent takes over their arrays
        // without copying.
        if (dirty && parent != null) {
            parent.mergeFrom(this);
            dirty = false;
        }
    }
    
    /**
     * The hash must be computed like hashChars (multiplier 31 from the first char). rehash places
     * entries with hashString, so any other hash misses entries after growth.
     */
    public final String findSymbol(char[] buffer, int start, int len, int hash)
    {
        // Zero or negative length returns the empty string without touching the table.
        if (len <= 0) {
            return "";
        }
        if (!enabled) { // non-canonicalizing mode, low runtime overhead
            return new String(buffer, start, len);
        }

        // Separate indexing for low-collision entries
        int index = hash & mask;
        
        String sym = symbols[index];
        if (sym != null) { // found something; segregate low from high collision entries...
            if (sym.length() == len) {
                int i = 0;
                while (sym.charAt(i) == buffer[start+i]) {
                    if (++i == len) {
                        return sym; // finally got a hit
                    }
                }
            }

            // Most common case: mismatch to single (one!) entry
            Bucket bucket = collisions[(index >> 1)];
            if (bucket != null) {
                sym = bucket.findInBucket(buffer, start, len);
                if (sym != null) { // gotta hit:
                    return sym;
                }
            }
        }

        // The first insert copies both arrays, so the parent and siblings sharing them see no
        // change. No threshold check is made on this insert.
        if (!dirty) { // need to do copy-on-write?
            String[] oldSyms = symbols;
            int size = oldSyms.length;
            symbols = new String[size];
            System.arraycopy(oldSyms, 0, symbols, 0, size);
            Bucket[] oldBuckets = collisions;
            size = oldBuckets.length;
            collisions = new Bucket[size];
            System.arraycopy(oldBuckets, 0, collisions, 0, size);
            dirty = true;
        } else if (count >= threshold) { // dirty, but too many collisions?
            // The mask has grown, so the slot is recomputed against the new size.
            rehash();
            // Need to recalc hash; rare occurence (index mask has been recalculated as needed)
            index = hash & mask;
        }

        ++count;
        String newSymbol = new String(buffer, start, len);
        if (interned) {
            newSymbol = InternCache.instance.intern(newSymbol);
        }
        // Ok; do we need to add primary entry, or a bucket?
        if (symbols[index] == null) {
            symbols[index] = newSymbol;
        } else {
            // Two neighboring slots share one bucket: slots 6 and 7 both use bucket 3.
            int bix = (index >> 1);
            collisions[bix] = new Bucket(newSymbol, collisions[bix]);
        }
        return newSymbol;
    }

    /**
     * Hash of the first len chars of the buffer, built with the
     * multiplier 31 like String hash codes.
     */
    private static int hashChars(char[] buffer, int len)
    {
        // Needs len of at least 1; findSymbol returns before this for empty input.
        int hash = (int) buffer[0];
        for (int i = 1; i < len; ++i) {
            // Overflow wraps silently, as in String hash codes. Example: "ab" gives 97*31+98 =
            // 3105.
            hash = (hash * 31) + (int) buffer[i];
        }
        return hash;
    }

    // Same algorithm as above but for regular Strings
    private static int hashString(String key)
    {
        int hash = (int) key.charAt(0);
        for (int i = 1, len = key.length(); i < len; ++i) {
            hash = (hash * 31) + (int) key.charAt(i);
        }
        return hash;
    }

    private void rehash()
    {
        int size = symbols.length;
        int newSize = size+size;

        // Slots stop doubling at 65536; past that, all content is dropped and the table is
        // refilled from empty.
        if (newSize > 65536) { // double up until 64k
            count = 0; // this effectively kills the whole content
            Arrays.fill(symbols, null);
            Arrays.fill(collisions, null);
            dirty = true;
            return;
        }

        String[] oldSyms = symbols;
        Bucket[] oldBuckets = collisions;

        symbols = new String[newSize];
        collisions = new Bucket[newSize >> 1];

        // and then just re-add all entries. Wasteful, yes, but works, no?
        mask = (newSize - 1);
        // Threshold doubles with the slots, keeping 0.75: 48 of 64 becomes 96 of 128.
        threshold += threshold; // load factor of 0.75 mean new size will be half

        int symbolsLeft = 0; // let's do sanity check to make use of 'count'

        // first primary ones
        for (int i = 0; i < size; ++i) {
            String symbol = oldSyms[i];
            if (symbol != null) {
                ++symbolsLeft;
                int index = hashString(symbol) & mask;
                if (symbols[index] == null) {
                    symbols[index] = symbol;
                } else {
                    int bix = (index >> 1);
                    collisions[bix] = new Bucket(symbol, collisions[bix]);
                }
            }
        }

        // and then collisions, if any
        for (int i = 0, end = size >> 1; i < end; ++i) {
            for (Bucket bucket = oldBuckets[i]; bucket != null; bucket = bucket.getNext()) {
                ++symbolsLeft;
                String symbol = bucket.getName();
                int index = hashString(symbol) & mask;
                
                if (symbols[index] == null) {
                    symbols[index] = symbol;
                } else {
                    int bix = (index >> 1);
                    collisions[bix] = new Bucket(symbol, collisions[bix]);
                }
            }
        }

        // Every counted symbol must have been re-placed; a mismatch means count and contents have
        // drifted apart.
        if (symbolsLeft != count) {
            throw new Error("Internal error on SymbolTable.rehash(): had "+count+" entries; now have "+symbolsLeft+".");
        }
    }

    
    // // // Bucket

    /**
     * We'll use a basic linked list element to deal with collisions.
     */
    static final class Bucket
    {
        private final String name;
        private final Bucket next;
        
        public Bucket(String name, Bucket next)
        {
            this.name = name;
            this.next = next;
        }

        public final String getName() { return name; }
        public final Bucket getNext() { return next; }

        /**
         * Looks for the given chars in this bucket and the ones linked after it
         */
        public final String findInBucket(char[] buf, int start, int len)
        {
            String bn = name;
            Bucket b = next;

            // Walks this bucket, then the chain after it; lengths are compared before chars.
            while (true) {
                if (bn.length() == len) {
                    int i = 0;
                    while (bn.charAt(i) == buf[start+i]) {
                        if (++i == len) {
                            return bn;
                        }
                    }
                }
                if (b == null) {
                    break;
                }
                bn = b.name;
                b = b.next;
            }
            return null;
        }
    }
}
