/*
 * Shows Bugly's upgrade screen from BetaActivity, then sets the status bar white through BarUtils.
 */
package com.norvebex.wwh.activity

import android.graphics.Color
import android.os.Bundle
import com.blankj.utilcode.util.BarUtils
import com.tencent.bugly.beta.ui.BetaActivity

/** 应用升级Activity */
class UpgradeActivity : BetaActivity() {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		BarUtils.setStatusBarColor(this, Color.WHITE)
	}
}
