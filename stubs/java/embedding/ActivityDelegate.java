// Stand-in for the Flutter engine embedding (not the real Flutter code): just what this app uses.
package embedding;

/** The activity's engine delegate; config.enabled tells whether the engine came from the host. */
public class ActivityDelegate {
    public final Config config;

    public ActivityDelegate(boolean engineFromHost) {
        this.config = new Config(engineFromHost);
    }

    public static class Config {
        public final boolean enabled;

        public Config(boolean enabled) {
            this.enabled = enabled;
        }
    }
}
