package app.scan;

/**
 * Unchecked failure while reading or encoding ASN.1 data; kind tells where it was raised.
 */
public final class Asn1ParsingException extends IllegalStateException {
    public final int kind;

    public Asn1ParsingException(String message, Throwable cause, int kind) {
        super(message, cause);
        this.kind = kind;
    }
}
