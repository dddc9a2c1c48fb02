/*
 * Drives MainActivity and the screens it opens against BackendServer. It covers the tabs, the home
 * list's like button, paging then filtering, the location report, gift banners over the long
 * connection, and video calls in both directions. In the calls, TRTCCloud and
 * V2TIMSignalingManager static calls let the test act as the other party. Setup clears the click
 * debounce and the static MainActivity.mainActivity and grants location permissions; teardown
 * clears the location property. Server replies arrive off the main thread, so every check goes
 * through waitFor, which idles the main looper and returns the first non-null value it sees.
 */
package com.norvebex.wwh

import android.Manifest
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.chad.library.adapter.base.BaseQuickAdapter
import com.norvebex.base.utils.OnDelayClickListener
import com.norvebex.base.utils.SP
import com.norvebex.wwh.activity.MainActivity
import com.norvebex.wwh.fragment.ChatFragment
import com.norvebex.wwh.fragment.HomeFragment
import com.norvebex.wwh.utils.Token
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import android.content.DialogInterface
import com.norvebex.wwh.video.VideoCallActivity
import com.tencent.trtc.TRTCCloud
import android.widget.TextView
import com.norvebex.wwh.websocket.JWebSocketClientService
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.norvebex.base.BaseRA
import com.norvebex.wwh.activity.MoreActivity
import com.norvebex.wwh.activity.QuickPairActivity
import com.norvebex.wwh.callbase.CallService
import com.norvebex.wwh.video.videolayout.TRTCVideoLayoutManager
import com.tencent.imsdk.v2.V2TIMSignalingInfo
import com.tencent.imsdk.v2.V2TIMSignalingManager
import android.app.Activity
import android.app.Service
import com.norvebex.wwh.entity.HomeEntity

/** The main screen: its tabs, the location report, the home list and what the long connection brings. */
@RunWith(RobolectricTestRunner::class)
class MainTest {

    @Before
    fun start() {
        BackendServer.start()
        OnDelayClickListener.currentClickTime = 0 // the app ignores taps under 500 ms apart, across screens
        // Resets the static reference so no MainActivity left from an earlier test is seen by this
        // one.
        MainActivity.mainActivity = null
        // Granted before any MainActivity is built, so no test depends on a permission result
        // arriving.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    @After
    fun end() {
        // Clears the location that mainScreenReportsTheNetworkLocation sets as a system property,
        // which would otherwise persist into later tests in the same JVM.
        System.clearProperty("amap.stub.location")
    }

    /**
     * Returns the first non-null result of value within 8 s and otherwise throws an AssertionError
     * naming what. Callers turn a condition into this form with takeIf, so a false condition reads
     * as null and keeps the loop going.
     */
    private fun <T> waitFor(what: String, value: () -> T?): T {
        val end = System.currentTimeMillis() + 8000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /**
     * Zeroing currentClickTime before each click lets two taps made back to back in a test both
     * register.
     */
    private fun tap(view: View) {
        OnDelayClickListener.currentClickTime = 0
        view.performClick()
    }

    /**
     * A fragment can be attached yet hidden, so a tab counts as shown only when its fragment is
     * present and not hidden.
     */
    private fun shown(main: MainActivity, type: Class<*>) =
        main.supportFragmentManager.fragments.any { type.isInstance(it) && !it.isHidden }

    @Test
    fun tabsSwitchTheHostedFragmentsAndTheHomeTabListsUsersToLike() {
        TestSession.signIn(sex = 1)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        tap(main.findViewById(R.id.ll_main_layout)!!)
        assertTrue(shown(main, ChatFragment::class.java))
        tap(main.findViewById(R.id.ll_main_layout2)!!)
        assertTrue(shown(main, HomeFragment::class.java))
        assertTrue(!shown(main, ChatFragment::class.java))

        // The list view belongs to HomeFragment's layout and exists only once that view is built,
        // so it is awaited rather than looked up once.
        val list = waitFor("home list view") { main.findViewById<RecyclerView>(R.id.user_list_view) }
        val adapter = waitFor("home list") { (list.adapter as BaseQuickAdapter<*, *>).takeIf { it.data.isNotEmpty() } }
        // A RecyclerView creates no view holders until it is measured and laid out; without this,
        // findViewHolderForAdapterPosition(0) returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        tap(first.findViewById(R.id.item_home_collection)!!)
        // Polls the server's like list until it is non-empty, then requires exactly one entry for
        // the single tap.
        val liked = waitFor("like on the server") {
            Api.call("GET", "/v1/people/like", token = Token.getToken()).getJSONObject("data").getJSONArray("list").takeIf { it.size > 0 }
        }
        assertEquals(1, liked.size)
    }

    @Test
    fun aFilterAppliedAfterLoadMoreListsTheFirstPageOfTheFilteredUsers() {
        // Sixteen women are registered so the first page (limit 15) is full and a sixteenth user
        // spills onto page two. The nanoTime suffix keeps nicknames apart between runs.
        repeat(16) {
            val token = Api.register(TestSession.newPhone(), "114.05", "22.54")
            Api.call("PUT", "/v2/gender", mapOf("sex" to "2"), token)
            Api.call("PUT", "/v2/profile", mapOf("nickname" to "她$it-" + System.nanoTime() % 100000000), token)
        }
        TestSession.signIn(sex = 1)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        tap(main.findViewById(R.id.ll_main_layout2)!!)
        val list = waitFor("home list view") { main.findViewById<RecyclerView>(R.id.user_list_view) }
        // At least 15 rows means the first full page has arrived.
        val adapter = waitFor("a full first page") { (list.adapter as BaseRA).takeIf { it.data.size >= 15 } }
        // scrolled to the end, the last row asks for the next page
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        // scrollToPosition takes effect only at the next layout, which is why layout follows it
        // here.
        list.scrollToPosition(adapter.data.size - 1)
        list.layout(0, 0, 1080, 1920)
        // More than 15 rows shows that page two was appended to page one.
        waitFor("the second page") { adapter.data.size.takeIf { it > 15 } }

        // The navigation icon starts MoreActivity for a result. The test builds that screen from
        // the captured intent and chooses online-first. It then hands the result back with
        // receiveResult, because Robolectric does not deliver results between activities on its
        // own.
        tap(main.findViewById(R.id.iv_home_navigation)!!)
        val request = shadowOf(main).nextStartedActivityForResult.intent
        val more = Robolectric.buildActivity(MoreActivity::class.java, request).setup().get()
        tap(more.findViewById(R.id.tv_more_priority_yes)!!)
        tap(more.findViewById(R.id.tv_more_ok)!!)
        shadowOf(main).receiveResult(request, shadowOf(more).resultCode, shadowOf(more).resultIntent)
        // The expected rows come straight from the server with online=1, page=1 and limit=15. The
        // wait compares userIds in order, so it passes only once the adapter has replaced the two
        // appended pages with the filtered first page.
        val firstPage = Api.call("GET", "/v2/userTribe?sex=2&city=0&online=1&option=-1&page=1&limit=15&keyword=", token = Token.getToken())
            .getJSONObject("data").getJSONArray("list").map { (it as JSONObject).getIntValue("userId") }
        waitFor("the filtered first page") {
            adapter.data.map { (it.itemProvider.data as HomeEntity.DataBean.ListBean).userId }.takeIf { it == firstPage }
        }
    }

    @Test
    fun mainScreenReportsTheNetworkLocation() {
        val phone = TestSession.newPhone()
        val me = TestSession.signIn(phone, sex = 1)
        val viewer = Api.register(TestSession.newPhone(), "113.9", "22.5")
        // The property is a longitude, latitude and city. The coordinates match the viewer's
        // registered 113.9, 22.5, so the distance the viewer sees is 0.0km once the location has
        // been reported.
        System.setProperty("amap.stub.location", "113.9,22.5,深圳市")
        Robolectric.buildActivity(MainActivity::class.java).setup()

        // My profile shows "0.0km" to the viewer only after the main screen has sent the location
        // to the server.
        waitFor("location on the server") {
            Api.call("GET", "/v2/person/" + me.getIntValue("userId"), token = viewer).getJSONObject("data")
                .takeIf { it.toJSONString().contains("\"0.0km\"") }
        }
        assertEquals("深圳市", SP.get().getString("positionCity"))
    }

    @Test
    fun videoCallFromTheAppConnectsWhenTheOtherSideEntersAndEndsWhenItLeaves() {
        val phone = TestSession.newPhone()
        val me = TestSession.signIn(phone, sex = 1)
        // Funds the caller with 1000 coins and no cash before the call starts.
        BackendServer.setWallet(phone, 1000, 0.0)
        val otherId = newUserId()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        val self = VideoCallActivity.UserInfo().apply { userId = me.getString("userId"); userName = ""; userAvatar = "" }
        val callee = VideoCallActivity.UserInfo().apply { userId = otherId; userName = "对方"; userAvatar = "" }
        // The room is given as the string "12345678"; the same number is used as an Int in the
        // remoteUserEnter and remoteUserLeave calls below.
        VideoCallActivity.startCallSomeone(main, self, arrayListOf(callee), "12345678", true)
        val call = Robolectric.buildActivity(VideoCallActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // little_ll stays hidden until the callee enters the room, which gives the test a visible
        // sign of the connection.
        assertEquals(View.GONE, call.findViewById<View>(R.id.little_ll)!!.visibility)

        TRTCCloud.remoteUserEnter(12345678, otherId, true, true)
        waitFor("call connected") { call.findViewById<View>(R.id.little_ll)!!.takeIf { it.visibility == View.VISIBLE } }
        TRTCCloud.remoteUserLeave(12345678, otherId)
        waitFor("call closed") { call.isFinishing.takeIf { it } }
    }

    /** Runs the service of [type] that the app asked to start (Robolectric runs none by itself). */
    private fun <T : Service> runStarted(type: Class<T>) {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val intent = generateSequence { app.nextStartedService }.first { it.component?.className == type.name }
        Robolectric.buildService(type, intent).create().startCommand(0, 1)
    }

    /** Runs the long-connection service the app started for the signed-in user; waits until the stand-in holds it. */
    private fun connectService(phone: String) {
        runStarted(JWebSocketClientService::class.java)
        // connected turns true once the server holds this phone's connection; later pushes depend
        // on that.
        waitFor("long connection") { BackendServer.connected(phone).takeIf { it } }
    }

    /** Signs a woman in on the main screen, which signs the call engine in; runs the call service it starts. */
    private fun signedInForCalls(): String {
        val me = TestSession.signIn(sex = 2).getString("userId")
        Robolectric.buildActivity(MainActivity::class.java).setup()
        runStarted(CallService::class.java)
        return me
    }

    /**
     * Registers at fixed coordinates, then logs in only to read the new userId as a string.
     */
    private fun newUserId(phone: String = TestSession.newPhone()): String {
        Api.register(phone, "114.05", "22.54")
        return Api.loginData(phone).getString("userId")
    }

    /** The status text (空闲, 忙碌, 离线) of the chatter called [nickname] in the chatter list that [token]'s user sees. */
    private fun chatterStatus(nickname: String, token: String?): String =
        Api.call("GET", "/v2/chatter/list?limit=100", token = token).getJSONObject("data").getJSONArray("chatterList")
            .map { it as com.alibaba.fastjson.JSONObject }.first { it.getString("nickname") == nickname }.getString("status_text")

    /** The call screen that [from] started (by default the call service, for an invitation), past the permission screens. */
    private fun callScreen(from: Activity? = null): VideoCallActivity = Robolectric.buildActivity(VideoCallActivity::class.java, waitFor("call screen") {
        // Drains started activities from from, or from the application when from is null, because
        // an activity started by a service is recorded on the application. Intents for other
        // screens are discarded until the call screen's intent appears.
        generateSequence { (from?.let { shadowOf(it) } ?: shadowOf(RuntimeEnvironment.getApplication())).nextStartedActivity }
            .firstOrNull { it.component?.className == VideoCallActivity::class.java.name }
    }).setup().get()

    @Test
    fun aManAnsweringHerQuickPairRingsHerPhoneWhichJoinsHerRoomAtOnceAndHerHangUpFreesHim() {
        val me = signedInForCalls()
        val pair = Robolectric.buildActivity(QuickPairActivity::class.java).setup().get()
        tap(pair.findViewById(R.id.btn_quick)!!)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.apply_ok)!!.performClick()
        val nickname = "速配$me"
        Api.call("PUT", "/v2/profile", mapOf("nickname" to nickname), Token.getToken()) // listed once her profile is complete
        // Opening her room returns the roomId that both his connect call and his invitation refer
        // to.
        val room = Api.call("POST", "/v2/chatter/open", token = Token.getToken()).getJSONObject("data").getIntValue("roomId")
        val manPhone = TestSession.newPhone()
        val man = newUserId(manPhone)
        BackendServer.setWallet(manPhone, 100, 0.0)
        val manToken = Api.loginData(manPhone).getString("token")

        // his phone joins and calls her room as the app does when he answers her invitation
        Api.call("POST", "/v2/chatter/connect", mapOf("roomId" to "$room"), manToken)
        // The invitation's JSON carries call_type 2 and her room id; her app is expected to answer
        // it and open the call screen without a tap.
        V2TIMSignalingManager.inviteAs(man, me, """{"call_type":2,"room_id":$room}""")
        val call = callScreen()
        // The invitation's action type must already be accept, so she joined without any answer
        // step.
        assertEquals(V2TIMSignalingInfo.SIGNALING_ACTION_TYPE_ACCEPT_INVITE, V2TIMSignalingManager.invitationTo(me)!!.actionType)
        TRTCCloud.remoteUserEnter(room, man, true, true)
        // findCloudViewView returns a view only once his video has a place in her layout, so
        // non-null means it is shown.
        waitFor("his video in her call") { call.findViewById<TRTCVideoLayoutManager>(R.id.trtc_layout_manager)!!.findCloudViewView(man) }
        assertTrue(BackendServer.inCall(manPhone))
        tap(call.findViewById(R.id.hang_up_iv)!!)
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE)!!.performClick()
        waitFor("call ended") { call.isFinishing.takeIf { it } }
        waitFor("him out of her room") { (!BackendServer.inCall(manPhone)).takeIf { it } }
        // Once he has left her room, her listing as he sees it is back to 空闲.
        assertEquals("空闲", chatterStatus(nickname, manToken))
    }

    @Test
    fun anInvitationToALongRoomWaitsForAnAnswerAndClosesOnARefusalOrTheCallersCancel() {
        val me = signedInForCalls()
        val callerPhone = TestSession.newPhone()
        val caller = newUserId(callerPhone)
        // The caller has 250 coins, and the wait below expects that number in the text of the view
        // with id age.
        BackendServer.setWallet(callerPhone, 250, 0.0)
        val invitation = """{"call_type":2,"room_id":12345678}"""

        V2TIMSignalingManager.inviteAs(caller, me, invitation)
        var call = callScreen()
        assertEquals(View.VISIBLE, call.findViewById<View>(R.id.ll_answer)!!.visibility)
        waitFor("caller's balance") { call.findViewById<TextView>(R.id.age)!!.text.toString().takeIf { it == "对方余额：250颜值币" } }
        // The left hang-up on an unanswered invitation rejects it and closes the screen at once,
        // with no dialog.
        tap(call.findViewById(R.id.ll_left_hang_up)!!)
        assertEquals(V2TIMSignalingInfo.SIGNALING_ACTION_TYPE_REJECT_INVITE, V2TIMSignalingManager.invitationTo(me)!!.actionType)
        assertTrue(call.isFinishing)

        // inviteAs returns the invitation id that cancelAs needs to withdraw this second
        // invitation.
        val id = V2TIMSignalingManager.inviteAs(caller, me, invitation)
        call = callScreen()
        V2TIMSignalingManager.cancelAs(caller, id, "")
        waitFor("callee screen closed") { call.isFinishing.takeIf { it } }
    }

    @Test
    fun aGiftFromAnotherUserShowsItsBannerOnTheMainScreen() {
        val phone = TestSession.newPhone()
        val me = TestSession.signIn(phone, sex = 1)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The connection must be held before the gift is sent, since the banner arrives over it.
        connectService(phone)
        val giverPhone = TestSession.newPhone()
        val giver = Api.register(giverPhone, "114.05", "22.54")
        BackendServer.setWallet(giverPhone, 100, 0.0)

        // The gift's content sits under data.data in the reply; the banner text must equal it
        // exactly.
        val content = Api.call("POST", "/v2/gift/payment", mapOf("giftId" to "1", "toUserId" to me.getString("userId")), giver)
            .getJSONObject("data").getJSONObject("data").getString("content")
        waitFor("gift banner") { main.findViewById<TextView>(R.id.tv_gift)!!.text.toString().takeIf { it == content } }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.ll_gift_tv)!!.visibility)
    }

    @Test
    fun aChattersQuickPairCallInvitesTheUserAndAnsweringConnectsTheCallUntilHangUp() {
        val phone = TestSession.newPhone()
        TestSession.signIn(phone, sex = 1)
        BackendServer.setWallet(phone, 100, 0.0)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        tap(main.findViewById(R.id.ll_main_layout)!!) // invitations show on this tab only
        connectService(phone)
        val nickname = "速配" + TestSession.newPhone()
        val chatterPhone = TestSession.newPhone()
        val chatter = Api.register(chatterPhone, "114.05", "22.54")
        Api.call("PUT", "/v2/gender", mapOf("sex" to "2"), chatter)
        Api.call("PUT", "/v2/profile", mapOf("nickname" to nickname), chatter)
        val roomId = Api.call("POST", "/v2/chatter/open", token = chatter).getJSONObject("data").getString("roomId")
        // Pushing her open room is what sends the invitation over his long connection, where it
        // shows as oneDialog.
        Api.call("POST", "/v2/chatter/push", mapOf("roomId" to roomId), chatter)

        val invitation = waitFor("invitation") { main.oneDialog?.takeIf { it.isShowing } }
        assertEquals(nickname, invitation.findViewById<TextView>(R.id.userNickname)!!.text.toString())
        // The test taps the view with id hung_up on the invitation, which is expected to answer it
        // and open the call screen from main.
        tap(invitation.findViewById(R.id.hung_up)!!)
        val call = callScreen(main)
        val toHer = V2TIMSignalingManager.invitationTo(Api.loginData(chatterPhone).getString("userId"))!!
        // The invitation his app sends her must name the room she opened.
        assertEquals(roomId, JSON.parseObject(toHer.data).getString("room_id"))
        // He starts with 100 coins; the wait expects 90, so answering charged 10.
        waitFor("call billed") { Api.call("GET", "/v2/chatter/gift", token = Token.getToken()).getJSONObject("data").getJSONObject("wallet").getIntValue("gold").takeIf { it == 90 } }
        assertEquals("忙碌", chatterStatus(nickname, Token.getToken()))
        tap(call.findViewById(R.id.ll_middle_hang_up)!!)
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE)!!.performClick()
        // His hang-up must free her: her status goes back to 空闲.
        waitFor("room left") { chatterStatus(nickname, Token.getToken()).takeIf { it == "空闲" } }
        // unanswered, his hang-up withdrew the invitation
        assertEquals(V2TIMSignalingInfo.SIGNALING_ACTION_TYPE_CANCEL_INVITE, toHer.actionType)
    }
}
