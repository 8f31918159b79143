/*
 * Grid layout that loads its images through xUtils with fade-in. It shows a single image at 16:9
 * of the parent width and uses the base NineGridLayout sizing for several images.
 */
package com.dramelia.android.smartcommunity.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class InformationNineGridLayout extends NineGridLayout{
    public InformationNineGridLayout(Context context) {
        super(context);
    }

    public InformationNineGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A single options instance serves both the single-image path and the grid path, so both load
     * with the same fade-in.
     */
    ImageOptions imageOptions = new ImageOptions.Builder()
            .setFadeIn(true)
            .build();

    @Override
    protected boolean displayOneImage(RatioImageView imageView, String url, int parentWidth) {
        // The height is the parent width × 9/16, rounded. For example, a 1080 px width gives
        // round(607.5) = 608 px.
        setOneImageLayoutParams(imageView, parentWidth, Math.round(parentWidth * 9f / 16f));
        x.image().bind(imageView, url, imageOptions);
        return false;
    }

    @Override
    protected void onClickImage(int position, String url, List<String> urlList) {

    }

    @Override
    protected void displayImage(RatioImageView imageView, String url) {
        x.image().bind(imageView, url, imageOptions);
    }

}
