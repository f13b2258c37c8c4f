package helpers

import android.widget.TextView

/** Holds the TextView that a PlatformHandler of type 12 works on. */
class TextViewHelper(val textView: TextView)
