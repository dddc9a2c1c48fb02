/*
 * Builds a pull-to-refresh header entirely in code and updates it as the refresh layout reports
 * its states. The constructor lays out a centred horizontal row holding a hidden spinner and a
 * grey label. onStateChanged then switches the label text and the spinner's visibility for each
 * state, and onFinish hides the spinner, shows the outcome text and returns how long that text
 * stays. The two views are created once, and afterwards only their text and visibility change.
 */
package com.norvebex.wwh.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.SizeUtils;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

/**
 * 全局下拉刷新头：转圈 + 提示文字
 */
public class DefaultRefreshHeader extends SimpleComponent implements RefreshHeader {
    private final ProgressBar mProgressBar;
    private final TextView mTitleText;

    public DefaultRefreshHeader(Context context) {
        super(context, null, 0);
        // Translate makes the header move along with the pulled content instead of staying fixed
        // behind it.
        mSpinnerStyle = SpinnerStyle.Translate;

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER);
        // The 15dp top and bottom padding sets the row's height, because the outer params below
        // use WRAP_CONTENT.
        int padding = SizeUtils.dp2px(15);
        content.setPadding(0, padding, 0, padding);

        int size = SizeUtils.dp2px(20);
        mProgressBar = new ProgressBar(context);
        mProgressBar.setIndeterminate(true);
        // The spinner stays GONE until a refresh is released or running; onStateChanged shows it
        // and onFinish hides it again.
        mProgressBar.setVisibility(View.GONE);
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(size, size);
        progressParams.rightMargin = SizeUtils.dp2px(10);
        content.addView(mProgressBar, progressParams);

        mTitleText = new TextView(context);
        mTitleText.setTextColor(Color.GRAY);
        mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTitleText.setText("下拉刷新");
        content.addView(mTitleText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // These LayoutParams belong to the RelativeLayout the base component extends, which is why
        // addRule is available to centre the row.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(content, params);
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        switch (newState) {
            case None:
            case PullDownToRefresh:
                mProgressBar.setVisibility(View.GONE);
                mTitleText.setText("下拉刷新");
                break;
            // Only the text changes here, so the spinner keeps the visibility left by the previous
            // state, which after PullDownToRefresh is GONE.
            case ReleaseToRefresh:
                mTitleText.setText("释放立即刷新");
                break;
            case RefreshReleased:
            case Refreshing:
                mProgressBar.setVisibility(View.VISIBLE);
                mTitleText.setText("正在刷新...");
                break;
            // Every other state leaves the text and the spinner as they are.
            default:
                break;
        }
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        mProgressBar.setVisibility(View.GONE);
        // The returned 500 ms is how long the layout keeps the success or failure text in view
        // before it closes the header.
        mTitleText.setText(success ? "刷新完成" : "刷新失败");
        // 提示停留的毫秒数
        return 500;
    }
}
