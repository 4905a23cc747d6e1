package unnamed;

/**
 * Told when a list adapter binds its last row.
 */
public interface EndOfListListener {
    void onEndOfList();
}
