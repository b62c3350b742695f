package com.selririo.photocrop.cropoverlay.utils;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

public class ImageViewUtil {

    /**
     * Gets the Rect of the displayed bitmap relative to its view. (w, h) are
     * used to calculate the bitmap rect
     *
     * @param bitmap The Bitmap to calculate its rect
     * @param view   The ImageView this bitmap will be placed in
     * @return The calculated bitmap rect
     */
    public static Rect getBitmapRectCenterInside(Bitmap bitmap, View view) {
        int bW, bH;
        int vW, vH;

        bW = bitmap.getWidth();
        bH = bitmap.getHeight();

        vW = view.getWidth();
        vH = view.getHeight();

        return getBitmapRectCenterInsideHelper(bW, bH, vW, vH);
    }

    /**
     * Gets the Rect of the bitmap relative to its view. (w, h) are used to
     * calculate the bitmap rect
     *
     * @param bitmapWidth  The width of the bitmap
     * @param bitmapHeight The height of the bitmap
     * @param viewWidth    The width of the ImageView this bitmap will be placed in
     * @param viewHeight   The height of the ImageView this bitmap will be placed in
     * @return The calculated bitmap rect
     */
    public static Rect getBitmapRectCenterInside(int bitmapWidth,
                                                 int bitmapHeight, int viewWidth, int viewHeight) {
        return getBitmapRectCenterInsideHelper(bitmapWidth, bitmapHeight,
                viewWidth, viewHeight);
    }


    /**
     * Fits the bitmap inside the view keeping its aspect ratio, never scaling up, and centres it.
     * Example: 2000x1000 in a 1000x1000 view gives width 1000, height 500, y = 250, so Rect(0,
     * 250, 1000, 750).
     */
    private static Rect getBitmapRectCenterInsideHelper(int bW, int bH,
                                                        int vW, int vH) {
        // Infinity means that side already fits, so the finite (tighter) ratio always wins the
        // comparison below.
        double widthRatio = Double.POSITIVE_INFINITY;
        double heightRatio = Double.POSITIVE_INFINITY;

        if (vW < bW) {
            widthRatio = vW / (double) bW;
        }

        if (vH < bH) {
            heightRatio = vH / (double) bH;
        }

        double width = bW;
        double height = bH;
        if (widthRatio != Double.POSITIVE_INFINITY
                || heightRatio != Double.POSITIVE_INFINITY) {
            if (widthRatio <= heightRatio) {
                width = vW;
                height = bH * width / bW;
            } else {
                height = vH;
                width = bW * height / bH;
            }
        }

        double x = 0, y = 0;
        // A bitmap that fits without scaling lands in the last branch and is centred on both axes.
        if (width == vW) {
            y = Math.round((vH - height) / 2d);
        } else if (height == vH) {
            x = Math.round((vW - width) / 2d);
        } else {
            x = Math.round((vW - width) / 2d);
            y = Math.round((vH - height) / 2d);
        }
        // Ceil keeps a fractional scaled size from losing its last pixel.
        Rect bitmapRect = new Rect((int) x, (int) y, (int) Math.ceil(width)
                + (int) x, (int) Math.ceil(height) + (int) y);
        return bitmapRect;
    }
}
