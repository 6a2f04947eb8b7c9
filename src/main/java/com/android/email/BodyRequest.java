/*
 * BodyRequests with the same key are equal and hash by the key cut to int, so duplicates collapse
 * in hash collections.
 */
package com.android.email;

public class BodyRequest extends Request {

    public BodyRequest(long key) {
        super(key);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof BodyRequest)) {
            return false;
        }
        return ((BodyRequest) obj).key == this.key;
    }

    @Override
    public int hashCode() {
        return (int) key;
    }
}
