/*
 * Checks the phone number and password, then posts them with the device id to the login endpoint.
 * On success it stores the returned token and profile fields in SP and picks the next screen from
 * the returned status and regProgress. The hosting activity must implement Listener, which
 * receives toasts, progress toggles and the status-1 data; the cast in init throws
 * ClassCastException otherwise. Each request is registered with addCall, and destroy calls
 * finishCalls. When progress is uploadedAvatar, login hands off to userEdit, which fetches the
 * profile before opening the edit screen.
 */
package com.norvebex.wwh.presenter

import android.text.TextUtils
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.ToastUtils
import com.umeng.analytics.MobclickAgent
import com.norvebex.base.utils.AddActivityUtils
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

class LoginPresenter(activity: AppCompatActivity) : BasePresenter(activity) {
    private var listener: Listener? = null

    init {
        this.listener = activity as Listener
    }

    /**
     * Nothing is loaded up front; requests start only from login or userEdit.
     */
    override fun init() {

    }

    override fun destroy() {
        finishCalls()
    }

    /**
     * Returns early with a toast when either field is empty, checking mobile first, so no request
     * is made in that case.
     */
    fun login(mobile: String, password: String) {
        if (TextUtils.isEmpty(mobile)) {
            listener?.onToast("请填写手机号")
            return
        }
        if (TextUtils.isEmpty(password)) {
            listener?.onToast("请填写密码")
            return
        }

        val params = HashMap<String, Any>()
        params["mobile"] = mobile
        params["password"] = password
        // The device id is taken from DeviceIdUtil for the hosting activity and sent alongside the
        // credentials.
        params["deviceId"] =  DeviceIdUtil.getDeviceId(activity)
        Log.e("111","==" + DeviceIdUtil.getDeviceId(activity))
        val call = RetrofitHelper.api.login(params, SystemUtils.header(activity!!))
        // Registering the call puts it among those handled by finishCalls when destroy runs.
        addCall(call)
        listener?.onProgress(true)
        call.enqueue(object : Callback<LoginEntity> {
            override fun onResponse(call: Call<LoginEntity>, response: Response<LoginEntity>) {
                // A null body, as Retrofit gives for a non-2xx status, only hides progress and
                // shows no toast.
                if (listener != null) {
                    listener?.onProgress(false)
                    response.body()?.apply {
                        val code = this.code
                        val message = this.message
                        val loginData = this.data
                        if (code == 0) {
                            loginData?.apply {
                                val loginStatus = loginData.status
                                val sex = loginData.sex
                                val loginRegProgress = loginData.regProgress

                                val sp = SP.get()
                                // Without a token nothing is saved and no screen opens; since
                                // apply is inline, this return leaves onResponse.
                                if (TextUtils.isEmpty(loginData.token)) {
                                    ToastUtils.showShort("登录失败，无法获取凭证")
                                    return
                                }
                                val token = loginData.token
                                // The token is known to be non-empty here after the check above;
                                // the refresh token is passed as a string.
                                Token.saveToken(token!!, loginData.refreshToken.toString() + "");
                                sp.put("RY_TOKEN", loginData.ryToken)
                                sp.put("RY_USER_ID", loginData.ryUserId)
                                sp.put("USER_IMAGE_NORVEBEX", loginData.avatar)
                                sp.put("USER_NAME_NORVEBEX", loginData.nickname)
                                sp.put("UID", loginData.uid)
                                sp.put("USER_MOBILE", mobile)
                                sp.put("IS_VIP", loginData.vip)
                                sp.put("USER_ID_NORVEBEX", loginData.userId)
                                sp.put("USER_SEX_NORVEBEX", loginData.sex)
                                sp.put("status", loginData.status)
                                //根据注册进度跳转
                                if (loginStatus == -1 && "unknown" == loginRegProgress) {
                                    // With status -1 the regProgress value picks the step: unknown
                                    // opens sex selection, genderSelected opens avatar upload with
                                    // the returned sex, uploadedAvatar chains into userEdit, and
                                    // editedProfile goes to MainActivity.
                                    SexActivity.open(activity)
                                    activity?.finish()
                                } else if (loginStatus == -1 && "genderSelected" == loginRegProgress) {
                                    HeadPostActivity.open(activity!!, sex)
                                    activity?.finish()
                                } else if (loginStatus == -1 && "uploadedAvatar" == loginRegProgress) {
                                    userEdit()
                                } else if (loginStatus == -1 && "editedProfile" == loginRegProgress) {
                                    // Both branches that can reach MainActivity first set isHello
                                    // to YES and sign in to analytics with the stored user id,
                                    // read as 0 if absent.
                                    SP.get().put("isHello", "YES")
                                    MobclickAgent.onProfileSignIn("SELF", SP.get().getInt("USER_ID_NORVEBEX", 0).toString())
                                    MainActivity.open(activity)
                                    AddActivityUtils.closeAll(MainActivity.javaClass.name)
                                } else if (loginStatus == 0 || "completed" == loginRegProgress) {
                                    // Reached for status 0, or for any status with progress
                                    // completed that the -1 checks above did not match; for
                                    // example status -1 with completed lands here.
                                    SP.get().put("isHello", "YES")
                                    MobclickAgent.onProfileSignIn("SELF", SP.get().getInt("USER_ID_NORVEBEX", 0).toString())
                                    // VIP users (vip 1) go straight to MainActivity; others see
                                    // the invitation code screen only when isFront is 1.
                                    if (loginData.vip == 1) {
                                        MainActivity.open(activity)
                                        AddActivityUtils.closeAll(MainActivity.javaClass.name)

                                    } else {
                                        if (loginData.isFront == 1) {
                                            // This route opens the invitation screen without
                                            // finishing the current activity or closing the
                                            // others.
                                            InvitationCodeInputActivity.open(activity ?: throw NullPointerException())
                                        } else {
                                            MainActivity.open(activity)
                                            AddActivityUtils.closeAll(MainActivity.javaClass.name)

                                        }
                                    }
                                } else if (loginStatus == 1) {
                                    // Status 1 passes the whole DataBean to the activity through
                                    // errCode; any other combination of status and progress opens
                                    // nothing.
                                    listener?.errCode(this)
                                }
                            }
                        } else if (code == 100462) {
                            // Code 100462 gets its own fixed toast instead of the server message.
                            listener?.onToast("您已被冻结")
                        } else {
                            listener?.onToast(message.toString())
                        }
                    }
                }
            }

            override fun onFailure(call: Call<LoginEntity>, t: Throwable) {
                if (listener != null) {
                    // The throwable's message is appended to the toast text, and progress is
                    // cleared afterwards.
                    listener?.onToast("网络异常" + t.message)

                    listener?.onProgress(false)
                }
            }
        })
    }

    /**
     * Implemented by the hosting activity; errCode is called only from the status 1 branch of
     * login.
     */
    interface Listener {
        fun onToast(content: String)

        fun onProgress(show: Boolean)
        fun errCode(data: LoginEntity.DataBean)
    }

    /**
     * Fetches the user's profile using only the request header. On code 0 it opens
     * EditInfoActivity in TYPE_SAVE mode with the returned data and finishes the current activity;
     * any other code shows a toast and stays on the current screen.
     */
    fun userEdit() {
        val call = RetrofitHelper.api.userEdit(SystemUtils.header(activity!!))
        addCall(call)
        listener?.onProgress(true)
        call.enqueue(object : Callback<UserInfoEntity> {
            override fun onResponse(call: Call<UserInfoEntity>, response: Response<UserInfoEntity>) {
                if (listener != null) {
                    listener?.onProgress(false)

                    response.body()?.apply {
                        if (code == 0) {
                            EditInfoActivity.open(activity!!, EditInfoActivity.TYPE_SAVE, data)
                            activity?.finish()
                        } else {
                            listener?.onToast("网络异常，请重新登录")
                        }
                    }
                }
            }

            override fun onFailure(call: Call<UserInfoEntity>, t: Throwable) {
                if (listener != null) {
                    listener?.onToast("网络异常")
                    listener?.onProgress(false)
                }
            }
        })
    }
}
