package com.norvebex.wwh.silentliveness.fragment;

import androidx.fragment.app.Fragment;

/**
 * 检测流程中各页面的基类，返回键先交给页面处理
 */
public abstract class AbstractFragment extends Fragment {

    /**
     * @return true 表示页面已处理返回键，Activity 不再处理
     */
    public abstract boolean onBackPress();
}
