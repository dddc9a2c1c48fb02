/*
 * Hosts a face-liveness flow. It opens on a start fragment that receives the launching intent's
 * extras, and it gets the detection result through onActivityResult. A result with a saved face
 * image ends the activity with code 2 and the image path. A result without the image ends it with
 * code 15, and an interrupted detection leaves the start page up and shows a toast on the next
 * resume.
 */
package com.norvebex.wwh.silentliveness;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.norvebex.wwh.R;
import com.norvebex.wwh.silentliveness.fragment.AbstractFragment;
import com.norvebex.wwh.silentliveness.fragment.StartPageFragment;
import com.norvebex.wwh.silentliveness.silent.SilentLivenessActivity;
import com.norvebex.wwh.silentliveness.silent.util.ToastUtil;

import java.io.File;

public class MainActivity extends FragmentActivity {

    /**
     * 两种界面状态：开始检测和结果页
     */
    public static final int STATE_START = 0;
    public static final int STATE_RESULT = 1;

    /**
     * 状态传递
     */
    public static final String EXTRA_RESULT_CODE = "extra_result_code";

    private StartPageFragment mStartPageFragment = null;

    /**
     * 检测是否被中断
     */
    private boolean mInterrupt = false;

    /**
     * The caller gets request code 1 in its own onActivityResult, with result 2 plus an imgPath
     * extra, or result 15.
     */
    public static void open(Activity activity) {
        activity.startActivityForResult(new Intent(activity, MainActivity.class), 1);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // 去除title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Both blocks make the status bar transparent; the first also lets the layout extend under
        // it, and the second also clears translucent navigation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.clearFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                            | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_face_main);

        switchFragment(STATE_START, this.getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();

        /**
         * 当检测过程被中断时，提示错误信息
         */
        if (mInterrupt) {
            // The flag is cleared before the toast, so the message appears only once for each
            // interruption; onResume runs after onActivityResult, which lets it see the flag set
            // there.
            mInterrupt = false;
            ToastUtil.show(this, getString(R.string.error_detection_canceled));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        /**
         * 根据resultCode判断当前状态，并设置跳转页面
         */
        switch (resultCode) {
            case Activity.RESULT_CANCELED:
                mInterrupt = false;
                break;
            case 257: // 检测被中断
                mInterrupt = true;
                break;
            default:
                mInterrupt = false;
                // When data is missing or marks an internal error, nothing happens and the start
                // page stays up; otherwise the result code is copied into the intent.
                if (data != null && !data.getBooleanExtra("result_deal_error_inner", false)) {
                    data.putExtra(EXTRA_RESULT_CODE, resultCode);
                    switchFragment(STATE_RESULT, data);
                    return;
                }
                break;
        }
    }

    private void switchFragment(final int fragmentState, final Intent data) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // For STATE_RESULT no fragment changes; the activity only checks for the saved image and
        // finishes, so the transaction committed below is empty.
        switch (fragmentState) {
            case STATE_START:
                if (mStartPageFragment == null) {
                    mStartPageFragment = new StartPageFragment();
                }
                setFragmentArguments(mStartPageFragment, data);
                transaction.replace(R.id.layout_top, mStartPageFragment);
                break;

            case STATE_RESULT:
                File f = new File(SilentLivenessActivity.FILE_IMAGE);
                if (f.exists()) {
                    Intent intent = new Intent();
                    intent.putExtra("imgPath", f.getAbsolutePath());
                    this.setResult(2, intent);
                    this.finish();
                } else {
                    // 没有得到人脸图片：按检测失败返回
                    this.setResult(15);
                    this.finish();
                }
                break;
        }

        // Allowing state loss avoids the exception a plain commit throws after the activity state
        // is saved, which can happen when this is called from onActivityResult.
        transaction.commitAllowingStateLoss();
    }


    /**
     * 在Intent中获取前一个Activity传递的参数，转发给Fragment
     */
    private void setFragmentArguments(Fragment fragment, Intent data) {
        // Extras are merged only into an arguments bundle the fragment already has; with no
        // intent, no extras or no existing arguments, nothing is forwarded.
        if (data == null) {
            return;
        }

        Bundle bundle = data.getExtras();
        if (bundle == null) {
            return;
        }

        if (fragment == null) {
            return;
        }

        if (fragment.getArguments() == null) {
            return;
        }

        fragment.getArguments().putAll(bundle);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentById(R.id.layout_top);
        // An AbstractFragment whose onBackPress returns true consumes the press; false, or any
        // other fragment, falls back to the default back handling.
        if (f instanceof AbstractFragment) {
            boolean b = ((AbstractFragment) f).onBackPress();
            if (!b) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }
}
