// Stand-in for the youth banner 1.x image-loader base class (not served). The app's MyImageLoader
// overrides its one member.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
