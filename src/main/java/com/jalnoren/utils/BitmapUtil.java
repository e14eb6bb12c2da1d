package com.jalnoren.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

public class BitmapUtil {
    /**
     * The decoded image file, or null when the path is empty or no image.
     */
    public static Bitmap getBitmapFromPath(String path) {
        return TextUtils.isEmpty(path) ? null : BitmapFactory.decodeFile(path);
    }
}
