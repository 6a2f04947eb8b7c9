/*
 * Wraps a Uri and compares and hashes it by its scheme, authority and path alone, so query and
 * fragment differences are ignored. The base Uri is computed lazily and cached, which holds
 * because the wrapped uri is final.
 */
package com.android.email.utils;

import android.net.Uri;

/**
 * A Uri wrapper class which caches the base Uri (scheme, authority and path) for a folder
 * and compares by it.
 */
public class FolderUri {

    public final Uri uri;

    private Uri cachedBaseUri = null;

    private static Uri toBaseUri(Uri uri) {
        Uri.Builder b = new Uri.Builder();
        b.scheme(uri.getScheme());
        b.encodedAuthority(uri.getEncodedAuthority());
        b.encodedPath(uri.getEncodedPath());
        return b.build();
    }

    public FolderUri(Uri uri) {
        this.uri = uri;
    }

    public Uri getBaseUri() {
        if (cachedBaseUri == null) {
            cachedBaseUri = toBaseUri(uri);
        }
        return cachedBaseUri;
    }

    /**
     * Another FolderUri matches when the base Uris match. Any other object is compared with this
     * base Uri, so a plain Uri equal to the base also counts as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof FolderUri) {
            return getBaseUri().equals(((FolderUri) o).getBaseUri());
        }
        return getBaseUri().equals(o);
    }

    @Override
    public int hashCode() {
        return getBaseUri().hashCode();
    }

    @Override
    public String toString() {
        return uri.toString();
    }

    public static final FolderUri EMPTY = new FolderUri(Uri.EMPTY);
}
