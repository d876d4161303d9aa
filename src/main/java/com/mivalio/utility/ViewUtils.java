/*
 * Applies padding given in dp, scaling each side by the display density and rounding to whole
 * pixels: at density 1.5, 5 dp gives 8 px.
 */
package com.mivalio.utility;

import android.view.View;

public class ViewUtils {

    /**
     * Paddings in dp.
     */
    public static void setPadding(View view, int left, int top, int right, int bottom) {
        float density = view.getResources().getDisplayMetrics().density;
        view.setPadding(Math.round(left * density), Math.round(top * density),
                Math.round(right * density), Math.round(bottom * density));
    }
}
