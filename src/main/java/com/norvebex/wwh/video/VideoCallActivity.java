/*
 * Runs a one-to-one video call screen for both the caller and the callee, driven by a shared
 * TRTCCalling instance whose delegate callbacks update the layout and end the activity. The two
 * static start helpers pack UserInfo objects into Intent extras. initData reads them back, opens
 * the local camera into a layout slot, then either places the call or shows answer and reject
 * buttons, and fetches the other party's profile. Two daemon timers post to handlers every 60
 * seconds, and those handlers call billing endpoints and hang up when the server answers with a
 * nonzero code; which timer runs depends on the room id length and the isCall flag. Gift
 * broadcasts and the gift dialog both play an SVGA animation plus a slide-in text banner, while a
 * background HandlerThread counts connected seconds.
 */
package com.norvebex.wwh.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.norvebex.base.http.ApiRequest;
import com.norvebex.base.utils.ImageHelper;
import com.norvebex.wwh.R;
import com.norvebex.wwh.callbase.model.TRTCCalling;
import com.norvebex.wwh.callbase.model.TRTCCallingDelegate;
import com.norvebex.wwh.callbase.model.impl.TRTCCallingImpl;
import com.norvebex.wwh.constants.MyConstants;
import com.norvebex.wwh.dialog.GiftDialog;
import com.norvebex.wwh.entity.UserSimpleEntity;
import com.norvebex.wwh.video.videolayout.TRTCVideoLayout;
import com.norvebex.wwh.video.videolayout.TRTCVideoLayoutManager;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoCallActivity extends AppCompatActivity {

    /**
     * Intent extra keys written by startCallSomeone and startBeingCall and read back in initData;
     * both sides must use the same constants.
     */
    public static final String PARAM_SELF_INFO          = "self_info";
    public static final String PARAM_TYPE               = "type";
    public static final String PARAM_BEINGCALL_USER     = "beingcall_user_model";
    public static final String PARAM_OTHER_INVITING_USER= "other_inviting_user_model";
    public static final String PARAM_USER               = "user_model";
    public static final String ROOM_ID                  = "room_id";
    public static final String PARAM_IS_CALL            = "isCALL";

    /**
     * Values stored under PARAM_TYPE; initData falls back to TYPE_BEING_CALLED when the extra is
     * absent.
     */
    public static final int TYPE_BEING_CALLED           = 1;
    public static final int TYPE_CALL                   = 2;
    private static final int MAX_SHOW_INVITING_USER     = 4;

    private TRTCCalling                 mTRTCCalling;
    private TRTCVideoLayoutManager      mLayoutManagerTrtc;
    /**
     * The list and the map hold the same UserInfo objects, keyed in the map by userId; removals go
     * through the map first and then drop that same object from the list.
     */
    private List<UserInfo>              mCallUserInfoList = new ArrayList<>();
    private Map<String, UserInfo>       mCallUserModelMap = new HashMap<>();
    /**
     * Set only on the callee path, so the end-of-call callbacks use its non-null value to decide
     * whether to show a toast.
     */
    private UserInfo                    mSponsorUserInfo;
    private List<UserInfo>              mOtherInvitingUserInfoList;
    private UserInfo                    mSelfModel;
    private int                         mCallType;
    private TextView                    mTimeTv;
    private LinearLayout                mLl_left_hang_up, mLl_middle_hang_up, mLl_answer, mLl_bottom, mLittle_ll, mHead_ll,mLl_gift_tv ;
    private ImageView                   mHang_up_iv, mIv_handsfree, selector_mute, mHead_iv;
    private HandlerThread               mTimeHandlerThread;
    private Handler                     mTimeHandler;
    private Runnable                    mTimeRunnable;
    /**
     * Seconds since the call connected, incremented on the time-count thread and read on the UI
     * thread to render the clock.
     */
    private int                         mTimeCount;
    /**
     * Starts true, and initListener copies it into the button's selected state before any tap, so
     * the icon matches from the start.
     */
    private boolean                     isHandsFree = true ;
    private boolean                     isMuteMic   = false;
    private boolean                     isCamrea    = false;
    private TextView                    mName_tv, mState_tv,mName,mAge,mTv_gift;
    private ImageView                   mReward_iv ,mHead,mChange_iv;
    /**
     * likeUserId is the other party's id, set in initData, and is passed to both billing calls and
     * to GiftDialog.
     */
    private String roomId, likeUserId;
    private boolean isCall;
    /**
     * Daemon timers (the true argument), so they do not keep the process alive. A TimerTask can be
     * scheduled only once, so task and mTask each run on their own timer, and onDestroy cancels
     * both.
     */
    private Timer timer=new Timer(true);
    private SVGAImageView mGifSv;
    private LinearLayout mLl_top_left;

    /**
     * Main-looper handler that delays the gift banner's exit; onDestroy clears its queue and nulls
     * it.
     */
    private Handler mHandler=new Handler(Looper.getMainLooper());

    /**
     * Created during field initialisation on the main thread, so the no-argument constructor binds
     * it to the main looper. It receives what == 1 from task once a minute and charges for the
     * room through payMent.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {

                // Only onSuccess is overridden, so a failed request does nothing here.
                ApiRequest.Companion.obtain().payMent(likeUserId,roomId).execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            Log.e("111","计时扣费"+response.body());
                            // Code 0 means the charge went through. Any other code shows the
                            // server message and ends the call in the same order as the hang-up
                            // button: leave the room, hang up, close the camera and finish. A body
                            // that is not JSON, or that lacks code, lands in the catch and the
                            // call continues.
                            JSONObject jsonObject = new JSONObject(response.body());
                            if (jsonObject.getInt("code")!=0){
                                ToastUtils.showShort(jsonObject.getString("message"));
                                manExit();
                                mTRTCCalling.hangup();
                                stopCameraAndFinish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }

        }
    };
    private Timer mTimer=new Timer(true);
    /**
     * Same pattern as handler, but it is fed by mTask from onUserEnter and charges through
     * payVideo with only the other user's id, no room.
     */
    private Handler mCallHandler=new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what==1){
                ApiRequest.Companion.obtain().payVideo(likeUserId).execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            Log.e("111","普通视频拨打扣费"+response.body());
                            JSONObject jsonObject = new JSONObject(response.body());
                            if (jsonObject.getInt("code")!=0){
                                ToastUtils.showShort(jsonObject.getString("message"));
                                manExit();
                                mTRTCCalling.hangup();
                                stopCameraAndFinish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    };

    /**
     * Runs on the Timer's own thread, so it only posts a message; the network call and the UI work
     * happen on the handler's main thread.
     */
    private TimerTask task=new TimerTask() {
        @Override
        public void run() {
            Message message=new Message();
            message.what=1;
            handler.sendMessage(message);
        }
    };

    /**
     * Counterpart of task for the payVideo billing path; it is scheduled only from onUserEnter.
     */
    private TimerTask mTask=new TimerTask() {
        @Override
        public void run() {
            Message message=new Message();
            message.what=1;
            mCallHandler.sendMessage(message);
        }
    };

    /**
     * Caller entry point. The list is wrapped in IntentParams so it travels as one Serializable
     * extra. The list must hold at least one user, because startInviting and initData read index
     * 0.
     */
    public static void startCallSomeone(Context context, UserInfo userInfo, List<UserInfo> callUserModelList, String roomId, boolean isCall) {
        Intent starter = new Intent(context, VideoCallActivity.class);
        starter.putExtra(PARAM_TYPE, TYPE_CALL);
        starter.putExtra(PARAM_SELF_INFO, userInfo);
        starter.putExtra(PARAM_USER, new IntentParams(callUserModelList));
        starter.putExtra(ROOM_ID, roomId);
        starter.putExtra(PARAM_IS_CALL, isCall);
        context.startActivity(starter);
    }

    /**
     * Callee entry point. FLAG_ACTIVITY_NEW_TASK lets it start from a non-Activity context.
     * beingCallUserInfo must be non-null, because initData reads its userId directly.
     */
    public static void startBeingCall(Context context, UserInfo userInfo, UserInfo beingCallUserInfo,
                                      List<UserInfo> otherInvitingUserInfoList, String roomId, boolean isCall) {
        Intent starter = new Intent(context, VideoCallActivity.class);
        starter.putExtra(PARAM_TYPE, TYPE_BEING_CALLED);
        starter.putExtra(PARAM_SELF_INFO, userInfo);
        starter.putExtra(PARAM_BEINGCALL_USER, beingCallUserInfo);
        starter.putExtra(PARAM_OTHER_INVITING_USER,
                new IntentParams(otherInvitingUserInfoList));
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        starter.putExtra(ROOM_ID, roomId);
        starter.putExtra(PARAM_IS_CALL, isCall);
        context.startActivity(starter);
    }

    /**
     * Registered in onCreate for the gift action and unregistered in onDestroy. The message extra
     * is JSON with a cmd field and a data field that holds content and cartoonUrl. Only messages
     * whose cmd equals the gift command are acted on; any JSON error is caught and logged.
     */
    private BroadcastReceiver receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            try {
               if ((new JSONObject(message)).getString("cmd").equals(MyConstants.INSTANCE.getGiftCmd())){
                   // The data field is read as text and then parsed again, so it works whether the
                   // sender nests it as an object or encodes it as a JSON string.
                   String content = new JSONObject(new JSONObject(message).getString("data")).getString("content");
                   String SVGAUrl=new JSONObject(new JSONObject(message).getString("data")).getString("cartoonUrl");
                   startGif(SVGAUrl);
                   startGiftInAnim(content);
               }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 开始礼物进场动画
     */
    private void startGiftInAnim(String gift) {
        // Clears any running animation and any pending hide, so a second gift restarts the banner.
        // The three-second countdown then starts from the newest slide-in only.
        mLl_gift_tv.setVisibility(View.VISIBLE);
        mLl_gift_tv.clearAnimation();
        TranslateAnimation myMoveAnimation = (TranslateAnimation) AnimationUtils.loadAnimation(getApplicationContext(), R.anim.lp_gift_in);
        mLl_gift_tv.setAnimation(myMoveAnimation);
        myMoveAnimation.start();
        mTv_gift.setText(gift);
        // Without this removal, the hide queued by an earlier gift could cut the new banner short.
        mHandler.removeCallbacks(mGiftRunnable);
        // The hide is posted only when the slide-in ends, so the banner stays for about 3000 ms
        // after it is fully shown.
        myMoveAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                //1、说明动画已经结束了
                //2、开始动画消失的倒计时
                mHandler.postDelayed(mGiftRunnable, 3000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * 开始礼物出场动画
     */
    private void startGiftOutAnim() {
        // Slides the banner out and sets it to GONE when the exit animation ends, so it takes no
        // layout space until the next gift.
        mLl_gift_tv.clearAnimation();
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.lp_gift_out);
        mLl_gift_tv.setAnimation(animation);
        animation.start();
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mLl_gift_tv.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }
    // 礼物计时，延迟3秒执行
    private  Runnable mGiftRunnable=new Runnable() {
        @Override
        public void run() {
           startGiftOutAnim();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, which writes into the views, and initListener must
        // run after initData, because the listeners use mTRTCCalling.
        super.onCreate(savedInstanceState);
        // The receiver is not exported, so it only gets broadcasts sent from inside this app.
        ContextCompat.registerReceiver(this, receiver, new IntentFilter(MyConstants.INSTANCE.getGift()), ContextCompat.RECEIVER_NOT_EXPORTED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature has to come before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_call);
        initView();
        initData();
        initListener();
    }

    @Override
    public void onBackPressed() {
        // Uses the same end sequence as the confirmed hang-up, but without asking first.
        manExit();
        mTRTCCalling.hangup();
        stopCameraAndFinish();
        super.onBackPressed();
    }

    /**
     * Closes the camera and detaches the delegate before finishing, so later call events do not
     * reach a finishing activity. Many paths call it: reject, hang-up, billing failure, SDK
     * errors, and cancel, timeout or end events.
     */
    private void stopCameraAndFinish(){
        mTRTCCalling.closeCamera();
        mTRTCCalling.removeDelegate(mTRTCCallingDelegate);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the delegate again to cover destruction that did not go through
        // stopCameraAndFinish. The clock is stopped before its thread quits, and cancelling the
        // timers stops any further billing messages from being posted.
        mTRTCCalling.removeDelegate(mTRTCCallingDelegate);
        stopTimeCount();
        mTimeHandlerThread.quit();
        unregisterReceiver(receiver);
        if (mGifSv != null) {
            mGifSv.pauseAnimation();
            mGifSv = null;
        }
        if (null != mHandler) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        timer.cancel();
        mTimer.cancel();
    }

    private void initListener() {
        // Flips the flag, passes the new value to the SDK, and mirrors it in the selected state
        // used by the icon selector.
        selector_mute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
        mIv_handsfree.setSelected(isHandsFree);
        // isCamrea starts false, so the first tap passes true to switchCamera, and each later tap
        // alternates.
        mChange_iv.setOnClickListener(v -> {
            isCamrea = !isCamrea;
            mTRTCCalling.switchCamera(isCamrea);
        });
        // The dialog's callback gets the same JSON shape as the gift broadcast, so the sender sees
        // the same animation and banner locally.
        mReward_iv.setOnClickListener(v -> new GiftDialog(this, likeUserId,roomId, data -> {
            try {
                String content = new JSONObject(new JSONObject(data).getString("data")).getString("content");
                String SVGAUrl = new JSONObject(new JSONObject(data).getString("data")).getString("cartoonUrl");
                startGif(SVGAUrl);
                startGiftInAnim(content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }).show());
    }

    private void initData() {
        // Shared instance. The delegate added here is removed in stopCameraAndFinish and onDestroy.
        mTRTCCalling = TRTCCallingImpl.sharedInstance(this);
        // The delegate is added before any call, accept or camera work in this method, so no event
        // for this call is missed.
        mTRTCCalling.addDelegate(mTRTCCallingDelegate);

        // The clock runs on its own looper, so the per-second runnable never waits behind
        // main-thread work; onDestroy quits this thread.
        mTimeHandlerThread = new HandlerThread("time-count-thread");
        mTimeHandlerThread.start();
        mTimeHandler = new Handler(mTimeHandlerThread.getLooper());
        Intent intent = getIntent();
        roomId = intent.getStringExtra(ROOM_ID);
        mSelfModel = (UserInfo) intent.getSerializableExtra(PARAM_SELF_INFO);
        mCallType = intent.getIntExtra(PARAM_TYPE, TYPE_BEING_CALLED);
        isCall = intent.getBooleanExtra(PARAM_IS_CALL,false);
        // Callee path: the camera preview and answer controls are shown first, then the caller's
        // profile fills in when the request returns.
        if (mCallType == TYPE_BEING_CALLED) {
            mSponsorUserInfo = (UserInfo) intent.getSerializableExtra(PARAM_BEINGCALL_USER);
            IntentParams intentParams = (IntentParams) intent.getSerializableExtra(PARAM_OTHER_INVITING_USER);
            if (intentParams != null) {
                mOtherInvitingUserInfoList = intentParams.mUserInfos;
            }
            // Needs mSelfModel and roomId already read, since it opens the camera and may
            // auto-accept based on the room id length.
            showWaitingResponseView();
            // The callee bills and sends gifts against the sponsor, so likeUserId takes the
            // sponsor's id.
            likeUserId = mSponsorUserInfo.userId;
            ApiRequest.Companion.obtain().getPersonSimpleInfo(mSponsorUserInfo.userId).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    Log.e("111","==="+response.body());
                    UserSimpleEntity userSimpleEntity = GsonUtils.fromJson(response.body(), UserSimpleEntity.class);
                    // On code 0, the header shows the avatar and nickname. A profile with sex 2
                    // blanks the name and balance lines and skips the small avatar; any other
                    // value shows, for example, "A  B" for nickname A in city B, plus the gold
                    // balance. Nonzero codes only toast the server message.
                    if (userSimpleEntity.getCode() ==0) {
                        ImageHelper.Companion.loadRCImage(VideoCallActivity.this, userSimpleEntity.getData().getTargetUser().getAvatar(), SizeUtils.dp2px(10f), true).into(mHead_iv);
                        mName_tv.setText(userSimpleEntity.getData().getTargetUser().getNickname());
                        mState_tv.setText("邀请你视频聊天");
                        if (userSimpleEntity.getData().getTargetUser().getSex() == 2) {
                            mName.setText("");
                            mAge.setText("");
                        } else {
                            mName.setText(userSimpleEntity.getData().getTargetUser().getNickname() + "  "+userSimpleEntity.getData().getTargetUser().getLocation_city());
                            mAge.setText("对方余额：" + userSimpleEntity.getData().getTargetUser().getGold() + "颜值币");
                            ImageHelper.Companion.loadRCImage(VideoCallActivity.this, userSimpleEntity.getData().getTargetUser().getAvatar(), SizeUtils.dp2px(10f), true).into(mHead);
                        }
                    }else {
                        ToastUtils.showShort(userSimpleEntity.getMessage());
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    ToastUtils.showShort("请求失败请检查网络");
                }
            });
        } else {
            // Caller path. If PARAM_USER is missing, nothing is set up here: no call, no camera
            // and no profile.
            IntentParams intentParams = (IntentParams) intent.getSerializableExtra(PARAM_USER);
            if (intentParams != null) {
                mCallUserInfoList = intentParams.mUserInfos;
                for (UserInfo info : mCallUserInfoList) {
                    // The map is keyed by userId, so a repeated id keeps only the last UserInfo in
                    // the map, while the list keeps both.
                    mCallUserModelMap.put(info.userId, info);
                }
                // The call is placed before the camera preview opens. The header and billing
                // target are always the first listed user.
                startInviting();
                showInvitingView();
                ImageHelper.Companion.loadRCImage(this, mCallUserInfoList.get(0).userAvatar, SizeUtils.dp2px(10f), true).into(mHead_iv);
                mName_tv.setText(mCallUserInfoList.get(0).userName);
                mState_tv.setText("您正在发起视频通话");
                likeUserId = mCallUserInfoList.get(0).userId;
                ApiRequest.Companion.obtain().getPersonSimpleInfo(mCallUserInfoList.get(0).userId).execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.e("111","==="+response.body());
                        UserSimpleEntity userSimpleEntity = GsonUtils.fromJson(response.body(), UserSimpleEntity.class);
                        if (userSimpleEntity.getCode() ==0) {
                            if (userSimpleEntity.getData().getTargetUser().getSex() == 2) {
                                mName.setText("");
                                mAge.setText("");
                            } else {
                                mName.setText(userSimpleEntity.getData().getTargetUser().getNickname() + "  "+userSimpleEntity.getData().getTargetUser().getLocation_city());
                                mAge.setText("对方余额：" + userSimpleEntity.getData().getTargetUser().getGold() + "颜值币");
                                ImageHelper.Companion.loadRCImage(VideoCallActivity.this, userSimpleEntity.getData().getTargetUser().getAvatar(), SizeUtils.dp2px(10f), true).into(mHead);
                            }
                        }else {
                            ToastUtils.showShort(userSimpleEntity.getMessage());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        ToastUtils.showShort("请求失败请检查网络");
                    }
                });
            }
        }
    }

    /**
     * Collects every listed id, but only the first is passed to call().
     */
    private void startInviting() {
        List<String> userIDList = new ArrayList<>();
        for (UserInfo userInfo : mCallUserInfoList) {
            userIDList.add(userInfo.userId);
        }

        // 2 为视频通话类型
        mTRTCCalling.call(userIDList.get(0),2,roomId);
        // A non-empty room id of at most six characters starts room billing at once (delay 0),
        // then every 60000 ms. For example, "123456" is charged at dial time, while "1234567" or
        // an empty id starts nothing here and relies on mTask in onUserEnter.
        if (!TextUtils.isEmpty(roomId)){
            if (roomId.length()>6){

            }else {
                timer.schedule(task,0,60000);
            }
        }
    }

    private void initView() {
        // Only binds views; anything that writes to them must run after this.
        mLayoutManagerTrtc = findViewById(R.id.trtc_layout_manager);
        mTimeTv = findViewById(R.id.tv_time);
        mLl_left_hang_up = findViewById(R.id.ll_left_hang_up);
        mLl_middle_hang_up = findViewById(R.id.ll_middle_hang_up);
        mLl_answer = findViewById(R.id.ll_answer);
        mLl_bottom = findViewById(R.id.ll_bottom);
        mLittle_ll = findViewById(R.id.little_ll);
        mHead_ll = findViewById(R.id.head_ll);
        mLl_gift_tv = findViewById(R.id.ll_gift_tv);
        mHang_up_iv = findViewById(R.id.hang_up_iv);
        mIv_handsfree = findViewById(R.id.iv_handsfree);
        selector_mute = findViewById(R.id.selector_mute);
        mName_tv = findViewById(R.id.name_tv);
        mState_tv = findViewById(R.id.state_tv);
        mHead_iv = findViewById(R.id.head_iv);
        mReward_iv = findViewById(R.id.reward_iv);
        mName = findViewById(R.id.name);
        mAge = findViewById(R.id.age);
        mTv_gift = findViewById(R.id.tv_gift);
        mHead = findViewById(R.id.head);
        mLl_top_left = findViewById(R.id.ll_top_left);
        mChange_iv = findViewById(R.id.change_iv);
        mGifSv = findViewById(R.id.gifSv);
    }

    public void showWaitingResponseView() {
        // Shows the local preview in the first layout slot. If the manager gives no layout, it
        // returns early, so no camera opens and no buttons or auto-accept are set up.
        mLayoutManagerTrtc.setMySelfUserId(mSelfModel.userId);
        TRTCVideoLayout layout = addUserToManager(mSelfModel);
        if (layout == null) {
            return;
        }
        layout.setVideoAvailable(true);
        mTRTCCalling.openCamera(true, layout.getVideoView());
        mLl_left_hang_up.setVisibility(View.VISIBLE);
        mLl_middle_hang_up.setVisibility(View.INVISIBLE);
        mLl_answer.setVisibility(View.VISIBLE);
        // Reject only rejects and finishes; it does not call manExit.
        mLl_left_hang_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTRTCCalling.reject();
                stopCameraAndFinish();
            }
        });
        mLl_answer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTRTCCalling.accept();
                showCallingView();
            }
        });
        // A room id of at most six characters, for example "1234", is accepted without a tap, and
        // showCallingView then hides the bottom bar with the answer button. Longer ids wait for
        // the user.
        if (roomId.length()<=6){
            mTRTCCalling.accept();
            showCallingView();
        }
    }

    public void showInvitingView() {
        // Caller-side waiting screen: only the middle hang-up button is shown, and it asks for
        // confirmation. The negative button has no listener, so it just closes the dialog.
        mLayoutManagerTrtc.setMySelfUserId(mSelfModel.userId);
        TRTCVideoLayout layout = addUserToManager(mSelfModel);
        if (layout == null) {
            return;
        }
        layout.setVideoAvailable(true);
        mTRTCCalling.openCamera(true, layout.getVideoView());
        mLl_middle_hang_up.setVisibility(View.VISIBLE);
        mLl_middle_hang_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(VideoCallActivity.this)
                        .setMessage("你确定退出聊天吗？")
                        .setNegativeButton("再聊一会", null)
                        .setPositiveButton("狠心挂断", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                manExit();
                                mTRTCCalling.hangup();
                                stopCameraAndFinish();
                            }
                        }).create().show();
            }
        });
        mLl_left_hang_up.setVisibility(View.INVISIBLE);
        mLl_answer.setVisibility(View.INVISIBLE);
    }

    public void showCallingView() {
        // Reached from answer, auto-accept and every onUserEnter. The hang-up listener is simply
        // replaced each time, and showTimeCount's guard keeps the clock from restarting.
        mLl_bottom.setVisibility(View.GONE);
        mLittle_ll.setVisibility(View.VISIBLE);
        mHead_ll.setVisibility(View.GONE);
        mLl_top_left.setVisibility(View.VISIBLE);
        mHang_up_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(VideoCallActivity.this)
                        .setMessage("你确定退出聊天吗？")
                        .setNegativeButton("再聊一会",null)
                        .setPositiveButton("狠心挂断", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                manExit();
                                mTRTCCalling.hangup();
                                stopCameraAndFinish();
                            }
                        }).create().show();

            }
        });
        showTimeCount();
    }

    // 退出房间
    private void manExit() {
        // Only rooms with a non-empty id of at most six characters tell the server they are
        // leaving; the inner if is the body of the outer one. Only onSuccess is overridden, so the
        // response is just logged.
        if (!TextUtils.isEmpty(roomId))
        if (roomId.length()<=6) {
            ApiRequest.Companion.obtain().exit(roomId).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    Log.e("111", "退出房间===" + response.body());
                }
            });
        }
    }
    private void showTimeCount() {
        // Returns if the clock is already ticking, so repeated calls neither reset the count nor
        // post a second chain.
        if (mTimeRunnable != null) {
            return;
        }
        mTimeCount = 0;
        mTimeTv.setText(getShowTime(mTimeCount));
        if (mTimeRunnable == null) {
            mTimeRunnable = new Runnable() {
                @Override
                public void run() {
                    // Runs on the time-count thread: it bumps the count, hands the text update to
                    // the UI thread, and reposts itself every 1000 ms until stopTimeCount removes
                    // it.
                    mTimeCount++;
                    if (mTimeTv != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mTimeTv.setText(getShowTime(mTimeCount));
                            }
                        });
                    }
                    mTimeHandler.postDelayed(mTimeRunnable, 1000);
                }
            };
        }
        // The clock shows 00 time at once, and the first increment lands one second later.
        mTimeHandler.postDelayed(mTimeRunnable, 1000);
    }

    /**
     * An empty or null URL is ignored. Parsing downloads and decodes asynchronously, and a
     * malformed URL is caught and logged.
     */
    private void startGif(String SVGAUrl) {
        if (TextUtils.isEmpty(SVGAUrl)){
            return;
        }
        SVGAParser parser = new SVGAParser(this);
        try {
            parser.parse(new URL(SVGAUrl), new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity svgaVideoEntity) {
                    // The callback can arrive after the activity began finishing, and onDestroy
                    // nulls mGifSv, so it returns early instead of touching the view.
                    if (VideoCallActivity.this.isFinishing()) {
                        return;
                    }
                    SVGADrawable drawable = new SVGADrawable(svgaVideoEntity);
                    mGifSv.setImageDrawable(drawable);
                    mGifSv.startAnimation();
                }

                @Override
                public void onError() {
                }
            });
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    private void stopTimeCount() {
        // Removes the pending tick and clears the runnable, so a later showTimeCount would start
        // again from zero.
        mTimeHandler.removeCallbacks(mTimeRunnable);
        mTimeRunnable = null;
    }

    private String getShowTime(int count) {
        // Splits seconds into minutes and seconds for the format string; for example, 125 becomes
        // 2 and 5.
        return getString(R.string.trtccalling_called_time_format, count / 60, count % 60);
    }

    private TRTCVideoLayout addUserToManager(UserInfo userInfo) {
        // Returns null when the manager gives no layout for this user, and every caller checks for
        // that. The avatar is loaded only when non-empty; otherwise the head image keeps whatever
        // the layout shows.
        TRTCVideoLayout layout = mLayoutManagerTrtc.allocCloudVideoView(userInfo.userId);
        if (layout == null) {
            return null;
        }
        // 设置昵称
        layout.getUserNameTv().setText(userInfo.userName);
        if (!TextUtils.isEmpty(userInfo.userAvatar)) {
            Glide.with(this).load(userInfo.userAvatar).into(layout.getHeadImg());
        }
        return layout;
    }

    /**
     * onUserEnter, onUserLeave, onReject and onNoResp move their work to the UI thread. The other
     * callbacks run directly on the thread that delivers them.
     */
    private TRTCCallingDelegate mTRTCCallingDelegate = new TRTCCallingDelegate() {
        @Override
        public void onError(int code, String msg) {
            // Shows the SDK code and message, then finishes without calling manExit or hangup.
            ToastUtils.showLong(getString(R.string.trtccalling_toast_call_error_msg, code, msg));
            stopCameraAndFinish();
        }

        @Override
        public void onInvited(String sponsor, List<String> userIdList, boolean isFromGroup, int callType,int rid) {

        }

        @Override
        public void onGroupCallInviteeListUpdate(List<String> userIdList) {

        }

        @Override
        public void onUserEnter(final String userId) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Switches to the connected view and registers the joining user with an empty
                    // name and avatar. The user gets a remote layout whose video stays off until
                    // onUserVideoAvailable reports it.
                    showCallingView();
                    UserInfo userInfo = new UserInfo();
                    userInfo.userId = userId;
                    userInfo.userName = "";
                    userInfo.userAvatar = "";
                    mCallUserInfoList.add(userInfo);
                    mCallUserModelMap.put(userInfo.userId, userInfo);
                    TRTCVideoLayout layout = addUserToManager(userInfo);
                    if (layout == null) {
                        return;
                    }
                    layout.setVideoAvailable(false);
                    // 主叫方在无房间号或长房间号时按分钟扣费
                    if (isCall){
                        // With isCall true and a null room id, or one such as "1234567", mTask
                        // charges once at once and then every 60 s. A six-character id such as
                        // "123456" adds nothing here, because startInviting already scheduled
                        // task.
                        if (TextUtils.isEmpty(roomId)){
                            mTimer.schedule(mTask,0,60000);
                        }else if (roomId.length()>6){
                            mTimer.schedule(mTask,0,60000);
                        }
                    }
                }
            });
        }

        @Override
        public void onUserLeave(final String userId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 停止显示这个用户的视频数据
                    mLayoutManagerTrtc.recyclerCloudViewView(userId);
                    // Removal is keyed by id in the map; the returned object is then removed from
                    // the list by identity.
                    UserInfo userInfo = mCallUserModelMap.remove(userId);
                    if (userInfo != null) {
                        mCallUserInfoList.remove(userInfo);
                    }
                }
            });
        }

        @Override
        public void onReject(final String userId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only users still tracked are removed and toasted, so unknown or repeated ids
                    // are ignored. This callback does not end the activity.
                    if (mCallUserModelMap.containsKey(userId)) {
                        // 停止显示这个用户的视频数据
                        mLayoutManagerTrtc.recyclerCloudViewView(userId);
                        UserInfo userInfo = mCallUserModelMap.remove(userId);
                        if (userInfo != null) {
                            mCallUserInfoList.remove(userInfo);
                            ToastUtils.showLong("对方拒绝通话");
                        }
                    }
                }
            });
        }

        @Override
        public void onNoResp(final String userId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Same handling as onReject, with a no-response toast instead.
                    if (mCallUserModelMap.containsKey(userId)) {
                        // 停止显示这个用户的视频数据
                        mLayoutManagerTrtc.recyclerCloudViewView(userId);
                        UserInfo userInfo = mCallUserModelMap.remove(userId);
                        if (userInfo != null) {
                            mCallUserInfoList.remove(userInfo);
                            ToastUtils.showLong("对方无响应");
                        }
                    }
                }
            });
        }

        @Override
        public void onLineBusy(final String userId) {
            // Same handling as onReject, but it runs on the calling thread without switching to
            // the UI thread.
            if (mCallUserModelMap.containsKey(userId)) {
                // 停止显示这个用户的视频数据
                mLayoutManagerTrtc.recyclerCloudViewView(userId);
                UserInfo userInfo = mCallUserModelMap.remove(userId);
                if (userInfo != null) {
                    mCallUserInfoList.remove(userInfo);
                    ToastUtils.showLong("对方在忙");
                }
            }

        }

        @Override
        public void onCallingCancel() {
            // The toast appears only on the callee side, where the sponsor is set; both sides
            // finish without calling manExit.
            if (mSponsorUserInfo != null) {
                ToastUtils.showLong("对方取消了通话");
            }
            stopCameraAndFinish();
        }

        @Override
        public void onCallingTimeout() {
            // Same rule as onCallingCancel: toast for the callee only, then close the camera and
            // finish.
            if (mSponsorUserInfo != null) {
                ToastUtils.showLong("通话超时");
            }
            stopCameraAndFinish();
        }

        @Override
        public void onCallEnd() {
            // Same rule again for a normal end: the callee sees the toast, and both sides finish.
            if (mSponsorUserInfo != null) {
                ToastUtils.showLong("结束通话");
            }

            stopCameraAndFinish();
        }

        @Override
        public void onUserVideoAvailable(final String userId, final boolean isVideoAvailable) {
            // 根据视频是否可用，开始或停止显示这个用户的远端画面
            TRTCVideoLayout layout = mLayoutManagerTrtc.findCloudViewView(userId);
            // Users without a layout are ignored; otherwise remote rendering starts into, or stops
            // from, that layout's video view.
            if (layout != null) {
                layout.setVideoAvailable(isVideoAvailable);
                if (isVideoAvailable) {
                    mTRTCCalling.startRemoteView(userId, layout.getVideoView());
                } else {
                    mTRTCCalling.stopRemoteView(userId);
                }
            }
        }

        @Override
        public void onUserVoiceVolume(Map<String, Integer> volumeMap) {
            // Volume updates for ids without a layout are skipped, so an entry the manager does
            // not know about is ignored.
            for (Map.Entry<String, Integer> entry : volumeMap.entrySet()) {
                String userId = entry.getKey();
                TRTCVideoLayout layout = mLayoutManagerTrtc.findCloudViewView(userId);
                if (layout != null) {
                    layout.setAudioVolumeProgress(entry.getValue());
                }
            }
        }

        @Override
        public void onUserAudioAvailable(String userId, boolean isVideoAvailable) {

        }

    };

    /**
     * Serializable so it can ride in Intent extras. Its fields are public and may be null or
     * empty; onUserEnter fills name and avatar with empty strings.
     */
    public static class UserInfo implements Serializable {
        public String userId;
        public String userName;
        public String userAvatar;
    }

    /**
     * Wraps a List so it can be stored as one Serializable extra and cast back in initData.
     */
    private static class IntentParams implements Serializable {

        public List<UserInfo> mUserInfos;

        public IntentParams(List<UserInfo> userInfo) {
            mUserInfos = userInfo;
        }
    }
}
