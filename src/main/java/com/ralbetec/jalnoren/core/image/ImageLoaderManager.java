/*
 * Decodes, on the calling thread, the file named by a link's path and sets it as an ImageView's
 * bitmap; the shared instance holds no state.
 */
package com.ralbetec.jalnoren.core.image;

import android.net.Uri;
import android.widget.ImageView;

import com.jalnoren.utils.BitmapUtil;

/**
 * Loads images into views from file:// links.
 */
public class ImageLoaderManager {
    private static final ImageLoaderManager INSTANCE = new ImageLoaderManager();

    public static ImageLoaderManager getInstance() {
        return INSTANCE;
    }

    public void loadImage(ImageView view, String url) {
        view.setImageBitmap(BitmapUtil.getBitmapFromPath(Uri.parse(url).getPath()));
    }
}
