/*
 * Builds its children in code rather than from XML: a square left icon, a single-line title
 * centred in the bar, a right text and a right icon that share the right-hand slot, and a
 * one-pixel divider along the bottom. The setters only change these child views. setRightIcon and
 * setTvRight each show their own view and hide the other, so the last call decides which one the
 * right slot displays. Both right views start hidden.
 */
package com.calnovo.baselibrary.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The title bar BaseActivity puts above a screen: left button, centred title, right text or icon
 * and a bottom line.
 */
public class CustomTitlebar extends RelativeLayout {

    private final ImageView ivLeft;
    private final TextView tvTitle;
    private final TextView tvRight;
    private final ImageView ivRight;
    private final View line;

    public CustomTitlebar(Context context) {
        this(context, null);
    }

    public CustomTitlebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 48 dp in pixels, used as the side button size. At density 2 it is 96 px, and the
        // quarter-size padding is 24 px on each side.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());

        ivLeft = new ImageView(context);
        ivLeft.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        ivLeft.setPadding(size / 4, size / 4, size / 4, size / 4);
        LayoutParams leftParams = new LayoutParams(size, size);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        leftParams.addRule(CENTER_VERTICAL);
        addView(ivLeft, leftParams);

        tvTitle = new TextView(context);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setSingleLine(true);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Centred in the whole bar rather than between the buttons, so hiding the left button does
        // not move the title.
        titleParams.addRule(CENTER_IN_PARENT);
        addView(tvTitle, titleParams);

        // Fixed to the button height, but as wide as the text plus its side padding.
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, size);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        rightParams.addRule(CENTER_VERTICAL);
        tvRight = new TextView(context);
        tvRight.setGravity(Gravity.CENTER);
        tvRight.setPadding(size / 4, 0, size / 4, 0);
        // Hidden until setTvRight shows it.
        tvRight.setVisibility(GONE);
        addView(tvRight, rightParams);

        ivRight = new ImageView(context);
        ivRight.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        ivRight.setPadding(size / 4, size / 4, size / 4, size / 4);
        ivRight.setVisibility(GONE);
        LayoutParams rightIconParams = new LayoutParams(size, size);
        rightIconParams.addRule(ALIGN_PARENT_RIGHT);
        rightIconParams.addRule(CENTER_VERTICAL);
        addView(ivRight, rightIconParams);

        line = new View(context);
        line.setBackgroundColor(Color.parseColor("#E5E5E5"));
        // The height is one raw pixel, not one dp, so the line stays one pixel thin on every
        // density.
        LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        lineParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(line, lineParams);
    }

    public void setTitleBarBackground(int color) {
        setBackgroundColor(color);
    }

    public void setLeftIcon(int resId) {
        ivLeft.setImageResource(resId);
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden button takes no space.
     */
    public void setShow_left_button(boolean show) {
        ivLeft.setVisibility(show ? VISIBLE : GONE);
    }

    public void setLeftListener(OnClickListener listener) {
        ivLeft.setOnClickListener(listener);
    }

    public void setTilte(String title) {
        tvTitle.setText(title);
    }

    public void setTitle_textColor(int color) {
        tvTitle.setTextColor(color);
    }

    /**
     * The size is in pixels.
     */
    public void setTitleTextSize(float px) {
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    public void setRightIcon(int resId) {
        ivRight.setImageResource(resId);
        ivRight.setVisibility(VISIBLE);
        tvRight.setVisibility(GONE);
    }

    /**
     * The listener goes only to the text; setRightListener sets one listener on both right views.
     */
    public void setTvRight(String text, OnClickListener listener) {
        tvRight.setText(text);
        tvRight.setVisibility(VISIBLE);
        ivRight.setVisibility(GONE);
        tvRight.setOnClickListener(listener);
    }

    public void setRightListener(OnClickListener listener) {
        ivRight.setOnClickListener(listener);
        tvRight.setOnClickListener(listener);
    }

    public void setLineGone() {
        line.setVisibility(GONE);
    }
}
