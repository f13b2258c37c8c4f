// Stand-in for the Flutter engine embedding (not the real Flutter code): just what this app uses.
package messaging;

import helpers.CallHelper;
import java.nio.ByteBuffer;

/** Encodes method calls and their success/error envelopes (MethodCodec). */
public interface CallCodec {
    ByteBuffer encodeMethodCall(CallHelper call);

    CallHelper decodeMethodCall(ByteBuffer message);

    ByteBuffer encodeSuccessEnvelope(Object result);

    ByteBuffer encodeErrorEnvelope(String code, String message, Object details);

    /** Returns the result of a success envelope, throws CallError for an error envelope. */
    Object decodeEnvelope(ByteBuffer envelope);
}
