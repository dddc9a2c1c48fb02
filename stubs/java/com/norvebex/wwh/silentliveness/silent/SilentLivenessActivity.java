// Stand-in for the camera and the silent liveness detector (a device and a native SDK that aren't here): it draws its
// preview area into the "face" image FILE_IMAGE and returns RESULT_OK.
package com.norvebex.wwh.silentliveness.silent;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;

import com.norvebex.wwh.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SilentLivenessActivity extends Activity {

    /**
     * 检测得到的人脸图片路径，宿主在返回后读取
     */
    public static String FILE_IMAGE = "";

    /**
     * 检测被中断（页面被切走）
     */
    public static final int RESULT_INTERRUPTED = 257;

    /**
     * 检测失败（没有得到图片）
     */
    public static final int RESULT_FAILED = Activity.RESULT_FIRST_USER;

    private boolean mDone = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_silent_liveness);
        FILE_IMAGE = new File(getCacheDir(), "silent_liveness.jpg").getAbsolutePath();
        // 旧图片先删掉，免得把上次的结果当成这次的
        new File(FILE_IMAGE).delete();
        final View preview = findViewById(R.id.fl_silent_preview);
        preview.post(new Runnable() {
            @Override
            public void run() {
                capture(preview);
            }
        });
    }

    /**
     * 摄像头是设备：这里不打开摄像头取帧，而是由一个普通的替代步骤把预览区域画成一张图片交回去。
     */
    private void capture(View preview) {
        if (mDone || isFinishing()) {
            return;
        }
        int width = preview.getWidth();
        int height = preview.getHeight();
        if (width <= 0 || height <= 0) {
            finishWith(RESULT_FAILED);
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        preview.draw(new Canvas(bitmap));
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(FILE_IMAGE);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            new File(FILE_IMAGE).delete();
            finishWith(RESULT_FAILED);
            return;
        } finally {
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        finishWith(RESULT_OK);
    }

    private void finishWith(int resultCode) {
        mDone = true;
        setResult(resultCode, new Intent());
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 检测完成前离开页面算作中断
        if (!mDone && !isFinishing()) {
            mDone = true;
            setResult(RESULT_INTERRUPTED);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        mDone = true;
        setResult(RESULT_CANCELED);
        finish();
    }
}
