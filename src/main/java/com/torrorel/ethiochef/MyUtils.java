/*
 * Converts density-independent pixels to screen pixels, rounding to nearest.
 */
package com.torrorel.ethiochef;

import android.content.Context;

public class MyUtils {

    public static int dip2pix(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
