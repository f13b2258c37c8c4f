// Stand-in for the Flutter engine embedding (not the real Flutter code): just what this app uses.
package textinput;

import org.json.JSONException;
import org.json.JSONObject;

/** A text field's text, selection and composing region as the framework sends it (TextEditState). */
public class EditingState {
    public final String text;
    public final int selectionStart;
    public final int selectionEnd;
    public final int composingStart;
    public final int composingEnd;

    public EditingState(String text, int selectionStart, int selectionEnd, int composingStart, int composingEnd) {
        this.text = text;
        this.selectionStart = selectionStart;
        this.selectionEnd = selectionEnd;
        this.composingStart = composingStart;
        this.composingEnd = composingEnd;
    }

    public static EditingState fromJson(JSONObject state) throws JSONException {
        return new EditingState(state.getString("text"), state.getInt("selectionBase"), state.getInt("selectionExtent"),
                state.getInt("composingBase"), state.getInt("composingExtent"));
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("text", text).put("selectionBase", selectionStart).put("selectionExtent", selectionEnd)
                .put("composingBase", composingStart).put("composingExtent", composingEnd);
    }
}
