/*
 * Callbacks a video trimming strip fires: handle pressed, handle released with the selected range
 * and side, and a tap on the strip.
 */
package com.norvebex.wwh.txcllipview;

/**
 * 视频裁剪的回调
 */
public interface Edit {

    interface OnCutChangeListener {
        /**
         * 按下裁剪滑块
         */
        void onCutChangeKeyDown();

        /**
         * 松开裁剪滑块：选中范围（毫秒）和拖动的是哪一边
         */
        void onCutChangeKeyUp(long startTime, long endTime, int type);

        /**
         * 点了缩略图条（没有拖动滑块）
         */
        void onCutClick();
    }
}
