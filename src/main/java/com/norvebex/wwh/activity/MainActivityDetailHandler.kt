/*
 * Empty Handler subclass; its no-argument constructor binds it to the creating thread's Looper.
 */
package com.norvebex.wwh.activity

import android.os.Handler

class MainActivityDetailHandler : Handler()
