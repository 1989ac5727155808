/*
 * Stand-in for SwipyRefreshLayout (com.omadahealth.github.swipyrefreshlayout.library), which is not served.
 * Wraps one scrolling child. Pulling down while the child is at its start, or up while it is at its end,
 * further than a trigger distance starts a refresh: the layout shows a spinner at that edge and tells the
 * listener the direction. The app stops the spinner with setRefreshing(false).
 */
package com.omadahealth.github.swipyrefreshlayout.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

/** A pull-to-refresh layout that refreshes from both ends of its child. */
public class SwipyRefreshLayout extends FrameLayout {

    /** Told when the user pulls far enough to refresh. */
    public interface OnRefreshListener {
        void onRefresh(SwipyRefreshLayoutDirection direction);
    }

    private final int touchSlop;
    private final int triggerDistance;
    private final ImageView spinnerView;
    private final CircularProgressDrawable spinner;
    private OnRefreshListener listener;
    private boolean refreshing;
    private float downY;
    /** TOP or BOTTOM while a pull is being dragged, else null. */
    private SwipyRefreshLayoutDirection pulling;

    public SwipyRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = getResources().getDisplayMetrics().density;
        triggerDistance = (int) (64 * density);
        spinner = new CircularProgressDrawable(context);
        spinner.setStyle(CircularProgressDrawable.DEFAULT);
        spinnerView = new ImageView(context);
        spinnerView.setImageDrawable(spinner);
        spinnerView.setVisibility(GONE);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        addView(spinnerView, new LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Shows or hides the spinner; does not call the listener. */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (refreshing) {
            spinnerView.setVisibility(VISIBLE);
            spinnerView.bringToFront();
            spinner.start();
        } else {
            spinner.stop();
            spinnerView.setVisibility(GONE);
        }
    }

    /** The child being refreshed: the first one that is not the spinner. */
    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != spinnerView) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private SwipyRefreshLayoutDirection pullDirection(float dy) {
        View content = content();
        if (dy > touchSlop && (content == null || !content.canScrollVertically(-1))) {
            return SwipyRefreshLayoutDirection.TOP;
        }
        if (dy < -touchSlop && (content == null || !content.canScrollVertically(1))) {
            return SwipyRefreshLayoutDirection.BOTTOM;
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isEnabled() || refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulling = null;
                break;
            case MotionEvent.ACTION_MOVE:
                pulling = pullDirection(event.getY() - downY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = null;
                break;
        }
        return pulling != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch, e.g. an empty list.
                downY = event.getY();
                pulling = null;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pulling == null) {
                    pulling = pullDirection(event.getY() - downY);
                }
                return true;
            case MotionEvent.ACTION_UP:
                SwipyRefreshLayoutDirection direction = pulling;
                pulling = null;
                float distance = Math.abs(event.getY() - downY);
                if (direction != null && distance >= triggerDistance) {
                    startRefresh(direction);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                pulling = null;
                return true;
        }
        return true;
    }

    private void startRefresh(SwipyRefreshLayoutDirection direction) {
        LayoutParams params = (LayoutParams) spinnerView.getLayoutParams();
        params.gravity = (direction == SwipyRefreshLayoutDirection.BOTTOM ? Gravity.BOTTOM : Gravity.TOP)
                | Gravity.CENTER_HORIZONTAL;
        spinnerView.setLayoutParams(params);
        setRefreshing(true);
        if (listener != null) {
            listener.onRefresh(direction);
        }
    }
}
