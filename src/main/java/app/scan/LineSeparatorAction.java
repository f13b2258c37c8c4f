/*
 * Returns the line.separator system property, which is null if it is unset.
 */
package app.scan;

import java.security.PrivilegedAction;

/**
 * Reads the platform line separator.
 */
public final class LineSeparatorAction implements PrivilegedAction<String> {
    @Override
    public String run() {
        return System.getProperty("line.separator");
    }
}
