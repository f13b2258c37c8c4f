// Stand-in for the Flutter engine embedding (not the real Flutter code): just what this app uses.
package messaging;

import android.util.Log;
import java.nio.ByteBuffer;
import tasks.HandlerQueue;

/** A named channel of plain messages over a ByteMessenger (BasicMessageChannel). */
public class MessageChannel<T> {
    public final ByteMessenger messenger;
    public final String name;
    public final MessageCodec<T> codec;
    private final HandlerQueue queue;

    public MessageChannel(ByteMessenger messenger, String name, MessageCodec<T> codec) {
        this(messenger, name, codec, null);
    }

    public MessageChannel(ByteMessenger messenger, String name, MessageCodec<T> codec, HandlerQueue queue) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
        this.queue = queue;
    }

    public void send(T message) {
        send(message, null);
    }

    /** Sends message; the decoded reply (null when nobody answered) goes to callback. */
    public void send(T message, Reply<T> callback) {
        messenger.sendWithReply(name, codec.encodeMessage(message),
                callback == null ? null : reply -> callback.reply(codec.decodeMessage(reply)));
    }

    /** Registers handler for messages arriving on this channel; null removes it. */
    @SuppressWarnings("unchecked")
    public void setMessageHandler(MessageReceiver handler) {
        messenger.setHandlerOnQueue(name, handler == null ? null : (message, reply) -> {
            try {
                handler.onMessage(codec.decodeMessage(message), value -> reply.reply(codec.encodeMessage((T) value)));
            } catch (RuntimeException e) {
                Log.e("BasicMessageChannel#" + name, "Failed to handle message", e);
                reply.reply(null);
            }
        }, queue);
    }
}
