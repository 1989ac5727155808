/*
 * Stand-in for ExpandableLayout (net.cachapa.expandablelayout), which is not served.
 * A FrameLayout whose height animates between nothing (collapsed) and its content's full height
 * (expanded). It starts collapsed.
 */
package net.cachapa.expandablelayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

/** A layout that expands to show its content and collapses to hide it. */
public class ExpandableLayout extends FrameLayout {

    private static final long DURATION_MS = 300;

    private boolean expanded;
    /** 0 = fully collapsed, 1 = fully expanded; animated between the two. */
    private float expansion;
    private ValueAnimator animator;

    public ExpandableLayout(Context context) {
        this(context, null);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The AttributeSet is ignored, so XML attributes such as el_expanded and el_duration have
        // no effect. The library reads them, so a layout marked expanded in XML still starts
        // collapsed here.
        setVisibility(GONE);
    }

    /** True once expand() was asked for, also while the expansion is still animating. */
    public boolean isExpanded() {
        return expanded;
    }

    /** Expands or collapses with an animation. */
    public void setExpanded(boolean expand) {
        if (expand == expanded && animator == null && expansion == (expand ? 1f : 0f)) {
            return;
        }
        expanded = expand;
        if (animator != null) {
            animator.cancel();
        }
        float target = expand ? 1f : 0f;
        if (!isAttachedToWindow() || !isLaidOut()) {
            setExpansion(target);
            return;
        }
        animator = ValueAnimator.ofFloat(expansion, target);
        animator.setDuration(DURATION_MS);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(a -> setExpansion((Float) a.getAnimatedValue()));
        final ValueAnimator running = animator;
        running.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                if (animator == running) {
                    animator = null;
                }
            }
        });
        setVisibility(VISIBLE);
        animator.start();
    }

    public void expand() {
        setExpanded(true);
    }

    public void collapse() {
        setExpanded(false);
    }

    private void setExpansion(float value) {
        expansion = value;
        setVisibility(value == 0f ? GONE : VISIBLE);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = Math.round(getMeasuredHeight() * expansion);
        setMeasuredDimension(getMeasuredWidth(), height);
    }
}
