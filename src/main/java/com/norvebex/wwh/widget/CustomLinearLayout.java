/*
 * A LinearLayout that overrides performClick only to call the superclass, so a layout driven by an
 * OnTouchListener still has a click path for accessibility services; each constructor passes its
 * arguments straight up.
 */
package com.norvebex.wwh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 设置了 OnTouchListener 的 LinearLayout，补上 performClick 供无障碍服务点击
 */
public class CustomLinearLayout extends LinearLayout {

    public CustomLinearLayout(Context context) {
        super(context);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
