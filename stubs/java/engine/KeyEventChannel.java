// Stand-in for the Flutter engine embedding (not the real Flutter code): just what this app uses.
package engine;

import messaging.ByteMessenger;
import messaging.JsonMessageCodec;
import messaging.MessageChannel;

/** The "flutter/keyevent" channel that carries key events to the framework as JSON maps. */
public class KeyEventChannel {
    public final MessageChannel<Object> channel;

    public KeyEventChannel(ByteMessenger messenger) {
        channel = new MessageChannel<>(messenger, "flutter/keyevent", JsonMessageCodec.INSTANCE);
    }
}
