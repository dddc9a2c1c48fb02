package com.norvebex.wwh

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendServer
import com.alibaba.fastjson.JSON
import com.norvebex.base.utils.SP
import com.norvebex.wwh.utils.Token
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.robolectric.shadows.ShadowToast

/**
 * Test setup: a user registered on the backend stand-in and stored on the device the way RegisterPresenter
 * stores a sign-up, so a test can start where a signed-in user would be.
 */
object TestSession {
    private val client = OkHttpClient()
    private var phones = 0

    /** A phone number no other test in this JVM uses (the stand-in's store lives for the whole run). */
    fun newPhone(): String = "139" + String.format("%08d", (System.nanoTime() / 1000 + phones++) % 100000000)

    private fun call(method: String, path: String, form: Map<String, String>, token: String? = null): com.alibaba.fastjson.JSONObject {
        val body = FormBody.Builder().apply { form.forEach { (k, v) -> add(k, v) } }.build()
        val request = Request.Builder().url("https://app-api.example$path").method(method, body)
            .apply { if (token != null) header("Authorization", "Bearer $token") }.build()
        client.newCall(request).execute().use { return JSON.parseObject(it.body!!.string()) }
    }

    /** The text of the latest toast, also when it carries its own view (blankj ToastUtils). */
    fun latestToast(): String? {
        ShadowToast.getTextOfLatestToast()?.let { return it.toString() }
        fun find(v: View?): String? = when (v) {
            is TextView -> v.text?.toString()
            is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        @Suppress("DEPRECATION")
        return find(ShadowToast.getLatestToast()?.view)
    }

    /** Registers [phone] with sex 1 (man) or 2 (woman) and signs it in on this device; returns the register data. */
    fun signIn(phone: String = newPhone(), sex: Int = 1, password: String = "abc12345"): com.alibaba.fastjson.JSONObject {
        BackendServer.start()
        call("POST", "/v2/register/sms", mapOf("mobile" to phone))
        val data = call("POST", "/v2/register", mapOf(
            "mobile" to phone, "password" to password, "smsCode" to BackendServer.lastSmsCode(phone),
            "longitude" to "114.05", "latitude" to "22.54", "deviceId" to "test")).getJSONObject("data")
        val token = data.getString("token")
        call("PUT", "/v2/gender", mapOf("sex" to sex.toString()), token)
        return store(data, phone, sex)
    }

    /** Signs an existing user (a seed user, say) in on this device with a password, as a login stores it. */
    fun logIn(phone: String, password: String, sex: Int): com.alibaba.fastjson.JSONObject {
        BackendServer.start()
        return store(call("POST", "/v2/login", mapOf("mobile" to phone, "password" to password)).getJSONObject("data"), phone, sex)
    }

    private fun store(data: com.alibaba.fastjson.JSONObject, phone: String, sex: Int): com.alibaba.fastjson.JSONObject {
        Token.saveToken(data.getString("token"), data.getString("refreshToken"))
        SP.get().put("RY_TOKEN", data.getString("ryToken"))
        SP.get().put("RY_USER_ID", data.getString("ryUserId"))
        SP.get().put("USER_MOBILE", phone)
        SP.get().put("USER_SEX_NORVEBEX", sex)
        SP.get().put("USER_ID_NORVEBEX", data.getIntValue("userId"))
        SP.get().put("status", 0)
        return data
    }
}
