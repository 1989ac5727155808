/*
 * Stand-in for WheelPicker (com.aigestudio.wheelpicker), which is not served.
 * A vertical wheel of items with the selected one in the middle. The items come from the layout's
 * android:entries (a string array). Dragging turns the wheel item by item and tapping an item brings it
 * to the middle; when a touch ends on another item, or setSelectedItemPosition moves the wheel, the
 * listener is told the new item and position.
 */
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A wheel-style single-choice picker. */
public class WheelPicker extends View {

    /** Told when the wheel settles on another item. */
    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private static final int VISIBLE_ITEMS = 5;

    private final List<Object> data = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final float itemHeight;
    private int selected;
    /** How far the wheel is dragged past the selected item (positive = down). */
    private float dragOffset;
    private float downY;
    private float lastY;
    private int positionAtDown;
    private OnItemSelectedListener listener;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
            CharSequence[] entries = a.getTextArray(0);
            a.recycle();
            if (entries != null) {
                Collections.addAll(data, (Object[]) entries);
            }
        }
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.LTGRAY);
        itemHeight = textSize * 2.2f;
    }

    public int getSelectedItemPosition() {
        return selected;
    }

    /** Moves the wheel to the position (kept within the items) and tells the listener if it changed. */
    public void setSelectedItemPosition(int position) {
        int target = data.isEmpty() ? Math.max(0, position) : Math.max(0, Math.min(position, data.size() - 1));
        dragOffset = 0;
        boolean changed = target != selected;
        selected = target;
        invalidate();
        if (changed) {
            notifySelected();
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private void notifySelected() {
        if (listener != null && selected < data.size()) {
            listener.onItemSelected(this, data.get(selected), selected);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0;
        for (Object item : data) {
            widest = Math.max(widest, textPaint.measureText(String.valueOf(item)));
        }
        int width = (int) Math.ceil(widest + itemHeight) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(itemHeight * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
        float textMiddle = (textPaint.ascent() + textPaint.descent()) / 2f;
        int reach = VISIBLE_ITEMS / 2 + 1;
        for (int k = -reach; k <= reach; k++) {
            int index = selected + k;
            if (index < 0 || index >= data.size()) {
                continue;
            }
            float y = centerY + k * itemHeight + dragOffset;
            float distance = Math.min(1f, Math.abs(y - centerY) / (itemHeight * (reach)));
            textPaint.setColor(Color.BLACK);
            textPaint.setAlpha((int) (255 * (1f - 0.75f * distance)));
            canvas.drawText(String.valueOf(data.get(index)), centerX, y - textMiddle, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || data.isEmpty()) {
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
                while (dragOffset > itemHeight / 2 && selected > 0) {
                    selected--;
                    dragOffset -= itemHeight;
                }
                while (dragOffset < -itemHeight / 2 && selected < data.size() - 1) {
                    selected++;
                    dragOffset += itemHeight;
                }
                dragOffset = Math.max(-itemHeight / 2, Math.min(dragOffset, itemHeight / 2));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getY() - downY) < itemHeight / 4) {
                    // A tap: the tapped row comes to the middle.
                    float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
                    int rows = Math.round((event.getY() - centerY) / itemHeight);
                    selected = Math.max(0, Math.min(selected + rows, data.size() - 1));
                }
                dragOffset = 0;
                invalidate();
                if (selected != positionAtDown) {
                    notifySelected();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragOffset = 0;
                invalidate();
                if (selected != positionAtDown) {
                    notifySelected();
                }
                return true;
        }
        return true;
    }
}
