/*
 * Frame container that puts a ShadowBgView behind its content. The view is added in the
 * constructor, before any inflated children, so it sits at index 0 and is drawn first.
 */
package com.norvebex.wwh.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class ShadowLayout : FrameLayout{
    constructor(context:Context):super(context){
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
        // No layout params are passed, so FrameLayout's defaults make the shadow view match the
        // parent in both directions.
        addView(ShadowBgView(context))
    }

}
