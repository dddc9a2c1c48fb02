/*
 * Runnable that dismisses the upload task's activity tip dialog after the upload returns an empty
 * result.
 */
package com.norvebex.wwh.activity

internal class SignProgramUploadFailDismissTask(private val task: SignProgramUploadTask) : Runnable{
    override fun run() {
       task.activity.mQMUITipDialog?.dismiss()
    }

}
