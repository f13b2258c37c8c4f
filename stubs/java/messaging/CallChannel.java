// Stand-in for the Flutter engine embedding (not the real Flutter code): just what this app uses.
package messaging;

import android.util.Log;
import helpers.CallHelper;
import java.nio.ByteBuffer;
import results.CallResult;
import tasks.HandlerQueue;

/** A named channel of method calls over a ByteMessenger (MethodChannel). */
public class CallChannel {
    public final ByteMessenger messenger;
    public final String name;
    public final CallCodec codec;
    private final HandlerQueue queue;

    public CallChannel(ByteMessenger messenger, String name) {
        this(messenger, name, StandardCallCodec.INSTANCE, null);
    }

    public CallChannel(ByteMessenger messenger, String name, CallCodec codec) {
        this(messenger, name, codec, null);
    }

    public CallChannel(ByteMessenger messenger, String name, CallCodec codec, HandlerQueue queue) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
        this.queue = queue;
    }

    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }

    /** Sends a call to the other side; the decoded reply goes to callback. */
    public void invokeMethod(String method, Object arguments, CallResult callback) {
        messenger.sendWithReply(name, codec.encodeMethodCall(new CallHelper(method, arguments)), callback == null ? null : reply -> {
            if (reply == null) {
                callback.notImplemented();
                return;
            }
            // A RuntimeException thrown by the callback propagates to the sender here, whereas
            // Flutter's MethodChannel catches and logs it.
            try {
                callback.success(codec.decodeEnvelope(reply));
            } catch (CallError e) {
                callback.error(e.code, e.getMessage(), e.details);
            }
        });
    }

    /** Registers handler for calls arriving on this channel; null removes it. */
    public void setCallHandler(CallHandler handler) {
        messenger.setHandlerOnQueue(name, handler == null ? null : (message, reply) -> {
            CallHelper call = codec.decodeMethodCall(message);
            try {
                handler.onCall(call, new CallResult() {
                    @Override
                    public void success(Object result) {
                        reply.reply(codec.encodeSuccessEnvelope(result));
                    }

                    @Override
                    public void error(String code, String errorMessage, Object details) {
                        reply.reply(codec.encodeErrorEnvelope(code, errorMessage, details));
                    }

                    @Override
                    public void notImplemented() {
                        reply.reply(null);
                    }
                });
            } catch (RuntimeException e) {
                Log.e("MethodChannel#" + name, "Failed to handle method call", e);
                // Flutter's MethodChannel replies with an error envelope that has null details and
                // the stack trace in a separate stacktrace field; this stub puts the stack trace
                // in details.
                reply.reply(codec.encodeErrorEnvelope("error", e.getMessage(), Log.getStackTraceString(e)));
            }
        }, queue);
    }
}
