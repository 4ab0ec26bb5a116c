/*
 * Wraps Glide loads into an ImageView in three styles. The plain style is center-cropped with a
 * fixed placeholder. The rounded-corner style takes a caller-chosen placeholder. The blurred style
 * has no placeholder. All three cache the transformed result on disk; only the blurred load skips
 * the memory cache.
 */
package com.elribex.music.player.util;

import android.content.Context;
import android.widget.ImageView;

import com.elribex.music.player.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;
import jp.wasabeef.glide.transformations.BlurTransformation;

public final class ImageLoader {
    /**
     * 使用Glide加载图片
     * @param context 上下文，用于Glide载入
     * @param imageView 用于加载图片的ImageView
     * @param url 在线图片的URL地址
     */
    public static final void loadImage(Context context, ImageView imageView, String url) {
        // crossFade fades from the placeholder to the loaded image. The RESULT strategy stores the
        // decoded, transformed output on disk instead of the original download.
        Glide.with(context).load(url).crossFade().skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.RESULT).centerCrop()
                .placeholder(R.mipmap.ic_place)
                .into(imageView);
    }

    /**
     * 使用Glide加载圆角图片
     * @param context 上下文，用于Glide载入
     * @param imageView 用于加载图片的ImageView
     * @param url 在线图片的URL地址
     * @param placeholderResId 占位图资源ID
     */
    public static final void loadRoundedImage(
            Context context, ImageView imageView, String url, int placeholderResId) {
        // Works like loadImage, but the caller chooses the placeholder and a rounded-corner
        // transformation is applied to the bitmap.
        Glide.with(context).load(url).skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.RESULT).centerCrop().crossFade()
                .placeholder(placeholderResId)
                .bitmapTransform(new RoundedCornersTransformation(context))
                .into(imageView);
    }

    /**
     * 使用Glide加载经过变换的图片
     * @param context 上下文，用于Glide载入
     * @param imageView 用于加载图片的ImageView
     * @param url 在线图片的URL地址
     */
    public static final void loadBlurredImage(
            Context context, ImageView imageView, String url) {
        // skipMemoryCache(true) means each blurred load is decoded again from the disk cache or
        // the network instead of being served from memory.
        Glide.with(context).load(url)
                .crossFade().centerCrop().skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .bitmapTransform(new BlurTransformation(context))
                .into(imageView);
    }
}
