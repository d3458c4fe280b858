/*
 * Animates by posting a Runnable to itself. Every FRAME_MS it advances a phase in [0, 1) and
 * redraws. onDraw paints CIRCLES circles spaced evenly in phase, each growing from the centre to
 * half the smaller side while its alpha falls to zero. start and stop switch the loop on and off,
 * and while stopped nothing is drawn.
 */
package com.norvorix.AbdZone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The scanning animation: circles grow from the centre and fade out while it runs. With the ring
 * style they are drawn as outlines, otherwise filled.
 */
public class RadarLayout extends View {

    private static final int CIRCLES = 3;
    private static final long FRAME_MS = 40;
    private static final float STEP = 0.02f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = Color.WHITE;
    private float phase;
    private boolean started;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            // A STEP of 0.02 every 40 ms completes one cycle in 50 frames, about two seconds.
            phase = (phase + STEP) % 1f;
            invalidate();
            if (started) {
                postDelayed(this, FRAME_MS);
            }
        }
    };

    public RadarLayout(Context context) {
        this(context, null);
    }

    public RadarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUseRing(true);
    }

    public void setUseRing(boolean useRing) {
        paint.setStyle(useRing ? Paint.Style.STROKE : Paint.Style.FILL);
        paint.setStrokeWidth(4);
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public void start() {
        // Without this guard, a second start would post a second frame runnable and double the
        // animation speed.
        if (started) {
            return;
        }
        started = true;
        postDelayed(frame, FRAME_MS);
    }

    public void stop() {
        started = false;
        removeCallbacks(frame);
        phase = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!started) {
            return;
        }
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        for (int i = 0; i < CIRCLES; i++) {
            // With three circles at phase 0.5, the progresses are 0.5, 0.833 and 0.167. Progress
            // 0.5 gives alpha 127 and half the maximum radius.
            float progress = (phase + i / (float) CIRCLES) % 1f;
            paint.setColor(color);
            paint.setAlpha((int) (255 * (1 - progress)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * progress, paint);
        }
    }
}
