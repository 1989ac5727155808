/*
 * Stand-in for loaders.LazyLoader of dotsloader (com.agrawalsuneet.dotsloader), which is not served.
 * Three dots in a row that hop up one after another, over and over, while the view is shown: the second
 * dot starts firstDelayDuration ms after the first, the third secondDelayDuration ms after the second,
 * and each hop takes animDuration ms up and as long down.
 */
package com.agrawalsuneet.dotsloader.loaders;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/** A "typing" indicator of three hopping dots. */
public class LazyLoader extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int[] colors = new int[3];
    private int dotsRadius;
    private int dotsDist;
    private int animDuration = 500;
    private int firstDelayDuration = 100;
    private int secondDelayDuration = 200;
    private Interpolator interpolator = new LinearInterpolator();
    private ValueAnimator clock;

    public LazyLoader(Context context, int dotsRadius, int dotsDist, int firstDotColor, int secondDotColor,
                      int thirdDotColor) {
        super(context);
        init(dotsRadius, dotsDist, firstDotColor, secondDotColor, thirdDotColor);
    }

    public LazyLoader(Context context) {
        this(context, (AttributeSet) null);
    }

    public LazyLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attributes are ignored in this stub: every loader built from a layout gets a 4dp
        // radius, 6dp spacing and three gray dots, unlike the library, which reads the dot sizes,
        // colors and timings from its XML attributes.
        float density = getResources().getDisplayMetrics().density;
        init(Math.round(4 * density), Math.round(6 * density), Color.GRAY, Color.GRAY, Color.GRAY);
    }

    private void init(int radius, int dist, int first, int second, int third) {
        dotsRadius = radius;
        dotsDist = dist;
        colors[0] = first;
        colors[1] = second;
        colors[2] = third;
    }

    public int getAnimDuration() {
        return animDuration;
    }

    public void setAnimDuration(int animDuration) {
        this.animDuration = animDuration;
        restart();
    }

    public int getFirstDelayDuration() {
        return firstDelayDuration;
    }

    public void setFirstDelayDuration(int firstDelayDuration) {
        this.firstDelayDuration = firstDelayDuration;
        restart();
    }

    public int getSecondDelayDuration() {
        return secondDelayDuration;
    }

    public void setSecondDelayDuration(int secondDelayDuration) {
        this.secondDelayDuration = secondDelayDuration;
        restart();
    }

    public Interpolator getInterpolator() {
        return interpolator;
    }

    /** Shapes each hop's rise and fall. */
    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator != null ? interpolator : new LinearInterpolator();
        invalidate();
    }

    private int hopHeight() {
        return 2 * dotsRadius;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 6 * dotsRadius + 2 * dotsDist + getPaddingLeft() + getPaddingRight();
        int height = 2 * dotsRadius + hopHeight() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long elapsed = clock != null ? ((Float) clock.getAnimatedValue()).longValue() : 0L;
        long[] delays = {0, firstDelayDuration, (long) firstDelayDuration + secondDelayDuration};
        float baseline = getHeight() / 2f + hopHeight() / 2f;
        for (int i = 0; i < 3; i++) {
            long t = elapsed - delays[i];
            float lift = 0f;
            if (animDuration > 0 && t >= 0 && t < 2L * animDuration) {
                // Up during the first animDuration, back down during the second.
                float f = t < animDuration ? t / (float) animDuration : (2L * animDuration - t) / (float) animDuration;
                lift = interpolator.getInterpolation(f) * hopHeight();
            }
            paint.setColor(colors[i]);
            float cx = getPaddingLeft() + dotsRadius + i * (2f * dotsRadius + dotsDist);
            canvas.drawCircle(cx, baseline - lift, dotsRadius, paint);
        }
    }

    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        if (isVisible) {
            start();
        } else {
            stop();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    private void restart() {
        if (clock != null) {
            stop();
            start();
        }
    }

    private void start() {
        if (clock != null) {
            return;
        }
        // One cycle: the last dot's delay, its hop, and a pause as long as one rise.
        long cycle = (long) firstDelayDuration + secondDelayDuration + 3L * Math.max(animDuration, 1);
        clock = ValueAnimator.ofFloat(0f, cycle);
        clock.setDuration(cycle);
        clock.setInterpolator(new LinearInterpolator());
        clock.setRepeatCount(ValueAnimator.INFINITE);
        clock.addUpdateListener(a -> invalidate());
        clock.start();
    }

    private void stop() {
        if (clock != null) {
            clock.cancel();
            clock = null;
            invalidate();
        }
    }
}
