/*
 * Draws bitmaps for the user centre as round avatars with a white outer ring.
 */
package com.xd.sdklib.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Image helpers for the user centre.
 */
public class XDImageHelper {

    /** The bitmap cut to a circle, inside a white ring of the given width. */
    public static Bitmap getCircularBitmapWithWhiteBorder(Bitmap bitmap, int borderWidth) {
        // Example: a 100x80 bitmap with border 4 gives size 88 and center 44; the translate is
        // (-6, 4), so the circle at (50, 40) with radius 40 lands at (44, 44), leaving a 4 px
        // white ring and cutting 10 px off each side of the width.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight()) + borderWidth * 2;
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        float center = size / 2f;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(center, center, center, paint);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.translate(center - bitmap.getWidth() / 2f, center - bitmap.getHeight() / 2f);
        canvas.drawCircle(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, center - borderWidth, paint);
        return output;
    }
}
