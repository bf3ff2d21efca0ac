/*
 * Reads the full display size in pixels from the system-wide resources, so no Context is needed.
 */
package com.ixrirex.englishconversationforkids.utils;

import android.content.res.Resources;

public class MyUtils {
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
