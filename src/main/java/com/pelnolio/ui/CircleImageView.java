/*
 * Draws the image clipped to a circle centred in the view, then strokes a ring around it when the
 * border width is above zero. The constructor reads the three attributes once, and onDraw rebuilds
 * the clip path on every pass from the current size, so a resize needs no extra work.
 */
package com.pelnolio.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its picture in a circle, with an optional ring (attributes border_width,
 * border_color; border_overlay draws the ring over the picture instead of around it).
 */
public class CircleImageView extends ImageView {
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mClip = new Path();
    private int mBorderWidth;
    private boolean mBorderOverlay;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
        mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
        mBorderPaint.setColor(a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK));
        mBorderOverlay = a.getBoolean(R.styleable.CircleImageView_border_overlay, false);
        a.recycle();
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(mBorderWidth);
        // Centre-crop fills the whole square before clipping, so the circle shows no empty edges.
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float outer = Math.min(cx, cy);
        mClip.reset();
        // For a 100 by 80 view with a 4 px border, outer is 40, and the picture radius is 36
        // without overlay or 40 with it. The ring, drawn at radius 38 with a 4 px stroke, covers
        // 36 to 40.
        mClip.addCircle(cx, cy, mBorderOverlay ? outer : outer - mBorderWidth, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        canvas.restore();
        if (mBorderWidth > 0) {
            canvas.drawCircle(cx, cy, outer - mBorderWidth / 2f, mBorderPaint);
        }
    }
}
