// Stand-in for the Flutter engine embedding (not the real Flutter code): just what this app uses.
package messaging;

/** The decoded reply of a message channel (BasicMessageChannel.Reply). */
public interface Reply<T> {
    void reply(T reply);
}
