// Stand-in for the Flutter engine embedding (not the real Flutter code): just what this app uses.
package textinput;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.autofill.AutofillManager;
import android.view.inputmethod.InputMethodManager;
import java.util.Arrays;
import messaging.ByteMessenger;
import messaging.CallChannel;
import messaging.JsonCallCodec;
import org.json.JSONException;

/**
 * The state of text input for one view (TextInputPlugin): the current client, its configuration and
 * editing state. Edits made on this side are sent to the framework on "flutter/textinput".
 */
public class TextInputPlugin implements ListenableEditingState.EditingStateWatcher {
    /** Who receives the input: kind 1 nobody, 2 a framework client, 3 and 4 platform views. */
    public static class InputTarget {
        public final int kind;
        public final int id;
        public final int flags;

        public InputTarget(int kind, int id, int flags) {
            this.kind = kind;
            this.id = id;
            this.flags = flags;
        }
    }

    public final View view;
    public final InputMethodManager inputMethodManager;
    public final AutofillManager autofillManager;
    public final CallChannel channel;
    public InputTarget inputTarget = new InputTarget(1, 0, 0);
    public InputConfiguration configuration;
    public SparseArray<InputConfiguration> autofillConfiguration;
    public ListenableEditingState editable;
    public boolean restartInputPending;
    public Rect lastClientRect;
    public EditingState lastKnownFrameworkTextEditingState;
    public boolean isInputConnectionLocked;

    public TextInputPlugin(View view, ByteMessenger messenger) {
        this.view = view;
        this.inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        this.autofillManager = view.getContext().getSystemService(AutofillManager.class);
        this.channel = new CallChannel(messenger, "flutter/textinput", JsonCallCodec.INSTANCE);
        this.editable = new ListenableEditingState(null, view);
    }

    /** Drops the current client (platform-view targets keep theirs). */
    public void clearTextInputClient() {
        if (inputTarget.kind == 3) return;
        editable.removeEditingStateListener(this);
        configuration = null;
        autofillConfiguration = null;
        inputTarget = new InputTarget(1, 0, 0);
        lastClientRect = null;
        if (inputMethodManager != null) inputMethodManager.restartInput(view);
    }

    /** An edit on this side: tells the framework the new state unless it already has it. */
    @Override
    public void didChangeEditingState(boolean textChanged, boolean selectionChanged, boolean composingRegionChanged) {
        EditingState state = editable.getState();
        EditingState known = lastKnownFrameworkTextEditingState;
        if (known != null && known.text.equals(state.text) && known.selectionStart == state.selectionStart
                && known.selectionEnd == state.selectionEnd && known.composingStart == state.composingStart
                && known.composingEnd == state.composingEnd) {
            return;
        }
        lastKnownFrameworkTextEditingState = state;
        try {
            channel.invokeMethod("TextInputClient.updateEditingState", Arrays.asList(inputTarget.id, state.toJson()));
        } catch (JSONException e) {
            Log.e("TextInputPlugin", "Failed to send editing state", e);
        }
    }
}
