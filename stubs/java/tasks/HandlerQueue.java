// Stand-in for the Flutter engine embedding (not the real Flutter code): just what this app uses.
package tasks;

import messaging.QueueOptions;

/** A task queue made by ByteMessenger.createTaskQueue; this stand-in runs handlers where messages arrive. */
public class HandlerQueue {
    public final QueueOptions options;

    public HandlerQueue(QueueOptions options) {
        this.options = options;
    }
}
