package com.solvito.android.storage;

import android.net.Uri;

import java.io.InputStream;

/**
 * This is the interface which needs to be implemented to provide a cache for store resources locally.
 *
 */
public interface Cache {

    /**
     * Check if a particular resource has been stored.
     *
     * @param uri the resource to check for
     * @return true if the resource is stored
     */
    boolean exists2(Uri uri);

    /**
     * Creates a stream that can be used to read the data, assuming it exists.
     *
     * @param uri
     *            the resource to read
     * @return the inputstream with the data of the
     *         resource
     * @throws CacheAccessError caused if the read fails for any reason
     */
    InputStream open(Uri uri) throws CacheAccessError;

    /**
     * Writes the data of a stream to the cache as the given resource.
     *
     * @param uri  the resource to write
     * @param data the data coming in
     * @return true if the save was successful
     * @throws CacheAccessError caused if the write failed for any reason
     */
    boolean write(Uri uri, InputStream data) throws CacheAccessError;

    /**
     * Delete the resource from storage, if it exists.
     *
     * @param uri - the resource to delete
     * @return true if the resource no longer exists, otherwise false.
     */
    boolean delete(Uri uri);
}
