package com.solvito.android.ui.pagedlist;

import java.io.IOException;
import java.util.List;

/**
 * List filled one page at a time. Subclasses supply the backing list and the page fetch. pageState
 * must be set before loadNextPage or reset is called.
 */
public abstract class PagedList<T>
{
    PageState pageState;
    
    public abstract int getPageSize();
    
    public abstract List<T> getItems();
    
    public abstract List<T> fetchPage() throws IOException, UnauthorizedException;
    
    /**
     * Loads the next page of data in to the list and returns the amount of new items added
     * to the list.
     * 
     * @return the number of new items added
     * @throws IOException
     * @throws UnauthorizedException
     */
    public final synchronized int loadNextPage() throws IOException, UnauthorizedException
    {
        // If fetchPage throws, neither the items nor the page counter change.
        List<T> items = fetchPage();
        getItems().addAll(items);
        pageState.currentPage += 1;
        return items.size();
    }
    
    public final synchronized void reset()
    {
        getItems().clear();
        // Pages are counted from 1.
        pageState.currentPage = 1;
    }
}
