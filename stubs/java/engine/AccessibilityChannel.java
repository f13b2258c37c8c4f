// Stand-in for the Flutter engine embedding (not the real Flutter code): just what this app uses.
package engine;

import io.flutter.view.AccessibilityBridge;
import messaging.ByteMessenger;
import messaging.MessageChannel;
import messaging.StandardMessageCodec;

/** The "flutter/accessibility" channel; handler is what its messages are for (null: none). */
public class AccessibilityChannel {
    public final MessageChannel<Object> channel;
    public AccessibilityBridge.MessageHandler handler;

    public AccessibilityChannel(ByteMessenger messenger) {
        channel = new MessageChannel<>(messenger, "flutter/accessibility", StandardMessageCodec.INSTANCE);
    }
}
