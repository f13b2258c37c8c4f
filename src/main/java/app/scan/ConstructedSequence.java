/*
 * Encodes a constructed ASN.1 value in DER form under tag 49 (0x31, the universal SET tag). The
 * total length of the elements' DER encodings is computed lazily and cached in cachedLength, where
 * -1 means not yet known. encodedLength and encodeTo share that cache, and each element is sized
 * through toPrimitive().toDerObject().
 */
package app.scan;

import app.platform.PlatformHandler;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class ConstructedSequence extends Asn1Constructed {
    /**
     * Sum of every element's DER encoded length, tags included; -1 until first computed, and never
     * recomputed, so the elements must not change after that.
     */
    public int cachedLength;

    public ConstructedSequence() {
        cachedLength = -1;
    }

    public ConstructedSequence(Asn1ObjectSource vector) {
        super(vector);
        this.cachedLength = -1;
    }

    public ConstructedSequence(Asn1Object[] elements, Asn1Object[] sortedElements) {
        super(elements, sortedElements);
        this.cachedLength = -1;
    }

    @Override
    public final int encodedLength(boolean withTag) {
        if (this.cachedLength < 0) {
            Asn1Object[] elements = this.elements;
            int total = 0;
            for (Asn1Object element : elements) {
                total += element.toPrimitive().toDerObject().encodedLength(true);
            }
            this.cachedLength = total;
        }
        int length = this.cachedLength;
        // encodedSize adds the tag and length header to the content length; for example, three
        // elements of 5 bytes each give a content length of 15.
        return SecurityHelper.encodedSize(length, withTag ? 1 : 0, length);
    }

    @Override
    public final void encodeTo(PlatformHandler out, boolean withTag) throws IOException {
        // Tag 49 is written straight to the underlying stream, which must be a
        // ByteArrayOutputStream; without withTag no tag is written.
        if (withTag) {
            ((ByteArrayOutputStream) out.delegate).write(49);
        } else {
            // Only forces a NullPointerException when out is null.
            out.getClass();
        }
        Asn1Writer writer = out.newWriter();
        Asn1Object[] elements = this.elements;
        int i = 0;
        // Small sets are converted once and reused for both the length and the contents.
        if (this.cachedLength < 0 && elements.length <= 16) {
            Asn1Primitive[] primitives = new Asn1Primitive[elements.length];
            int index = 0;
            int total = 0;
            while (index < elements.length) {
                Asn1Primitive primitive = elements[index].toPrimitive().toDerObject();
                primitives[index] = primitive;
                total += primitive.encodedLength(true);
                index++;
            }
            this.cachedLength = total;
            out.writeLength(total);
            while (i < elements.length) {
                writer.writeObject(primitives[i]);
                i++;
            }
            return;
        }
        // Larger sets are sized from their DER forms here, but the write loop below passes each
        // element's toPrimitive() result.
        if (this.cachedLength < 0) {
            int total = 0;
            for (Asn1Object element : elements) {
                Asn1Primitive primitive = element.toPrimitive().toDerObject();
                total += primitive.encodedLength(true);
            }
            this.cachedLength = total;
        }
        // The length must precede the contents, so it is always known before any element is
        // written.
        out.writeLength(this.cachedLength);
        while (i < elements.length) {
            writer.writeObject(elements[i].toPrimitive());
            i++;
        }
    }

    @Override
    public final Asn1Primitive toDerObject() {
        // Already in DER form, so it returns itself.
        return this;
    }
}
