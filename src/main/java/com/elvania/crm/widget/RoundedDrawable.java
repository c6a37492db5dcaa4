/*
 * Draws a bitmap through a BitmapShader scaled to fill the drawable's bounds, painted as a rounded
 * rectangle. onBoundsChange recomputes the shader matrix, and draw picks the radius, which
 * defaults to half the shorter side. setCornerRadius returns this for chaining.
 */
package com.elvania.crm.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * 圆角图片：位图缩放铺满边界，按圆角半径裁剪；默认半径为短边的一半（圆形）
 */
public class RoundedDrawable extends Drawable {

    private final Bitmap bitmap;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF bounds = new RectF();

    private final Matrix matrix = new Matrix();

    private float cornerRadius = -1;

    public RoundedDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    }

    /**
     * A null bitmap gives a null drawable instead of a drawable with no bitmap to draw.
     */
    public static RoundedDrawable fromBitmap(Bitmap bitmap) {
        return bitmap == null ? null : new RoundedDrawable(bitmap);
    }

    /** 圆角半径（像素）；小于0为圆形 */
    public RoundedDrawable setCornerRadius(float radius) {
        cornerRadius = radius;
        invalidateSelf();
        return this;
    }

    @Override
    protected void onBoundsChange(Rect b) {
        super.onBoundsChange(b);
        bounds.set(b);
        // The scale is not uniform, so the aspect ratio is not kept: a 100×50 bitmap in 200×200
        // bounds is scaled by 2 and 4. The translation is applied after the scale, so the bitmap
        // starts at the top-left of the bounds.
        matrix.setScale(bounds.width() / bitmap.getWidth(), bounds.height() / bitmap.getHeight());
        matrix.postTranslate(bounds.left, bounds.top);
        paint.getShader().setLocalMatrix(matrix);
    }

    @Override
    public void draw(Canvas canvas) {
        // A negative radius means half the shorter side: 200×120 bounds give 60, a pill shape, or
        // a circle when the bounds are square.
        float r = cornerRadius < 0 ? Math.min(bounds.width(), bounds.height()) / 2f : cornerRadius;
        canvas.drawRoundRect(bounds, r, r, paint);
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
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the corners outside the rounded shape are left
        // transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
