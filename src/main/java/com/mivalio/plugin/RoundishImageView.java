/*
 * An ImageView that clips its drawing to a rounded rectangle of its current size. The corner
 * radius is 12 dp, converted to pixels on every draw.
 */
package com.mivalio.plugin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn with rounded corners.
 */
public class RoundishImageView extends ImageView {

    private final Path clip = new Path();

    public RoundishImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 12 dp in pixels: at a density of 2.0 the radius is 24 px.
        float radius = 12 * getResources().getDisplayMetrics().density;
        // The same Path is reused on every draw, so it is reset first; otherwise each draw would
        // add another outline to it.
        clip.reset();
        clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        // The clip must be set before super.onDraw so that the image itself is drawn inside the
        // rounded shape.
        canvas.clipPath(clip);
        super.onDraw(canvas);
    }
}
