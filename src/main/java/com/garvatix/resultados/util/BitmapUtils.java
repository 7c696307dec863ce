package com.garvatix.resultados.util;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class BitmapUtils {

    /**
     * Recolours the drawable's shared state. There is no mutate(), so every view that loads the
     * same resource afterwards is drawn in the given colour; that is how the callers use it.
     *
     * @param drawable drawable loaded from the resource to recolour
     * @param color colour (ARGB)
     */
    public static void changeColorForDrawable(Drawable drawable, int color) {
        if (drawable instanceof GradientDrawable) {
            ((GradientDrawable) drawable).setColor(color);
        } else if (drawable instanceof ColorDrawable) {
            ((ColorDrawable) drawable).setColor(color);
        }
    }
}
