package js.bridge;

import android.os.Handler;
import android.os.Looper;
import messaging.ByteMessenger;
import messaging.MessageCodec;

/**
 * The WebView plug-in's Pigeon registrar: the messenger to Dart, the shared instances, the codec
 * that sends those instances as identifiers, and the main-thread executor the callbacks run on.
 */
public class PigeonRegistrar {
    public final ByteMessenger binaryMessenger;
    public final InstanceManager instanceManager = new InstanceManager();
    public final Handler executor = new Handler(Looper.getMainLooper());
    private final PigeonCodec codec = new PigeonCodec(this);

    public PigeonRegistrar(ByteMessenger binaryMessenger) {
        this.binaryMessenger = binaryMessenger;
    }

    public MessageCodec<Object> getCodec() {
        return codec;
    }
}
