/*
 * Screen for a one-to-one voice call driven by the shared TRTCCalling instance. initData registers
 * the delegate and reads both parties from the Intent. An outgoing call is placed at once, while
 * an incoming one waits for answer or reject. Once the other side enters, the layout shrinks to
 * one hang-up button and a seconds counter runs on a HandlerThread. If isCall is set, a
 * main-thread runnable also charges through payAudio each minute. Exits go through stopAndFinish,
 * which unregisters the delegate, and onDestroy stops the counter, its thread and pending charges.
 */
package com.norvebex.wwh.audio;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.norvebex.base.http.ApiRequest;
import com.norvebex.base.utils.ImageHelper;
import com.norvebex.wwh.R;
import com.norvebex.wwh.callbase.model.TRTCCalling;
import com.norvebex.wwh.callbase.model.TRTCCallingDelegate;
import com.norvebex.wwh.callbase.model.impl.TRTCCallingImpl;
import com.norvebex.wwh.entity.UserSimpleEntity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 一对一语音通话：呼叫/接听、静音、免提、挂断、计时，主叫方对方进房后按分钟扣费（payAudio）
 */
public class AudioCallActivity extends AppCompatActivity {

    /**
     * Intent extra keys shared by the two start methods and initData.
     */
    public static final String PARAM_SELF_INFO          = "self_info";
    public static final String PARAM_TYPE               = "type";
    public static final String PARAM_BEINGCALL_USER     = "beingcall_user_model";
    public static final String PARAM_USER               = "user_model";
    public static final String PARAM_IS_CALL            = "isCALL";

    /**
     * Values for PARAM_TYPE; initData treats a missing type as TYPE_BEING_CALLED.
     */
    public static final int TYPE_BEING_CALLED           = 1;
    public static final int TYPE_CALL                   = 2;

    /**
     * 每分钟扣一次费
     */
    private static final long PAY_PERIOD                = 60000;

    private TRTCCalling     mTRTCCalling;
    private UserInfo        mSelfModel;
    private UserInfo        mOtherInfo;
    private int             mCallType;
    /**
     * Only startCallSomeone sets this; an incoming call reads the default false, so the callee is
     * never charged.
     */
    private boolean         isCall;
    /**
     * The other party's id, sent to payAudio on each charge.
     */
    private String          likeUserId;
    private TextView        mTimeTv, mName_tv, mState_tv;
    private ImageView       mHead_iv, selector_mute, mIv_handsfree;
    private LinearLayout    mLl_left_hang_up, mLl_middle_hang_up, mLl_answer;
    /**
     * The seconds counter ticks on this thread's looper; onDestroy quits it.
     */
    private HandlerThread   mTimeHandlerThread;
    private Handler         mTimeHandler;
    private Runnable        mTimeRunnable;
    /**
     * Elapsed seconds since the in-call view appeared; getShowTime splits it into minutes and
     * seconds.
     */
    private int             mTimeCount;
    /**
     * Speaker starts on; initData applies it to TRTCCalling and initListener marks the button
     * selected.
     */
    private boolean         isHandsFree = true;
    private boolean         isMuteMic   = false;

    /**
     * Main-thread handler for the payment loop; onDestroy clears everything posted to it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * 主线程上每分钟扣费一次，扣费失败（code 非 0）则挂断
     */
    private final Runnable mPayRunnable = new Runnable() {
        @Override
        public void run() {
            // The request is asynchronous; the next charge is scheduled right away below, not
            // after this response.
            ApiRequest.Companion.obtain().payAudio(likeUserId).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    try {
                        Log.e("111", "语音拨打扣费" + response.body());
                        JSONObject jsonObject = new JSONObject(response.body());
                        // Shows the server message, hangs up and closes; the resulting onDestroy
                        // cancels the next scheduled charge.
                        if (jsonObject.getInt("code") != 0) {
                            ToastUtils.showShort(jsonObject.getString("message"));
                            mTRTCCalling.hangup();
                            stopAndFinish();
                        }
                    } catch (JSONException e) {
                        // A body that is not JSON or lacks code is only logged; the call and the
                        // charging loop go on.
                        e.printStackTrace();
                    }
                }
            });
            // Rescheduling itself forms the loop: the first run is posted from onUserEnter, so
            // charges fall at the moment the other side enters, then at 60 s, 120 s and so on.
            mHandler.postDelayed(this, PAY_PERIOD);
        }
    };

    /**
     * callUserModelList 至少要有一个用户，只呼叫第一个
     */
    public static void startCallSomeone(Context context, UserInfo userInfo, List<UserInfo> callUserModelList, boolean isCall) {
        Intent starter = new Intent(context, AudioCallActivity.class);
        starter.putExtra(PARAM_TYPE, TYPE_CALL);
        starter.putExtra(PARAM_SELF_INFO, userInfo);
        // Only the first entry is used; an empty list throws IndexOutOfBoundsException.
        starter.putExtra(PARAM_USER, callUserModelList.get(0));
        // isCall decides whether this side pays per minute once connected.
        starter.putExtra(PARAM_IS_CALL, isCall);
        context.startActivity(starter);
    }

    /**
     * 被叫界面，可从非 Activity 的 context 打开
     */
    public static void startBeingCall(Context context, UserInfo userInfo, UserInfo beingCallUserInfo) {
        Intent starter = new Intent(context, AudioCallActivity.class);
        starter.putExtra(PARAM_TYPE, TYPE_BEING_CALLED);
        starter.putExtra(PARAM_SELF_INFO, userInfo);
        starter.putExtra(PARAM_BEINGCALL_USER, beingCallUserInfo);
        // NEW_TASK is needed because CallService starts this screen from a Service context.
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for the whole call.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_audio_call);
        // initData writes into the views found by initView and places the call, so the views must
        // exist first.
        initView();
        initData();
        initListener();
    }

    @Override
    public void onBackPressed() {
        // Back always hangs up and unregisters; super.onBackPressed then also finishes.
        mTRTCCalling.hangup();
        stopAndFinish();
        super.onBackPressed();
    }

    private void stopAndFinish() {
        // Removing the delegate first keeps later call events from reaching a closing screen.
        mTRTCCalling.removeDelegate(mTRTCCallingDelegate);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Repeated here because the activity can also be destroyed without going through
        // stopAndFinish.
        mTRTCCalling.removeDelegate(mTRTCCallingDelegate);
        stopTimeCount();
        // Quitting the looper ends the counter thread; stopTimeCount just before removed its
        // pending tick.
        mTimeHandlerThread.quit();
        // Cancels the pending payment run, so charging stops with the screen.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void initView() {
        mTimeTv = findViewById(R.id.tv_time);
        mName_tv = findViewById(R.id.name_tv);
        mState_tv = findViewById(R.id.state_tv);
        mHead_iv = findViewById(R.id.head_iv);
        selector_mute = findViewById(R.id.selector_mute);
        mIv_handsfree = findViewById(R.id.iv_handsfree);
        mLl_left_hang_up = findViewById(R.id.ll_left_hang_up);
        mLl_middle_hang_up = findViewById(R.id.ll_middle_hang_up);
        mLl_answer = findViewById(R.id.ll_answer);
    }

    private void initListener() {
        selector_mute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the local mute and mirrors it in the button's selected state.
                isMuteMic = !isMuteMic;
                mTRTCCalling.setMicMute(isMuteMic);
                selector_mute.setSelected(isMuteMic);
            }
        });
        mIv_handsfree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isHandsFree = !isHandsFree;
                mTRTCCalling.setHandsFree(isHandsFree);
                mIv_handsfree.setSelected(isHandsFree);
            }
        });
        // Speaker starts on, so the button starts selected.
        mIv_handsfree.setSelected(isHandsFree);
        mLl_middle_hang_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for confirmation first; the negative button only dismisses the dialog and
                // the call goes on.
                new AlertDialog.Builder(AudioCallActivity.this)
                        .setMessage("你确定退出聊天吗？")
                        .setNegativeButton("再聊一会", null)
                        .setPositiveButton("狠心挂断", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mTRTCCalling.hangup();
                                stopAndFinish();
                            }
                        }).create().show();
            }
        });
        mLl_left_hang_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button is only visible to the callee before answering, so it declines the
                // invitation.
                mTRTCCalling.reject();
                stopAndFinish();
            }
        });
        mLl_answer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The UI switches at once; onUserEnter later calls showCallingView again, and the
                // timer guard makes that second call start nothing new.
                mTRTCCalling.accept();
                showCallingView();
            }
        });
    }

    private void initData() {
        // Shared instance also used by CallService; each holder adds and removes its own delegate.
        mTRTCCalling = TRTCCallingImpl.sharedInstance(this);
        mTRTCCalling.addDelegate(mTRTCCallingDelegate);
        mTRTCCalling.setHandsFree(isHandsFree);

        // Background looper for the one-second tick; UI updates are posted back with
        // runOnUiThread.
        mTimeHandlerThread = new HandlerThread("time-count-thread");
        mTimeHandlerThread.start();
        mTimeHandler = new Handler(mTimeHandlerThread.getLooper());
        Intent intent = getIntent();
        mSelfModel = (UserInfo) intent.getSerializableExtra(PARAM_SELF_INFO);
        mCallType = intent.getIntExtra(PARAM_TYPE, TYPE_BEING_CALLED);
        isCall = intent.getBooleanExtra(PARAM_IS_CALL, false);
        if (mCallType == TYPE_BEING_CALLED) {
            mOtherInfo = (UserInfo) intent.getSerializableExtra(PARAM_BEINGCALL_USER);
            mState_tv.setText("邀请你语音聊天");
            // 被叫：拒绝和接听
            mLl_left_hang_up.setVisibility(View.VISIBLE);
            mLl_answer.setVisibility(View.VISIBLE);
            mLl_middle_hang_up.setVisibility(View.GONE);
        } else {
            mOtherInfo = (UserInfo) intent.getSerializableExtra(PARAM_USER);
            mState_tv.setText("您正在发起语音通话");
            // 主叫：只有挂断
            mLl_left_hang_up.setVisibility(View.GONE);
            mLl_answer.setVisibility(View.GONE);
            mLl_middle_hang_up.setVisibility(View.VISIBLE);
            // 1 为语音通话类型
            mTRTCCalling.call(mOtherInfo.userId, TRTCCalling.TYPE_AUDIO_CALL, "");
        }
        // Both branches set mOtherInfo, so the lines below serve either direction; a missing user
        // extra throws NullPointerException here.
        likeUserId = mOtherInfo.userId;
        mName_tv.setText(mOtherInfo.userName);
        // For an incoming call CallService fills only userId, so name and avatar come from the
        // profile request below.
        if (!TextUtils.isEmpty(mOtherInfo.userAvatar)) {
            ImageHelper.Companion.loadRCImage(this, mOtherInfo.userAvatar, SizeUtils.dp2px(10f), true).into(mHead_iv);
        }
        // Fetches nickname and avatar from the server and overwrites whatever is shown.
        ApiRequest.Companion.obtain().getPersonSimpleInfo(mOtherInfo.userId).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                UserSimpleEntity userSimpleEntity = GsonUtils.fromJson(response.body(), UserSimpleEntity.class);
                // Code 0 means success; otherwise the server message is shown and the current name
                // and avatar stay.
                if (userSimpleEntity.getCode() == 0) {
                    mName_tv.setText(userSimpleEntity.getData().getTargetUser().getNickname());
                    ImageHelper.Companion.loadRCImage(AudioCallActivity.this, userSimpleEntity.getData().getTargetUser().getAvatar(), SizeUtils.dp2px(10f), true).into(mHead_iv);
                } else {
                    ToastUtils.showShort(userSimpleEntity.getMessage());
                }
            }

            @Override
            public void onError(Response<String> response) {
                ToastUtils.showShort("请求失败请检查网络");
            }
        });
    }

    /**
     * 通话中：只留挂断，开始计时
     */
    private void showCallingView() {
        // Reached both on accept and on onUserEnter; the layout is the same either way.
        mState_tv.setText("通话中");
        mLl_left_hang_up.setVisibility(View.GONE);
        mLl_answer.setVisibility(View.GONE);
        mLl_middle_hang_up.setVisibility(View.VISIBLE);
        showTimeCount();
    }

    private void showTimeCount() {
        // Guard so a second call neither starts a second counter nor resets the time.
        if (mTimeRunnable != null) {
            return;
        }
        // Shows zero minutes and zero seconds until the first tick one second later.
        mTimeCount = 0;
        mTimeTv.setText(getShowTime(mTimeCount));
        mTimeRunnable = new Runnable() {
            @Override
            public void run() {
                mTimeCount++;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTimeTv.setText(getShowTime(mTimeCount));
                    }
                });
                // Reposts itself every second until stopTimeCount removes it.
                mTimeHandler.postDelayed(mTimeRunnable, 1000);
            }
        };
        mTimeHandler.postDelayed(mTimeRunnable, 1000);
    }

    private void stopTimeCount() {
        mTimeHandler.removeCallbacks(mTimeRunnable);
        // Clearing the runnable lets a later showTimeCount start afresh.
        mTimeRunnable = null;
    }

    private String getShowTime(int count) {
        // Example: 125 seconds gives 2 and 5 for the format's minute and second slots.
        return getString(R.string.trtccalling_called_time_format, count / 60, count % 60);
    }

    /**
     * Handles only outcomes of this call; invitations, group, video and volume events are ignored.
     */
    private final TRTCCallingDelegate mTRTCCallingDelegate = new TRTCCallingDelegate() {
        @Override
        public void onError(int code, String msg) {
            ToastUtils.showLong(getString(R.string.trtccalling_toast_call_error_msg, code, msg));
            // Any error closes the screen without calling hangup.
            stopAndFinish();
        }

        @Override
        public void onInvited(String sponsor, List<String> userIdList, boolean isFromGroup, int callType, int rid) {
        }

        @Override
        public void onGroupCallInviteeListUpdate(List<String> userIdList) {
        }

        @Override
        public void onUserEnter(String userId) {
            // Switches to the in-call layout; the caller never had an accept step, so this is
            // where its timer starts.
            showCallingView();
            // 主叫方从对方进房起按分钟扣费，只开始一次
            if (isCall && !mHandler.hasCallbacks(mPayRunnable)) {
                // hasCallbacks keeps a repeated onUserEnter from starting a second charging loop.
                mHandler.post(mPayRunnable);
            }
        }

        @Override
        public void onUserLeave(String userId) {
        }

        @Override
        public void onReject(String userId) {
            ToastUtils.showLong("对方拒绝通话");
            stopAndFinish();
        }

        @Override
        public void onNoResp(String userId) {
            // No answer only shows a toast; the screen stays until another event, such as the
            // timeout, closes it.
            ToastUtils.showLong("对方无响应");
        }

        @Override
        public void onLineBusy(String userId) {
            ToastUtils.showLong("对方在忙");
            stopAndFinish();
        }

        @Override
        public void onCallingCancel() {
            ToastUtils.showLong("对方取消了通话");
            stopAndFinish();
        }

        @Override
        public void onCallingTimeout() {
            // Closes without a toast.
            stopAndFinish();
        }

        @Override
        public void onCallEnd() {
            ToastUtils.showLong("结束通话");
            stopAndFinish();
        }

        @Override
        public void onUserVideoAvailable(String userId, boolean isVideoAvailable) {
        }

        @Override
        public void onUserVoiceVolume(Map<String, Integer> volumeMap) {
        }

        @Override
        public void onUserAudioAvailable(String userId, boolean isVideoAvailable) {
        }
    };

    /**
     * 可作为 Intent 的 extra 传递
     */
    public static class UserInfo implements Serializable {
        /**
         * userName and userAvatar may be null, as for an incoming caller whose details come from
         * the profile request.
         */
        public String userId;
        public String userName;
        public String userAvatar;
    }
}
