/*
 * Builds QMUI tip dialogs with the loading icon and a tip word that defaults to "加载中...".
 * showLoading builds and shows the dialog, then returns it so the caller can dismiss it; create
 * returns the builder for further setup.
 */
package com.norvebex.base.widget

import android.content.Context
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

class TipDialogUtil(val context: Context) {


    companion object {
        fun showLoading(context: Context, tipWord: String = "加载中..."): QMUITipDialog? {
            val create = create(context, tipWord).create()
            create?.show()
            return create
        }
        fun create(
            context: Context, tipWord: String = "加载中..."
        ): QMUITipDialog.Builder {
            return QMUITipDialog.Builder(context).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(tipWord)
        }

    }
}
