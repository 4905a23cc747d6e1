/*
 * Callback that configures an HTTP POST request from a search.
 */
package net.brasaro.android.api.executors;

import net.brasaro.android.api.model.Search;

import org.apache.http.client.methods.HttpPost;

public interface RequestConfigurer {
    public void configure(HttpPost request, Search search);
}
