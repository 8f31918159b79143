/*
 * Builds xUtils image options that do not ignore GIFs, stretch images to fill the view, and show
 * fixed placeholders while loading and on failure. Each call builds a new object.
 */
package com.dramelia.android.smartcommunity.utils;

import android.widget.ImageView;

import com.dramelia.android.smartcommunity.R;

import org.xutils.image.ImageOptions;

public class ImageViewOptions {
    public static ImageOptions getImageOptions(){
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setIgnoreGif(false)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setFailureDrawableId(R.mipmap.comm_def_f)
                .setLoadingDrawableId(R.mipmap.comm_def)
                .build();
        return imageOptions;
    }


}
