/*
 * A value object pairing a history item's UTC timestamp and id with the search criteria parsed
 * from it. equals and hashCode cover all three fields with null-safe comparisons.
 */
package net.brasaro.android.api.socialskyscanner;

import java.util.Date;

import net.brasaro.android.api.model.SearchCriteria;

public final class RemoteSearch {
    public final Date date;
    public final String id;
    public final SearchCriteria search;

    public RemoteSearch(Date date, String id, SearchCriteria search) {
        this.date = date;
        this.id = id;
        this.search = search;
    }

    @Override
    public String toString() {
        // Embeds the criteria's own toString output, so how readable this is depends on the
        // SearchCriteria implementation.
        return "RemoteSearch{" +
                "date=" + date +
                ", id='" + id + '\'' +
                ", search=" + search +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final RemoteSearch that = (RemoteSearch) o;

        // Date.equals compares millisecond values. Two results with the same timestamp and id are
        // equal only if their criteria objects are also equal.
        if (date != null ? !date.equals(that.date) : that.date != null) return false;
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (search != null ? !search.equals(that.search) : that.search != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields as equals, treating a null field as 0, so equal objects
        // hash alike.
        int result = date != null ? date.hashCode() : 0;
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (search != null ? search.hashCode() : 0);
        return result;
    }
}
