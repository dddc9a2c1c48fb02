/*
 * Glide bitmap transformation that blurs the loaded image with HokoBlur and then rounds its
 * corners by roundingRadius. Glide tells transformations apart through equals, hashCode and
 * updateDiskCacheKey, and all three depend only on the class ID and the radius, so instances with
 * the same radius share cache entries.
 */
package com.norvebex.base.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.util.Preconditions;
import com.bumptech.glide.util.Util;
import com.hoko.blur.HokoBlur;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class GlideBlur extends BitmapTransformation {
    private static final String ID = "com.norvebex.base.utils.GlideBlur";
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    private final int roundingRadius;
    private Context mContext;
    public GlideBlur(int roundingRadius, Context context) {
        // A radius of zero or below throws IllegalArgumentException here, before any field is set.
        Preconditions.checkArgument(roundingRadius > 0, "roundingRadius must be greater than 0.");
        mContext = context;
        this.roundingRadius = roundingRadius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The blur settings are fixed, so roundingRadius is the only setting that differs between
        // instances; the stored context is used only to build the blur processor.
        Bitmap blurBitmap = HokoBlur
                .with(mContext)
                .scheme(1003)
                .mode(2)
                .radius(50)
                .sampleFactor(2)
                .forceCopy(false)
                .needUpscale(true)
                .processor()
                .blur(toTransform);
        // Rounding runs after blurring, so the corners are cut from the blurred image.
        return  TransformationUtils.roundedCorners(pool, blurBitmap, roundingRadius);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof GlideBlur) {
            GlideBlur other = (GlideBlur) o;
            return roundingRadius == other.roundingRadius;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Util.hashCode(ID.hashCode(), Util.hashCode(roundingRadius));
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);

        // The radius is written as four big-endian bytes, for example 20 becomes 00 00 00 14, so
        // each radius gets its own disk cache key.
        byte[] radiusData = ByteBuffer.allocate(4).putInt(roundingRadius).array();
        messageDigest.update(radiusData);
    }
}
