/*
 * Model provider that returns a new search criteria object on each call, so no two callers share
 * one.
 */
package net.brasaro.android.activity;

import net.brasaro.android.api.model.SearchCriteriaImpl;

import unnamed.ModelProvider;

public final class DefaultModelFactory implements ModelProvider {
    @Override
    public final SearchCriteriaImpl getModel() {
        return new SearchCriteriaImpl();
    }
}
