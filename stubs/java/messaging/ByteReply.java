// Stand-in for the Flutter engine embedding (not the real Flutter code): just what this app uses.
package messaging;

import java.nio.ByteBuffer;

/** Receives the raw reply; null means no handler answered. */
public interface ByteReply {
    void reply(ByteBuffer reply);
}
