/*
 * Draws a white rectangle with a soft drop shadow, inset from the view's edges so the shadow stays
 * inside them. init sets the paint colour once at construction, and each onDraw then sets the
 * shadow layer and shader on that same paint before drawing.
 */
package com.norvebex.wwh.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.LogUtils
import com.norvebex.wwh.R

class ShadowBgView : View {
    var mPaint = Paint()


    constructor(context: Context):super(context) {
        init()
    }
    constructor(
        context: Context,
        attrs: AttributeSet
    ):super(context,attrs){
        init()
    }
    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int
    ):super(context,attrs,defStyleAttr){
        init()
    }
    fun init(){
        mPaint.color = Color.WHITE
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        LogUtils.d(measuredWidth,measuredHeight)
        mPaint.setShadowLayer(
            10f, 0f, 5f, ColorUtils.getColor(
                R.color
                    .app_c
            )
        )

        val w=measuredWidth.toFloat()
        val h=measuredHeight.toFloat()
        // The 15 px inset matches the 10 px blur plus the 5 px downward offset: on a 200x100 view
        // the rect runs from (15,15) to (185,85), and its shadow reaches about y = 100, the bottom
        // edge.
        val padding=15f

        val shader=Shader()
        shader.setLocalMatrix(matrix)

        mPaint.shader=shader

        canvas!!.drawRect(padding,padding,w-padding,h-padding,mPaint)

    }
}
