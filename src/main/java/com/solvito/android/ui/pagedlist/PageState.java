/*
 * Paging position: currentPage starts at 1, and PagedList advances or resets it.
 */
package com.solvito.android.ui.pagedlist;

public abstract class PageState
{
    private int pageSize = 10;
    int currentPage = 1;
}
