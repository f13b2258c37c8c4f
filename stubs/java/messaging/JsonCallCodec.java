// Stand-in for the Flutter engine embedding (not the real Flutter code): just what this app uses.
package messaging;

import helpers.CallHelper;
import java.nio.ByteBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

/** Method codec in JSON: a call is {"method", "args"}; a reply is [result] or [code, message, details]. */
public class JsonCallCodec implements CallCodec {
    public static final JsonCallCodec INSTANCE = new JsonCallCodec();

    private static Object orNull(Object value) {
        return value == null ? JSONObject.NULL : JSONObject.wrap(value);
    }

    private static Object unwrap(Object value) {
        return value == JSONObject.NULL ? null : value;
    }

    @Override
    public ByteBuffer encodeMethodCall(CallHelper call) {
        try {
            return JsonMessageCodec.INSTANCE.encodeMessage(new JSONObject().put("method", call.method).put("args", orNull(call.arguments)));
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public CallHelper decodeMethodCall(ByteBuffer message) {
        Object json = JsonMessageCodec.INSTANCE.decodeMessage(message);
        if (json instanceof JSONObject) {
            JSONObject map = (JSONObject) json;
            // A missing method gives an empty name here, and a non-string one gives its text;
            // Flutter's JSON method codec rejects both with IllegalArgumentException.
            return new CallHelper(map.optString("method"), unwrap(map.opt("args")));
        }
        throw new IllegalArgumentException("Invalid method call: " + json);
    }

    @Override
    public ByteBuffer encodeSuccessEnvelope(Object result) {
        return JsonMessageCodec.INSTANCE.encodeMessage(new JSONArray().put(orNull(result)));
    }

    @Override
    public ByteBuffer encodeErrorEnvelope(String code, String message, Object details) {
        return JsonMessageCodec.INSTANCE.encodeMessage(new JSONArray().put(orNull(code)).put(orNull(message)).put(orNull(details)));
    }

    @Override
    public Object decodeEnvelope(ByteBuffer envelope) {
        Object json = JsonMessageCodec.INSTANCE.decodeMessage(envelope);
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            if (array.length() == 1) return unwrap(array.opt(0));
            if (array.length() == 3) {
                Object message = unwrap(array.opt(1));
                throw new CallError(array.optString(0), message == null ? null : message.toString(), unwrap(array.opt(2)));
            }
        }
        throw new IllegalArgumentException("Invalid envelope: " + json);
    }
}
