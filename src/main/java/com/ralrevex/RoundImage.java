/*
 * Wraps a bitmap as a Drawable that paints it inside an oval spanning the bitmap's full width and
 * height, so the result is a true circle only when the bitmap is square. The constructor fixes the
 * shader and the oval's rectangle once. Drawing, alpha and colour filter all act through the one
 * shared Paint.
 */
package com.ralrevex;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap cropped to a circle, for profile pictures and gang icons.
 */
public class RoundImage extends Drawable {

    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect;

    public RoundImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The oval is sized to the bitmap, not to getBounds(), so bounds set by a view neither
        // move nor scale the drawn image.
        rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawOval(rect, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the corners outside the oval are left unpainted.
        return PixelFormat.TRANSLUCENT;
    }
}
