// Stand-in for the Flutter engine embedding (not the real Flutter code): just what this app uses.
package textinput;

import android.view.View;
import java.util.ArrayList;
import java.util.List;

/** The text being edited, telling its listeners what changed when it is set. */
public class ListenableEditingState {
    public interface EditingStateWatcher {
        void didChangeEditingState(boolean textChanged, boolean selectionChanged, boolean composingRegionChanged);
    }

    public final View view;
    private final List<EditingStateWatcher> listeners = new ArrayList<>();
    private EditingState state;

    public ListenableEditingState(EditingState initialState, View view) {
        this.view = view;
        this.state = initialState != null ? initialState : new EditingState("", 0, 0, -1, -1);
    }

    public EditingState getState() {
        return state;
    }

    public void addEditingStateListener(EditingStateWatcher listener) {
        listeners.add(listener);
    }

    public void removeEditingStateListener(EditingStateWatcher listener) {
        listeners.remove(listener);
    }

    public void setEditingState(EditingState newState) {
        EditingState old = state;
        state = newState;
        boolean textChanged = !old.text.equals(newState.text);
        boolean selectionChanged = old.selectionStart != newState.selectionStart || old.selectionEnd != newState.selectionEnd;
        boolean composingChanged = old.composingStart != newState.composingStart || old.composingEnd != newState.composingEnd;
        // Listeners are called even when all three flags are false, whereas Flutter's editable
        // notifies only when the text, selection or composing region actually changed.
        for (EditingStateWatcher listener : new ArrayList<>(listeners)) {
            listener.didChangeEditingState(textChanged, selectionChanged, composingChanged);
        }
    }
}
