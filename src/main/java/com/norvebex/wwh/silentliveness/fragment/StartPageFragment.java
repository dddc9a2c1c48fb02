/*
 * Shows the start screen of the liveness check. Tapping its start view launches
 * SilentLivenessActivity from the host activity with REQUEST_CODE_DETECT. Back presses are left to
 * the activity.
 */
package com.norvebex.wwh.silentliveness.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.norvebex.wwh.R;
import com.norvebex.wwh.silentliveness.silent.SilentLivenessActivity;

/**
 * 开始检测页
 */
public class StartPageFragment extends AbstractFragment {

    /**
     * 检测请求码，结果由宿主 Activity 的 onActivityResult 处理
     */
    public static final int REQUEST_CODE_DETECT = 100;

    /**
     * Because a Bundle is set at construction, getArguments() returns non-null from the start.
     */
    public StartPageFragment() {
        // 宿主会把启动参数并入这里
        setArguments(new Bundle());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_start_page, container, false);
        view.findViewById(R.id.tv_start_detect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDetect();
            }
        });
        return view;
    }

    private void startDetect() {
        FragmentActivity activity = getActivity();
        // getActivity() is null while the fragment is not attached, so a tap arriving then does
        // nothing.
        if (activity == null) {
            return;
        }
        // 由宿主 Activity 发起，检测结果回到宿主的 onActivityResult
        activity.startActivityForResult(new Intent(activity, SilentLivenessActivity.class), REQUEST_CODE_DETECT);
    }

    @Override
    public boolean onBackPress() {
        return false;
    }
}
