/*
 * Connects the profile editing screen to the server. On init it reads an edit type and a UserInfo
 * from the launching intent and hands both to the host activity through Listener. editUser sends
 * the edited fields as a multipart form, and on a success code it refreshes the cached user. It
 * then branches on the type: the save flow resets preference flags and opens the next screen, and
 * the update flow stores the nickname and finishes after a delay. The host must implement
 * Listener, which receives progress on/off and toast text.
 */
package com.norvebex.wwh.presenter

import android.os.SystemClock
import androidx.appcompat.app.AppCompatActivity
import com.norvebex.base.utils.AddActivityUtils
import com.norvebex.base.utils.SP
import com.norvebex.base.utils.ThreadUtil
import com.norvebex.wwh.activity.EditInfoActivity
import com.norvebex.wwh.activity.InvitationCodeInputActivity
import com.norvebex.wwh.activity.MainActivity
import com.norvebex.wwh.entity.UserInfo
import com.norvebex.wwh.request.RetrofitHelper
import com.norvebex.wwh.utils.SystemUtils
import com.norvebex.wwh.utils.UserHelper
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 编辑个人信息
 */
class EditInfoPresenter : BasePresenter {
    /**
     * The host activity cast to Listener; the `as` cast throws in the constructor if the activity
     * does not implement it.
     */
    private var listener: Listener?
    var type = 0

    constructor(activity: AppCompatActivity) : super(activity) {
        listener = activity as Listener
    }

    override fun init() {
        val intent = activity?.intent
        if (intent != null) {
            // Defaults to 0 when the extra is absent; later compared with
            // EditInfoActivity.TYPE_SAVE and TYPE_UPDATE to pick the post-save navigation.
            type = intent.getIntExtra("type", 0)
            // Non-null cast, so the intent must carry a UserInfo under "entity" or init throws.
            val entity = intent.getSerializableExtra("entity") as UserInfo
            if (listener != null) listener!!.onData(entity, type)
        }
    }

    override fun destroy() {
        finishCalls()
    }

    /**
     * 保存用户信息
     */
    fun editUser(
        nickname: String,
        profession: Int,
        hide_contact: Int,
        city: ArrayList<String>,
        birthday: String,
        WeChat: String,
        qq: String,
        height: String,
        weight: String,
        describe: String
    ) {
        // Progress is switched on here and switched off again in each callback path below.
        if (listener != null) listener!!.onProgress(true)
        val multipartList: MutableList<MultipartBody.Part> = ArrayList()
        multipartList.add(MultipartBody.Part.createFormData("nickname", nickname))
        // Each city becomes its own "city[]" part, so ["A","B"] sends two parts and an empty list
        // sends no city field at all.
        for (item in city) multipartList.add(MultipartBody.Part.createFormData("city[]", item))
        multipartList.add(MultipartBody.Part.createFormData("birthday", birthday))
        multipartList.add(MultipartBody.Part.createFormData("wechat", WeChat))
        multipartList.add(MultipartBody.Part.createFormData("qq", qq))
        var tempHeight = height
        // Only the literal unit suffix is removed, e.g. "175cm" becomes "175" and "60kg" becomes
        // "60"; any other text passes through unchanged.
        tempHeight = tempHeight.replace("cm", "")
        val tempWeight = weight.replace("kg", "")
        multipartList.add(MultipartBody.Part.createFormData("height", tempHeight))
        multipartList.add(MultipartBody.Part.createFormData("weight", tempWeight))
        multipartList.add(MultipartBody.Part.createFormData("describe", describe))
        multipartList.add(MultipartBody.Part.createFormData("profession", profession.toString()))
        multipartList.add(MultipartBody.Part.createFormData("hideContact", hide_contact.toString()))
        // `activity!!` throws if the presenter no longer holds its activity.
        val call = RetrofitHelper.api.editUser(multipartList, SystemUtils.header(
            (activity!!)
        ))
        // Registering the call lets destroy() pass it to finishCalls().
        addCall(call)
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (listener == null) return
                if (listener != null) listener!!.onProgress(false)
                val body = response.body()
                // Retrofit leaves body() null for non-2xx responses, so those return here with
                // progress off and no toast.
                if (body == null) return
                try {
                    // A malformed body or a missing "code" or "message" key throws into the catch
                    // below.
                    val json = JSONObject(body.string())
                    val code = json.getInt("code")
                    val msg = json.getString("message")
                    if (code == 0) {
                        if (listener != null) listener!!.onToast("更新成功")
                        // Runs only for code 0; any other code shows the server's message instead.
                        UserHelper.refreshUserInfo()
                        if (type == EditInfoActivity.TYPE_SAVE) {
                            SP.get().put("isHello", "NO")
                            if (listener != null) listener!!.onToast("保存成功")
                            SP.get().put("status", 0)
                            // An IS_FRONT flag of 1 sends the user to invitation code input; any
                            // other value opens the main screen.
                            if (SP.get().getInt("IS_FRONT") == 1) {
                                // 首次进入
                                InvitationCodeInputActivity.open(activity!!)
                            } else {
                                MainActivity.open(activity)
                                // Runs after MainActivity.open, so the main screen is already
                                // started when closeAll runs with the given class name.
                                AddActivityUtils.closeAll(*arrayOf(MainActivity.javaClass.name))
                            }
                        } else if (type == EditInfoActivity.TYPE_UPDATE) {
                            SP.get().put("USER_NAME_NORVEBEX", nickname)
                            // Sleeps about one second on a pool thread rather than the main
                            // thread, then finishes the activity if it is still held.
                            ThreadUtil.POOL.submit {
                                SystemClock.sleep(1000)
                                activity?.finish()
                            }
                        }
                    } else {
                        if (listener != null) listener!!.onToast(msg)
                    }
                } catch (e: Exception) {
                    // Parse failures toast a generic error; progress was already turned off above,
                    // so the second call is repeated.
                    e.printStackTrace()
                    if (listener != null) listener!!.onToast("数据出错")
                    if (listener != null) listener!!.onProgress(false)
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                if (listener == null) return
                if (listener != null) listener!!.onToast("网络异常")
                if (listener != null) listener!!.onProgress(false)
            }
        })
    }

    /**
     * Contract the hosting activity implements; sexType receives the intent's type value.
     */
    interface Listener {
        fun onData(entity: UserInfo, sexType: Int?)
        fun onProgress(b: Boolean)
        fun onToast(content: String)
    }
}
