/*
 * Glide target that shows the placeholder on the ImageView given at construction while a bitmap
 * loads, shows the error drawable on failure, and shows the placeholder again when the load is
 * cleared. The loaded bitmap itself is left to subclasses.
 */
package com.example.asus.lghwxautoreply.SecondStyle;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.example.lghdialog.utils.LogUtils;

import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;

public abstract class ImageTarget extends BaseTarget<Bitmap> {
    private ImageView imageView;

    protected ImageTarget(ImageView iv) {
        this.imageView = iv;
    }

    @Override
    public void getSize(SizeReadyCallback cb) {
        // Glide is given a fixed size of 400 by 400 pixels, whatever the view's real size.
        cb.onSizeReady(400, 400);
    }

    @Override
    public void onLoadStarted(Drawable placeHolderDrawable) {
        LogUtils.printMessage("开始加载");
        imageView.setImageDrawable(placeHolderDrawable);
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        imageView.setImageDrawable(errorDrawable);
    }

    @Override
    public void onLoadCleared(Drawable placeHolderDrawable) {
        imageView.setImageDrawable(placeHolderDrawable);
    }
}
