/*
 * Holds one shared ThreadLocal, which gives each thread its own Object slot.
 */
package app.scan;

public abstract class ThreadLocalHolder {
    public static final ThreadLocal<Object> threadLocal = new ThreadLocal<>();
}
