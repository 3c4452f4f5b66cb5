/*
 * Draws a bitmap clipped to a circle. A shader built from the bitmap fills a circle whose diameter
 * is the shorter side of the bounds. onBoundsChange sets the shader's scale and offset once for
 * each new bounds, so draw only paints the circle. Alpha and colour filter both go to the single
 * paint, and the intrinsic size is the bitmap's.
 */
package com.zenvotra.photoview;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Drawable de un bitmap dibujado en un círculo (la foto de perfil).
 */
public class RoundImage extends Drawable {
    final Bitmap bitmap;
    final Paint paint;
    final BitmapShader shader;

    public RoundImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        // CLAMP repeats edge pixels past the bitmap's edges; after the cover scaling the circle
        // stays inside the bitmap.
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setShader(shader);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // El bitmap cubre los límites, centrado
        float scale = Math.max((float) bounds.width() / bitmap.getWidth(), (float) bounds.height() / bitmap.getHeight());
        Matrix m = new Matrix();
        m.setScale(scale, scale);
        // Example: with bounds 100x100 at the origin and a 200x100 bitmap, scale is max(0.5, 1) =
        // 1, and x moves by (100 - 200) / 2 = -50, so the middle 100 columns show.
        m.postTranslate(bounds.left + (bounds.width() - bitmap.getWidth() * scale) / 2, bounds.top + (bounds.height() - bitmap.getHeight() * scale) / 2);
        shader.setLocalMatrix(m);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // The radius is half the shorter side, so bounds 120 wide and 80 high give a radius of 40
        // and the sides are left empty.
        canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), Math.min(b.width(), b.height()) / 2f, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // TRANSLUCENT because the corners outside the circle are never painted.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }
}
