/*
 * Works out a power-of-two sample size for BitmapFactory decoding from the image bounds already
 * read into the options; the constructor keeps nothing from its context.
 */
package com.braratro.chatapplication.utilities;

import android.content.Context;
import android.graphics.BitmapFactory;

public class ImageLoadingUtils {

    public ImageLoadingUtils(Context mContext) {
    }

    // Largest power of two that keeps both sides at or above the requested size.
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // For a 4000x3000 image and a 1000x1000 request, the halves are 2000x1500: size 1
            // passes and becomes 2, then 1500/2 = 750 falls below 1000, so 2 is returned.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
