// Stand-in for the Flutter engine embedding (not the real Flutter code): just what this app uses.
package embedding;

import android.view.KeyCharacterMap;
import android.view.KeyEvent;

/** The parts of the key event dispatch that responders implement and use. */
public final class KeyboardManager {
    private KeyboardManager() {}

    /** Handles one key event and tells the callback whether the framework handled it. */
    public interface Responder {
        interface OnKeyEventHandledCallback {
            void onKeyEventHandled(boolean isEventHandled);
        }

        void handleEvent(KeyEvent keyEvent, OnKeyEventHandledCallback onKeyEventHandledCallback);
    }

    /** Joins a dead (combining) key with the next character, as the key character map does. */
    public static class CharacterCombiner {
        private int combiningCharacter = 0;

        public Character applyCombiningCharacterToBaseCharacter(int newCharacterCodePoint) {
            char complexCharacter = (char) newCharacterCodePoint;
            if ((newCharacterCodePoint & KeyCharacterMap.COMBINING_ACCENT) != 0) {
                int plainCodePoint = newCharacterCodePoint & KeyCharacterMap.COMBINING_ACCENT_MASK;
                if (combiningCharacter != 0) {
                    combiningCharacter = KeyCharacterMap.getDeadChar(combiningCharacter, plainCodePoint);
                } else {
                    combiningCharacter = plainCodePoint;
                }
            } else {
                if (combiningCharacter != 0) {
                    int combinedChar = KeyCharacterMap.getDeadChar(combiningCharacter, newCharacterCodePoint);
                    if (combinedChar > 0) {
                        complexCharacter = (char) combinedChar;
                    }
                    combiningCharacter = 0;
                }
            }
            return complexCharacter;
        }
    }
}
