/*
 * Holds the constant defaultValue and bytesToString, which turns bytes into a String with one char
 * per byte.
 */
package app.scan;

import java.security.AccessController;

public abstract class StringCodec {

    static {
        defaultValue = 0;

        try {
            String lineSeparator = (String) AccessController.doPrivileged(new LineSeparatorAction());
        } catch (Exception unused) {
            try {
                String.format("%n", new Object[0]);
            } catch (Exception unused2) {
            }
        }
    }

    // Maps each byte to the char with the same unsigned value.
    public static String bytesToString(byte[] bytes) {
        char[] chars = new char[bytes.length];
        for (int i = 0; i != chars.length; i++) {
            // Masking with 255 stops negative bytes from sign-extending, so byte -1 becomes char
            // 255 rather than 65535.
            chars[i] = (char) (bytes[i] & 255);
        }
        return new String(chars);
    }

    public static final int defaultValue;

}
