/*
 * ImageView that can force its height from its measured width and a width-to-height ratio, set in
 * XML or through setRatio. A ratio of 0, the default, leaves measuring to ImageView unchanged.
 */
package com.dramelia.android.smartcommunity.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dramelia.android.smartcommunity.R;

/**
 * 根据图片比例缩放图片[图像扭曲]
 */

public class RatioImageView extends ImageView {
    // 默认0.0f
    private float mRatio = 0f;

    public RatioImageView(Context context) {
        super(context);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 自定义属性，读取ratio值
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView);
        mRatio = a.getFloat(R.styleable.RatioImageView_imageRatio, 0f);
        a.recycle();
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置比例
     *
     * @param mRatio 宽高比
     */
    public void setRatio(float mRatio) {
        this.mRatio = mRatio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Height = width / ratio, passed on as an EXACTLY spec; width 300 with ratio 1.5 gives
        // height 200. With ratio 0 this value is computed but the original height spec is used.
        int mHeight = (int) (mWidth / mRatio);
        int mHeightSpec = MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, mRatio != 0.0f ? mHeightSpec : heightMeasureSpec);
    }
}
