/*
 * Robolectric tests for three base helpers. The first covers the int-keyed handler registry
 * ModuleCmnct, the second the LoadView overlay that disables views while it is shown, and the
 * third BaseView's load-failure and retry states. Each test drives the real classes, in an
 * Activity built by Robolectric where views are needed, and checks either the calls it collected
 * or the resulting view state.
 */
package com.norvebex.base

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.norvebex.base.view.LoadView
import com.norvebex.base.widget.BaseView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class BaseTest {

    @Test
    fun moduleCmnctRunsTheRegisteredHandlerOnlyAndTheLatestOne() {
        val seen = ArrayList<Any?>()
        ModuleCmnct.get().addExecute(7) { _, params -> seen.add("first $params") }
        // Two handlers are registered on key 7, and the expected list holds only the second one's
        // call, so a later registration must replace the earlier one.
        ModuleCmnct.get().addExecute(7) { _, params -> seen.add("second $params") }
        ModuleCmnct.get().execute(7, WeakReference<Context>(null), 42)
        // Key 9 has no handler and the context is null, yet the call must record nothing and throw
        // nothing.
        ModuleCmnct.get().execute(9, null, "nobody")
        ModuleCmnct.get().remove(7)
        // After remove(7), executing key 7 must record nothing.
        ModuleCmnct.get().execute(7, null, 43)
        assertEquals(listOf<Any?>("second 42"), seen)
    }

    @Test
    fun loadViewLocksAllButTheFilteredViewsAndHideUnlocks() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val keep = Button(activity).apply { id = View.generateViewId() }
        val other = Button(activity)
        activity.setContentView(LinearLayout(activity).apply { addView(keep); addView(other) })

        // keep is given an id so it can be listed as excepted; other has no id, so it must end up
        // disabled while keep stays enabled.
        val load = LoadView.obtain(activity).show().setViewEnabled(false, arrayOf(keep.id))
        assertTrue(keep.isEnabled)
        assertFalse(other.isEnabled)
        assertTrue(load.mView!!.parent != null)

        // hide must re-enable the locked views and detach the overlay view from its parent.
        load.hide()
        assertTrue(other.isEnabled)
        assertNull(load.mView!!.parent)
    }

    @Test
    fun baseViewRetryShowsLoadingAgainAndCallsBack() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val baseView = BaseView(activity)
        var retried = 0
        baseView.loadFail { retried++ }
        assertEquals(View.GONE, baseView.mFlBodyContent!!.visibility)
        assertEquals(View.VISIBLE, baseView.mLoadStatus!!.mLlLoadResult!!.visibility)

        // Tapping the reset text must call the retry callback exactly once and switch back from
        // the result panel to the progress bar.
        baseView.mLoadStatus!!.mTvReset!!.performClick()
        assertEquals(1, retried)
        assertEquals(View.VISIBLE, baseView.mLoadStatus!!.mProgressBar!!.visibility)
        assertEquals(View.GONE, baseView.mLoadStatus!!.mLlLoadResult!!.visibility)
    }
}
