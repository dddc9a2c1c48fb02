/*
 * Callback for passing on an activity result: request code, result code and optional Intent data.
 */
package com.norvebex.im.interfaces

import android.content.Intent

interface OnActivityResultListener {

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
