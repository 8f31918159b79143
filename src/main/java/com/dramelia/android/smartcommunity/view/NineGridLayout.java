/*
 * Lays out square image cells in a grid, up to nine or all of them when show-all is set, and
 * leaves image loading and clicks to a subclass. The work happens in refresh, which is posted to
 * the message queue. It removes every child, picks rows and columns, sets this view's height and
 * places each child with direct layout() calls; onLayout only records the width. The first
 * onLayout triggers the first refresh, and setUrlList refreshes only after that, because the cell
 * size needs the measured width. With more than nine URLs and show-all off, the ninth cell carries
 * a "+n" overlay.
 */
package com.dramelia.android.smartcommunity.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramelia.android.smartcommunity.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public abstract class NineGridLayout extends ViewGroup {
    // 宫格间的距离
    private float mSpacing = DEFUALT_SPACING;
    // 最大显示数(默认9格)
    private static final int MAX_COUNT = 9;
    // 默认间距距离
    private static final float DEFUALT_SPACING = 3.0f;
    // 单个图片宽度
    private int mSingleWidth;
    // 控件总长度
    private int mTotalWidth;
    //是否显示全部
    private boolean mIsShowAll = false;
    //行列数
    private int mColumns;
    /**
     * Set by generateChildrenLayout before each multi-image layout; findPosition scans this grid.
     */
    private int mRows;
    //内容图片url
    private List<String> mUrlList = new ArrayList<>();
    protected Context mContext;
    // 判断此控件是否是第一次被调用
    private boolean mIsFirst = true;

    /**
     * Without attributes the spacing stays at the default.
     */
    public NineGridLayout(Context context) {
        super(context);
        init(context);
    }

    public NineGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NineGridLayout);
        mSpacing = a.getDimension(R.styleable.NineGridLayout_gridSpacing, DEFUALT_SPACING);
        a.recycle();
        init(context);
    }

    /**
     * The URL list is still empty at construction, so the view starts GONE until setUrlList
     * supplies URLs.
     */
    private void init(Context mContext) {
        this.mContext = mContext;

        if (getListSize(mUrlList) == 0) {
            setVisibility(View.GONE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Cell side = (width - 2*spacing) / 3; a 300 px width with spacing 3 gives 98 px cells.
        // Children are not placed here; refresh places them.
        mTotalWidth = r - l;
        mSingleWidth = (int) ((mTotalWidth - mSpacing * 2) / 3);
        // Only the first layout refreshes; later URL changes refresh through setUrlList, so the
        // same list is not loaded by both paths.
        if (mIsFirst) {
            notifyDataSetChanged();
            // 避免加载两次，一次是set, 一次是onLayout()调用
            mIsFirst = false;
        }
    }

    /**
     * 宫格间的距离
     *
     * @param mSpace
     */
    public void setSpacing(float mSpace) {
        // Takes effect at the next refresh; nothing is refreshed here.
        this.mSpacing = mSpace;
    }

    /**
     * 是否显示全部图片
     *
     * @param mIsShowAll TRUE:全部显示  FALSE:最多显示9格，多余的以+n显示
     */
    public void setIsShowAll(boolean mIsShowAll) {
        // generateChildrenLayout also reads this flag, so it must be set before the refresh that
        // should use it.
        this.mIsShowAll = mIsShowAll;
    }

    /**
     * 更新
     *
     * @param mUrlList
     */
    public void setUrlList(List<String> mUrlList) {
        // A null or empty list hides the view and leaves the stored URLs and children unchanged.
        if (getListSize(mUrlList) == 0) {
            setVisibility(View.GONE);
            return;
        } else {
            setVisibility(View.VISIBLE);
        }

        // Copies into the internal list, so later changes to the caller's list do not affect the
        // layout.
        this.mUrlList.clear();
        this.mUrlList.addAll(mUrlList);

        if (mIsFirst == false) {
            notifyDataSetChanged();
        }
    }

    // post到主线程消息队列中，等当前布局完成后再刷新
    public void notifyDataSetChanged() {
        // TimerTask is a Runnable, so it can be posted; refresh then runs on the UI thread after
        // the messages already queued.
        this.post(new TimerTask() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    private void refresh() {
        // Every refresh rebuilds all children from scratch.
        removeAllViews();
        final int len = getListSize(mUrlList);

        if (len > 0) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }

        // One image: the height becomes one cell and the subclass decides through displayOneImage.
        // True places the image in the normal cell; findPosition(0) gives row 0, column 0 even
        // before any grid is computed, because the array starts as zeros. False adds the view with
        // whatever size the subclass gave it, for example through setOneImageLayoutParams.
        if (len == 1) {
            String url = mUrlList.get(0);
            RatioImageView imageView = createImageView(0, url);
            //只处理一张图片情况
            LayoutParams layoutParams = getLayoutParams();
            layoutParams.height = mSingleWidth;
            setLayoutParams(layoutParams);
            imageView.layout(0, 0, mSingleWidth, mSingleWidth);
            // set验证是否单只图片
            boolean isShowOne = displayOneImage(imageView, url, mTotalWidth);
            if (isShowOne) {
                layoutImageView(imageView, 0, url, false);
            } else {
                addView(imageView);
            }
        } else {
            // 多张图
            int i = 0;
            // 绘制行列数
            generateChildrenLayout(len);
            // 绘制大小
            layoutParams();
            for (; i < len; i++) {
                String url = mUrlList.get(i);

                // Example: 12 URLs with show-all off fill cells 0 to 7 normally. Cell 8 then gets
                // the ninth image plus a "+3" overlay, and the loop stops. With exactly 9 URLs,
                // cell 8 is a plain image.
                if (!mIsShowAll) {// 最多显示9格,多于9张时第9格以+n显示
                    if (i < 8) {
                        layoutImageView(createImageView(i, url), i, url, false);
                    } else {
                        if (len > MAX_COUNT) {
                            RatioImageView imageView = createImageView(i, url);
                            layoutImageView(imageView, i, url, true);
                            break;
                        } else {
                            layoutImageView(createImageView(i, url), i, url, false);
                        }
                    }
                } else {// 全部显示
                    layoutImageView(createImageView(i, url), i, url, false);
                }
            }
        }
    }

    /**
     * Height = rows * cell + spacing * (rows - 1); two rows of 98 px with spacing 3 give 199 px.
     */
    private void layoutParams() {
        // 绘制距离
        int singleHeight = mSingleWidth;
        LayoutParams layoutParams = getLayoutParams();
        layoutParams.height = (int) (singleHeight * mRows + mSpacing * (mRows - 1));
        setLayoutParams(layoutParams);
    }

    /**
     * The click listener captures the index and URL and passes the internal list, which setUrlList
     * later clears and refills in place.
     */
    private RatioImageView createImageView(int i, String url) {
        RatioImageView imageView = new RatioImageView(mContext);

        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setOnClickListener(v -> onClickImage(i, url, mUrlList));

        return imageView;
    }

    private void layoutImageView(RatioImageView imageView, int i, final String url, boolean isLast) {
        // The cell size is computed the same way as mSingleWidth. Example with 98 px cells and
        // spacing 3: index 5 in a 3-column grid is row 1, column 2, so left = 101*2 = 202 and top
        // = 101.
        final int singleWidth = (int) ((mTotalWidth - 2 * mSpacing) / 3);

        int[] positions = findPosition(i);
        int left = (int) ((singleWidth + mSpacing) * positions[1]);
        int top = (int) ((singleWidth + mSpacing) * positions[0]);

        int right = left + singleWidth;
        int bottom = top + singleWidth;

        // 绘制大小
        imageView.layout(left, top, right, bottom);
        addView(imageView);

        if (isLast) {
            // 显示数量
            int more = getListSize(mUrlList) - MAX_COUNT;
            if (more > 0) {
                TextView textView = new TextView(mContext);
                textView.setText("+" + String.valueOf(more));
                textView.setTextColor(Color.WHITE);
                // A top padding of half a cell minus the font height measured for a 30-unit Paint
                // pushes the text toward the middle of the cell.
                textView.setPadding(0, singleWidth / 2 - getFontHeight(30), 0, 0);

                textView.setTextSize(30);
                textView.setGravity(Gravity.CENTER);
                // 设置半透明背景
                textView.setBackgroundColor(Color.BLACK);
                // Alpha 120 of 255 makes the black backing translucent. Because it is added after
                // the image, it draws on top of it.
                textView.getBackground().setAlpha(120);

                textView.layout(left, top, right, bottom);

                // 叠加在最后一张图上
                addView(textView);
            }
        }

        displayImage(imageView, url);
    }

    /**
     * Finds the row and column by scanning the grid for row*columns + column == childNum; index 4
     * in 3 columns is row 1, column 1. An index outside the grid leaves both at 0.
     */
    private int[] findPosition(int childNum) {
        int[] position = new int[2];
        for (int i = 0; i < mRows; i++) {
            for (int j = 0; j < mColumns; j++) {
                if ((i * mColumns + j) == childNum) {
                    position[0] = i;//行
                    position[1] = j;//列
                    break;
                }
            }
        }
        return position;
    }

    /**
     * 确定行列数;mRows * mColumns
     *
     * @param length
     */
    private void generateChildrenLayout(int length) {
        // Examples: 2 images give 1x2, 4 give 2x2, 5 give 2x3. Ten with show-all give 10/3 = 3
        // rows plus one for the remainder, so 4x3; without show-all they give 3x3.
        if (length <= 3) {
            mRows = 1;
            mColumns = length;
        } else if (length <= 6) {
            mRows = 2;
            mColumns = 3;
            if (length == 4) {
                mColumns = 2;
            }
        } else {
            mColumns = 3;
            if (mIsShowAll) {
                mRows = length / mColumns;
                if (length % mColumns > 0) {
                    mRows++;
                }
            } else {
                mRows = 3;
            }
        }
    }

    /**
     * 设置只有一张图时的宽高
     *
     * @param oneImageView imageview
     * @param mw           宽
     * @param mh           高
     */
    protected void setOneImageLayoutParams(RatioImageView oneImageView, int mw, int mh) {
        // For subclasses in displayOneImage: sizes the single image to mw x mh and makes this
        // layout exactly mh tall.
        oneImageView.setLayoutParams(new LayoutParams(mw, mh));
        oneImageView.layout(0, 0, mw, mh);
        LayoutParams lp = getLayoutParams();
        lp.height = mh;
        setLayoutParams(lp);
    }

    private int getListSize(List<String> list) {
        // Null and empty lists are treated the same.
        if (list == null || list.size() == 0) {
            return 0;
        }
        return list.size();
    }


    /**
     * 获取字体高度
     *
     * @param fontSize
     * @return
     */
    private int getFontHeight(float fontSize) {
        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Height from ascent to descent, rounded up.
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    // 设置显示单张图逻辑处理
    protected abstract boolean displayOneImage(RatioImageView imageView, String url, int parentWidth);

    // 设置多图显示方法
    protected abstract void displayImage(RatioImageView imageView, String url);

    // 点击图片处理逻辑
    protected abstract void onClickImage(int position, String url, List<String> urlList);
}
