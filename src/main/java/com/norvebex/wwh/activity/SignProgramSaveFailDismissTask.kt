/*
 * Runnable that dismisses the upload task's activity tip dialog after the compressed image fails
 * to save.
 */
package com.norvebex.wwh.activity

internal class SignProgramSaveFailDismissTask(private val task: SignProgramUploadTask) : Runnable{
    override fun run() {
        task.activity.mQMUITipDialog?.dismiss()
    }

}
