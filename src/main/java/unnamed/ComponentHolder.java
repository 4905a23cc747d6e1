/*
 * Builds a fresh PrimaryStore and SecondaryStore on each create() call and keeps them in final
 * fields. The private constructor makes create() the only way to get an instance.
 */
package unnamed;

/**
 * Holds the stores that are created together by {@link #create()}.
 */
public final class ComponentHolder {

    private final PrimaryStore primaryStore;
    private final SecondaryStore secondaryStore;

    public static ComponentHolder create() {
        final PrimaryStore primaryStore = new PrimaryStore();
        final SecondaryStore secondaryStore = new SecondaryStore();
        return new ComponentHolder(primaryStore, secondaryStore);
    }

    private ComponentHolder(PrimaryStore primaryStore, SecondaryStore secondaryStore) {
        this.primaryStore = primaryStore;
        this.secondaryStore = secondaryStore;
    }
}
