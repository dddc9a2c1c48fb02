/*
 * Exercises the Me tab and the screens reached from it. Each test signs in fresh users through
 * TestSession, drives the screens with Robolectric, then reads back what BackendServer now holds.
 * Screens are built from the intents the app starts, and their results are handed back with
 * receiveResult, since Robolectric does not route results between activities. Replies come in on
 * OkHttp threads, so checks go through waitFor, which idles the main looper between polls. The api
 * helper sends its own request with Token.getToken() at call time, so it always acts as whoever
 * signed in last.
 */
package com.norvebex.wwh

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.chad.library.adapter.base.BaseQuickAdapter
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.norvebex.base.utils.SP
import com.norvebex.wwh.activity.AuthenticationActivity
import com.norvebex.wwh.activity.AuthenticationProgramActivity
import com.norvebex.wwh.activity.BlacklistActivity
import com.norvebex.wwh.activity.GuideActivity
import com.norvebex.wwh.activity.LoveActivity
import com.norvebex.wwh.activity.MediaPreviewActivity
import com.norvebex.wwh.activity.MoneyActivity
import com.norvebex.wwh.activity.MoreActivity
import com.norvebex.wwh.activity.WebActivity
import com.norvebex.wwh.activity.NewMsgActivity
import com.norvebex.wwh.activity.OpenVipActivity
import com.norvebex.wwh.activity.PreviewBurn2Activity
import com.norvebex.wwh.activity.PrivacyActivity
import com.norvebex.wwh.activity.SearchActivity
import com.norvebex.wwh.activity.SettingActivity
import com.norvebex.wwh.activity.SettingEnvelopesActivity
import com.norvebex.wwh.activity.UserDetailsActivity
import com.norvebex.base.utils.OnDelayClickListener
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.PictureSelectorActivity
import com.luck.picture.lib.entity.LocalMedia
import org.robolectric.RuntimeEnvironment
import com.norvebex.wwh.entity.UserEntity
import com.norvebex.wwh.fragment.MeFragment
import com.google.gson.Gson
import com.norvebex.wwh.utils.Token
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import android.Manifest
import com.norvebex.wwh.silentliveness.MainActivity as LivenessActivity
import com.norvebex.wwh.silentliveness.silent.SilentLivenessActivity
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** The Me tab and the screens it opens, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class MeTest {

    /**
     * Shared by api and the direct requests in the tests; it sends no app headers of its own.
     */
    private val client = OkHttpClient()

    @Before
    fun backend() {
        BackendServer.start()
        OnDelayClickListener.currentClickTime = 0 // the app ignores taps under 500 ms apart, across screens
    }

    /** Calls the stand-in as the signed-in user (to read what the server now holds, or to set up data). */
    private fun api(method: String, path: String, form: Map<String, String> = emptyMap()): JSONObject {
        // OkHttp refuses a body on GET and requires one on POST and PUT, so GET goes out bodiless
        // and the other methods send a form body even when the map is empty.
        val body = if (method == "GET") null else FormBody.Builder().apply { form.forEach { (k, v) -> add(k, v) } }.build()
        // The bearer token is read at call time. After a second TestSession.signIn, requests go
        // out as the newer user; several tests rely on this order.
        val request = Request.Builder().url("https://app-api.example$path").method(method, body)
            .header("Authorization", "Bearer " + Token.getToken()).build()
        // use closes the response after the body is parsed as JSON; a reply without a JSON body
        // throws here.
        client.newCall(request).execute().use { return JSON.parseObject(it.body!!.string()) }
    }

    /** Idles the main looper until [done] holds or a few seconds pass (requests run on OkHttp threads). */
    private fun waitFor(done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
        return done()
    }

    /**
     * Hosts MeFragment in the content view of a bare FragmentActivity. commitNow makes requireView
     * usable as soon as this returns.
     */
    private fun meFragment(): Pair<FragmentActivity, MeFragment> {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = MeFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return host to fragment
    }

    /**
     * Takes the next started intent off the activity's queue and returns its class name, or null
     * when none is queued; each call consumes one intent.
     */
    private fun nextStarted(activity: Activity): String? = shadowOf(activity).nextStartedActivity?.component?.className

    /** A tap: the app's OnDelayClickListener ignores taps less than 500 ms apart, a user's taps are slower. */
    private fun tap(v: View) {
        OnDelayClickListener.currentClickTime = 0
        v.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The user id goes into the extra as a string, even though callers hold it as an Int.
     */
    private fun profile(userId: Int): UserDetailsActivity = Robolectric.buildActivity(UserDetailsActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), UserDetailsActivity::class.java).putExtra("userId", userId.toString())).setup().get()

    @Test
    fun meTabShowsTheUserFromUserInfo() {
        val phone = TestSession.newPhone()
        TestSession.signIn(phone, 1)
        val me = api("GET", "/v2/userInfo").getJSONObject("data")
        val (_, fragment) = meFragment()
        val id = fragment.requireView().findViewById<TextView>(R.id.tv_me_id)!!
        // The id text appears only after userInfo has loaded, so waiting on it also means the rest
        // of the header is filled in.
        assertTrue(waitFor { id.text.toString() == "ID：" + me.getIntValue("userId") })
        // A null nickname from the server is expected to show as an empty name.
        assertEquals(me.getString("nickname") ?: "", fragment.requireView().findViewById<TextView>(R.id.tv_me_name)!!.text.toString())
        assertEquals("未开通", fragment.requireView().findViewById<TextView>(R.id.tv_me_vip)!!.text.toString())
        // 男生不显示认证入口
        assertEquals(View.GONE, fragment.requireView().findViewById<View>(R.id.ll_me_authentication)!!.visibility)
    }

    @Test
    fun meTabEntriesOpenTheirScreens() {
        TestSession.signIn(TestSession.newPhone(), 1)
        val (host, fragment) = meFragment()
        val root = fragment.requireView()
        // linkedMapOf keeps the entries in insertion order. nextStarted consumes each started
        // intent, so every check sees only the screen opened by its own click.
        val entries = linkedMapOf(
            R.id.ll_me_vip to OpenVipActivity::class.java.name,
            R.id.ll_me_money to MoneyActivity::class.java.name,
            R.id.ll_me_love to LoveActivity::class.java.name,
            R.id.ll_me_blacklist to BlacklistActivity::class.java.name,
            R.id.ll_me_privacy to PrivacyActivity::class.java.name,
            R.id.ll_me_setting to SettingActivity::class.java.name)
        for ((id, screen) in entries) {
            root.findViewById<View>(id)!!.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(screen, nextStarted(host))
        }
    }

    @Test
    fun logoutFromSettingsReturnsToTheGuide() {
        TestSession.signIn(TestSession.newPhone(), 1)
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        setting.findViewById<View>(R.id.ll_setting_end)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.end_ok)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Logging out is expected to start GuideActivity, empty the stored token and finish the
        // settings screen, all after the dialog's end_ok button.
        assertEquals(GuideActivity::class.java.name, nextStarted(setting))
        assertTrue(Token.getToken().isNullOrEmpty())
        assertTrue(setting.isFinishing)
    }

    @Test
    fun notificationSwitchIsSavedOnTheServer() {
        TestSession.signIn(TestSession.newPhone(), 1)
        val screen = Robolectric.buildActivity(NewMsgActivity::class.java).setup().get()
        val like = screen.findViewById<Switch>(R.id.switch_new_msg3)!!
        // The switch starts checked once the server's settings have loaded, so the click below
        // turns the notification off.
        assertTrue(waitFor { like.isChecked })
        like.performClick()
        // Only giveLikeNotify may change; privateChatNotify staying 1 shows that the other
        // switches were not sent as off.
        assertTrue(waitFor { api("GET", "/v1/setup/notify").getJSONObject("data").getIntValue("giveLikeNotify") == 0 })
        assertEquals(1, api("GET", "/v1/setup/notify").getJSONObject("data").getIntValue("privateChatNotify"))
        // 重新打开设置页，开关仍是关闭的
        val again = Robolectric.buildActivity(NewMsgActivity::class.java).setup().get()
        val likeAgain = again.findViewById<Switch>(R.id.switch_new_msg3)!!
        val chatAgain = again.findViewById<Switch>(R.id.switch_new_msg1)!!
        // The chat switch turning on signals that the reopened screen has loaded the server's
        // settings, so the like switch is read after that and must still be off.
        assertTrue(waitFor { chatAgain.isChecked })
        assertEquals(false, likeAgain.isChecked)
    }

    /** Clicks the view [id] in row [position] of [list], laying the list out first if it hasn't been. */
    private fun clickInRow(list: RecyclerView, position: Int, id: Int) {
        // Lays out at 1080×1920 only when the row has no holder yet. If the row is still unbound
        // after that, the !! throws.
        if (list.findViewHolderForAdapterPosition(position) == null) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 1920)
        }
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(id)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The server's form fields take strings, so the id is turned into one.
     */
    private fun userId(data: JSONObject) = data.getIntValue("userId").toString()

    @Test
    fun blacklistShowsTheBlockedUserAndUnblocks() {
        // The other user signs in first and this user last, so Token and api act as this user from
        // here on.
        val other = TestSession.signIn(TestSession.newPhone(), 2)
        TestSession.signIn(TestSession.newPhone(), 1)
        // Blocks through api, so the screen has to show an entry it did not create itself.
        api("POST", "/v1/blackUser", mapOf("user_id" to userId(other)))
        val screen = Robolectric.buildActivity(BlacklistActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rv_love_list)!!
        assertTrue(waitFor { (list.adapter as? BaseQuickAdapter<*, *>)?.data?.size == 1 })
        clickInRow(list, 0, R.id.item_blacklist_delete)
        assertTrue(waitFor { (list.adapter as BaseQuickAdapter<*, *>).data.isEmpty() })
        // The server's list must be empty too, not only the adapter.
        assertEquals(0, api("GET", "/v1/blackUser").getJSONObject("data").getJSONArray("list").size)
    }

    @Test
    fun meTabShowsVipOnceBought() {
        val phone = TestSession.newPhone()
        TestSession.signIn(phone, 1)
        // The wallet gets 680 coins, and the VIP package is bought through api with pay_method 3
        // before the tab is built, so the tab shows VIP status on its first load.
        BackendServer.setWallet(phone, 680, 0.0)
        api("POST", "/v1/vipPackage", mapOf("vip_package_id" to "1", "pay_method" to "3"))
        val (_, fragment) = meFragment()
        val vip = fragment.requireView().findViewById<TextView>(R.id.tv_me_vip)!!
        assertTrue(waitFor { vip.text.toString() == "已开通" })
    }

    /** The statuses as the app reads them: -1 none, 0/3 under review, 1 passed, 2 rejected. */
    @Test
    fun verificationScreenFollowsTheStoredStatus() {
        TestSession.signIn(TestSession.newPhone(), 2)
        // -1 means no verification yet, for which the entry reads 真人认证 and opens
        // AuthenticationProgramActivity.
        SP.get().put("REAL_STATUS", -1)
        val screen = Robolectric.buildActivity(AuthenticationActivity::class.java).setup().get()
        val next = screen.findViewById<TextView>(R.id.tv_authentication_next)!!
        assertEquals("真人认证", next.text.toString())
        screen.findViewById<View>(R.id.ll_authentication_layout)!!.performClick()
        val program = shadowOf(screen).nextStartedActivity
        assertEquals(AuthenticationProgramActivity::class.java.name, program.component!!.className)
        // 提交完成返回（结果码 2）：审核中，再点不再进入认证
        shadowOf(screen).receiveResult(program, 2, Intent())
        assertEquals("审核中", next.text.toString())
        // Result code 2 must also store status 0 (under review) in SP, not only change the label.
        assertEquals(0, SP.get().getInt("REAL_STATUS"))
        val toggled = System.currentTimeMillis() // 防连点的间隔（500 ms），其间 app 收到自己的应答
        // Waits out the 500 ms debounce in real time, so the next click is not swallowed and its
        // failure to open a screen means something.
        waitFor { System.currentTimeMillis() - toggled > 600 }
        screen.findViewById<View>(R.id.ll_authentication_layout)!!.performClick()
        assertNull(shadowOf(screen).nextStartedActivity)
        // 未通过可以重新认证；已通过不能再点
        SP.get().put("REAL_STATUS", 2)
        // Each status is read when the screen is built, so a fresh screen is made after every SP
        // change.
        val rejected = Robolectric.buildActivity(AuthenticationActivity::class.java).setup().get()
        assertEquals("重新认证", rejected.findViewById<TextView>(R.id.tv_authentication_next)!!.text.toString())
        SP.get().put("REAL_STATUS", 1)
        val passed = Robolectric.buildActivity(AuthenticationActivity::class.java).setup().get()
        assertEquals("已认证", passed.findViewById<TextView>(R.id.tv_authentication_next)!!.text.toString())
        // For status 1 the entry is also disabled, not just relabelled.
        assertEquals(false, passed.findViewById<View>(R.id.ll_authentication_layout)!!.isEnabled)
    }

    @Test
    fun realPersonVerificationPassesTheLivenessScreenAndReachesTheServer() {
        TestSession.signIn(TestSession.newPhone(), 2)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val screen = Robolectric.buildActivity(AuthenticationProgramActivity::class.java).setup().get()
        // 第一步：从相册选一张证件照
        // 选图页 800 ms 内不会再次打开（用户不会点这么快）
        com.luck.picture.lib.tools.DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0)
        OnDelayClickListener.currentClickTime = 0
        screen.findViewById<View>(R.id.addImg)!!.performClick()
        // A real 64×48 JPEG is written so the path handed back from the picker points at a
        // decodable image.
        val photo = File(screen.cacheDir, "id.jpg").also { ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", it) }
        // putIntentResult builds the result intent the picker would return, carrying one
        // LocalMedia with the photo's path and type.
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            PictureSelector.putIntentResult(arrayListOf(LocalMedia().apply { path = photo.path; mimeType = "image/jpeg" })))
        // 第二步：活体检测页，检测得到人脸图片后交回
        OnDelayClickListener.currentClickTime = 0
        screen.findViewById<View>(R.id.tv_authentication1)!!.performClick()
        val live = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(LivenessActivity::class.java.name, live.component!!.className)
        // The liveness check runs through two screens. The liveness MainActivity starts
        // SilentLivenessActivity, which finishes by itself with a result; that result goes back to
        // the liveness screen, whose own result then goes to AuthenticationProgramActivity, in
        // that order.
        val liveness = Robolectric.buildActivity(LivenessActivity::class.java, live).setup().get()
        liveness.findViewById<View>(R.id.tv_start_detect)!!.performClick()
        val detect = shadowOf(liveness).nextStartedActivityForResult.intent
        val camera = Robolectric.buildActivity(SilentLivenessActivity::class.java, detect).setup().get()
        assertTrue(waitFor { camera.isFinishing })
        shadowOf(liveness).receiveResult(detect, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)
        shadowOf(screen).receiveResult(live, shadowOf(liveness).resultCode, shadowOf(liveness).resultIntent)
        // 第三步：提交，服务器进入审核
        OnDelayClickListener.currentClickTime = 0
        screen.findViewById<View>(R.id.authentication_ok)!!.performClick()
        // Submitting must both finish the screen and leave realStatus 0 (under review) on the
        // server.
        assertTrue(waitFor { screen.isFinishing && api("GET", "/v2/userInfo").getJSONObject("data").getIntValue("realStatus") == 0 })
        // Result code 2 is the same code that AuthenticationActivity treats as submitted in
        // verificationScreenFollowsTheStoredStatus.
        assertEquals(2, shadowOf(screen).resultCode)
    }

    @Test
    fun unregisterFromSettingsReturnsToTheGuideAndTheAccountIsGone() {
        TestSession.signIn(TestSession.newPhone(), 1)
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        setting.findViewById<View>(R.id.tv_unregister_account)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The token is read before the confirmation, because unregistering is expected to clear
        // it, and the old token is needed for the check at the end.
        val token = Token.getToken()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        var started: String? = null
        // nextStarted consumes the intent it reads, so the first non-null class name is kept in
        // started rather than read again.
        assertTrue(waitFor { started = started ?: nextStarted(setting); started != null })
        assertEquals(GuideActivity::class.java.name, started)
        // 旧的登录已失效
        val me = client.newCall(Request.Builder().url("https://app-api.example/v2/userInfo")
            .header("Authorization", "Bearer $token").build()).execute().use { JSON.parseObject(it.body!!.string()) }
        // A non-zero code for the old token shows the account is gone on the server, not only
        // signed out locally.
        assertTrue(me.getIntValue("code") != 0)
    }

    @Test
    fun privacySwitchIsSavedOnTheServer() {
        TestSession.signIn(TestSession.newPhone(), 2)
        // list_hide is set on the server before the screen opens, so switch1 being checked proves
        // the screen reads the server's values.
        api("PUT", "/v1/setup/privacy", mapOf("list_hide" to "1"))
        val screen = Robolectric.buildActivity(PrivacyActivity::class.java).setup().get()
        val distance = screen.findViewById<Switch>(R.id.switch_privacy2)!!
        // 页面显示服务器上的设置
        assertTrue(waitFor { screen.findViewById<Switch>(R.id.switch_privacy1)!!.isChecked })
        assertEquals(false, distance.isChecked)
        distance.performClick()
        assertTrue(waitFor { api("GET", "/v1/setup/privacy").getJSONObject("data").getIntValue("distanceHide") == 1 })
        // listHide must stay 1 after distanceHide is changed, so saving one switch does not reset
        // the other.
        assertEquals(1, api("GET", "/v1/setup/privacy").getJSONObject("data").getIntValue("listHide"))
    }

    /**
     * Reads the album list from userInfo, in the order the server returns it.
     */
    private fun albums(): JSONArray = api("GET", "/v2/userInfo").getJSONObject("data").getJSONArray("albums")

    @Test
    fun albumPhotoBurnToggleAndDelete() {
        TestSession.signIn(TestSession.newPhone(), 2)
        api("POST", "/v2/album", mapOf("attachment[]" to "album/a.jpg"))
        api("POST", "/v2/album", mapOf("attachment[]" to "album/b.jpg"))
        // The JSON is converted into UserEntity.DataBean with Gson because
        // PreviewBurn2Activity.open takes the app's album entities, not fastjson objects.
        val data = Gson().fromJson(api("GET", "/v2/userInfo").getJSONObject("data").toJSONString(), UserEntity.DataBean::class.java)
        // 我的页面点相册照片时的打开方式
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        PreviewBurn2Activity.open(host, 0, ArrayList(data.albums!!))
        val preview = Robolectric.buildActivity(PreviewBurn2Activity::class.java, shadowOf(host).nextStartedActivity).setup()
        // 转屏：页面与其中的照片页重新创建
        val screen = preview.recreate().get()
        tap(screen.findViewById(R.id.iv_preview_burn_select)!!)
        // Selecting burn on the photo at index 0 must mark the server's first photo isBurn 1.
        assertTrue(waitFor { albums().getJSONObject(0).getIntValue("isBurn") == 1 })
        tap(screen.findViewById(R.id.tv_preview_burn_delete)!!)
        assertTrue(waitFor { albums().size == 1 })
        // After the delete, only the second photo is left, so the server's first album entry must
        // carry its pictureId.
        assertEquals(data.albums!![1].pictureId, albums().getJSONObject(0).getIntValue("pictureId"))
        // The title counts the current photo over the total, so with one photo left it reads 1/1.
        assertTrue(waitFor { screen.findViewById<TextView>(R.id.tv_preview_burn_title)!!.text.toString() == "1/1" })
    }

    @Test
    fun oneRedPacketPhotoIsChosenAndAPaidAlbumIsUnlockedAtItsPrice() {
        val her = TestSession.signIn(TestSession.newPhone(), 2)
        api("PUT", "/v2/profile", mapOf("nickname" to "她" + System.nanoTime() % 100000000))
        api("POST", "/v2/album", mapOf("attachment[]" to "album/a.jpg"))
        api("POST", "/v2/album", mapOf("attachment[]" to "album/b.jpg"))
        // The first photo is marked as the fee photo through api, so choosing the second on screen
        // must move the mark: the expected isFee list is [0, 1].
        api("PUT", "/v1/albumFee", mapOf("picture_id" to albums().getJSONObject(0).getString("pictureId")))
        val data = Gson().fromJson(api("GET", "/v2/userInfo").getJSONObject("data").toJSONString(), UserEntity.DataBean::class.java)
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // 红包照片是单选：选第二张，第一张随之取消
        SettingEnvelopesActivity.open(host, ArrayList(data.albums!!))
        val envelopes = Robolectric.buildActivity(SettingEnvelopesActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        clickInRow(envelopes.findViewById(R.id.rv_setting_envelopes_list)!!, 1, R.id.item_album_layout)
        tap(envelopes.findViewById(R.id.tv_setting_envelopes_ok)!!)
        assertTrue(waitFor { albums().map { (it as JSONObject).getIntValue("isFee") } == listOf(0, 1) })
        // 付费开放，定价 3（显示为 3×20 颜值币）
        PrivacyActivity.open(host, 2)
        val privacy = Robolectric.buildActivity(PrivacyActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // Waits for the loading view to go before tapping, so the tap is not made while the
        // settings are still loading.
        assertTrue(waitFor { privacy.findViewById<View>(R.id.loading)!!.visibility == View.GONE })
        tap(privacy.findViewById(R.id.ll_privacy2)!!)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.charge_ok)!!.performClick()
        privacy.findViewById<android.widget.EditText>(R.id.et_money)!!.setText("3")
        tap(privacy.findViewById(R.id.money_ok)!!)
        // The chosen price 3 must be saved as openMoney 3, with myDetail set to 1.
        assertTrue(waitFor { api("GET", "/v1/setup/privacy").getJSONObject("data").let { it.getIntValue("myDetail") == 1 && it.getIntValue("openMoney") == 3 } })
        // 非会员男士看到这个价格，付的也是这个价格
        val phone = TestSession.newPhone()
        TestSession.signIn(phone, 1)
        BackendServer.setWallet(phone, 100, 0.0)
        val page = profile(her.getIntValue("userId"))
        val pay = page.findViewById<TextView>(R.id.tv_user_details_lock_pay)!!
        // The expected text carries 60, which is 3 × 20 for the price of 3.
        assertTrue(waitFor { pay.text.toString() == "\u89e3\u9501\u5979\u7684\u76f8\u518c(60\u989c\u503c\u5e01)\uff0c\u4f1a\u5458\u514d\u8d39" })
        tap(pay)
        tap(page.findViewById(R.id.tv_become_money)!!)
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_pay)!!)
        // He started with 100 coins; 100 − 60 = 40 left shows he paid the price shown.
        assertTrue(waitFor { api("GET", "/v1/wallet").getJSONObject("data").getIntValue("gold") == 40 })
    }

    @Test
    fun aProfileForVerifiedViewersOnlyTakesAnApplicationAndShowsItSent() {
        val her = TestSession.signIn(TestSession.newPhone(), 2)
        api("PUT", "/v2/profile", mapOf("nickname" to "她" + System.nanoTime() % 100000000))
        val privacy = Robolectric.buildActivity(PrivacyActivity::class.java).setup().get()
        tap(privacy.findViewById(R.id.ll_privacy3)!!)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.verification_ok)!!.performClick()
        // Choosing the verified-viewers option must save myDetail 2 on the server.
        assertTrue(waitFor { api("GET", "/v1/setup/privacy").getJSONObject("data").getIntValue("myDetail") == 2 })

        TestSession.signIn(TestSession.newPhone(), 1)
        val page = profile(her.getIntValue("userId"))
        val tips = page.findViewById<TextView>(R.id.tv_user_details_tips)!!
        assertTrue(waitFor { tips.text.toString() == "TA\u8bbe\u7f6e\u4e86\u9650\u5236\uff0c\u67e5\u770b\u8d44\u6599\u9700\u8981\u8bf7\u6c42TA\u7684\u540c\u610f" })
        tap(page.findViewById(R.id.tv_user_details_apply)!!)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.apply_ok)!!.performClick()
        // Confirming the application is expected to open the picture selector for a result, for a
        // photo of the viewer to send with it.
        val pick = shadowOf(page).nextStartedActivityForResult
        assertEquals(PictureSelectorActivity::class.java.name, pick.intent.component!!.className)
        val photo = File(page.cacheDir, "me.jpg").also { ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", it) }
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK,
            PictureSelector.putIntentResult(arrayListOf(LocalMedia().apply { path = photo.path; mimeType = "image/jpeg" })))
        // the photo is uploaded, the application sent and the profile reloaded: it shows the application sent
        assertTrue(waitFor { tips.text.toString() == "\u5df2\u53d1\u9001\u7533\u8bf7\uff0c\u5bf9\u65b9\u786e\u8ba4\u540e\uff0c\u4f60\u4f1a\u6536\u5230\u6d88\u606f\u63d0\u9192" })
        assertEquals(View.GONE, page.findViewById<View>(R.id.tv_user_details_apply)!!.visibility)
    }

    @Test
    fun filterScreenReturnsTheChosenFilters() {
        TestSession.signIn(TestSession.newPhone(), 1)
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // MoreActivity.open must start the screen for a result with request code 55. Its result
        // comes back with code 66 and the filters as extras: sexType 2, online 1, area 0.
        MoreActivity.open(host, 1, 0, 0)
        val request = shadowOf(host).nextStartedActivityForResult
        assertEquals(55, request.requestCode)
        val screen = Robolectric.buildActivity(MoreActivity::class.java, request.intent).setup().get()
        assertEquals("附近", screen.findViewById<TextView>(R.id.tv_more_address)!!.text.toString())
        screen.findViewById<View>(R.id.tv_more_sex_nv)!!.performClick()
        screen.findViewById<View>(R.id.tv_more_priority_yes)!!.performClick()
        screen.findViewById<View>(R.id.tv_more_ok)!!.performClick()
        assertTrue(screen.isFinishing)
        assertEquals(66, shadowOf(screen).resultCode)
        val result = shadowOf(screen).resultIntent
        assertEquals(2, result.getIntExtra("sexType", -1))
        assertEquals(1, result.getIntExtra("online", -1))
        assertEquals(0, result.getIntExtra("area", -1))
        assertEquals("附近", result.getStringExtra("area_name"))
    }

    @Test
    fun webPageLoadsTheGivenUrl() {
        TestSession.signIn(TestSession.newPhone(), 1)
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        setting.findViewById<View>(R.id.ll_setting_policy)!!.performClick()
        val intent = shadowOf(setting).nextStartedActivity
        assertEquals(WebActivity::class.java.name, intent.component!!.className)
        val web = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
        val view = web.findViewById<android.webkit.WebView>(R.id.web_view)!!
        assertEquals("https://m.app.example/statement/privacy.html", shadowOf(view).lastLoadedUrl)
        // the page's scripts open the recharge sheet through "app", the name the share entry is registered under too
        val app = shadowOf(view).getJavascriptInterface("app")
        // The registered object's class is unknown to the test, so its method is found and called
        // by reflection, as the page's script would call it.
        app.javaClass.getMethod("redirectChargePage").invoke(app)
        assertTrue(waitFor { ShadowDialog.getLatestDialog()?.findViewById<RecyclerView>(R.id.rv_recharge_list) != null })
    }

    @Test
    fun withdrawCashNeedsAnAccountThenEmptiesTheCash() {
        val phone = TestSession.newPhone()
        TestSession.signIn(phone, 2)
        // The wallet holds 0 coins and 10.0 in cash for the withdrawals below.
        BackendServer.setWallet(phone, 0, 10.0)
        val controller = Robolectric.buildActivity(MoneyActivity::class.java).setup()
        val screen = controller.get()
        val cash = screen.findViewById<TextView>(R.id.layout1_money)!!
        assertTrue(waitFor { cash.text.toString() == "10.0元" })
        // Each withdrawal opens a confirmation and presses its positive button. The idle in
        // between lets the dialog show first.
        fun withdraw() {
            screen.findViewById<View>(R.id.money_propose_1)!!.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        // 没有提现账号：服务端拒绝，现金不变
        withdraw()
        val loading = screen.findViewById<View>(R.id.loading)!!
        // The loading view going away means the rejected request has returned, so reading the
        // wallet now is not early.
        assertTrue(waitFor { loading.visibility == View.GONE })
        assertEquals(10.0, api("GET", "/v1/wallet").getJSONObject("data").getDoubleValue("money"), 0.001)
        // 设置支付宝账号后提现
        screen.findViewById<View>(R.id.ll_layout1_zfb)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val account = ShadowDialog.getLatestDialog()
        account.findViewById<android.widget.EditText>(R.id.et_money_zfb_number)!!.setText("pay@example.com")
        account.findViewById<android.widget.EditText>(R.id.et_money_zfb_name)!!.setText("张三")
        account.findViewById<View>(R.id.tv_money_zfb_ok)!!.performClick()
        val zfb = screen.findViewById<TextView>(R.id.layout1_zfb)!!
        // The account line shows the account and the name set in the dialog, which confirms it was
        // saved before the second withdrawal.
        assertTrue(waitFor { zfb.text.toString() == "pay@example.com(张三)" })
        withdraw()
        assertTrue(waitFor { cash.text.toString() == "0元" })
        assertEquals(0.0, api("GET", "/v1/wallet").getJSONObject("data").getDoubleValue("money"), 0.001)
        // 现金记录里提现是支出："-10.0元"
        controller.pause().resume()
        val records = screen.findViewById<RecyclerView>(R.id.money_rv_1)!!
        // Measure and layout run inside the poll because rows arrive later; each pass lays out
        // again so new rows get views before they are checked.
        assertTrue(waitFor {
            records.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            records.layout(0, 0, 1080, 1920)
            (0 until records.childCount).any { records.getChildAt(it).findViewById<TextView>(R.id.tv_sum)?.text.toString() == "-10.0元" }
        })
    }

    @Test
    fun searchWithNoMatchShowsTheEmptyHint() {
        TestSession.signIn(TestSession.newPhone(), 1)
        val screen = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        val input = screen.findViewById<android.widget.EditText>(R.id.et_search_content)!!
        // The nanoTime suffix gives a nickname that no user has, so the search finds nothing.
        input.setText("没有这个昵称" + System.nanoTime())
        // The search runs on the keyboard's search action, not on a button.
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH)
        val empty = screen.findViewById<View>(R.id.ll_noData)!!
        assertTrue(waitFor { empty.visibility == View.VISIBLE })
    }

    @Test
    fun searchByNicknameListsTheMatchAndOpensItsProfile() {
        val name = "搜" + System.nanoTime() % 100000000
        val her = TestSession.signIn(TestSession.newPhone(), 2)
        api("PUT", "/v2/profile", mapOf("nickname" to name))
        TestSession.signIn(TestSession.newPhone(), 1)
        val screen = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        val input = screen.findViewById<android.widget.EditText>(R.id.et_search_content)!!
        input.setText(name)
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH)
        val list = screen.findViewById<RecyclerView>(R.id.rv_search_list)!!
        // The unique name must match exactly one user.
        assertTrue(waitFor { (list.adapter as? BaseQuickAdapter<*, *>)?.data?.size == 1 })
        assertEquals(View.GONE, screen.findViewById<View>(R.id.ll_noData)!!.visibility)
        clickInRow(list, 0, R.id.item_home_layout)
        val open = shadowOf(screen).nextStartedActivity
        assertEquals(UserDetailsActivity::class.java.name, open.component!!.className)
        // The profile is opened with her id in the userId extra.
        assertEquals(userId(her), open.extras!!.get("userId").toString())
    }

    @Test
    fun myLikesListShowsTheLikedUserAndUnlikes() {
        val her = TestSession.signIn(TestSession.newPhone(), 2)
        TestSession.signIn(TestSession.newPhone(), 1)
        // The like is made through api, so the list screen must load it from the server.
        api("POST", "/v1/people/like", mapOf("user_id" to userId(her)))
        val screen = Robolectric.buildActivity(LoveActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rv_love_list)!!
        assertTrue(waitFor { (list.adapter as? BaseQuickAdapter<*, *>)?.data?.size == 1 })
        // The like button in the row takes the like back; the empty hint and an empty server list
        // confirm it.
        clickInRow(list, 0, R.id.item_home_collection)
        assertTrue(waitFor { screen.findViewById<View>(R.id.ll_noData)!!.visibility == View.VISIBLE })
        assertEquals(0, api("GET", "/v1/people/like").getJSONObject("data").getJSONArray("list").size)
    }

    /** The pay dialog's WeChat row and pay button; WeChat isn't installed here, so the order stays unpaid. */
    private fun payByWeChat() {
        val pay = ShadowDialog.getLatestDialog()
        pay.findViewById<View>(R.id.ll_pay_wx)!!.performClick()
        pay.findViewById<View>(R.id.tv_pay)!!.performClick()
        assertTrue(waitFor { TestSession.latestToast() == "请先安装微信客户端" })
    }

    @Test
    fun coinRechargeOrderIsUnpaidUntilPaidThenTheWalletShowsTheCoins() {
        val phone = TestSession.newPhone()
        TestSession.signIn(phone, 1)
        val screen = Robolectric.buildActivity(MoneyActivity::class.java, Intent(RuntimeEnvironment.getApplication(), MoneyActivity::class.java).putExtra("type", 1)).setup().get()
        val coins = screen.findViewById<TextView>(R.id.layout2_money)!!
        // With type 1, the recharge sheet is expected to open by itself, so the wait needs both
        // the zero coin count and the sheet's list.
        assertTrue(waitFor { coins.text.toString() == "0个" && ShadowDialog.getLatestDialog()?.findViewById<RecyclerView>(R.id.rv_recharge_list) != null })
        clickInRow(ShadowDialog.getLatestDialog().findViewById(R.id.rv_recharge_list)!!, 1, R.id.item_recharge_price)
        payByWeChat()
        // The order stays unpaid until BackendServer.payOrder; until then the wallet must still
        // show 0 coins.
        val orders = BackendServer.unpaidOrders(phone)
        assertEquals(1, orders.size)
        assertEquals(0, api("GET", "/v1/wallet").getJSONObject("data").getIntValue("gold"))
        BackendServer.payOrder(orders[0])
        val again = Robolectric.buildActivity(MoneyActivity::class.java).setup().get()
        // Row 1 is worth 300 coins, and a fresh screen shows them after the order is paid.
        assertTrue(waitFor { again.findViewById<TextView>(R.id.layout2_money)!!.text.toString() == "300个" })
        // 用钱包现金买：付款框关上，余额随即刷新
        BackendServer.setWallet(phone, 300, 50.0)
        val wallet = Robolectric.buildActivity(MoneyActivity::class.java, Intent(RuntimeEnvironment.getApplication(), MoneyActivity::class.java).putExtra("type", 1)).setup().get()
        assertTrue(waitFor { ShadowDialog.getLatestDialog()?.findViewById<RecyclerView>(R.id.rv_recharge_list) != null })
        clickInRow(ShadowDialog.getLatestDialog().findViewById(R.id.rv_recharge_list)!!, 1, R.id.item_recharge_price)
        val pay = ShadowDialog.getLatestDialog()
        pay.findViewById<View>(R.id.ll_pay_wallet)!!.performClick()
        pay.findViewById<View>(R.id.tv_pay)!!.performClick()
        assertTrue(waitFor { !pay.isShowing && wallet.findViewById<TextView>(R.id.layout2_money)!!.text.toString() == "600个" })
    }

    @Test
    fun vipOrderIsUnpaidUntilPaidThenTheVipScreenShowsTheExpiry() {
        val phone = TestSession.newPhone()
        TestSession.signIn(phone, 1)
        val screen = Robolectric.buildActivity(OpenVipActivity::class.java).setup().get()
        val time = screen.findViewById<TextView>(R.id.tv_vip_time)!!
        val list = screen.findViewById<RecyclerView>(R.id.rv_open_vip_list)!!
        assertTrue(waitFor { time.text.toString() == "未开通" && list.adapter != null })
        // Row 2 is the 12-month package, priced 468.0 in the pay dialog.
        clickInRow(list, 2, R.id.ll_vip_package_layout)
        tap(screen.findViewById(R.id.tv_open_vip_pay)!!)
        assertEquals("￥468.0", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_pay_money)!!.text.toString())
        payByWeChat()
        val orders = BackendServer.unpaidOrders(phone)
        assertEquals(1, orders.size)
        // The VIP flag stays 0 until the order is paid.
        assertEquals(0, api("GET", "/v2/member").getJSONObject("data").getIntValue("vip"))
        BackendServer.payOrder(orders[0])
        val expiry = api("GET", "/v2/member").getJSONObject("data").getString("vipExpireTime")
        val again = Robolectric.buildActivity(OpenVipActivity::class.java).setup().get()
        assertTrue(waitFor { again.findViewById<TextView>(R.id.tv_vip_time)!!.text.toString() == expiry })
        // 所选的 12 个月套餐
        assertTrue(java.time.LocalDate.parse(expiry.substring(0, 10)).isAfter(java.time.LocalDate.now().plusDays(300)))
    }

    @Test
    fun aWomanWithAnEmptyAlbumTappingAProfilesPhotoIsOfferedTheUploadToHerOwn() {
        TestSession.signIn(TestSession.newPhone(), 2)
        val page = profile(1002) // 种子用户阿杰，相册里一张免费照片
        val grid = page.findViewById<RecyclerView>(R.id.rv_user_details_list)!!
        // The profile with id 1002 is expected to show exactly one album photo.
        assertTrue(waitFor { grid.adapter?.itemCount == 1 })
        clickInRow(grid, 0, R.id.item_album_img)
        // Accepting the offer must open the picture selector for a result, so she can upload to
        // her own album.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.me_is_album_ok)!!)
        assertEquals(PictureSelectorActivity::class.java.name, shadowOf(page).nextStartedActivityForResult.intent.component!!.className)
    }

    @Test
    fun aBurnPhotoViewedInThePreviewBurnsAfterItsTimer() {
        val her = TestSession.signIn(TestSession.newPhone(), 2)
        api("PUT", "/v2/profile", mapOf("nickname" to "她" + System.nanoTime() % 100000000))
        // 她的一张照片放在 OSS 上，设为阅后即焚
        val sts = client.newCall(Request.Builder().url("https://app-api.example/v1/aliSts/signature").build()).execute().use { JSON.parseObject(it.body!!.string()) }
        val jpeg = java.io.ByteArrayOutputStream().also { ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", it) }.toByteArray()
        client.newCall(Request.Builder().url("https://app-bucket.oss.example/album/burn.jpg")
            .put(okhttp3.RequestBody.create("image/jpeg".toMediaType(), jpeg)).header("Authorization", "OSS " + sts.getString("AccessKeyId") + ":x")
            .header("x-oss-security-token", sts.getString("SecurityToken")).build()).execute().close()
        api("POST", "/v2/album", mapOf("attachment[]" to "album/burn.jpg"))
        val pictureId = albums().getJSONObject(0).getString("pictureId")
        // burn=1 makes her only photo a burn photo before the viewer signs in.
        api("PUT", "/v1/albumBurn", mapOf("picture_id" to pictureId, "burn" to "1"))

        TestSession.signIn(TestSession.newPhone(), 1)
        val page = profile(her.getIntValue("userId"))
        val grid = page.findViewById<RecyclerView>(R.id.rv_user_details_list)!!
        assertTrue(waitFor { grid.adapter?.itemCount == 1 })
        // Tapping item_album_back on the burn photo is expected to open MediaPreviewActivity with
        // the burn cover showing.
        clickInRow(grid, 0, R.id.item_album_back)
        val preview = Robolectric.buildActivity(MediaPreviewActivity::class.java, shadowOf(page).nextStartedActivity).setup().get()
        assertTrue(waitFor { preview.findViewById<View>(R.id.ll_burn)?.visibility == View.VISIBLE })
        // 长按查看：图片载入后开始 3 秒倒计时，到时焚毁
        preview.findViewById<View>(R.id.ll_burn)!!.performLongClick()
        val progress = preview.findViewById<View>(R.id.fl_progress)!!
        assertTrue(waitFor { progress.visibility == View.VISIBLE })
        // idleFor moves the looper's clock without a real wait. At 2500 ms the photo is not yet
        // burned; after another 1000 ms (3500 ms in all, past the 3 s countdown) it is.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2500))
        assertEquals(View.GONE, preview.findViewById<View>(R.id.ll_burned)!!.visibility)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000))
        assertEquals(View.VISIBLE, preview.findViewById<View>(R.id.ll_burned)!!.visibility)
        assertEquals(View.GONE, progress.visibility)
        // The server must record the burn too, shown as isBurned 1 in her profile for this viewer.
        assertTrue(waitFor { api("GET", "/v2/person/" + userId(her)).toJSONString().contains("\"isBurned\":1") })
    }
}
