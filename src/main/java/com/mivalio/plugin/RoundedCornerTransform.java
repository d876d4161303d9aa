/*
 * A Picasso transformation that redraws the loaded bitmap onto a new ARGB_8888 bitmap of the same
 * size, through a clamped shader, as a rectangle with 16-pixel corners. The source bitmap is then
 * freed.
 */
package com.mivalio.plugin;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Rounds the corners of a Picasso thumbnail.
 */
public class RoundedCornerTransform implements Transformation {

    private static final float RADIUS = 16f;

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), RADIUS, RADIUS, paint);
        // Picasso expects a transformation that returns a new bitmap to recycle its input. Output
        // is always a new bitmap here, so the check always passes.
        if (output != source) {
            source.recycle();
        }
        return output;
    }

    @Override
    public String key() {
        // Picasso caches results by this key, so the key must change whenever RADIUS does; with
        // 16f it reads rounded_corner_16.0.
        return "rounded_corner_" + RADIUS;
    }
}
