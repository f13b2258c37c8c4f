// Stand-in for the Flutter engine embedding (not the real Flutter code): just what this app uses.
package engine;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import messaging.ByteMessageHandler;
import messaging.ByteMessenger;
import messaging.ByteReply;
import tasks.HandlerQueue;

/**
 * The engine's messenger (DartExecutor/DartMessenger), one per side. There is no Dart here: the
 * engine's messenger is the app's side and getDartSide() is the other end, where a test stands in
 * for Dart. A message sent on one side is delivered at once to the handler registered for that
 * channel on the other side, and its reply comes back; with no handler there the reply is null.
 */
public class EngineMessenger implements ByteMessenger {
    private final Map<String, ByteMessageHandler> handlers = new ConcurrentHashMap<>();
    private final EngineMessenger otherSide;

    public EngineMessenger() {
        this.otherSide = new EngineMessenger(this);
    }

    private EngineMessenger(EngineMessenger otherSide) {
        this.otherSide = otherSide;
    }

    public ByteMessenger getBinaryMessenger() {
        return this;
    }

    /** The other end of the channels: what the Dart side would send and receive. */
    public EngineMessenger getDartSide() {
        return otherSide;
    }

    /** A copy positioned at 0 holding the encoded bytes (an encoder leaves its position at the end). */
    static ByteBuffer readable(ByteBuffer buffer) {
        if (buffer == null) return null;
        int size = buffer.position() > 0 ? buffer.position() : buffer.limit();
        ByteBuffer copy = ByteBuffer.allocateDirect(size);
        for (int i = 0; i < size; i++) copy.put(buffer.get(i));
        copy.flip();
        return copy;
    }

    @Override
    public void sendWithReply(String channel, ByteBuffer message, ByteReply callback) {
        ByteMessageHandler handler = otherSide.handlers.get(channel);
        if (handler == null) {
            if (callback != null) callback.reply(null);
            return;
        }
        boolean[] replied = {false};
        handler.onMessage(readable(message), reply -> {
            if (replied[0]) throw new IllegalStateException("Reply already submitted");
            replied[0] = true;
            if (callback != null) callback.reply(readable(reply));
        });
    }

    @Override
    public void setHandler(String channel, ByteMessageHandler handler) {
        setHandlerOnQueue(channel, handler, null);
    }

    @Override
    public void setHandlerOnQueue(String channel, ByteMessageHandler handler, HandlerQueue queue) {
        if (handler == null) handlers.remove(channel);
        else handlers.put(channel, handler);
    }

    public boolean hasHandler(String channel) {
        return handlers.containsKey(channel);
    }
}
