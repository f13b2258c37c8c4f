// Stand-in for the Flutter engine embedding (not the real Flutter code): just what this app uses.
package messaging;

import java.nio.ByteBuffer;

public interface ByteMessageHandler {
    void onMessage(ByteBuffer message, ByteReply reply);
}
