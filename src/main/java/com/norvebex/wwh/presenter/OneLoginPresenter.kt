/*
 * Performs one-tap login by sending the two tokens plus this device's id, saving the returned
 * credentials and profile fields, then opening the screen that matches the user's registration
 * state. The hosting activity must implement Listener, which receives progress, toast, error and
 * finish callbacks. When registration stopped after the avatar upload, login chains into userEdit,
 * which fetches the profile and opens the edit screen with it. Both requests are registered
 * through addCall so destroy's finishCalls covers them. init does nothing, so login must be called
 * explicitly.
 */
package com.norvebex.wwh.presenter

import android.app.Activity
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.ToastUtils
import com.umeng.analytics.MobclickAgent
import com.norvebex.base.utils.SP
import com.norvebex.wwh.activity.EditInfoActivity
import com.norvebex.wwh.activity.HeadPostActivity
import com.norvebex.wwh.activity.InvitationCodeInputActivity
import com.norvebex.wwh.activity.MainActivity
import com.norvebex.wwh.activity.SexActivity
import com.norvebex.wwh.entity.LoginEntity
import com.norvebex.wwh.entity.UserInfoEntity
import com.norvebex.wwh.request.RetrofitHelper
import com.norvebex.wwh.utils.DeviceIdUtil
import com.norvebex.wwh.utils.SystemUtils
import com.norvebex.wwh.utils.Token
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.HashMap

class OneLoginPresenter(activity: AppCompatActivity) : BasePresenter(activity) {

    /**
     * The unchecked cast throws ClassCastException at construction unless the activity implements
     * Listener.
     */
    private var listener: Listener? = activity as Listener

    override fun destroy() {
        finishCalls()
    }

    override fun init() {}

    /***
     * 一键登录
     */
    fun  login(token: String, accessToken: String) {
        val map = HashMap<String, Any>()
        map["token"] = token
        map["accessToken"] = accessToken
        val deviceId = DeviceIdUtil.getDeviceId(activity)
        map["deviceId"] = deviceId
        // Registered with addCall so destroy's finishCalls covers it; progress turns on before the
        // request and off first thing in each callback.
        val call = RetrofitHelper.getApi().onePassLogin(map, SystemUtils.header(activity as Activity))
        addCall(call)
        listener?.onProgress(true)
        call.enqueue(object : Callback<LoginEntity> {
            override fun onResponse(call: Call<LoginEntity>, response: Response<LoginEntity>) {
                if (listener == null) return
                listener?.onProgress(false)
                val body = response.body()
                if (body != null) {
                    val code = body.code
                    val msg = body.message
                    val loginData = body.data

                    if (code == 0) {
                        if (loginData != null) {
                            val status = loginData.status
                            val sex = loginData.sex
                            val registerProgress = loginData.regProgress
                            // unknown 未知 genderSelected 已设置性别 uploadedAvatar 已上传头像 editedProfile 完善资料 completed 完成
                            val spUtils = SP.get()
                            // A null or empty token stops here before anything is saved, so the
                            // stored preferences keep whatever an earlier login wrote.
                            if (TextUtils.isEmpty(loginData.token)) {
                                ToastUtils.showShort("登录失败，无法获取凭证")
                                return
                            }
                            // The non-null assertion relies on the check above; refreshToken goes
                            // through toString, so a null value is stored as the text null.
                            Token.saveToken(loginData.token!!, loginData.refreshToken.toString() + "")
                            spUtils.put("RY_TOKEN", loginData.ryToken) // 融云token
                            spUtils.put("RY_USER_ID", loginData.ryUserId) //融云用户id
                            spUtils.put("USER_IMAGE_NORVEBEX", loginData.avatar) //头像
                            spUtils.put("USER_NAME_NORVEBEX", loginData.nickname) //昵称
                            spUtils.put("UID", loginData.uid) //id
                            spUtils.put("USER_MOBILE", loginData.mobile) //电话
                            spUtils.put("IS_VIP", loginData.vip) //vip
                            spUtils.put("USER_ID_NORVEBEX", loginData.userId)
                            spUtils.put("USER_SEX_NORVEBEX", loginData.sex)
                            // USER_ID_NORVEBEX stored above is what the analytics sign-in below
                            // reads back as the profile id.
                            spUtils.put("status", loginData.status) //状态
                            // 跳转
                            if (status == -1 && "unknown" == registerProgress) {
                                // 未填选性别
                                SexActivity.open(activity)
                                // The branches are tested in order, so status -1 is matched by its
                                // progress stage first. For example, status -1 with completed
                                // skips the four stage checks and lands in the completed branch,
                                // while status 2 with unknown matches nothing and leaves the
                                // screen as it is; goFinish lets the activity close after the next
                                // screen opens.
                                listener!!.goFinish()
                            } else if (status == -1 && "genderSelected" == registerProgress) {
                                // 未填写头像
                                HeadPostActivity.open(activity as Activity, sex)
                                listener!!.goFinish()
                            }else if (status == -1 && "uploadedAvatar" == registerProgress) {
                                // 未补充资料
                                userEdit()
                            }else if (status == -1 && "editedProfile" == registerProgress) {
                                // The editedProfile stage is handled like a finished registration
                                // but opens the main screen without the vip or isFront checks.
                                SP.get().put("isHello", "YES")
                                // The signed-in id is the stored USER_ID_NORVEBEX value turned
                                // into a string.
                                MobclickAgent.onProfileSignIn("SELF", SP.get().getInt("USER_ID_NORVEBEX", 0).toString())
                                MainActivity.open(activity)
                                listener!!.goFinish()
                            }else if (status == 0 || "completed" == registerProgress) {
                                SP.get().put("isHello", "YES")
                                MobclickAgent.onProfileSignIn("SELF", SP.get().getInt("USER_ID_NORVEBEX", 0).toString())
                                // With status 0 or progress completed, vip 1 goes straight to the
                                // main screen; otherwise isFront 1 opens the invitation code
                                // screen without calling goFinish, so the login activity stays
                                // underneath.
                                if (loginData.vip == 1) {
                                    //特权用户
                                    MainActivity.open(activity)
                                    listener!!.goFinish()
                                } else {
                                    if (loginData.isFront == 1) {
                                        InvitationCodeInputActivity.open(activity!!)
                                    } else {
                                        MainActivity.open(activity)
                                        listener!!.goFinish()
                                    }
                                }
                            }else if (status == 1) {
                                // Status 1 hands the whole login data to errCode for the activity
                                // to handle.
                                listener?.errCode(loginData)
                            }
                        }
                    } else if (code == 100462) {
                        // This code gets a fixed toast instead of the server's message.
                        listener?.onToast("您已被冻结")
                    } else {
                        listener?.onToast("$msg")
                    }
                }
            }

            override fun onFailure(call: Call<LoginEntity>, t: Throwable) {
                if (listener == null) return
                // Unlike the other failure handlers, this one appends the throwable's message to
                // the toast.
                listener?.onToast("网络异常" + t.message)
                listener?.onProgress(false)
            }
        }
        )
    }

    /**
    * 用户信息
    */
    fun userEdit() {
        // Login calls this for the uploadedAvatar stage; on code 0 it opens the edit screen in
        // save mode with the fetched profile and finishes the activity directly rather than
        // through goFinish.
        val call = RetrofitHelper.getApi().userEdit(SystemUtils.header(activity as Activity))
        addCall(call)
        listener?.onProgress(true)
        call.enqueue(object : Callback<UserInfoEntity> {
            override fun onResponse(call: Call<UserInfoEntity>, response: Response<UserInfoEntity>) {
                if (listener == null) return
                listener?.onProgress(false)
                val body = response.body()
                if (body != null) {
                    val code = body.code
                    if (code == 0) {
                        val data = body.data
                        EditInfoActivity.open(activity as Activity, EditInfoActivity.TYPE_SAVE, data)
                        activity?.finish()
                    } else {
                        // Any non-zero code shows a fixed message and ignores the server's own
                        // message; a null body only hides progress.
                        listener?.onToast("网络异常，请重新登录")
                    }
                }
            }

            override fun onFailure(call: Call<UserInfoEntity>, t: Throwable) {
                if (listener == null) return
                listener?.onToast("网络异常")
                listener?.onProgress(false)
            }
        })
    }

    /**
     * goFinish is called after navigation to close the login screen; errCode receives the login
     * data when status is 1.
     */
    interface Listener {
        fun goFinish()
        fun errCode(data: LoginEntity.DataBean)
        fun onProgress(b: Boolean)
        fun onToast(content: String)
    }

}
