/*
 * Shows a payment dialog with the amount from data and three choices, then reports the chosen
 * method through ModuleCmnct command 4. The local payType is shared by the click listeners: each
 * row sets it and swaps the check icons, and the pay button dismisses the dialog and sends it.
 */
package com.norvebex.wwh.communication

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.norvebex.base.ModuleCmnct
import com.norvebex.wwh.R
import java.lang.ref.WeakReference

class PayTypeDialog : ModuleCmnct.Execute {

    override fun execute(context: WeakReference<Context>?, data: Any?) {
        val builder = AlertDialog.Builder(context?.get()!!)
        val view: View = LayoutInflater.from(context.get()!!).inflate(R.layout.view_pay,null)
        val llPayZfb =  view.findViewById<LinearLayout>(R.id.ll_pay_zfb)!!
        val llPayWx =  view.findViewById<LinearLayout>(R.id.ll_pay_wx)!!
        val llPayWallet =  view.findViewById<LinearLayout>(R.id.ll_pay_wallet)!!
        val tvPayMoney = view.findViewById<TextView>(R.id.tv_pay_money)!!
        val ivPayZfb = view.findViewById<ImageView>(R.id.iv_pay_zfb)!!
        val ivPayWx = view.findViewById<ImageView>(R.id.iv_pay_wx)!!
        val ivPayWallet = view.findViewById<ImageView>(R.id.iv_pay_wallet)!!
        val payClose = view.findViewById<ImageView>(R.id.pay_close)!!
        val tvPay = view.findViewById<TextView>(R.id.tv_pay)!!
        // data is appended as text, so 9.9 shows as "¥\t9.9" and null shows as "¥\tnull".
        tvPayMoney.text = "¥\t".plus(data)
        // Back presses and outside taps cannot close it, so only pay_close and tv_pay dismiss it.
        builder.setCancelable(false)
        val dialog: AlertDialog = builder.create()
        // Starts at 1, so pressing pay without picking a row sends 1, the ll_pay_zfb choice.
        var payType = 1
        val window = dialog.window
        // The dialog is shown before setContentView so the custom view replaces the layout
        // AlertDialog installs on show. With a null window the dialog never appears.
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.colors_app_hyaline)
            dialog.show()
            window.setContentView(view)
        }
        dialog.setOnDismissListener {
            dialog.dismiss()
        }
        llPayZfb.setOnClickListener{
            payType = 1
            ivPayZfb.setImageResource(R.drawable.open_vip_yes)
            ivPayWx.setImageResource(R.drawable.open_vip_no)
            ivPayWallet.setImageResource(R.drawable.open_vip_no)
        }
        llPayWx.setOnClickListener{
            payType = 2
            ivPayZfb.setImageResource(R.drawable.open_vip_no)
            ivPayWx.setImageResource(R.drawable.open_vip_yes)
            ivPayWallet.setImageResource(R.drawable.open_vip_no)
        }
        llPayWallet.setOnClickListener{
            payType = 3
            ivPayZfb.setImageResource(R.drawable.open_vip_no)
            ivPayWx.setImageResource(R.drawable.open_vip_no)
            ivPayWallet.setImageResource(R.drawable.open_vip_yes)
        }
        payClose.setOnClickListener{
            dialog.dismiss()
        }
        tvPay.setOnClickListener{
            dialog.dismiss()
            // Values 1, 2 and 3 match the zfb, wx and wallet rows.
            when(payType){
                1 -> ModuleCmnct.get().execute(4,null,1)
                2 -> ModuleCmnct.get().execute(4,null,2)
                3 -> ModuleCmnct.get().execute(4,null,3)
            }
        }
    }
}
