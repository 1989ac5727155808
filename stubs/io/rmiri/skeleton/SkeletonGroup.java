/*
 * Stand-in for SkeletonGroup of the rasoulmiri Skeleton library (io.rmiri.skeleton), which is not served.
 * A LinearLayout that, while it shows the skeleton, draws a grey placeholder over each visible child
 * instead of the child (pulsing when auto play is on). finishAnimation() stops that and shows the children.
 */
package io.rmiri.skeleton;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/** A group of views shown as loading placeholders until the content is ready. */
public class SkeletonGroup extends LinearLayout {

    private static final int PLACEHOLDER_COLOR = 0xFFE0E0E0;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float corner;
    private boolean showSkeleton = true;
    private boolean autoPlay = true;
    private ValueAnimator pulse;

    public SkeletonGroup(Context context) {
        this(context, null);
    }

    public SkeletonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(PLACEHOLDER_COLOR);
        corner = 4 * getResources().getDisplayMetrics().density;
    }

    public boolean isShowSkeleton() {
        return showSkeleton;
    }

    public void setShowSkeleton(boolean showSkeleton) {
        this.showSkeleton = showSkeleton;
        updatePulse();
        invalidate();
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    /** Whether the placeholders pulse while they are shown. */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        updatePulse();
    }

    /** Stops the skeleton and shows the real children. */
    public void finishAnimation() {
        setShowSkeleton(false);
    }

    private void updatePulse() {
        boolean run = showSkeleton && autoPlay && isAttachedToWindow();
        if (run && pulse == null) {
            pulse = ValueAnimator.ofInt(255, 110);
            pulse.setDuration(800);
            pulse.setRepeatMode(ValueAnimator.REVERSE);
            pulse.setRepeatCount(ValueAnimator.INFINITE);
            pulse.addUpdateListener(a -> invalidate());
            pulse.start();
        } else if (!run && pulse != null) {
            pulse.cancel();
            pulse = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updatePulse();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (pulse != null) {
            pulse.cancel();
            pulse = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (!showSkeleton) {
            super.dispatchDraw(canvas);
            return;
        }
        paint.setAlpha(pulse != null ? (Integer) pulse.getAnimatedValue() : 255);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE) {
                rect.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
                canvas.drawRoundRect(rect, corner, corner, paint);
            }
        }
    }
}
