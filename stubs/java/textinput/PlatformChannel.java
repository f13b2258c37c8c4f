// Stand-in for the Flutter engine embedding (not the real Flutter code): just what this app uses.
package textinput;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.PointerIcon;
import android.view.View;
import java.util.Locale;

/**
 * The handler behind the localization and mouse-cursor channels: string resources by name and
 * locale, and the system pointer shown over the view. As a channel, handler is the object that answers.
 */
public class PlatformChannel {
    public final Context context;
    public final View view;
    public Object handler;

    public PlatformChannel(Context context, View view) {
        this.context = context;
        this.view = view;
    }

    /** The app's string resource named key, in locale ("en-US" form) when given; null when there is none. */
    public String getStringResource(String key, String locale) {
        Context localContext = context;
        if (locale != null) {
            Configuration config = new Configuration(context.getResources().getConfiguration());
            config.setLocale(Locale.forLanguageTag(locale));
            localContext = context.createConfigurationContext(config);
        }
        int id = localContext.getResources().getIdentifier(key, "string", context.getPackageName());
        if (id == 0) return null;
        try {
            return localContext.getResources().getString(id);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /** Shows the system pointer named kind ("basic", "click", "text", ...) over the view. */
    public void activateCursor(String kind) {
        int type;
        switch (kind == null ? "" : kind) {
            case "none": type = PointerIcon.TYPE_NULL; break;
            case "click": type = PointerIcon.TYPE_HAND; break;
            case "text": type = PointerIcon.TYPE_TEXT; break;
            case "grab": type = PointerIcon.TYPE_GRAB; break;
            case "grabbing": type = PointerIcon.TYPE_GRABBING; break;
            case "help": type = PointerIcon.TYPE_HELP; break;
            case "wait": type = PointerIcon.TYPE_WAIT; break;
            case "precise": type = PointerIcon.TYPE_CROSSHAIR; break;
            case "forbidden": type = PointerIcon.TYPE_NO_DROP; break;
            case "move": type = PointerIcon.TYPE_ALL_SCROLL; break;
            case "zoomIn": type = PointerIcon.TYPE_ZOOM_IN; break;
            case "zoomOut": type = PointerIcon.TYPE_ZOOM_OUT; break;
            case "resizeLeftRight": case "resizeColumn": type = PointerIcon.TYPE_HORIZONTAL_DOUBLE_ARROW; break;
            case "resizeUpDown": case "resizeRow": type = PointerIcon.TYPE_VERTICAL_DOUBLE_ARROW; break;
            default: type = PointerIcon.TYPE_DEFAULT;
        }
        view.setPointerIcon(PointerIcon.getSystemIcon(context, type));
    }
}
