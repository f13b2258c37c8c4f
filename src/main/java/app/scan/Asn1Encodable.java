/*
 * Keeps GeneralizedTime contents as raw bytes and encodes them unchanged under tag 24. Both its
 * DER form and its definite-length form are a DerGeneralizedTime over the same bytes, and that
 * class rewrites the contents when it encodes. Equality and hashing use the raw bytes, and the
 * type check accepts any Asn1Encodable, DerGeneralizedTime included.
 */
package app.scan;

import app.platform.PlatformHandler;
import java.io.IOException;
import java.util.Arrays;

/**
 * A GeneralizedTime (tag 24) held as its ASCII contents, e.g. "20240101120000Z".
 */
public class Asn1Encodable extends Asn1Primitive {
    public final byte[] contents;

    public Asn1Encodable(byte[] contents) {
        this.contents = contents;
    }

    /** True when position pos holds an ASCII digit. */
    public final boolean hasDigitAt(int pos) {
        // The length test comes first, so a position past the end gives false instead of throwing.
        // For example, 11-byte contents give false for pos 11.
        return contents.length > pos && contents[pos] >= '0' && contents[pos] <= '9';
    }

    @Override
    public final boolean isConstructed() {
        return false;
    }

    @Override
    public int encodedLength(boolean withTag) {
        // One tag byte when withTag is set, plus the length octets and the contents.
        return SecurityHelper.encodedSize(contents.length, withTag ? 1 : 0, contents.length);
    }

    @Override
    public void encodeTo(PlatformHandler out, boolean withTag) throws IOException {
        out.writeBytes(24, withTag, contents);
    }

    @Override
    public Asn1Primitive toDerObject() {
        return new DerGeneralizedTime(contents);
    }

    @Override
    public Asn1Primitive toAsn1Object() {
        return new DerGeneralizedTime(contents);
    }

    @Override
    public final boolean equalsAsn1(Asn1Primitive other) {
        return other instanceof Asn1Encodable && Arrays.equals(contents, ((Asn1Encodable) other).contents);
    }

    @Override
    public final int hashCode() {
        return SecurityHelper.hashBytes(contents);
    }
}
