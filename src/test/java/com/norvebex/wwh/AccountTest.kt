/*
 * Drives the app's account screens (registration, sex and avatar steps, password, one-tap and QQ
 * login, password reset and change, frozen accounts, invite codes and profile editing) under
 * Robolectric against BackendServer, then checks what the server and local storage hold. Api sends
 * form requests straight to the server so a test can set up accounts or read results without going
 * through any screen. Each test's @Before restarts the server and clears the local session, click
 * guard, one-tap token and main-activity reference. Screens are built with Robolectric, filled in
 * through their views, and the next started activity, toast or dialog is awaited by polling,
 * because requests finish on OkHttp threads.
 */
package com.norvebex.wwh

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import backend.BackendServer
import com.norvebex.base.utils.OnDelayClickListener
import com.norvebex.base.utils.SP
import com.norvebex.wwh.activity.HeadPostActivity
import com.norvebex.wwh.activity.LoginActivity
import com.norvebex.wwh.activity.MainActivity
import com.norvebex.wwh.activity.RegisterActivity
import com.norvebex.wwh.activity.SexActivity
import com.norvebex.wwh.utils.Token
import com.norvebex.wwh.utils.UserHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import android.Manifest
import android.graphics.Bitmap
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.netease.nis.quicklogin.QuickLogin
import com.norvebex.wwh.activity.ChangePasswordActivity
import com.norvebex.wwh.activity.EditInfoActivity
import com.norvebex.wwh.activity.GuideActivity
import com.norvebex.wwh.activity.ResetPasswordActivity
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.robolectric.RuntimeEnvironment
import java.io.File
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowDialog
import android.widget.TextView
import com.norvebex.wwh.activity.InvitationCodeInputActivity
import com.norvebex.wwh.activity.PhoneBindActivity
import com.tencent.tauth.Tencent
import androidx.fragment.app.FragmentActivity
import com.norvebex.wwh.activity.ApplyCodeActivity
import com.norvebex.wwh.fragment.MeFragment

/** Plain calls to the backend stand-in, to check what the server now holds. */
object Api {
    /**
     * One client is kept for every call, so its connection pool and threads are shared across
     * tests.
     */
    private val client = OkHttpClient()

    /**
     * Sends [form] as a urlencoded body for every method but GET, adds a Bearer header only when
     * [token] is given, and returns the whole parsed JSON reply, including its code field.
     */
    fun call(method: String, path: String, form: Map<String, String> = emptyMap(), token: String? = null): JSONObject {
        // GET gets a null body, since OkHttp rejects a body on GET; any other method gets a form
        // body, even when [form] is empty.
        val body = if (method == "GET") null else FormBody.Builder().apply { form.forEach { (k, v) -> add(k, v) } }.build()
        // [path] is appended to the host as is, so it must start with a slash.
        val request = Request.Builder().url("https://app-api.example$path").method(method, body)
            .apply { if (token != null) header("Authorization", "Bearer $token") }.build()
        // use closes the response once the body has been read; a reply without a body fails here
        // with a null-pointer error.
        client.newCall(request).execute().use { return JSON.parseObject(it.body!!.string()) }
    }

    /** Registers [phone] at a position without touching this device's session; returns its token. */
    fun register(phone: String, longitude: String, latitude: String): String {
        // The SMS request must come first: the register call reads the code the server recorded
        // for this phone through lastSmsCode.
        call("POST", "/v2/register/sms", mapOf("mobile" to phone))
        // Every account made here gets the password abc12345, which the tests later type as the
        // right password.
        return call("POST", "/v2/register", mapOf("mobile" to phone, "password" to "abc12345", "smsCode" to BackendServer.lastSmsCode(phone),
            "longitude" to longitude, "latitude" to latitude, "deviceId" to "test")).getJSONObject("data").getString("token")
    }

    /** The data /v2/login answers for this phone (default password). */
    fun loginData(phone: String): JSONObject =
        call("POST", "/v2/login", mapOf("mobile" to phone, "password" to "abc12345", "deviceId" to "test")).getJSONObject("data")

    /** The code /v2/login answers for this phone and password (0 = signed in). */
    fun loginCode(phone: String, password: String): Int =
        call("POST", "/v2/login", mapOf("mobile" to phone, "password" to password, "deviceId" to "test")).getIntValue("code")
}

/** Register, sex choice and password login through the account screens. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {

    /**
     * Runs before every test, so no test inherits another's session, click time or carrier token.
     */
    @Before
    fun start() {
        BackendServer.start()
        OnDelayClickListener.currentClickTime = 0 // the app ignores taps under 500 ms apart, across screens
        UserHelper.cleanUserInfoAndLogout()
        // Nulls clear any carrier token a test set, so one-tap login starts with none.
        QuickLogin.setTestToken(null, null, null)
        // Clears the static main-screen reference a test may have left set.
        MainActivity.mainActivity = null
    }

    /** Idles the main looper until [done] holds (requests run on OkHttp threads) or a few seconds pass. */
    private fun <T> waitFor(what: String, millis: Long = 8000, value: () -> T?): T {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            // Runs any tasks the OkHttp threads posted to the main looper, so a callback can
            // change the screen before [value] is checked.
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /**
     * Robolectric removes the intent it returns from the queue, so each call yields the next
     * screen started after the one before.
     */
    private fun nextStarted(activity: Activity, millis: Long = 8000): Intent =
        waitFor("next screen", millis) { shadowOf(activity).nextStartedActivity }

    /** A real tap: the screens' shared double-tap guard would swallow taps closer than 500 ms. */
    private fun tap(activity: Activity, id: Int) {
        // Zeroing the shared click time before each tap keeps the guard from dropping a second tap
        // made within 500 ms.
        OnDelayClickListener.currentClickTime = 0
        activity.findViewById<View>(id)!!.performClick()
    }

    /**
     * Setting the text fires the field's text watchers, as typing would.
     */
    private fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id)!!.setText(text)

    /** The app's ToastUtils shows its text in a view of its own. */
    private fun toast(text: String) = waitFor("toast $text") { ShadowToast.getLatestToast()?.view?.let { texts(it) }?.takeIf { text in it } }

    /**
     * Collects the text of every TextView under [view], depth first; views of any other kind add
     * nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is android.widget.TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun registerWithTheSmsCodeOpensTheSexChoice() {
        val phone = TestSession.newPhone()
        val register = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        type(register, R.id.et_register_mobile, phone)
        tap(register, R.id.tv_register_send)
        // Polls until the send tap has reached the server and a code is recorded for this phone.
        val code = waitFor("sms code") { BackendServer.lastSmsCode(phone) }
        type(register, R.id.et_register_code, code)
        type(register, R.id.et_register_password, "abc12345")
        tap(register, R.id.tv_register_next)

        // Only the class name is compared, so extras on the intent are not checked here.
        assertEquals(SexActivity::class.java.name, nextStarted(register).component!!.className)
        // A successful registration must have saved a token and the mobile number locally.
        assertTrue(!Token.getToken().isNullOrEmpty())
        assertEquals(phone, SP.get().getString("USER_MOBILE"))
    }

    @Test
    fun choosingASexOpensTheAvatarStep() {
        // The stored sex is reset to 0 after signIn, so the 2 checked below can only come from
        // tapping the woman option.
        TestSession.signIn(sex = 1).also { SP.get().put("USER_SEX_NORVEBEX", 0) }
        val sex = Robolectric.buildActivity(SexActivity::class.java).setup().get()
        tap(sex, R.id.tv_sex_woman)
        tap(sex, R.id.tv_sex_next)

        val next = nextStarted(sex)
        assertEquals(HeadPostActivity::class.java.name, next.component!!.className)
        // 0 is the default when the extra is missing, so an intent without sexType fails here.
        assertEquals(2, next.getIntExtra("sexType", 0))
        assertEquals(2, SP.get().getInt("USER_SEX_NORVEBEX", 0))
    }

    @Test
    fun passwordLoginShowsTheServersMessageThenRoutesByProgress() {
        val phone = TestSession.newPhone()
        TestSession.signIn(phone, sex = 2)
        // The account stays on the server with password abc12345; only the local session is
        // cleared, so the login screen starts signed out.
        UserHelper.cleanUserInfoAndLogout()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        type(login, R.id.ed_login_mobile, phone)
        type(login, R.id.ed_login_password, "wrong999")
        tap(login, R.id.tv_login_next)
        // The wrong password has to produce the server's message as a toast, with no screen
        // change.
        toast("手机号或密码错误")

        // sex chosen, no avatar yet: the avatar step, for a woman
        type(login, R.id.ed_login_password, "abc12345")
        tap(login, R.id.tv_login_next)
        // The same LoginActivity is reused, so the second tap counts only because tap reset the
        // click time.
        val next = nextStarted(login)
        assertEquals(HeadPostActivity::class.java.name, next.component!!.className)
        assertEquals(2, next.getIntExtra("sexType", 0))
    }

    @Test
    fun avatarStepUploadsThePictureAndOpensTheProfileForm() {
        TestSession.signIn(sex = 2)
        val head = Robolectric.buildActivity(HeadPostActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), HeadPostActivity::class.java).putExtra("sexType", 2)).setup().get()
        tap(head, R.id.iv_head_post)
        // The picker is started for a result; the test waits for that request so it can answer it
        // below.
        val picker = waitFor("picture picker") { shadowOf(head).nextStartedActivityForResult }
        // The picker also sits in the plain started queue; taking it out here lets nextStarted
        // below return the profile form rather than the picker.
        shadowOf(head).nextStartedActivity
        val picture = File(head.cacheDir, "crop.png")
        // Writes a real 64x64 PNG into the cache so the upload has a readable file.
        picture.outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Marking the media as cropped with cutPath set to the same file supplies a cropped path
        // as well as the original one.
        val media = LocalMedia().apply { path = picture.path; cutPath = picture.path; isCut = true; mimeType = PictureMimeType.MIME_TYPE_IMAGE }
        // Hands the screen the picker's OK result, as if the user had chosen and cropped this
        // picture.
        shadowOf(head).receiveResult(picker.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(arrayListOf(media)))
        tap(head, R.id.tv_login_next)

        // the first upload through the OSS client can take a while
        val next = nextStarted(head, 30000)
        assertEquals(EditInfoActivity::class.java.name, next.component!!.className)
        val avatar = Api.call("GET", "/v2/userInfo", token = Token.getToken()).getJSONObject("data").getString("avatar")
        // The message argument puts the actual avatar value into the failure report.
        assertTrue(avatar, avatar.contains("image/avatar/"))
    }

    @Test
    fun oneTapLoginWithoutACarrierTokenShowsTheErrorThenSignsInWithOne() {
        // Granting phone-state permission up front keeps a permission prompt from standing in for
        // the one-tap result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        // The landing screen's carousel scrolls without end; stopped so the looper can go idle.
        val controller = Robolectric.buildActivity(GuideActivity::class.java).create()
        controller.get().findViewById<RecyclerView>(R.id.mRecyclerView)!!.stopScroll()
        val guide = controller.start().resume().visible().get()
        // @Before cleared the one-tap test token, so this first attempt must fail with this toast
        // and leave no token.
        toast("no carrier token available")
        assertTrue(Token.getToken().isNullOrEmpty())

        val phone = TestSession.newPhone()
        TestSession.signIn(phone, sex = 1)
        UserHelper.cleanUserInfoAndLogout()
        // Server and SDK get the same token and access code, so the server's carrier exchange
        // resolves to this phone.
        BackendServer.setCarrierLogin("yd-token", "access-code", phone)
        QuickLogin.setTestToken("yd-token", phone, "access-code")
        // The same guide screen is reused; its button now starts the one-tap login with the token
        // set above.
        tap(guide, R.id.tv_guide_register)
        val next = nextStarted(guide)
        assertEquals(HeadPostActivity::class.java.name, next.component!!.className)
        assertEquals(phone, SP.get().getString("USER_MOBILE"))
    }

    @Test
    fun resetPasswordWithTheSmsCodeChangesTheSignInPassword() {
        val phone = TestSession.newPhone()
        TestSession.signIn(phone)
        // Kept so that the wait below can tell the reset code from the registration code.
        val registerCode = BackendServer.lastSmsCode(phone)
        UserHelper.cleanUserInfoAndLogout()
        val reset = Robolectric.buildActivity(ResetPasswordActivity::class.java).setup().get()
        type(reset, R.id.et_reset_password_mobile, phone)
        tap(reset, R.id.tv_reset_password_send)
        // Waits until the last code for this phone differs from the registration one, which shows
        // the reset SMS was recorded.
        val code = waitFor("reset code") { BackendServer.lastSmsCode(phone)?.takeIf { it != registerCode } }
        type(reset, R.id.et_reset_password_code, code)
        type(reset, R.id.et_reset_password, "newpass77")
        tap(reset, R.id.tv_reset_password_next)

        // The screen finishing is taken as the reset having gone through.
        waitFor("screen closed") { reset.isFinishing.takeIf { it } }
        // Login code 0 means signed in, so the new password must work and the old one must fail.
        assertEquals(0, Api.loginCode(phone, "newpass77"))
        assertTrue(Api.loginCode(phone, "abc12345") != 0)
    }

    @Test
    fun changePasswordNeedsTheOldOneAndThenTakesTheNewOne() {
        val phone = TestSession.newPhone()
        TestSession.signIn(phone)
        val change = Robolectric.buildActivity(ChangePasswordActivity::class.java).setup().get()
        type(change, R.id.et_change_password_jiu, "notmine1")
        type(change, R.id.et_change_password_xin, "newpass88")
        tap(change, R.id.tv_change_password_next)
        // The wrong old password must produce this toast and leave the password unchanged.
        toast("原密码不正确")

        // Only the old-password field changes; the new password is still in its field from before.
        type(change, R.id.et_change_password_jiu, "abc12345")
        tap(change, R.id.tv_change_password_next)
        waitFor("screen closed") { change.isFinishing.takeIf { it } }
        assertEquals(0, Api.loginCode(phone, "newpass88"))
    }

    @Test
    fun aQqLoginAfterBindingAPhoneSignsIn() {
        // Adds a package entry under this name to Robolectric's package manager before the QQ
        // button is tapped.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(android.content.pm.PackageInfo().apply {
            packageName = "com.tencent.mobileqq"; applicationInfo = android.content.pm.ApplicationInfo().apply { packageName = "com.tencent.mobileqq" }
        })
        // nanoTime makes the openId different on each run, so the first login finds no account
        // bound to it.
        val openId = "qq" + System.nanoTime()
        BackendServer.setOAuthIdentity("qq", openId, "union-$openId")
        // The SDK's login answers with the same openId the server was given above.
        Tencent.setTestLogin(openId, "qq-access", "7776000")
        fun qqLogin(): Intent {
            val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
            tap(login, R.id.iv_login_qq)
            // past the permission screens the bind screen asked for meanwhile
            return waitFor("next screen") { shadowOf(login).nextStartedActivity?.takeIf { !it.component!!.className.startsWith("com.blankj") } }
        }
        // The first login is expected to land on the bind screen, since no phone is bound to this
        // openId yet.
        val bind = qqLogin()
        assertEquals(PhoneBindActivity::class.java.name, bind.component!!.className)
        val screen = Robolectric.buildActivity(PhoneBindActivity::class.java, bind).setup().get()
        val phone = TestSession.newPhone()
        // Asks for a registration SMS directly, so lastSmsCode has a code to type into the bind
        // form.
        Api.call("POST", "/v2/register/sms", mapOf("mobile" to phone))
        type(screen, R.id.et_phone, phone)
        type(screen, R.id.et_code, BackendServer.lastSmsCode(phone))
        type(screen, R.id.et_password, "abc12345")
        tap(screen, R.id.tv_ok)
        // the location permission request comes first
        waitFor("sex step") { shadowOf(screen).nextStartedActivity?.takeIf { it.component!!.className == SexActivity::class.java.name } }
        // The user id saved on the device must match the one the server returns for this phone.
        assertEquals(Api.loginData(phone).getIntValue("userId"), SP.get().getInt("USER_ID_NORVEBEX", 0))

        UserHelper.cleanUserInfoAndLogout()
        // Now that the openId is bound, the same login goes straight to the sex step with this
        // phone stored.
        assertEquals(SexActivity::class.java.name, qqLogin().component!!.className)
        assertEquals(phone, SP.get().getString("USER_MOBILE"))
        // Clears the SDK's test login so it does not carry into other tests.
        Tencent.setTestLogin(null, null, null)
    }

    @Test
    fun frozenAccountGetsTheFreezeDialogAndABannedOneTheFrozenMessage() {
        val frozen = TestSession.newPhone()
        TestSession.signIn(frozen)
        // The first account gets status 1 and the second status 2; the test expects a dialog for
        // the first and a toast for the second.
        BackendServer.setUserStatus(frozen, 1)
        val banned = TestSession.newPhone()
        TestSession.signIn(banned)
        BackendServer.setUserStatus(banned, 2)
        UserHelper.cleanUserInfoAndLogout()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        type(login, R.id.ed_login_mobile, frozen)
        type(login, R.id.ed_login_password, "abc12345")
        tap(login, R.id.tv_login_next)
        // Polls for the latest dialog that is actually showing, not just created.
        val dialog = waitFor("freeze dialog") { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        assertEquals("因违规操作，该账号已被永久冻结", dialog.findViewById<TextView>(R.id.tv_content)!!.text.toString())
        // While the dialog is up, login must not have moved to another screen.
        assertEquals(null, shadowOf(login).nextStartedActivity)
        dialog.dismiss()

        type(login, R.id.ed_login_mobile, banned)
        // The password field still holds abc12345, so only the phone changes.
        tap(login, R.id.tv_login_next)
        toast("您已被冻结")
    }

    @Test
    fun grantedInviteCodeIsFilledInAndOpensTheMainScreen() {
        val phone = TestSession.newPhone()
        TestSession.signIn(phone)
        val gate = Robolectric.buildActivity(InvitationCodeInputActivity::class.java).setup().get()
        tap(gate, R.id.tv_in)
        // Tapping with the field empty must produce this toast.
        toast("请输入邀请码")

        // The code is granted only after the first screen was checked, so the second instance has
        // to get it at setup.
        val code = BackendServer.grantInviteCode(phone)
        val resumed = Robolectric.buildActivity(InvitationCodeInputActivity::class.java).setup().get()
        // Polls, because the code reaches the field asynchronously after setup.
        waitFor("code filled in") { resumed.findViewById<EditText>(R.id.et_input)!!.text.toString().takeIf { it == code } }
        tap(resumed, R.id.tv_in)
        assertEquals(MainActivity::class.java.name, nextStarted(resumed).component!!.className)
    }

    @Test
    fun applyingForAnInviteCodeShowsTheSentDialogWhoseButtonCloses() {
        TestSession.signIn()
        val gate = Robolectric.buildActivity(InvitationCodeInputActivity::class.java).setup().get()
        tap(gate, R.id.tv_apply)
        val apply = Robolectric.buildActivity(ApplyCodeActivity::class.java, nextStarted(gate)).setup().get()
        type(apply, R.id.et_apply_code_city, "深圳")
        type(apply, R.id.et_apply_code_channel, "朋友")
        // A value with a space is expected to be rejected with the toast below; the next try has
        // none.
        type(apply, R.id.et_apply_code_wx, "wx 1")
        tap(apply, R.id.tv_apply_code_ok)
        toast("请输入正确微信号")

        type(apply, R.id.et_apply_code_wx, "wx2024")
        tap(apply, R.id.tv_apply_code_ok)
        // The sent dialog's button only exists once the request returns, so the view itself is
        // awaited and then clicked.
        waitFor("sent dialog") { apply.findViewById<View>(R.id.tv_ok) }.performClick()
        assertTrue(apply.isFinishing)
    }

    @Test
    fun editingTheProfileFromTheMeTabSavesItOnTheServer() {
        TestSession.signIn()
        val token = Token.getToken()
        // Seeds the profile first, so the form opens filled in; the remainder keeps the nickname
        // suffix to at most eight digits.
        Api.call("PUT", "/v2/profile", mapOf("nickname" to "旧" + System.nanoTime() % 100000000, "city[]" to "440300",
            "birthday" to "1995-03-05", "profession" to "101"), token)
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // commitNow attaches the fragment synchronously, so its edit button exists for the tap
        // that follows.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, MeFragment()).commitNow()
        tap(host, R.id.tv_me_edit)
        val edit = Robolectric.buildActivity(EditInfoActivity::class.java, nextStarted(host)).setup().get()
        // The city code seeded above is expected to appear on the form as this name.
        assertEquals("深圳市", edit.findViewById<TextView>(R.id.tv_edit_address)!!.text.toString())
        val nickname = "新" + System.nanoTime() % 100000000
        type(edit, R.id.et_edit_name, nickname)
        type(edit, R.id.et_edit_wx, "wx2024")
        tap(edit, R.id.tv_edit_preservation)

        waitFor("screen closed") { edit.isFinishing.takeIf { it } }
        // Reads the profile back from the server, so the check does not depend on what the app
        // cached.
        val saved = Api.call("GET", "/v1/user/editUser", token = token).getJSONObject("data")
        assertEquals(listOf(nickname, "wx2024"), listOf(saved.getString("nickname"), saved.getString("wechat")))
    }
}
