// Stand-in for the Flutter engine embedding (not the real Flutter code): just what this app uses.
package messaging;

/** Handles decoded messages arriving on a MessageChannel (BasicMessageChannel.MessageHandler). */
public interface MessageReceiver {
    void onMessage(Object message, Reply<Object> reply);
}
