/*
 * Robolectric tests that drive the app's feed, post pages, release screens, profile page, gift
 * sheet and report forms in-process, while a separate OkHttp path plays other users' devices to
 * create content and to read the server's state afterwards. Each test signs users in through
 * TestSession and member, and signs in last the user the app should act as, so the order of those
 * calls decides whose screen is under test. Screens are built with Robolectric.buildActivity, and
 * poll steps the main looper until an asynchronous answer shows. Views are found by walking the
 * window's tree (texts, shown, allViews), taps go through tap to clear the app's click throttle,
 * and picker results are fed back with receiveResult.
 */
package com.norvebex.wwh

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.google.android.material.tabs.TabLayout
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.norvebex.base.utils.OnDelayClickListener
import com.norvebex.base.utils.SP
import com.norvebex.wwh.activity.DAPActivity
import com.norvebex.wwh.activity.MainActivity
import com.norvebex.wwh.activity.ReleaseDynamicActivity
import com.norvebex.wwh.activity.ReleaseProgramActivity
import com.norvebex.wwh.fragment.FmListFragment
import com.norvebex.wwh.utils.UserHelper
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

/** The feed: the FM tab, a post's page, publishing posts and programmes. */
@RunWith(RobolectricTestRunner::class)
class FeedTest {

    // ---- shared setup of this file ----------------------------------------------------------

    private val http = OkHttpClient()

    /** A call to the backend stand-in as another device would make it (for a second user). */
    private fun api(method: String, path: String, token: String, form: Map<String, String> = emptyMap()): JSONObject {
        // GET sends no body, while other methods always get a form body, even an empty one when
        // form is empty, because OkHttp's method() rejects a body on GET and requires one on POST
        // and PUT.
        val body = if (method == "GET") null else FormBody.Builder().apply { form.forEach { (k, v) -> add(k, v) } }.build()
        // The path is appended to a fixed host, so callers pass it with a leading "/" and may add
        // a query string, as "/v2/userBlog/7?type=talk".
        val request = Request.Builder().url("https://app-api.example$path").method(method, body)
            .header("Authorization", "Bearer $token").build()
        // use closes the response; body!! fails on a missing body, and the reply is parsed as a
        // JSON object whatever its HTTP status.
        http.newCall(request).execute().use { return JSON.parseObject(it.body!!.string()) }
    }

    /** A woman's post (talk) or programme (activity) published from her own device; returns its id. */
    private fun publish(token: String, kind: String, form: Map<String, String>): Int =
        api("POST", "/v2/pubBlog/$kind", token, form).getJSONObject("data").getIntValue("activityId")

    /** A signed-in user (1 man, 2 woman) who finished the profile, as after registration. */
    private fun member(sex: Int): JSONObject {
        // newPhone gives a fresh number on each call, so every member is a new account; sex passes
        // through unchanged.
        val data = TestSession.signIn(TestSession.newPhone(), sex)
        // The nickname is the prefix plus the last eight digits of nanoTime, e.g. 123456789012 %
        // 100000000 = 56789012, so two members rarely share a name.
        api("PUT", "/v2/profile", data.getString("token"), mapOf("nickname" to "用户" + System.nanoTime() % 100000000))
        // Callers read token and userId from this sign-in data.
        return data
    }

    /**
     * The deadline is measured in real time, not in the looper's fake time, so a slow machine runs
     * fewer rounds but never waits past millis plus one round.
     */
    private fun poll(millis: Long = 6000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + millis
        while (true) {
            // Advancing the clock by 50 ms runs every posted or delayed main-thread task that
            // falls due in that window.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // done is checked before the deadline, so it runs at least once, and a condition that
            // turns true in the final round still counts.
            if (done()) return true
            if (System.currentTimeMillis() > end) return false
            // The real sleep gives background threads, such as the app's HTTP calls, time to
            // finish between rounds.
            Thread.sleep(20)
        }
    }

    /**
     * Only TextViews for which isShown holds are collected, i.e. the view and all of its parents
     * are visible, so hidden copies of a text never satisfy a check.
     */
    private fun texts(v: View, out: MutableList<String> = ArrayList()): List<String> {
        if (v is TextView && v.isShown) out.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), out)
        return out
    }

    /** A shown view with this id (the first found, depth first), or null. */
    private fun <T : View> shown(v: View, id: Int): T? {
        // The id test comes before the descent, so a matching ViewGroup is returned without
        // searching its children; the cast is unchecked, so a wrong T fails only where the caller
        // uses the view.
        @Suppress("UNCHECKED_CAST")
        if (v.id == id && v.isShown) return v as T
        // Each child's subtree is searched fully before the next child, and the first hit stops
        // the walk.
        if (v is ViewGroup) for (i in 0 until v.childCount) shown<T>(v.getChildAt(i), id)?.let { return it }
        return null
    }

    /** A tap: the app's OnDelayClickListener ignores taps less than 500 ms apart, a user's taps are slower. */
    private fun tap(v: View) {
        // currentClickTime is static, so resetting it to 0 makes the throttle treat the previous
        // tap as long past; performClick returns false when the view has no click listener, and
        // the assertion then fails.
        OnDelayClickListener.currentClickTime = 0
        assertTrue(v.performClick())
    }

    /** A toast with this text: a plain Toast, or one whose own view (the app's ToastUtils) holds it. */
    private fun toastShown(text: String): Boolean = ShadowToast.showedToast(text) ||
        ShadowToast.shownToastCount() > 0 && ShadowToast.getLatestToast()?.view?.let { allTexts(it).contains(text) } == true

    /**
     * Unlike texts, every TextView is taken whether shown or not; toastShown uses it on a toast's
     * own view.
     */
    private fun allTexts(v: View, out: MutableList<String> = ArrayList()): List<String> {
        if (v is TextView) out.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) allTexts(v.getChildAt(i), out)
        return out
    }

    /**
     * Searches from the decor view cover the activity's own window only; dialogs and popups live
     * in other windows, so tests reach them through ShadowDialog and latestPopupWindow.
     */
    private fun root(a: Activity): View = a.window.decorView

    private fun jpeg(): File {
        // nanoTime in the name gives each call its own file, so a pick of several photos has
        // distinct paths.
        val f = File(RuntimeEnvironment.getApplication().cacheDir, "pick_${System.nanoTime()}.jpg")
        // A fresh BufferedImage is all black; writing it through ImageIO makes a real JPEG the app
        // can read and upload.
        ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", f)
        return f
    }

    /** A signed-in woman whose real-person check the server approved, as the app stores it after reading her profile. */
    private fun realWoman(): JSONObject {
        val data = member(2)
        // The phone is read from what the app stored for the current session, so this must come
        // straight after member(2) signs her in.
        val phone = SP.get().getString("USER_MOBILE")
        BackendServer.approveVerification(phone, "real")
        // The approval is on the server only; the app sees it after re-reading the profile, which
        // the next line waits for, failing after 6 s.
        UserHelper.refreshUserInfo()
        assertTrue(poll { SP.get().getInt("IS_REAL", 0) == 1 })
        return data
    }

    // ---- jobs --------------------------------------------------------------------------------

    @Test
    fun fmTabShowsTheLabelsAndTheLatestPosts() {
        val poster = member(2)
        val content = "晚风很轻 " + System.nanoTime()
        // The post is published with the poster's token, then member(1) signs in the man whose
        // feed the app shows.
        publish(poster.getString("token"), "talk", mapOf("content" to content))
        member(1)

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabs = main.findViewById<TabLayout>(R.id.fm_tab_layout)!!
        // The content carries nanoTime, so an earlier test's post cannot satisfy this check.
        assertTrue(poll { tabs.tabCount == 6 && texts(root(main)).contains(content) })
        assertEquals("最新", tabs.getTabAt(0)!!.text.toString())
        assertEquals("约饭", tabs.getTabAt(1)!!.text.toString())
    }


    @Test
    fun publishProgrammeFromTheFeedOpensTheReleaseScreenWithTheChosenType() {
        member(2)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(poll { main.findViewById<TabLayout>(R.id.fm_tab_layout)!!.tabCount > 0 })

        // The publish icon opens a popup window, reached through the application shadow's latest
        // popup.
        tap(main.findViewById(R.id.iv_publish)!!)
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!
        tap(popup.contentView.findViewById(R.id.ll_publish_program)!!)
        // Waits until the row at position 1 of the shown type list is bound; the test expects that
        // row to carry the name checked as "typeName".
        assertTrue(poll { shown<RecyclerView>(root(main), R.id.rv_program_list)?.findViewHolderForAdapterPosition(1) != null })
        val list = shown<RecyclerView>(root(main), R.id.rv_program_list)!!
        tap(list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById(R.id.item_type_layout)!!)

        // nextStartedActivity returns the intent the feed started and removes it from the queue.
        val next = shadowOf(main).nextStartedActivity
        assertEquals(ReleaseProgramActivity::class.java.name, next.component!!.className)
        assertEquals("看电影", next.getStringExtra("typeName"))
    }

    @Test
    fun likeOnAPostsPageReachesTheServerAndShowsTheCount() {
        val poster = member(2)
        val token = poster.getString("token")
        val content = "一起看海 " + System.nanoTime()
        val id = publish(token, "talk", mapOf("content" to content))
        member(1)

        // type -1 opens the page as a talk post, while programme pages in this file use 0.
        val intent = Intent(RuntimeEnvironment.getApplication(), DAPActivity::class.java)
            .putExtra("activityId", id).putExtra("type", -1).putExtra("user_id", poster.getIntValue("userId"))
        val page = Robolectric.buildActivity(DAPActivity::class.java, intent).setup().get()
        assertTrue(poll { texts(root(page)).contains(content) })

        tap(shown(root(page), R.id.ll_like)!!)
        // A fresh post has no earlier likes, so one tap must bring the count to "1".
        assertTrue(poll { shown<TextView>(root(page), R.id.tv_like)!!.text.toString() == "1" })
        // The count is read back with the poster's token to confirm the like reached the server.
        assertEquals(1, api("GET", "/v2/blogArticle/$id", token).getJSONObject("data").getIntValue("likeCount"))
    }


    @Test
    fun aVerifiedWomanPublishesADynamicWithAPhoto() {
        val me = realWoman()
        val page = Robolectric.buildActivity(ReleaseDynamicActivity::class.java).setup().get()
        val content = "新的一天 " + System.nanoTime()
        page.findViewById<EditText>(R.id.et_release_dynamic_content)!!.setText(content)

        pickPhotos(page, R.id.rv_release_dynamic_list, 1)

        tap(page.findViewById(R.id.tv_release)!!)
        val mine = "/v2/userBlog/${me.getIntValue("userId")}?type=talk"
        val posts = { api("GET", mine, me.getString("token")).getJSONObject("data").getJSONArray("list") }
        // posts() makes a new request on each round; 10 s allows for the photo upload before the
        // publish call.
        assertTrue(poll(10000) { page.isFinishing && posts().size == 1 })
        val post = posts().getJSONObject(0)
        assertEquals(content, post.getString("content"))
        assertEquals(1, post.getJSONArray("images").size)
    }

    @Test
    fun aDynamicOfTextAloneIsPublished() {
        // The man is not signed in here, only the verified woman, whose feed is opened and closed.
        val me = realWoman()
        // a feed that was open and is closed again: the new post's refresh must not reach its lists
        val feed = Robolectric.buildActivity(MainActivity::class.java).setup()
        // FmListFragment instances are looked up one level down, inside the child fragment
        // managers of the main activity's fragments.
        val lists = { feed.get().supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<FmListFragment>() }
        // Waits for any list to finish loading so the feed has been fully live before it is
        // destroyed.
        assertTrue(poll { lists().any { it.isLoadDateSuccess() } })
        feed.pause().stop().destroy()
        val page = Robolectric.buildActivity(ReleaseDynamicActivity::class.java).setup().get()
        page.findViewById<EditText>(R.id.et_release_dynamic_content)!!.setText("只有文字")
        tap(page.findViewById(R.id.tv_release)!!)
        val mine = "/v2/userBlog/${me.getIntValue("userId")}?type=talk"
        assertTrue(poll(10000) { page.isFinishing && api("GET", mine, me.getString("token")).getJSONObject("data").getJSONArray("list").size == 1 })
        // poll returns false only if the failure text never shows during the whole 2 s, which
        // assertFalse requires.
        assertFalse(poll(2000) { TestSession.latestToast() == "请求失败" })
    }

    /** Taps the "Add" tile of a photo grid; the picker answers with [count] photos. */
    private fun pickPhotos(page: Activity, grid: Int, count: Int) {
        val tiles = page.findViewById<RecyclerView>(grid)!!
        // Waits until the tile at position 0, the "Add" tile, is bound.
        assertTrue(poll { tiles.findViewHolderForAdapterPosition(0) != null })
        // the picker ignores an open less than 800 ms after the last one; a user's taps are slower
        com.luck.picture.lib.tools.DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0)
        // The tap starts the picker for a result; the next two lines stand in for the user's
        // choice.
        tap(tiles.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.imageView)!!)
        // Each photo gets its own JPEG file and an image MIME type so the page accepts it.
        val photos = ArrayList((1..count).map { LocalMedia().apply { path = jpeg().path; mimeType = "image/jpeg" } })
        // The intent the tile started is taken and answered with RESULT_OK and the photos packed
        // as the picker packs them, so the page's result handling runs as after a real pick.
        shadowOf(page).receiveResult(shadowOf(page).nextStartedActivityForResult.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(photos))
    }

    @Test
    fun aVerifiedWomanPublishesAProgrammeWithTwoPhotos() {
        val me = realWoman()
        // The type list is passed empty; the type is given by name and classify id.
        val intent = Intent(RuntimeEnvironment.getApplication(), ReleaseProgramActivity::class.java).putExtra("typeName", "约饭")
            .putExtra("activityClassifyId", "dinner").putExtra("typeList", ArrayList<com.norvebex.wwh.entity.FmBannerEntity.DataBean>())
        val page = Robolectric.buildActivity(ReleaseProgramActivity::class.java, intent).setup().get()
        // place, hoped-for people, date and time as their pickers write them
        mapOf(R.id.tv_release_program_address to "南山区", R.id.tv_release_program_expect to "不限",
            R.id.tv_release_program_start to "2030-06-01", R.id.tv_release_program_end to "晚上")
            .forEach { (id, text) -> page.findViewById<TextView>(id)!!.text = text }
        // Two photos are picked, and the test checks later that both were uploaded.
        pickPhotos(page, R.id.rv_release_program_list, 2)
        // earlier tests' main screens would reload their feeds on the release: their photo grids re-lay out every frame
        com.norvebex.wwh.listener.RequireActivity.arrayList?.clear()

        tap(page.findViewById(R.id.tv_release)!!)
        val mine = "/v2/userBlog/${me.getIntValue("userId")}?type=activity"
        val posts = { api("GET", mine, me.getString("token")).getJSONObject("data").getJSONArray("list") }
        // Only the server is polled here; the page may still be open when the post appears.
        assertTrue(poll(10000) { posts().size == 1 })
        // Each image URL is cut after ".example/", and the rest is used as the object key in the
        // bucket.
        val images = posts().getJSONObject(0).getJSONArray("images").map { it.toString().substringAfter(".example/") }
        assertEquals(2, images.size)
        // Every key must name an object the upload stored.
        images.forEach { assertTrue(BackendServer.ossObject("app-bucket", it) != null) }
    }

    @Test
    fun aReportWithAPhotoUploadsItAndIsAccepted() {
        val she = member(2)
        // The man is signed in last, so the app reports her as him.
        member(1)
        val intent = Intent(RuntimeEnvironment.getApplication(), com.norvebex.wwh.activity.ReportUserActivity::class.java)
            .putExtra("user_id", she.getIntValue("userId"))
        val page = Robolectric.buildActivity(com.norvebex.wwh.activity.ReportUserActivity::class.java, intent).setup().get()
        // ll_report_layout4 is the reason row; the expected toast is the success text.
        submitWithOnePhoto(page, R.id.ll_report_layout4, "照片不是本人", "举报成功")
    }

    /** Fills the report-style form of [page] (reason, remark, one photo) and submits it: it closes with [toast],
     *  and the one photo it uploaded is in the OSS stand-in. */
    private fun submitWithOnePhoto(page: Activity, reason: Int, remark: String, toast: String) {
        // The reason row is tapped before the remark and photo, matching the form's order.
        tap(page.findViewById(reason)!!)
        page.findViewById<EditText>(R.id.et_report_remark)!!.setText(remark)
        pickPhotos(page, R.id.rv_report_list, 1)
        tap(page.findViewById(R.id.tv_report_submission)!!)
        // Both the page closing and the toast are required, so a closed page with no success
        // message fails.
        assertTrue(poll(10000) { page.isFinishing && toastShown(toast) })
        // the OSS object of each upload, as the app logs it
        val uploads = ShadowLog.getLogsForTag("111").map { it.msg }.filter { it.contains("/image/activity/") }
        // Exactly one upload path is logged for the one photo.
        assertEquals(1, uploads.size)
        // The object key is rebuilt from the part after "/image/activity/" in the logged path.
        assertTrue(BackendServer.ossObject("app-bucket", "image/activity/" + uploads[0].substringAfter("/image/activity/")) != null)
    }

    @Test
    fun theOperatorRecommendsAUserFromTheProfileMenuWithAReasonAndAPhoto() {
        val she = member(2)
        // The seeded operator signs in after her, so the app acts as the operator.
        TestSession.logIn("13800000006", "pass1234", 1) // 老周, the seed's operator
        val page = profile(she.getIntValue("userId"))
        assertTrue(poll { page.findViewById<View>(R.id.iv_user_details_more)!!.isShown })
        // the entry shows once the server has said this user is an operator
        assertTrue(poll {
            // Each round reopens the menu and reads the entry afresh, so the test keeps retrying
            // until the operator answer has arrived.
            tap(page.findViewById(R.id.iv_user_details_more)!!)
            shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!.contentView
                .findViewById<View>(R.id.tv_user_details_more_recommend)!!.visibility == View.VISIBLE
        })
        tap(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!.contentView.findViewById(R.id.tv_user_details_more_recommend)!!)
        // The recommend screen is built from the intent the profile started, with its extras.
        val recommend = Robolectric.buildActivity(com.norvebex.wwh.activity.RecommendUserActivity::class.java,
            shadowOf(page).nextStartedActivity).setup().get()
        // Same form helper as the report, with the first reason row and a different success toast.
        submitWithOnePhoto(recommend, R.id.ll_report_layout1, "真诚靠谱", "推荐成功")
    }

    @Test
    fun aPostsLabelChipSwitchesTheFeedToThatLabel() {
        member(1)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabs = main.findViewById<TabLayout>(R.id.fm_tab_layout)!!
        // Waits for all six tabs and at least one shown label chip on a post.
        assertTrue(poll { tabs.tabCount == 6 && shown<TextView>(root(main), R.id.tv_class) != null })
        val chip = shown<TextView>(root(main), R.id.tv_class)!!
        // The chip's decoration is stripped to get the label, e.g. "# 约饭 >" becomes "约饭".
        val label = chip.text.toString().removePrefix("# ").removeSuffix(" >")
        tap(chip)
        // first throws when no tab carries that label, which fails the test.
        val page = (0 until tabs.tabCount).first { tabs.getTabAt(it)!!.text.toString() == label }
        // The label must not be the first tab, so switching is actually observed.
        assertTrue(page > 0)
        assertEquals(page, main.findViewById<androidx.viewpager.widget.ViewPager>(R.id.fm_view_pager)!!.currentItem)
    }

    private fun profile(userId: Int): com.norvebex.wwh.activity.UserDetailsActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), com.norvebex.wwh.activity.UserDetailsActivity::class.java)
            .putExtra("userId", userId.toString())
        return Robolectric.buildActivity(com.norvebex.wwh.activity.UserDetailsActivity::class.java, intent).setup().get()
    }


    @Test
    fun aProfileShowsItsOwnerAndTheLikeReachesTheServer() {
        val she = member(2)
        // Her nickname is read from the server with her own token, before the man signs in.
        val name = api("GET", "/v2/person/${she.getIntValue("userId")}", she.getString("token")).getJSONObject("data")
            .getJSONObject("target").getString("nickname")
        val me = member(1)
        val page = profile(she.getIntValue("userId"))
        assertTrue(poll { page.findViewById<TextView>(R.id.tv_user_details_tile)!!.text.toString() == name })

        tap(page.findViewById(R.id.fl_like)!!)
        // Queried with his token, so likeTarget reflects his like of her.
        val person = { api("GET", "/v2/person/${she.getIntValue("userId")}", me.getString("token")).getJSONObject("data") }
        assertTrue(poll { person().getBooleanValue("likeTarget") })
    }

    @Test
    fun blacklistFromTheProfileMenuAddsAndRemoves() {
        val she = member(2)
        val me = member(1)
        val page = profile(she.getIntValue("userId"))
        val person = { api("GET", "/v2/person/${she.getIntValue("userId")}", me.getString("token")).getJSONObject("data") }
        assertTrue(poll { page.findViewById<View>(R.id.iv_user_details_more)!!.isShown })
        // poll with a false condition just runs the looper for about 400 ms; its result is
        // ignored.
        poll(400) { false } // the profile's own answer arrives after the page shows

        tap(page.findViewById(R.id.iv_user_details_more)!!)
        var menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!.contentView
        val black = menu.findViewById<TextView>(R.id.tv_user_details_more_blacklist)!!
        // Before blacklisting, the menu entry shows the add label.
        assertEquals("拉黑", black.text.toString())
        tap(black)
        // The confirm button is inside the page's own window, so it is found from the decor view.
        tap(shown(root(page), R.id.blacklist_ok)!!)
        assertTrue(poll { person().getBooleanValue("blackTarget") })
        poll(400) { false } // the app's own answer arrives just after the server's change

        // The menu is reopened and its content reread, since the label is set when it opens.
        tap(page.findViewById(R.id.iv_user_details_more)!!)
        menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!.contentView
        assertEquals("移除", menu.findViewById<TextView>(R.id.tv_user_details_more_blacklist)!!.text.toString())
        tap(menu.findViewById(R.id.tv_user_details_more_blacklist)!!)
        // A second tap on the same entry removes her, which the server reflects.
        assertTrue(poll { !person().getBooleanValue("blackTarget") })
    }


    @Test
    fun pastTheDailyViewLimitAManWithoutVipGetsTheLimitDialog() {
        // Fifteen women plus one more, then the man signs in as the app's user.
        val others = (1..15).map { member(2).getIntValue("userId") }
        val last = member(2).getIntValue("userId")
        val me = member(1)
        // 第 12 位时提示还能看 3 位，页面照常打开
        others.take(11).forEach { api("GET", "/v2/person/$it", me.getString("token")) }
        val twelfth = profile(others[11])
        // After the twelfth view the dialog says three are left, consistent with fifteen a day.
        assertTrue(poll { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.frequency_title)?.text.toString() == "你今天还能查看3位女士" })
        assertFalse(twelfth.isFinishing)
        // drop(12) views the 13th to 15th, so opening last is the 16th and exceeds the limit.
        others.drop(12).forEach { api("GET", "/v2/person/$it", me.getString("token")) }
        val page = profile(last)
        assertTrue(poll { texts(root(page)).contains("查看次数已达上限啦\n开通会员即可免费查看") })
        tap(shown(root(page), R.id.tv_become_vip)!!)
        // The VIP button opens OpenVipActivity and closes the capped profile.
        assertEquals(com.norvebex.wwh.activity.OpenVipActivity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)
        assertTrue(page.isFinishing)
    }

    /** The gift sheet on her profile, as its gift button opens it; returns the sheet and what it hands back. */
    private fun giftSheet(herId: Int): Pair<com.norvebex.wwh.dialog.GiftDialog, MutableList<String>> {
        val page = profile(herId)
        val back = ArrayList<String>()
        // The sheet is built directly on her profile page with her id as a string; its callback
        // adds each value handed back to back.
        val sheet = com.norvebex.wwh.dialog.GiftDialog(page, herId.toString(), "") { back.add(it) }
        sheet.show()
        val gold = sheet.findViewById<TextView>(R.id.gold_tv)!!
        // The balance text appears once the wallet has loaded.
        assertTrue(poll { gold.text.startsWith("可用颜值币") })
        // the first gift (玫瑰, 10 coins) on the first page
        val pages = sheet.findViewById<RecyclerView>(R.id.gift_rv)!!
        // gift_rv holds one page per item, each with its own RecyclerView of gifts; waits until
        // the first gift of the first page is bound.
        assertTrue(poll { pages.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<RecyclerView>(R.id.rv_gift_page)?.findViewHolderForAdapterPosition(0) != null })
        pages.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<RecyclerView>(R.id.rv_gift_page)!!
            .findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        tap(sheet.findViewById(R.id.reward_tv)!!)
        return sheet to back
    }


    @Test
    fun aGiftWithoutEnoughCoinsOpensTheRechargeSheet() {
        val she = member(2)
        val me = member(1)
        val (sheet, back) = giftSheet(she.getIntValue("userId"))
        // A new man has no coins, so the reward closes the sheet and shows the low-balance toast.
        assertTrue(poll { ShadowToast.showedToast("颜值币余额不足") && !sheet.isShowing })
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(R.id.rv_recharge_list) != null)
        assertTrue(back.isEmpty())
        // Nothing was charged: the wallet still holds 0.
        assertEquals(0, api("GET", "/v2/chatter/gift", me.getString("token")).getJSONObject("data").getJSONObject("wallet").getIntValue("gold"))
    }

    @Test
    fun aGiftWithEnoughCoinsIsPaid() {
        val she = member(2)
        val me = member(1)
        // The current user's wallet is set to 100 coins directly on the server before the sheet
        // loads it.
        BackendServer.setWallet(SP.get().getString("USER_MOBILE"), 100, 0.0)
        val (sheet, back) = giftSheet(she.getIntValue("userId"))
        assertTrue(poll { back.size == 1 && !sheet.isShowing })
        // 100 minus the first gift's 10 coins leaves 90.
        assertEquals(90, api("GET", "/v2/chatter/gift", me.getString("token")).getJSONObject("data").getJSONObject("wallet").getIntValue("gold"))
    }

    @Test
    fun aChatUnlockWithoutEnoughCoinsOpensTheRechargeSheet() {
        val him = member(1)
        // The verified woman signs in last, so she views his profile.
        realWoman()
        val page = profile(him.getIntValue("userId"))
        // Waits until the page has its profile data, which the message button needs.
        assertTrue(poll { page.userDetailsData != null })
        tap(page.findViewById(R.id.tv_user_details_send_news)!!)
        // The unlock dialog's pay button; with no coins the recharge sheet must follow.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_pay)!!)
        assertTrue(poll { ShadowDialog.getLatestDialog().findViewById<View>(R.id.rv_recharge_list) != null })
    }

    @Test
    fun aReplyToACommentGoesToTheCommenter() {
        val he = member(1)
        val poster = member(2)
        val id = publish(poster.getString("token"), "talk", mapOf("content" to "今晚的月亮"))
        // He comments through the API, so the page loads with one comment.
        api("POST", "/v1/activityComment", he.getString("token"), mapOf("activity_id" to "$id", "comment" to "真好看"))
        val intent = Intent(RuntimeEnvironment.getApplication(), DAPActivity::class.java)
            .putExtra("activityId", id).putExtra("type", -1).putExtra("user_id", poster.getIntValue("userId"))
        val page = Robolectric.buildActivity(DAPActivity::class.java, intent).setup().get()
        var comment: TextView? = null
        // The assignment inside the condition keeps the found view for the steps after the poll.
        assertTrue(poll { comment = allViews(root(page)).filterIsInstance<TextView>().firstOrNull { it.text.endsWith("：真好看") }; comment != null })
        // 点评论内容回复评论的人
        val text = comment!!.text as android.text.Spanned
        // The first clickable span that does not start at index 0 is invoked directly, as a tap on
        // it would.
        text.getSpans(0, text.length, android.text.style.ClickableSpan::class.java).first { text.getSpanStart(it) > 0 }.onClick(comment!!)
        page.findViewById<EditText>(R.id.et_release_comment_content)!!.setText("谢谢")
        tap(page.findViewById(R.id.tv_release_comment)!!)
        val comments = { api("GET", "/v2/blogArticle/$id", poster.getString("token")).getJSONObject("data").getJSONArray("comments") }
        // Two comments: his and the poster's reply.
        assertTrue(poll { comments().size == 2 })
        // The reply, second in the list, must be addressed to him.
        assertEquals(he.getIntValue("userId"), comments().getJSONObject(1).getIntValue("toUserId"))
    }

    /** A programme of a new woman, and the man (阿杰, the seed's VIP) on her programme's page. */
    @Test
    fun aVipManSignsUpForAProgrammeWithAPhoto() {
        val poster = member(2)
        val id = publish(poster.getString("token"), "activity", mapOf("labelCode" to "dinner", "cityId" to "440300",
            "activityTime" to "2030-06-01", "content" to "周末约饭"))
        // The seeded VIP man signs in after she publishes, so the app acts as him.
        val me = TestSession.logIn("13800000002", "pass1234", 1)
        UserHelper.refreshUserInfo()
        // Waits until the app has stored his VIP flag, which the sign-up checks.
        assertTrue(poll { SP.get().getInt("IS_VIP", 0) == 1 })
        val page = details(id, 0, poster.getIntValue("userId"))
        assertTrue(poll { shown<View>(root(page), R.id.ll_sign_up) != null })

        tap(shown(root(page), R.id.ll_sign_up)!!)
        // The picker's throttle is cleared, as in pickPhotos, because the dialog opens the picker.
        com.luck.picture.lib.tools.DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0)
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // idle runs the work the dialog's button posted, so the picker's start is queued before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle()
        val photo = arrayListOf(LocalMedia().apply { path = jpeg().path; mimeType = "image/jpeg" })
        shadowOf(page).receiveResult(shadowOf(page).nextStartedActivityForResult.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(photo))
        val signs = { api("GET", "/v2/blogArticle/$id", poster.getString("token")).getJSONObject("data").getJSONArray("signs") }
        assertTrue(poll(10000) { signs().size == 1 })
        // The server records the sign-up under his user id.
        assertEquals(me.getIntValue("userId"), signs().getJSONObject(0).getIntValue("user_id"))
        // The image URL is cut after ".example/" to give the bucket key checked next.
        val image = signs().getJSONObject(0).getString("image").substringAfter(".example/")
        assertTrue(BackendServer.ossObject("app-bucket", image) != null)
    }

    @Test
    fun theOwnerDeletesHerDynamicFromItsPage() {
        val me = member(2)
        val id = publish(me.getString("token"), "talk", mapOf("content" to "要删掉的动态"))
        // She is the signed-in owner, so her page offers the more menu.
        val page = details(id, -1, me.getIntValue("userId"))
        assertTrue(poll { shown<View>(root(page), R.id.ll_more) != null })

        tap(shown(root(page), R.id.ll_more)!!)
        val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!.contentView
        val delete = menu.findViewById<TextView>(R.id.tv_delete_trends)!!
        assertEquals("删除动态", delete.text.toString())
        tap(delete)
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming the delete closes the page.
        assertTrue(poll { page.isFinishing })
        val mine = api("GET", "/v2/userBlog/${me.getIntValue("userId")}", me.getString("token"))
        // Her list, queried without a type, is empty afterwards.
        assertEquals(0, mine.getJSONObject("data").getJSONArray("list").size)
    }

    private fun details(id: Int, type: Int, userId: Int): DAPActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), DAPActivity::class.java)
            .putExtra("activityId", id).putExtra("type", type).putExtra("user_id", userId)
        return Robolectric.buildActivity(DAPActivity::class.java, intent).setup().get()
    }

    @Test
    fun myDynamicsAndMyProgrammesListsEachShowWhatIPublishedOfTheirKind() {
        val me = member(2)
        val talk = "我的动态 " + System.nanoTime()
        val programme = "我的节目 " + System.nanoTime()
        publish(me.getString("token"), "talk", mapOf("content" to talk))
        publish(me.getString("token"), "activity", mapOf("labelCode" to "dinner", "cityId" to "440300",
            "activityTime" to "2030-06-01", "content" to programme))
        val dynamics = Robolectric.buildActivity(com.norvebex.wwh.activity.DynamicActivity::class.java).setup().get()
        assertTrue(poll { texts(root(dynamics)).contains(talk) })
        // Checked after the wanted post appears, so the list has loaded when the other kind is
        // confirmed absent.
        assertFalse(texts(root(dynamics)).contains(programme))
        val programmes = Robolectric.buildActivity(com.norvebex.wwh.activity.ProgramActivity::class.java).setup().get()
        assertTrue(poll { texts(root(programmes)).contains(programme) })
        assertFalse(texts(root(programmes)).contains(talk))
    }

    @Test
    fun myOwnProfileOpensTheListOfWhatIPublished() {
        val me = member(2)
        val talk = "我的动态 " + System.nanoTime()
        publish(me.getString("token"), "talk", mapOf("content" to talk))
        publish(me.getString("token"), "activity", mapOf("labelCode" to "dinner", "cityId" to "440300",
            "activityTime" to "2030-06-01", "content" to "我的节目"))
        val page = profile(me.getIntValue("userId"))
        assertTrue(poll { page.userDetailsData != null })
        // The blogs entry starts UserBlogActivity, built next from that intent.
        tap(page.findViewById(R.id.ll_blogs)!!)
        val blogs = Robolectric.buildActivity(com.norvebex.wwh.activity.UserBlogActivity::class.java, shadowOf(page).nextStartedActivity).setup().get()
        assertTrue(poll { texts(root(blogs)).containsAll(listOf(talk, "我的节目")) })
    }

    /**
     * Lists every view in pre-order, shown or not, starting with v itself.
     */
    private fun allViews(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { allViews(v.getChildAt(it)) } else emptyList()

    // ---- rules -------------------------------------------------------------------------------


    @Test
    fun aManWithoutVipIsAskedToBecomeVipAndNothingIsPublished() {
        val me = member(1)
        val page = Robolectric.buildActivity(ReleaseDynamicActivity::class.java).setup().get()
        page.findViewById<EditText>(R.id.et_release_dynamic_content)!!.setText("想发一条动态")
        tap(page.findViewById(R.id.tv_release)!!)
        // One step of 600 ms of looper time lets the page act on the tap before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

        assertTrue(texts(root(page)).contains("开通会员免费发布动态"))
        // The page stays open and nothing reaches the server.
        assertFalse(page.isFinishing)
        val mine = api("GET", "/v2/userBlog/${me.getIntValue("userId")}", me.getString("token"))
        assertEquals(0, mine.getJSONObject("data").getJSONArray("list").size)
    }

    @Test
    fun aWomanCannotSignUpForAnotherWomansProgramme() {
        val poster = member(2)
        val id = publish(poster.getString("token"), "activity", mapOf("labelCode" to "dinner", "cityId" to "440300",
            "activityTime" to "2030-06-01", "content" to ""))
        // A second woman signs in, so she is the one trying to sign up.
        member(2)
        val intent = Intent(RuntimeEnvironment.getApplication(), DAPActivity::class.java)
            .putExtra("activityId", id).putExtra("type", 0).putExtra("user_id", poster.getIntValue("userId"))
        val page = Robolectric.buildActivity(DAPActivity::class.java, intent).setup().get()
        assertTrue(poll { shown<View>(root(page), R.id.ll_sign_up) != null })

        tap(shown(root(page), R.id.ll_sign_up)!!)
        assertTrue(poll { toastShown("女士无法报名或查看其它女士节目") })
        // No screen was started: nextStartedActivity returns null.
        assertEquals(null, shadowOf(page).nextStartedActivity)
        // The server still has no sign-ups for the programme.
        assertEquals(0, api("GET", "/v2/blogArticle/$id", poster.getString("token")).getJSONObject("data").getJSONArray("signs").size)
    }
}
