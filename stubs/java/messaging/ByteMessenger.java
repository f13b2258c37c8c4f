// Stand-in for the Flutter engine embedding (not the real Flutter code): just what this app uses.
package messaging;

import java.nio.ByteBuffer;
import tasks.HandlerQueue;

/** The binary messenger: sends raw messages on named channels and holds one handler per channel. */
public interface ByteMessenger {
    default void send(String channel, ByteBuffer message) { sendWithReply(channel, message, null); }

    void sendWithReply(String channel, ByteBuffer message, ByteReply callback);

    void setHandler(String channel, ByteMessageHandler handler);

    default void setHandlerOnQueue(String channel, ByteMessageHandler handler, HandlerQueue queue) { setHandler(channel, handler); }

    default HandlerQueue createTaskQueue(QueueOptions options) { return new HandlerQueue(options); }
}
