// Stand-in for the SVGA animation view (not served; a renderer). A plain ImageView: it shows the
// drawable it is given and only records whether the animation was started or paused.
package com.opensource.svgaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {

    private boolean mAnimating;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startAnimation() {
        mAnimating = true;
        invalidate();
    }

    public void pauseAnimation() {
        mAnimating = false;
    }
}
