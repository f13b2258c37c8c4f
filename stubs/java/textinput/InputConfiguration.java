// Stand-in for the Flutter engine embedding (not the real Flutter code): just what this app uses.
package textinput;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The framework's description of a text input client (TextInputChannel.Configuration). */
public class InputConfiguration {
    public final Autofill autofill;
    public final InputConfiguration[] fields;

    public InputConfiguration(Autofill autofill, InputConfiguration[] fields) {
        this.autofill = autofill;
        this.fields = fields;
    }

    public static InputConfiguration fromJson(JSONObject json) throws JSONException {
        InputConfiguration[] fields = null;
        JSONArray list = json.optJSONArray("fields");
        if (list != null) {
            fields = new InputConfiguration[list.length()];
            for (int i = 0; i < fields.length; i++) fields[i] = fromJson(list.getJSONObject(i));
        }
        JSONObject autofill = json.optJSONObject("autofill");
        return new InputConfiguration(autofill == null ? null : Autofill.fromJson(autofill), fields);
    }

    /** The autofill part of a field: its unique id, hints and current value. */
    public static class Autofill {
        public final String uniqueId;
        public final String[] hints;
        public final EditingState editState;

        public Autofill(String uniqueId, String[] hints, EditingState editState) {
            this.uniqueId = uniqueId;
            this.hints = hints;
            this.editState = editState;
        }

        public static Autofill fromJson(JSONObject json) throws JSONException {
            JSONArray list = json.optJSONArray("hints");
            String[] hints = new String[list == null ? 0 : list.length()];
            for (int i = 0; i < hints.length; i++) hints[i] = list.getString(i);
            return new Autofill(json.getString("uniqueIdentifier"), hints, EditingState.fromJson(json.getJSONObject("editingValue")));
        }
    }
}
