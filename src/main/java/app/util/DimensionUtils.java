/*
 * Converts dp to pixels, scaling by densityDpi/160 and rounding, so 15dp at 480dpi gives 45px.
 */
package app.util;

import android.content.Context;
import android.util.DisplayMetrics;

public abstract class DimensionUtils {

    public static int dpToPx(float dp, Context context){
        return Math.round(dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }
}
