package unnamed;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The last few things the user did, kept in memory, oldest first. When the trail is full the
 * oldest crumb is dropped to make room for a new one.
 */
public class BreadcrumbTrail {

    private static final int CAPACITY = 20;

    private final LinkedList<String> breadcrumbs = new LinkedList<String>();

    public BreadcrumbTrail() {
    }

    public synchronized void reset() {
        breadcrumbs.clear();
    }

    public synchronized void addBreadcrumb(String breadcrumb) {
        if (breadcrumbs.size() >= CAPACITY) {
            breadcrumbs.removeFirst();
        }
        breadcrumbs.addLast(breadcrumb);
    }

    /**
     * The in-memory trail has nowhere to write to; subclasses that persist it override this.
     */
    public boolean save() {
        return false;
    }

    /**
     * A copy of the trail, oldest first, that can be written with Java serialization.
     */
    public synchronized ArrayList<String> getBreadcrumbs() {
        return new ArrayList<String>(breadcrumbs);
    }

    public List<String> getOrderedEntries() {
        return getBreadcrumbs();
    }
}
