/*
 * End-to-end Robolectric tests of the chat features. They cover the message tabs, the conversation
 * list and screen, plugins for pictures, location, video, burn photos, red packages, ratings and
 * calls, the chatter list and a push notification click. Each test signs users in through
 * TestSession, drives real activities and fragments by finding views by text or id, and then
 * checks the screen and the server side. The server side is checked through api calls made with a
 * user's token, through BackendServer queries and through RongIM history. Asynchronous work is
 * awaited with poll, which drains the main looper between checks.
 */
package com.norvebex.im

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.VideoView
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import backend.BackendServer
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.google.android.material.tabs.TabLayout
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.norvebex.base.utils.SP
import com.norvebex.im.activity.ConversationActivity
import com.norvebex.im.activity.RcAMapLocationActivity
import com.norvebex.im.activity.RedPackageDetailActivity
import com.norvebex.im.activity.SysMessageActivity
import com.norvebex.im.activity.VideoPlayActivity
import com.norvebex.im.fragment.ImFragment
import com.norvebex.wwh.R
import com.norvebex.base.utils.OnDelayClickListener
import com.norvebex.wwh.activity.QuickPairActivity
import com.norvebex.wwh.fragment.ChatFragment
import com.norvebex.wwh.TestSession
import com.norvebex.wwh.activity.MainActivity
import com.norvebex.wwh.activity.StartActivity
import com.norvebex.wwh.activity.UserDetailsActivity
import com.norvebex.wwh.audio.AudioCallActivity
import com.tencent.trtc.TRTCCloud
import com.norvebex.wwh.callbase.model.TRTCCalling
import com.norvebex.wwh.video.VideoCallActivity
import com.tencent.imsdk.v2.V2TIMSignalingManager
import com.norvebex.wwh.im.IM
import com.norvebex.wwh.im.activity.RedPackageActivity
import com.norvebex.wwh.im.entity.ESendRedPg
import com.norvebex.wwh.im.message.RcRedPackageMessage
import com.norvebex.wwh.im.message.RcVideoMessage
import com.norvebex.wwh.receiver.VivoPushReceiver
import com.vivo.push.model.UPSNotificationMessage
import io.rong.imkit.RongIM
import io.rong.imkit.model.UIConversation
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.message.ImageMessage
import io.rong.message.LocationMessage
import io.rong.message.TextMessage
import java.io.File
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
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
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import com.norvebex.wwh.im.message.RcDestructMessage
import java.awt.image.BufferedImage
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class ChatTest {
    /**
     * A single OkHttpClient serves every api call of a test instance.
     */
    private val client = OkHttpClient()

    @Before
    fun clearTapGuard() {
        OnDelayClickListener.currentClickTime = 0 // the app ignores taps under 500 ms apart, across screens
    }

    /** A request to the backend stand-in as another user (not the one signed in on the device). */
    private fun api(method: String, path: String, form: Map<String, String>, token: String): JSONObject {
        // For GET, the form becomes key=value pairs joined by & after a ?, so an empty map leaves
        // a trailing ?. Every other method sends the form as a form-encoded body.
        val request = if (method == "GET") {
            Request.Builder().url("https://app-api.example$path?" + form.entries.joinToString("&") { "${it.key}=${it.value}" })
        } else {
            Request.Builder().url("https://app-api.example$path")
                .method(method, FormBody.Builder().apply { form.forEach { (k, v) -> add(k, v) } }.build())
        }.header("Authorization", "Bearer $token").build()
        // use closes the response once the body is parsed. The whole JSON object is returned, so
        // each caller reads code or data itself, and a response with no body fails on !!.
        client.newCall(request).execute().use { return JSON.parseObject(it.body!!.string()) }
    }

    private fun poll(what: String, check: () -> Boolean) {
        // The deadline is 5000 ms with 20 ms pauses. Each check runs right after the main looper
        // is drained, so it sees callbacks that background work posted, and a timeout names the
        // awaited condition in its error.
        val end = System.currentTimeMillis() + 5000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for: $what")
            Thread.sleep(20)
        }
    }

    /** Signs [phone] in on the device and connects the IM with the token the backend issued. */
    private fun signInAndConnect(sex: Int, phone: String = TestSession.newPhone()): JSONObject {
        val data = TestSession.signIn(phone, sex)
        SP.get().put("IS_VIP", 0)
        IM.INSTANCE.connect()
        // Idling here runs whatever connect posted to the main looper before the caller opens any
        // screen.
        shadowOf(Looper.getMainLooper()).idle()
        return data
    }

    /** Opens the conversation with [targetId] the way the app does, through RongIM.startConversation. */
    private fun openConversation(targetId: String): ConversationActivity {
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The conversation is started the app's way, and the intent it produced is resolved and
        // asserted to reach ConversationActivity, so the intent routing is tested as well. The
        // screen is then built from that same intent.
        RongIM.getInstance().startConversation(from, Conversation.ConversationType.PRIVATE, targetId, "对方")
        val intent = shadowOf(from).nextStartedActivity
        val resolved = from.packageManager.resolveActivity(intent, 0)
        assertEquals(ConversationActivity::class.java.name, resolved!!.activityInfo.name)
        return Robolectric.buildActivity(ConversationActivity::class.java, intent).setup().get()
    }

    /** Signs a new user of [mySex] in and opens a conversation with a new user of [otherSex]: that user's IM id and the screen. */
    private fun conversationWithNewUser(otherSex: Int, mySex: Int): Pair<String, ConversationActivity> {
        // The other user signs in first and the caller last, so the device session belongs to the
        // caller when the screen opens.
        val target = TestSession.signIn(TestSession.newPhone(), otherSex).getString("ryUserId")
        signInAndConnect(mySex)
        return target to openConversation(target)
    }

    /** A man signs in, unlocks the chat with [other] from his wallet and opens the conversation. */
    private fun unlockedConversationWith(other: JSONObject): ConversationActivity {
        val myPhone = TestSession.newPhone()
        val me = signInAndConnect(1, myPhone)
        // The wallet is set before openPrivateChat is called with the man's own token, so the
        // unlock has coins to draw on.
        BackendServer.setWallet(myPhone, 1000, 0.0)
        api("POST", "/v1/openPrivateChat", mapOf("user_id" to other.getString("userId"), "pay_method" to "4"), me.getString("token"))
        return openConversation(other.getString("ryUserId"))
    }

    private fun views(root: View): List<View> =
        if (root is ViewGroup) listOf(root) + (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else listOf(root)

    private fun texts(root: View) = views(root).filterIsInstance<TextView>().map { it.text.toString() }

    /** The message rows of the conversation, drawn through the adapter and the providers. */
    private fun rows(activity: Activity): List<View> {
        // Rows are made by calling the adapter's getView for every position rather than by reading
        // the ListView's attached children, so each message is drawn whether or not the list was
        // laid out.
        val list = views(activity.window.decorView).filterIsInstance<ListView>().first()
        return (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }
    }

    private fun send(activity: Activity, text: String) {
        val all = views(activity.window.decorView)
        // The message field is the EditText whose grandparent is the RongExtension bar, which
        // tells it apart from other edit fields on the screen.
        all.filterIsInstance<EditText>().first { it.parent.parent is io.rong.imkit.RongExtension }.setText(text)
        all.filterIsInstance<Button>().first { it.text == "发送" }.performClick()
        // Idling after the tap runs the send's main-thread work before the caller starts polling.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun history(targetId: String): List<Message> {
        var result: List<Message>? = null
        // Passing -1 as the oldest message id with a count of 100 fetches the latest messages, and
        // the tests read first() as the newest one.
        RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, targetId, -1, 100,
            object : RongIMClient.ResultCallback<List<Message>>() {
                override fun onSuccess(t: List<Message>) { result = t }
                override fun onError(errorCode: RongIMClient.ErrorCode?) {}
            })
        shadowOf(Looper.getMainLooper()).idle()
        // The result arrives through a callback; after idling it must be set, and !! fails the
        // test if it never arrived or if onError was called instead.
        return result!!
    }

    @Test
    fun messagesTabShowsChatAndSystemPagesAndOpensASystemMessageList() {
        val other = TestSession.signIn(TestSession.newPhone(), 1)
        val me = signInAndConnect(2)
        // The other user asks the backend to see my album, and the test expects this to show up as
        // a system message containing 申请查看你的相册.
        api("POST", "/v2/openAlbum/picture", mapOf("user_id" to me.getString("userId"), "image" to "a.jpg"), other.getString("token"))

        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, ImFragment()).commitNow()
        val tabs = host.findViewById<TabLayout>(R.id.tab_layout)!!
        // There must be exactly two tabs, in the order 聊天 then 系统消息.
        assertEquals(listOf("聊天", "系统消息"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })

        tabs.getTabAt(1)!!.select()
        // Selecting tab 1 must move the pager to page 1.
        assertEquals(1, host.findViewById<ViewPager>(R.id.view_pager)!!.currentItem)
        var row: View? = null
        poll("the album request in the system list") {
            val recycler = views(host.window.decorView).filterIsInstance<RecyclerView>().firstOrNull { it.adapter?.itemCount ?: 0 > 0 }
            // Measuring and laying out at 1080x1920 on each check makes the RecyclerView create
            // the child rows that the search reads.
            recycler?.let { it.measure(0, 0); it.layout(0, 0, 1080, 1920) }
            row = (0 until (recycler?.childCount ?: 0)).map { recycler!!.getChildAt(it) }
                .firstOrNull { texts(it).any { t -> t.contains("申请查看你的相册") } }
            row != null
        }
        // Clicking the row must start SysMessageActivity, and the started intent is then used to
        // build that screen and look for the same text there.
        row!!.performClick()
        val next = shadowOf(host).nextStartedActivity
        assertEquals(SysMessageActivity::class.java.name, next.component!!.className)

        val list = Robolectric.buildActivity(SysMessageActivity::class.java, next).setup().get()
        poll("the album request in the system message screen") {
            val recycler = list.findViewById<RecyclerView>(R.id.recycler_view)!!
            recycler.measure(0, 0); recycler.layout(0, 0, 1080, 1920)
            (0 until recycler.childCount).any { texts(recycler.getChildAt(it)).any { t -> t.contains("申请查看你的相册") } }
        }
    }

    @Test
    fun conversationListListsEachConversationAndATapOpensItsConversation() {
        val she = TestSession.signIn(TestSession.newPhone(), 1).getString("ryUserId")
        val he = TestSession.signIn(TestSession.newPhone(), 1).getString("ryUserId")
        signInAndConnect(2)
        // Two senders each send one message, so the list must end up with exactly two
        // conversations.
        for ((from, text) in listOf(she to "在吗", he to "嗨")) {
            RongIMClient.deliver(Message.obtain(from, Conversation.ConversationType.PRIVATE, TextMessage.obtain(text)))
        }

        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, ImFragment()).commitNow()
        var list: ListView? = null
        poll("both conversations in the list") {
            list = views(host.window.decorView).filterIsInstance<ListView>().firstOrNull()
            list?.adapter?.count == 2
        }
        // The position to tap is found by the item's target id rather than by order, because the
        // test does not fix the list order.
        val position = (0 until list!!.adapter.count).first { (list!!.adapter.getItem(it) as UIConversation).conversationTargetId == she }
        // performItemClick with a view from getView simulates the tap without any layout.
        list!!.performItemClick(list!!.adapter.getView(position, null, list), position, position.toLong())
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(ConversationActivity::class.java.name, host.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        // The conversation intent carries the target id as the targetId query parameter of its
        // data URI.
        assertEquals(she, intent.data!!.getQueryParameter("targetId"))
    }

    @Test
    fun conversationSendsATextAndShowsADeliveredOne() {
        val (target, conversation) = conversationWithNewUser(1, 2)

        send(conversation, "你好")
        // The sent text must appear among the rows, and the newest history message must have the
        // status SENT.
        poll("the sent text in the conversation") { rows(conversation).any { texts(it).contains("你好") } }
        assertEquals(Message.SentStatus.SENT, history(target).first().sentStatus)

        RongIMClient.deliver(Message.obtain(target, Conversation.ConversationType.PRIVATE, TextMessage.obtain("在吗")))
        // The incoming text must appear in the screen that is already open, with no reopening.
        poll("the delivered text in the conversation") { rows(conversation).any { texts(it).contains("在吗") } }
    }

    @Test
    fun imageAndLocationPluginsSendThePickedPictureAndThePositionIntoTheConversation() {
        val other = TestSession.signIn(TestSession.newPhone(), 1)
        signInAndConnect(2)
        // Storage and location permissions are granted before any plugin is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_NETWORK_STATE)
        val target = other.getString("ryUserId")
        val conversation = openConversation(target)
        val all = views(conversation.window.decorView)
        all.filterIsInstance<Button>().first { it.text == "+" }.performClick()
        // plugin taps the button with the given title in the panel opened by + and returns the
        // intent it started for a result. The test later answers that intent through
        // receiveResult.
        fun plugin(title: String): Intent {
            all.filterIsInstance<Button>().first { it.text == title }.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            return shadowOf(conversation).nextStartedActivityForResult.intent
        }

        val picture = File(conversation.cacheDir, "pick.png")
        // A 64x48 PNG lets the poll below recognise the picture among the rows by its bitmap width
        // of 64.
        picture.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val media = LocalMedia().apply { path = picture.path; mimeType = PictureMimeType.MIME_TYPE_IMAGE }
        shadowOf(conversation).receiveResult(plugin("图片"), Activity.RESULT_OK, PictureSelector.putIntentResult(arrayListOf(media)))
        poll("the picture in the conversation") {
            rows(conversation).flatMap { views(it) }.any { ((it as? ImageView)?.drawable as? BitmapDrawable)?.bitmap?.width == 64 }
        }
        // The newest history message must be an ImageMessage whose local URI is the picked file.
        assertEquals(Uri.fromFile(picture), (history(target).first().content as ImageMessage).localUri)

        // The property gives the location screen its position as longitude, latitude and name,
        // here 114.05, 22.54 and 深圳. It is cleared after the send, so it does not stay set for
        // later tests.
        System.setProperty("amap.stub.location", "114.05,22.54,深圳")
        val pickPlace = plugin("位置")
        val screen = Robolectric.buildActivity(RcAMapLocationActivity::class.java, pickPlace).setup().get()
        var send: Button? = null
        poll("the position on the location screen") {
            // The send button only counts once it is enabled, which is taken as the sign that the
            // position has arrived.
            send = views(screen.window.decorView).filterIsInstance<Button>().firstOrNull { it.text == "发送" && it.isEnabled }
            send != null
        }
        send!!.performClick()
        System.clearProperty("amap.stub.location")
        // The location screen's own result code and result intent are handed back to the
        // conversation as the plugin's activity result.
        shadowOf(conversation).receiveResult(pickPlace, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        poll("the position in the conversation") { rows(conversation).any { texts(it).contains("[位置] 深圳") } }
        val place = history(target).first().content as LocationMessage
        // The message must hold latitude 22.54 and longitude 114.05, the second and first fields
        // of the property.
        assertEquals(listOf(22.54, 114.05), listOf(place.lat, place.lng))
    }

    @Test
    fun redPackagePluginOpensTheSendScreenAndItsResultIsSentAsARedPackage() {
        val (target, conversation) = conversationWithNewUser(1, 2)

        val all = views(conversation.window.decorView)
        all.filterIsInstance<Button>().first { it.text == "+" }.performClick()
        all.filterIsInstance<Button>().first { it.text == "红包" }.performClick()
        val started = shadowOf(conversation).nextStartedActivityForResult
        assertEquals(RedPackageActivity::class.java.name, started.intent.component!!.className)
        // The red package plugin must start RedPackageActivity for a result, with the
        // conversation's target passed as toUserId.
        assertEquals(target, started.intent.getStringExtra("toUserId"))

        // The result carries id 77 and a remark. The sent message must show the remark, and its
        // JSON content must carry 77 as trandId.
        shadowOf(conversation).receiveResult(started.intent, Activity.RESULT_OK,
            Intent().putExtra("id", "77").putExtra("remark", "拿去买花"))
        poll("the red package in the conversation") { rows(conversation).any { texts(it).contains("拿去买花") } }
        val sent = history(target).first()
        assertTrue(sent.content is RcRedPackageMessage)
        assertEquals("77", JSON.parseObject((sent.content as RcRedPackageMessage).content, ESendRedPg::class.java).trandId)
    }

    @Test
    fun aDeliveredRedPackageIsClaimedFromTheBackend() {
        val senderPhone = TestSession.newPhone()
        val sender = TestSession.signIn(senderPhone, 1)
        // The sender's wallet gets 100.0 in cash so that the 8.8 cash coupon below can be paid.
        // Its tradeNo is placed in the message, so claiming from the row acts on that coupon.
        BackendServer.setWallet(senderPhone, 0, 100.0)
        val me = signInAndConnect(2)
        val tradeNo = api("POST", "/v1/coupon/cash", mapOf("to_user_id" to me.getString("userId"), "money" to "8.8",
            "pay_method" to "3", "remark" to "恭喜"), sender.getString("token")).getJSONObject("data").getString("tradeNo")
        val pg = ESendRedPg().apply { trandId = tradeNo; status = 0; remark = "恭喜"; type = 1 }
        val target = sender.getString("ryUserId")
        RongIMClient.deliver(Message.obtain(target, Conversation.ConversationType.PRIVATE,
            RcRedPackageMessage.obtain(JSON.toJSONString(pg))))

        val conversation = openConversation(target)
        var item: View? = null
        poll("the red package in the conversation") {
            item = rows(conversation).firstOrNull { texts(it).contains("红包待领取") }
            item != null
        }
        // Among the row's views, the tap goes to the clickable one that also shows the remark 恭喜.
        views(item!!).first { it.hasOnClickListeners() && texts(it).contains("恭喜") }.performClick()
        var popup: Dialog? = null
        poll("the claim popup") {
            popup = ShadowDialog.getLatestDialog()
            popup?.findViewById<View>(R.id.v_receive) != null
        }
        // Pressing v_receive must open RedPackageDetailActivity, and the sender's coupon query
        // must then report couponStatus 1.
        popup!!.findViewById<View>(R.id.v_receive)!!.performClick()
        poll("the red package details") {
            shadowOf(conversation).peekNextStartedActivity()?.component?.className == RedPackageDetailActivity::class.java.name
        }
        val query = api("GET", "/v1/coupon/query", mapOf("trade_no" to tradeNo), sender.getString("token"))
        assertEquals(1, query.getJSONObject("data").getIntValue("couponStatus"))
    }

    @Test
    fun lookContactAccountPluginShowsTheAccountDialogOnceTheChatIsUnlocked() {
        val other = TestSession.signIn(TestSession.newPhone(), 2)
        // The other user registers a social account first, so there is one to show once the chat
        // is unlocked.
        api("POST", "/v1/socialAccount", mapOf("social_account" to "wx-abc"), other.getString("token"))
        val conversation = unlockedConversationWith(other)

        val all = views(conversation.window.decorView)
        all.filterIsInstance<Button>().first { it.text == "+" }.performClick()
        all.filterIsInstance<Button>().first { it.text == "查看社交账号" }.performClick()
        poll("the social account dialog") {
            // The dialog only counts while it is showing and once its tv_send_my_account text
            // reads 确定.
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(R.id.tv_send_my_account)?.text == "确定"
        }
    }

    @Test
    fun aDeliveredVideoOpensThePlayerOnItsAddress() {
        val other = TestSession.signIn(TestSession.newPhone(), 1)
        signInAndConnect(2)
        val target = other.getString("ryUserId")
        // Only the remote URI and the cover are set, and the player must later open exactly that
        // remote URI.
        val video = RcVideoMessage.obtain(null, null).apply {
            remoteUri = Uri.parse("https://oss.example/chat/v1.mp4")
            coverUrl = "https://oss.example/chat/v1.jpg"
        }
        RongIMClient.deliver(Message.obtain(target, Conversation.ConversationType.PRIVATE, video))
        val conversation = openConversation(target)

        var item: View? = null
        poll("the video in the conversation") {
            // The video bubble is taken to be the first clickable view in a row that contains
            // ivImage.
            item = rows(conversation).flatMap { views(it) }.firstOrNull { it.hasOnClickListeners() && it.findViewById<View>(R.id.ivImage) != null }
            item != null
        }
        item!!.performClick()
        val next = shadowOf(conversation).nextStartedActivity
        assertEquals(VideoPlayActivity::class.java.name, next.component!!.className)
        val player = Robolectric.buildActivity(VideoPlayActivity::class.java, next).setup().get()
        // The player's VideoView path must be the message's remote URI, unchanged.
        assertEquals("https://oss.example/chat/v1.mp4", shadowOf(player.findViewById<VideoView>(R.id.video_view)!!).videoPath)
    }

    @Test
    fun aPickedVideoIsUploadedToOssAndSentAsAVideoMessage() {
        val (target, conversation) = conversationWithNewUser(1, 2)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

        val all = views(conversation.window.decorView)
        all.filterIsInstance<Button>().first { it.text == "+" }.performClick()
        // the picker ignores an open less than 800 ms after the last one; a user's taps are slower
        com.luck.picture.lib.tools.DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0)
        all.filterIsInstance<Button>().first { it.text == "视频" }.performClick()
        val pick = shadowOf(conversation).nextStartedActivityForResult
        // Its 2048 bytes count up and wrap around, so the uploaded object can be compared with the
        // file byte for byte.
        val clip = File(conversation.cacheDir, "clip.mp4").apply { writeBytes(ByteArray(2048) { it.toByte() }) }
        // The device's decoder gives the clip's first frame.
        ShadowMediaMetadataRetriever.addFrame(clip.path, 1, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888))
        // The duration is 2500 ms, and the sent message must report 2, so 2.5 s goes out as 2.
        val video = LocalMedia().apply { path = clip.path; mimeType = "video/mp4"; duration = 2500 }
        shadowOf(conversation).receiveResult(pick.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(arrayListOf(video)))

        poll("the video message sent") { history(target).firstOrNull()?.sentStatus == Message.SentStatus.SENT }
        val sent = history(target).first().content as RcVideoMessage
        // The key is whatever follows the app-bucket prefix of the remote URI, and the object
        // stored under it must equal the clip's bytes exactly.
        val key = sent.remoteUri.toString().substringAfter("https://app-bucket.oss.example/")
        assertTrue(clip.readBytes().contentEquals(BackendServer.ossObject("app-bucket", key)))
        assertEquals(2, sent.duration)
        poll("the video in the list") { rows(conversation).any { it.findViewById<View>(R.id.ivImage) != null } }
    }

    @Test
    fun aBurnPhotoPickedInAConversationIsUploadedAndSent() {
        val other = TestSession.signIn(TestSession.newPhone(), 1)
        signInAndConnect(2)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val target = other.getString("ryUserId")
        val conversation = openConversation(target)

        val all = views(conversation.window.decorView)
        all.filterIsInstance<Button>().first { it.text == "+" }.performClick()
        // the picker ignores an open less than 800 ms after the last one; a user's taps are slower
        com.luck.picture.lib.tools.DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0)
        all.filterIsInstance<Button>().first { it.text == "阅后即焚" }.performClick()
        // Idling lets the burn-photo plugin start its picker before the pending result intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        // ImageIO writes a real 64x48 JPEG file from the JVM side.
        val photo = File(conversation.cacheDir, "burn.jpg").also { ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", it) }
        shadowOf(conversation).receiveResult(shadowOf(conversation).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            PictureSelector.putIntentResult(arrayListOf(LocalMedia().apply { path = photo.path; mimeType = "image/jpeg" })))
        poll("the burn photo sent") { history(target).firstOrNull()?.sentStatus == Message.SentStatus.SENT }
        val sent = history(target).first().content as RcDestructMessage
        // Only the presence of the uploaded object is checked, found by the part of the URI after
        // .example/.
        assertTrue(BackendServer.ossObject("app-bucket", sent.remoteUri.toString().substringAfter(".example/")) != null)
    }

    @Test
    fun aManWithoutVipSendsThreeTextsThenGetsTheVipDialogInstead() {
        // The other user is a woman (2) and the caller is a man (1), the case where the limit
        // applies.
        val (target, conversation) = conversationWithNewUser(2, 1)

        for (i in 1..3) send(conversation, "第${i}条")
        poll("three texts sent") { history(target).size == 3 }
        send(conversation, "第4条")
        poll("the VIP dialog") { conversation.findViewById<View>(R.id.apply_ok)?.isShown == true }
        // The first three texts must be sent, while the fourth must open the view with apply_ok
        // and leave the history at three.
        assertEquals(3, history(target).size)
    }

    @Test
    fun quickPairFromTheChatterTabOpensForAChatterOnly() {
        // The first tap comes before the user becomes a chatter and must show the not-a-chatter
        // toast. After /v2/chatter/open, the same tap must start QuickPairActivity.
        val me = TestSession.signIn(TestSession.newPhone(), 1)
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, ChatFragment()).commitNow()
        val list = host.findViewById<RecyclerView>(R.id.chat_list_recycler_view)!!
        fun tapEntry() {
            poll("the quick-pair entry") {
                list.measure(0, 0); list.layout(0, 0, 1080, 1920)
                list.findViewHolderForAdapterPosition(0)?.let { texts(it.itemView).contains("视频配对，缘分面对面") } == true
            }
            // The reset is needed because the two taps of this test come less than 500 ms apart.
            OnDelayClickListener.currentClickTime = 0
            list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        }
        tapEntry()
        poll("the not-a-chatter toast") { ShadowToast.getLatestToast()?.view?.let { texts(it) }?.contains("您不是主播无法使用速配功能!") == true }

        api("POST", "/v2/chatter/open", emptyMap(), me.getString("token"))
        tapEntry()
        var next: Intent? = null
        poll("the quick-pair screen") { next = shadowOf(host).nextStartedActivity; next != null }
        assertEquals(QuickPairActivity::class.java.name, next!!.component!!.className)
        val pair = Robolectric.buildActivity(QuickPairActivity::class.java, next).setup().get()
        // Starting the pairing asks for confirmation in a dialog. After apply_ok is pressed, the
        // button must read 结束速配.
        pair.findViewById<View>(R.id.btn_quick)!!.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.apply_ok)!!.performClick()
        assertEquals("结束速配", pair.findViewById<TextView>(R.id.btn_quick)!!.text.toString())
    }

    @Test
    fun aChatterTappedOnTheChatterTabOpensHerDetailsForAManOnly() {
        // The backend is started here so the fixed account can log in by password. Its userId is
        // what the details intent must carry after 小雨 is tapped.
        BackendServer.start()
        val her = api("POST", "/v2/login", mapOf("mobile" to "13800000001", "password" to "pass1234"), "").getJSONObject("data").getString("userId")
        fun tapHer(sex: Int): AppCompatActivity {
            TestSession.signIn(TestSession.newPhone(), sex)
            val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
            host.supportFragmentManager.beginTransaction().add(android.R.id.content, ChatFragment()).commitNow()
            val list = host.findViewById<RecyclerView>(R.id.chat_list_recycler_view)!!
            var row: View? = null
            poll("小雨 in the chatter list") {
                list.measure(0, 0); list.layout(0, 0, 1080, 1920)
                // The search starts at child 1, which skips the list's first row; in the
                // quick-pair test that row holds the entry.
                row = (1 until list.childCount).map { list.getChildAt(it) }.firstOrNull { texts(it).contains("小雨") }
                row != null
            }
            OnDelayClickListener.currentClickTime = 0
            row!!.performClick()
            return host
        }
        val next = shadowOf(tapHer(1)).nextStartedActivity
        assertEquals(UserDetailsActivity::class.java.name, next.component!!.className)
        assertEquals(her, next.getStringExtra("userId"))
        // When a woman taps her, nothing may start and the toast must say 女性无法查看其他女性.
        assertEquals(null, shadowOf(tapHer(2)).nextStartedActivity)
        assertEquals("女性无法查看其他女性", ShadowToast.getLatestToast()?.view?.let { texts(it) }?.firstOrNull { it.isNotEmpty() })
    }

    @Test
    fun redPackageAmountsOutsideTheLimitsAreRefused() {
        TestSession.signIn(TestSession.newPhone(), 1)
        fun refused(type: Int, amount: String, toast: String) {
            val intent = Intent().putExtra("toUserId", "ry1").putExtra("type", type)
            val screen = Robolectric.buildActivity(RedPackageActivity::class.java, intent).setup().get()
            screen.findViewById<EditText>(R.id.et_gold_sum)!!.setText(amount)
            screen.findViewById<TextView>(R.id.tv_send_red_package)!!.performClick()
            // ToastUtils shows its text in a view of its own
            poll("toast $toast") { ShadowToast.getLatestToast()?.view?.let { texts(it) }?.contains(toast) == true }
            // After a refused amount, no payment dialog, meaning one that has tv_pay, may be
            // showing.
            assertEquals(null, ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.findViewById<View>(R.id.tv_pay) != null })
        }
        // Cash must be at least 0.01 and at most 200, and gold at most 4000. 05 is refused as
        // malformed even though its value is in range.
        refused(RedPackageActivity.TYPE_CASH, "0", "金额最低0.01")
        refused(RedPackageActivity.TYPE_CASH, "200.01", "金额最高200")
        refused(RedPackageActivity.TYPE_GOLD, "4001", "颜值币数量最大为4000个")
        refused(RedPackageActivity.TYPE_GOLD, "05", "颜值币数量有误")

        val screen = Robolectric.buildActivity(RedPackageActivity::class.java,
            Intent().putExtra("toUserId", "ry1").putExtra("type", RedPackageActivity.TYPE_CASH)).setup().get()
        // 200, the cash maximum itself, must pass and open the payment dialog.
        screen.findViewById<EditText>(R.id.et_gold_sum)!!.setText("200")
        screen.findViewById<TextView>(R.id.tv_send_red_package)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_pay) != null)
    }

    @Test
    fun aCashRedPackagePaidFromTheWalletIsSentWhileAnAlipayOneStaysUnpaid() {
        val other = TestSession.signIn(TestSession.newPhone(), 2)
        val phone = TestSession.newPhone()
        val me = TestSession.signIn(phone, 1)
        // The wallet starts with 20.0 in cash, and paying 8.8 from it must leave 11.2.
        BackendServer.setWallet(phone, 0, 20.0)
        fun pay(choice: Int): RedPackageActivity {
            val screen = Robolectric.buildActivity(RedPackageActivity::class.java, Intent()
                .putExtra("toUserId", other.getString("ryUserId")).putExtra("type", RedPackageActivity.TYPE_CASH)).setup().get()
            screen.findViewById<EditText>(R.id.et_gold_sum)!!.setText("8.8")
            screen.findViewById<TextView>(R.id.tv_send_red_package)!!.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val dialog = ShadowDialog.getLatestDialog()
            // choice selects the payment option in the dialog before tv_pay confirms it.
            dialog.findViewById<View>(choice)!!.performClick()
            dialog.findViewById<View>(R.id.tv_pay)!!.performClick()
            return screen
        }
        val wallet = pay(R.id.ll_pay_wallet)
        // Paying from the wallet finishes the screen with the trade id as extra id. The coupon
        // query must return code 0, and the cash must drop to 11.2.
        poll("the wallet-paid red package handed back") { wallet.isFinishing }
        val tradeNo = shadowOf(wallet).resultIntent.getStringExtra("id")!!
        assertEquals(0, api("GET", "/v1/coupon/query", mapOf("trade_no" to tradeNo), me.getString("token")).getIntValue("code"))
        assertEquals(11.2, api("GET", "/v1/wallet", emptyMap(), me.getString("token")).getJSONObject("data").getDoubleValue("money"), 1e-9)

        val alipay = pay(R.id.ll_pay_zfb)
        // The ll_pay_zfb option must create exactly one unpaid order at the backend, while the
        // screen stays open and the cash stays at 11.2.
        poll("the Alipay order") { BackendServer.unpaidOrders(phone).size == 1 }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(!alipay.isFinishing)
        assertEquals(11.2, api("GET", "/v1/wallet", emptyMap(), me.getString("token")).getJSONObject("data").getDoubleValue("money"), 1e-9)
    }

    @Test
    fun commentPluginRatesTheOtherUserOnceAndThenSaysSo() {
        val other = TestSession.signIn(TestSession.newPhone(), 2)
        val conversation = unlockedConversationWith(other)
        val all = views(conversation.window.decorView)
        all.filterIsInstance<Button>().first { it.text == "+" }.performClick()
        val comment = all.filterIsInstance<Button>().first { it.text == "评价" }
        comment.performClick()
        var grid: RecyclerView? = null
        poll("the rating tags") {
            grid = conversation.findViewById(R.id.rv_evaluate_list)
            // More than one child is required, because child 1 is the tag that gets tapped.
            grid?.let { it.measure(0, 0); it.layout(0, 0, 1080, 1920); it.childCount > 1 } == true
        }
        OnDelayClickListener.currentClickTime = 0
        grid!!.getChildAt(1).performClick()
        OnDelayClickListener.currentClickTime = 0
        conversation.findViewById<View>(R.id.tv_evaluate)!!.performClick()
        // counts lists each tag's num as read with the rated user's token. After the second tag is
        // tapped, the first three counts must read 0, 1, 0.
        fun counts() = api("GET", "/v1/evaluate/" + other.getString("userId"), emptyMap(), other.getString("token"))
            .getJSONArray("data").map { (it as JSONObject).getIntValue("num") }
        poll("the rating recorded") { counts().take(3) == listOf(0, 1, 0) }
        // A second tap on the plugin must be refused with the already-rated toast.
        comment.performClick()
        poll("the already-rated toast") { ShadowToast.getLatestToast()?.view?.let { texts(it) }?.contains("你已经评价过对方啦~") == true }
    }

    /**
     * A man with 100 coins, signed in for calls by the main screen, opens the conversation with a new woman and calls her
     * through the plugin [title], past its fee dialog: the woman, the man and the conversation.
     */
    private fun callThroughPlugin(title: String): Triple<JSONObject, JSONObject, ConversationActivity> {
        val other = TestSession.signIn(TestSession.newPhone(), 2)
        val myPhone = TestSession.newPhone()
        val me = signInAndConnect(1, myPhone)
        // The man starts with 100 coins. The audio test expects 70 once the call connects, and the
        // video test expects 100 after a refusal.
        BackendServer.setWallet(myPhone, 100, 0.0)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val conversation = openConversation(other.getString("ryUserId"))
        val all = views(conversation.window.decorView)
        all.filterIsInstance<Button>().first { it.text == "+" }.performClick()
        all.filterIsInstance<Button>().first { it.text == title }.performClick()
        // The fee dialog is recognised by tv_content starting with the plugin title followed by
        // 需要, and tv_become_vip is the button that moves past it.
        poll("the call fee dialog") { conversation.findViewById<TextView>(R.id.tv_content)?.text?.startsWith(title + "需要") == true }
        conversation.findViewById<View>(R.id.tv_become_vip)!!.performClick()
        return Triple(other, me, conversation)
    }

    @Test
    fun audioCallPluginCallsTheOtherUserAndBillsTheCallerOnceTheyEnter() {
        val (other, me, conversation) = callThroughPlugin("语音通话")
        val call = Robolectric.buildActivity(AudioCallActivity::class.java, shadowOf(conversation).nextStartedActivity).setup().get()
        assertEquals("您正在发起语音通话", call.findViewById<TextView>(R.id.state_tv)!!.text.toString())

        // the other side joins the room its invitation names
        val room = JSON.parseObject(V2TIMSignalingManager.invitationTo(other.getString("userId"))!!.data).getIntValue("room_id")
        TRTCCloud.remoteUserEnter(room, other.getString("userId"), false, true)
        // Connection and billing are awaited together: the state text must read 通话中 and the gold
        // must have gone from 100 to 70.
        poll("the call connected and billed") {
            call.findViewById<TextView>(R.id.state_tv)!!.text.toString() == "通话中" &&
                api("GET", "/v1/wallet", emptyMap(), me.getString("token")).getJSONObject("data").getIntValue("gold") == 70
        }
        call.findViewById<View>(R.id.ll_middle_hang_up)!!.performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE)!!.performClick()
        poll("the call closed") { call.isFinishing }
    }

    @Test
    fun videoCallPluginInvitesTheOtherUserWhoseRefusalClosesTheCallUncharged() {
        val (other, me, conversation) = callThroughPlugin("视频通话")
        val call = Robolectric.buildActivity(VideoCallActivity::class.java, shadowOf(conversation).nextStartedActivity).setup().get()

        val invitation = V2TIMSignalingManager.invitationTo(other.getString("userId"))!!
        // The invitation's data must mark the call as TYPE_VIDEO_CALL.
        assertEquals(TRTCCalling.TYPE_VIDEO_CALL, JSON.parseObject(invitation.data).getIntValue("call_type"))
        // Her rejection must finish the call screen and leave the man's gold at 100.
        V2TIMSignalingManager.rejectAs(other.getString("userId"), invitation.inviteID, "")
        poll("the call closed") { call.isFinishing }
        assertEquals(100, api("GET", "/v1/wallet", emptyMap(), me.getString("token")).getJSONObject("data").getIntValue("gold"))
    }

    @Test
    fun aVivoNotificationClickOnAPrivateChatLaunchesTheApp() {
        val app = RuntimeEnvironment.getApplication()
        // A click payload naming conversation type 1 and target ry7 must start StartActivity.
        val click = UPSNotificationMessage().apply { content = """{"rc":{"conversationType":1,"targetId":"ry7"}}""" }
        VivoPushReceiver().onNotificationMessageClicked(app, click)
        assertEquals(StartActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)
    }

    @Test
    fun imHandsEachReceivedMessageToEveryListenerUntilRemoved() {
        val other = TestSession.signIn(TestSession.newPhone(), 1)
        signInAndConnect(2)
        val seen = ArrayList<String>()
        val first = RongIMClient.OnReceiveMessageListener { m, _ -> seen.add("first " + (m.content as TextMessage).content); false }
        val second = RongIMClient.OnReceiveMessageListener { m, _ -> seen.add("second " + (m.content as TextMessage).content); true }
        // first is added twice, yet the expected list holds it once per message, so a duplicate
        // add must not double its calls. second returns true, and first must still have run before
        // it.
        IM.INSTANCE.addOnReceiveMessageListener(first)
        IM.INSTANCE.addOnReceiveMessageListener(second)
        IM.INSTANCE.addOnReceiveMessageListener(first)
        try {
            val target = other.getString("ryUserId")
            RongIMClient.deliver(Message.obtain(target, Conversation.ConversationType.PRIVATE, TextMessage.obtain("一")))
            shadowOf(Looper.getMainLooper()).idle()
            // After first is removed, only second may record the second message.
            IM.INSTANCE.removeOnReceiveMessageListener(first)
            RongIMClient.deliver(Message.obtain(target, Conversation.ConversationType.PRIVATE, TextMessage.obtain("二")))
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(listOf("first 一", "second 一", "second 二"), seen)
        } finally {
            IM.INSTANCE.removeOnReceiveMessageListener(first)
            IM.INSTANCE.removeOnReceiveMessageListener(second)
        }
    }
}
