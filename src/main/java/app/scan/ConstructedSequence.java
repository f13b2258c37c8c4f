package app.scan;

import app.platform.PlatformHandler;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class ConstructedSequence extends Asn1Constructed {
    /**
     * Total DER length of all elements, or -1 until first computed; elements must not change after
     * that.
     */
    public int cachedLength;

    public ConstructedSequence() {
        cachedLength = -1;
    }

    public ConstructedSequence(Asn1ObjectSource aSN1EncodableVector) {
        super(aSN1EncodableVector);
        this.cachedLength = -1;
    }

    public ConstructedSequence(Asn1Object[] aSN1EncodableArr, Asn1Object[] aSN1EncodableArr2) {
        super(aSN1EncodableArr, aSN1EncodableArr2);
        this.cachedLength = -1;
    }

    @Override
    public final int encodedLength(boolean z) {
        // The length is summed once and cached; later calls reuse it.
        if (this.cachedLength < 0) {
            Asn1Object[] aSN1EncodableArr = this.elements;
            int i = 0;
            for (Asn1Object aSN1Encodable : aSN1EncodableArr) {
                i += aSN1Encodable.toPrimitive().toDerObject().encodedLength(true);
            }
            this.cachedLength = i;
        }
        int i2 = this.cachedLength;
        return SecurityHelper.sumOfThree(i2, z ? 1 : 0, i2);
    }

    @Override
    public final void encodeTo(PlatformHandler asn1OutputStream, boolean z) throws IOException {
        // Tag 49 is written straight to the underlying stream, which must be a
        // ByteArrayOutputStream; without z no tag is written.
        if (z) {
            ((ByteArrayOutputStream) asn1OutputStream.delegate).write(49);
        } else {
            asn1OutputStream.getClass();
        }
        Asn1Writer newWriter = asn1OutputStream.newWriter();
        Asn1Object[] aSN1EncodableArr = this.elements;
        int i = 0;
        // Small sets are converted once and reused for both the length and the contents.
        if (this.cachedLength < 0 && aSN1EncodableArr.length <= 16) {
            Asn1Primitive[] aSN1PrimitiveArr = new Asn1Primitive[aSN1EncodableArr.length];
            int i2 = 0;
            int i3 = 0;
            while (i2 < aSN1EncodableArr.length) {
                Asn1Primitive aSN1Primitive = aSN1EncodableArr[i2].toPrimitive().toDerObject();
                aSN1PrimitiveArr[i2] = aSN1Primitive;
                i3 += aSN1Primitive.encodedLength(true);
                i2++;
            }
            this.cachedLength = i3;
            asn1OutputStream.writeLength(i3);
            while (i < aSN1EncodableArr.length) {
                newWriter.writeObject(aSN1PrimitiveArr[i]);
                i++;
            }
            return;
        }
        // Larger sets, or sets whose length is already cached, convert elements again when
        // writing; the length pass runs only when nothing is cached.
        if (this.cachedLength < 0) {
            int i4 = 0;
            for (Asn1Object aSN1Encodable : aSN1EncodableArr) {
                Asn1Primitive aSN1Primitive2 = aSN1Encodable.toPrimitive().toDerObject();
                i4 += aSN1Primitive2.encodedLength(true);
            }
            this.cachedLength = i4;
        }
        asn1OutputStream.writeLength(this.cachedLength);
        while (i < aSN1EncodableArr.length) {
            newWriter.writeObject(aSN1EncodableArr[i].toPrimitive());
            i++;
        }
    }

    @Override
    public final Asn1Primitive toDerObject() {
        return this;
    }
}
