/*
 * Checks the app's request layer (HttpHelper, ApiRequest, NetBack) against BackendServer under
 * Robolectric. It covers four cases: an expired access token is renewed once and the request
 * repeated, a rejected request surfaces the server's message as a toast, a rejected token leads
 * back to GuideActivity once a page is open, and an OssUtil upload reads back byte for byte.
 * NetBack callbacks land on the main looper from other threads, so each test sets a flag in the
 * callback and polls it through waitFor. The token lifetime shortened by the refresh test is put
 * back after every test.
 */
package com.norvebex.wwh

import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import backend.BackendServer
import com.lzy.okgo.model.Response
import com.norvebex.base.http.ApiRequest
import com.norvebex.base.http.HttpHelper
import com.norvebex.base.http.NetBack
import com.norvebex.im.entity.EUserInfo
import com.norvebex.wwh.activity.GuideActivity
import com.norvebex.wwh.base.BaseApplication
import com.norvebex.im.utils.OssUtil
import com.norvebex.wwh.utils.Token
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/** The request protocol every job rests on: HttpHelper/ApiRequest/NetBack and HttpInterceptor against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class HttpProtocolTest {

    @Before
    fun backend() {
        BackendServer.start()
    }

    /**
     * JUnit runs this after every test, so the 300 ms lifetime set in the refresh test never
     * carries into the next one; 2 * 3600 * 1000 = 7,200,000 ms, which is two hours.
     */
    @After
    fun ttl() {
        BackendServer.setAccessTokenTtlMillis(2 * 3600 * 1000L)
    }

    /**
     * Polls for up to 10,000 ms, idling the main looper before each check so that posted callbacks
     * run. It returns quietly on timeout, so the assertion after it is what reports a failure.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun anExpiredAccessTokenIsRefreshedAndTheRequestRetriedOnce() {
        // With a 300 ms lifetime and the 400 ms sleep below, the token issued at sign-in has
        // expired before the request goes out, which forces the refresh path.
        BackendServer.setAccessTokenTtlMillis(300)
        TestSession.signIn()
        val expired = Token.getToken()
        Thread.sleep(400)
        var user: EUserInfo? = null
        ApiRequest.obtain(RuntimeEnvironment.getApplication()).getUserInfo().execute(object : NetBack<EUserInfo>() {
            override fun onSuccess(data: EUserInfo, source: String) {
                user = data
            }
        })
        waitFor { user != null }
        assertNotNull(user!!.data)
        // The stored token must have changed, and HttpHelper.TOKEN must hold that same new value,
        // so the retried request and later requests use the renewed token.
        assertNotEquals(expired, Token.getToken())
        assertEquals(Token.getToken(), HttpHelper.TOKEN)
    }

    @Test
    fun aBadRequestShowsTheServersMessage() {
        var failed = false
        // An empty mobile number makes the server reject the request; the test expects the toast
        // to show the server's own text rather than a generic error.
        ApiRequest.obtain(RuntimeEnvironment.getApplication()).postRegisterSmsCode("").execute(object : NetBack<Any>() {
            override fun onError(response: Response<String>?, e: Exception) {
                failed = true
            }
        })
        waitFor { failed }
        assertEquals("缺少参数 mobile", TestSession.latestToast())
    }

    @Test
    fun aRejectedTokenBeforeAnyPageOpensLeavesTheNextRejectionToReturnToTheGuide() {
        val rejected = {
            HttpHelper.TOKEN = "stale"
            var failed = false
            ApiRequest.obtain(RuntimeEnvironment.getApplication()).getUserInfo().execute(object : NetBack<Any>() {
                override fun onError(response: Response<String>?, e: Exception) {
                    failed = true
                }
            })
            waitFor { failed }
        }
        // With no current activity, the first rejection has no page to return from; the test then
        // checks that this does not stop the second rejection, made after a page exists, from
        // starting GuideActivity.
        BaseApplication.currentActivity = null
        rejected()
        val page = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        rejected()
        assertEquals(GuideActivity::class.java.name, shadowOf(page).nextStartedActivity?.component?.className)
        // idleFor advances the looper clock by 500 ms, so the logout dialog posted with a delay is
        // showing before its positive button is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Confirming the dialog must clear isShowLogoutDialog, or a later rejection would not be
        // able to show it again.
        assertFalse(BaseApplication.isShowLogoutDialog)
    }

    @Test
    fun anOssUploadReadsBackTheSameBytes() {
        TestSession.signIn()
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "photo.jpg")
        // Fills 3000 bytes with (index × 7) truncated to a byte, so the values repeat only every
        // 256 bytes and a truncated or reordered download would not compare equal.
        val bytes = ByteArray(3000) { (it * 7).toByte() }
        file.writeBytes(bytes)
        val url = OssUtil.get()!!.syncUpload(file.path, "image/test/" + System.nanoTime())!!
        // Reads the URL with a fresh OkHttpClient carrying no app headers, so the download depends
        // only on the returned URL.
        val body = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { it.body!!.bytes() }
        assertArrayEquals(bytes, body)
    }
}
