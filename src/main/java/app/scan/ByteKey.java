/*
 * Wraps a byte array as a hash key: equality compares contents with Arrays.equals, and the hash is
 * computed once at construction, so the array must not change afterwards.
 */
package app.scan;

import java.util.Arrays;

public final class ByteKey {
    public final byte[] data;
    public final int hash;

    public ByteKey(byte[] data) {
        this.hash = SecurityHelper.hashBytes(data);
        this.data = data;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof ByteKey) {
            return Arrays.equals(this.data, ((ByteKey) obj).data);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.hash;
    }
}
