/*
 * A TextView that logs each touch event it dispatches, then passes the event on unchanged.
 */
package com.norvebex.wwh.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;

public class MyTextView extends TextView {

    public MyTextView(Context context) {
        super(context);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The super call's return value is kept, so touch handling matches a plain TextView.
        LogUtils.d("MyTextViewdispatchTouchEvent");
        return super.dispatchTouchEvent(ev);
    }
}
