package com.norvebex.wwh

import android.os.Looper
import backend.BackendServer
import com.norvebex.base.utils.SP
import com.norvebex.wwh.activity.GuideActivity
import com.norvebex.wwh.activity.MainActivity
import com.norvebex.wwh.activity.StartActivity
import com.norvebex.wwh.utils.Token
import com.norvebex.wwh.utils.UserHelper
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Before
    fun backend() {
        BackendServer.start()
    }

    private fun nextScreenAfterStart(): String {
        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        // Runs main-looper tasks due within 1.6 seconds so a delayed start is caught. If nothing
        // started, nextStartedActivity is null and the !! throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))
        return shadowOf(start).nextStartedActivity.component!!.className
    }

    @Test
    fun loggedOutStartLandsOnTheGuide() {
        UserHelper.cleanUserInfoAndLogout()
        assertEquals(GuideActivity::class.java.name, nextScreenAfterStart())
    }

    @Test
    fun storedLoginStartLandsOnTheMainScreen() {
        Token.saveToken("access", "refresh")
        SP.get().put(SP.LOGIN_STATUS, 0)
        assertEquals(MainActivity::class.java.name, nextScreenAfterStart())
    }
}
