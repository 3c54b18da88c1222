/*
 * Loads an image from a path into an ImageView with Glide. The load uses shared options that show
 * a placeholder while loading and on failure, and crop to fill the view. A listener only logs the
 * outcome to standard output.
 */
package com.altadex.popularization.untils;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.altadex.popularization.R;

public class ImageUtil {
    //显示图片
    public static void show(Activity activity, ImageView imageView, String path){
        System.out.println("-----------------------------------内部调用显示图片");
        RequestOptions requestOptions = getCommonRequestOptions();
        // Both listener callbacks return false, so Glide still does its default handling: it shows
        // the error drawable on failure and puts the loaded drawable into the view on success.
        // dontAnimate skips the fade between placeholder and image.
        Glide.with(activity).load(path).dontAnimate().listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                System.out.println("eeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeee");
                System.out.println(e);
                System.out.println(model);
                System.out.println(target);
                System.out.println("eeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeee");
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                System.out.println("-----------------------------------显示图片成功");
                return false;
            }
        }).apply(requestOptions).into(imageView);

    }

    //获取通用的RequestOptions对象
    public static RequestOptions getCommonRequestOptions(){
        // A new options object is built on each call, so a caller can change the result without
        // affecting other loads.
        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.icon_placeholder);
        // The error image is the same drawable as the placeholder, so a failed load looks the same
        // as one still in progress.
        options.error(R.drawable.icon_placeholder);
        //centerCrop()  --- 裁剪图片,布满所在容器
        options.centerCrop();
        return options;
    }
}
