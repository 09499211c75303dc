/*
 * Static helper that wraps a given Typeface in a new TypefaceSpan for styling text.
 */
package app.logs;

import android.graphics.Typeface;
import android.text.style.TypefaceSpan;

public abstract class TypefaceSpans {

    public static TypefaceSpan createTypefaceSpan(Typeface typeface) {
        return new TypefaceSpan(typeface);
    }
}
