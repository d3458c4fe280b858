/*
 * Stand-in for WheelPicker (com.aigestudio.wheelpicker), which no registry here serves: a view
 * that lists its data with one item selected in the middle; dragging moves the selection and a
 * finished drag reports it.
 */
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private static final int VISIBLE_AROUND = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float itemHeight;
    private List data = new ArrayList();
    private int selected;
    private int itemTextColor = Color.GRAY;
    private int selectedItemTextColor = Color.BLACK;
    private boolean atmospheric;
    private boolean curved;
    private OnItemSelectedListener listener;
    private float downY;
    private int downPosition;

    public WheelPicker(Context context) {
        this(context, null);
    }

    /**
     * Unlike the library's WheelPicker, this constructor reads no styled attributes from attrs,
     * such as data, colors, text size, curved or atmospheric. Those only take effect through the
     * setters, and the text size stays at 18sp.
     */
    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
        itemHeight = paint.getTextSize() * 2;
    }

    public void setData(List data) {
        this.data = data == null ? new ArrayList() : data;
        setSelectedItemPosition(selected);
    }

    public List getData() {
        return data;
    }

    public void setSelectedItemPosition(int position) {
        selected = Math.max(0, Math.min(position, data.size() - 1));
        invalidate();
    }

    public int getCurrentItemPosition() {
        return selected;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setItemTextColor(int color) {
        itemTextColor = color;
        invalidate();
    }

    public void setSelectedItemTextColor(int color) {
        selectedItemTextColor = color;
        invalidate();
    }

    /**
     * Items further from the middle fade.
     */
    public void setAtmospheric(boolean atmospheric) {
        this.atmospheric = atmospheric;
        invalidate();
    }

    /**
     * Items further from the middle are drawn smaller, as on a drum.
     */
    public void setCurved(boolean curved) {
        this.curved = curved;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downPosition = selected;
                return true;
            case MotionEvent.ACTION_MOVE:
                setSelectedItemPosition(downPosition - Math.round((event.getY() - downY) / itemHeight));
                return true;
            case MotionEvent.ACTION_UP:
                // On release this stub snaps to the item under the finger, with no fling or
                // settling animation; the library's picker keeps scrolling with the release
                // velocity.
                setSelectedItemPosition(downPosition - Math.round((event.getY() - downY) / itemHeight));
                if (selected != downPosition && listener != null) {
                    listener.onItemSelected(this, data.get(selected), selected);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float textSize = paint.getTextSize();
        for (int offset = -VISIBLE_AROUND; offset <= VISIBLE_AROUND; offset++) {
            int position = selected + offset;
            if (position < 0 || position >= data.size()) {
                continue;
            }
            int distance = Math.abs(offset);
            paint.setColor(offset == 0 ? selectedItemTextColor : itemTextColor);
            if (atmospheric) {
                paint.setAlpha(255 - distance * 70);
            }
            paint.setTextSize(curved ? textSize * (1 - distance * 0.15f) : textSize);
            canvas.drawText(String.valueOf(data.get(position)), getWidth() / 2f, centerY + offset * itemHeight + paint.getTextSize() / 3, paint);
            paint.setTextSize(textSize);
        }
    }
}
