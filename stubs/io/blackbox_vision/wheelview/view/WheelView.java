/*
 * Stand-in for view.WheelView of material-wheel-view (io.blackbox_vision.wheelview), which is not served.
 * A vertical wheel of strings with the selected one in the middle. setInitPosition picks the position the
 * wheel shows when items are set; dragging turns the wheel item by item (wrapping round when it can loop)
 * and tapping an item brings it to the middle. When a touch ends on another item the loop listener is
 * told its position. A disabled wheel ignores touches.
 */
package io.blackbox_vision.wheelview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import io.blackbox_vision.wheelview.LoopScrollListener;

import java.util.ArrayList;
import java.util.List;

/** A wheel-style picker of strings. */
public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 5;

    private final List<String> items = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private float itemHeight;
    private int initPosition;
    private int selected;
    private boolean canLoop = true;
    private float dragOffset;
    private float downY;
    private float lastY;
    private int positionAtDown;
    private LoopScrollListener loopListener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.LTGRAY);
        setTextSize(16f);
    }

    /** Text size in sp. */
    public void setTextSize(float size) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
        textPaint.setTextSize(px);
        itemHeight = px * 2.2f;
        requestLayout();
        invalidate();
    }

    /** The position shown now (when there are items) and whenever new items are set. */
    public void setInitPosition(int position) {
        initPosition = Math.max(0, position);
        selected = clamp(initPosition);
        invalidate();
    }

    /** Replaces the items; the wheel goes to the initial position. */
    public void setItems(List<String> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        selected = clamp(initPosition);
        dragOffset = 0;
        requestLayout();
        invalidate();
    }

    /** Whether turning past either end wraps round to the other. */
    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
        invalidate();
    }

    public void setLoopListener(LoopScrollListener listener) {
        loopListener = listener;
    }

    /** Position of the item in the middle. */
    public int getSelectedItem() {
        return selected;
    }

    private int clamp(int position) {
        return items.isEmpty() ? position : Math.max(0, Math.min(position, items.size() - 1));
    }

    /** The position k rows from the selected one, or -1 when the wheel ends there. */
    private int positionAt(int k) {
        int position = selected + k;
        if (canLoop) {
            return Math.floorMod(position, items.size());
        }
        return position >= 0 && position < items.size() ? position : -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0;
        for (String item : items) {
            widest = Math.max(widest, textPaint.measureText(item));
        }
        int width = (int) Math.ceil(widest + itemHeight) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(itemHeight * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private float centerY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = centerY();
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
        if (items.isEmpty()) {
            return;
        }
        float textMiddle = (textPaint.ascent() + textPaint.descent()) / 2f;
        int reach = VISIBLE_ITEMS / 2 + 1;
        for (int k = -reach; k <= reach; k++) {
            int position = positionAt(k);
            if (position < 0) {
                continue;
            }
            float y = centerY + k * itemHeight + dragOffset;
            float distance = Math.min(1f, Math.abs(y - centerY) / (itemHeight * reach));
            textPaint.setColor(isEnabled() ? Color.BLACK : Color.GRAY);
            textPaint.setAlpha((int) (255 * (1f - 0.75f * distance)));
            canvas.drawText(items.get(position), centerX, y - textMiddle, textPaint);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || items.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                positionAtDown = selected;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset += event.getY() - lastY;
                lastY = event.getY();
                while (dragOffset > itemHeight / 2 && positionAt(-1) >= 0) {
                    selected = positionAt(-1);
                    dragOffset -= itemHeight;
                }
                while (dragOffset < -itemHeight / 2 && positionAt(1) >= 0) {
                    selected = positionAt(1);
                    dragOffset += itemHeight;
                }
                dragOffset = Math.max(-itemHeight / 2, Math.min(dragOffset, itemHeight / 2));
                invalidate();
                return true;
            // No fling here: when the finger lifts, the wheel settles at once on the middle row,
            // and onItemSelect is called straight away on the touch thread. The library's wheel
            // keeps turning with the fling speed and reports the position only after it has come
            // to rest.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(event.getY() - downY) < itemHeight / 4) {
                    // A tap: the tapped row comes to the middle.
                    int rows = Math.round((event.getY() - centerY()) / itemHeight);
                    int position = positionAt(rows);
                    if (position < 0) {
                        position = rows < 0 ? 0 : items.size() - 1;
                    }
                    selected = position;
                }
                dragOffset = 0;
                invalidate();
                if (selected != positionAtDown && loopListener != null) {
                    loopListener.onItemSelect(selected);
                }
                return true;
        }
        return true;
    }
}
