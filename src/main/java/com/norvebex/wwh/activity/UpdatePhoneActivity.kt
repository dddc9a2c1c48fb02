/*
 * Shows the phone-number change screen with a white status bar and dark icons; no listeners or
 * click handling are wired.
 */
package com.norvebex.wwh.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.norvebex.wwh.R
import com.norvebex.wwh.base.BaseActivity
import com.norvebex.wwh.utils.StatusBarLightModeColor

/** 修改手机号码 */
class UpdatePhoneActivity : BaseActivity() {
	companion object {
		fun open(context: Context) {
			context.startActivity(Intent(context, UpdatePhoneActivity::class.java))
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		// The layout is set before super.onCreate, so it is already in place when the base
		// onCreate runs.
		setContentView(R.layout.activity_update_phone)
		super.onCreate(savedInstanceState)

		window.statusBarColor = Color.WHITE
		StatusBarLightModeColor.setStatusBarLightMode(this, true, Color.BLACK)
	}

	override fun setListener() {
	}

	override fun widgetClick(v: View) {}
}
