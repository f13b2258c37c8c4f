// Stand-in for the Flutter engine embedding (not the real Flutter code): just what this app uses.
package messaging;

public class QueueOptions {
    public boolean isSerial = true;

    public QueueOptions setIsSerial(boolean isSerial) {
        this.isSerial = isSerial;
        return this;
    }
}
