package com.telrorex.dials.model.util;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

/**
 * Sizes for laying out images and views.
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    /**
     * The display's usable size in pixels (x is the width), without the navigation bar.
     */
    public static Point getScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        return size;
    }
}
