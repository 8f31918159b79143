/*
 * Shows a swipeable, zoomable pager of images whose URLs arrive in the launching intent, with an
 * optional delete action. The intent supplies the list under "images", the starting page under
 * "index", and under "del" whether the delete button shows. Pages are built on demand by an inner
 * adapter that reads the same list the delete action shortens. Once any image has been deleted,
 * finish() returns the remaining list as the result, whether it is reached by the back button, by
 * deleting the last image, or otherwise.
 */
package com.solvirio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solvirio.view.photoview.PhotoView;

import java.util.ArrayList;

import org.xutils.x;

public class ImageViewActivtiy extends Activity implements View.OnClickListener {
    ImageButton leftButton;
    ImageButton rightButton;
    TextView titleTextView;
    ViewPager mViewPager;
    /**
     * onCreate calls size() on this directly, so callers must supply the "images" extra. The
     * adapter reads it live, so removals change the page count.
     */
    private ArrayList<String> imagesForCheckIn;
    ImageAdapter adapter = new ImageAdapter();
    /**
     * Becomes true after the first confirmed deletion and never resets, which tells finish() to
     * send a result.
     */
    boolean delStatus = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);
        leftButton = (ImageButton) findViewById(R.id.but_header_left);
        rightButton = (ImageButton) findViewById(R.id.but_header_right);
        titleTextView = (TextView) findViewById(R.id.text_header_title);
        mViewPager = (ViewPager) findViewById(R.id.id_vp);

        int index = getIntent().getIntExtra("index", 0);
        imagesForCheckIn = getIntent().getStringArrayListExtra("images");
        boolean del = getIntent().getBooleanExtra("del", false);
        // An out-of-range start page falls back to the first image; for example, index 5 with 3
        // images opens page 0.
        if (index >= imagesForCheckIn.size()) {
            index = 0;
        }
        mViewPager.setAdapter(adapter);
        // The adapter is attached first because the pager needs pages before a current item can be
        // chosen.
        mViewPager.setCurrentItem(index);
        // INVISIBLE rather than GONE keeps the header layout the same whether or not deletion is
        // allowed.
        rightButton.setVisibility(del ? View.VISIBLE : View.INVISIBLE);
        rightButton.setOnClickListener(this);
        leftButton.setImageResource(R.drawable.icos_back_withe);
        leftButton.setOnClickListener(this);
        rightButton.setImageResource(R.drawable.icon_delete_right_button);
        titleTextView.setText("图片详情");

    }

    @Override
    public void finish() {
        // A result is sent only after a deletion, and the list may be empty if
        // the last image was deleted.
        if (delStatus) {
            Intent i = new Intent();
            i.putStringArrayListExtra("images", imagesForCheckIn);
            setResult(RESULT_OK, i);
        }
        super.finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.but_header_right) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage("您确认要删除照片吗？");
            builder.setTitle("温馨提示");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    delStatus = true;
                    // The page showing when the user confirms is the one removed from the shared
                    // list.
                    int index = mViewPager.getCurrentItem();
                    imagesForCheckIn.remove(index);
                    if (imagesForCheckIn.size() > 0) {
                        // Clearing the views and reattaching the same adapter makes the pager
                        // rebuild its pages from the shortened list.
                        mViewPager.removeAllViews();
                        mViewPager.setAdapter(adapter);
                    } else {
                        // With no images left the screen closes, and because delStatus is already
                        // true the caller receives an empty list.
                        finish();
                    }
                }
            });

            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.create().show();

        }
        if (v.getId() == R.id.but_header_left) {
            this.finish();
        }
    }

    private class ImageAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets a new PhotoView whose image the xUtils loader fetches from the URL at
            // that position.
            PhotoView photoView = new PhotoView(container.getContext());
            if (imagesForCheckIn != null) {
                String imgUrl = imagesForCheckIn.get(position);
                x.image().bind(photoView, imgUrl);
            }
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // The view itself is the page key, which is why isViewFromObject compares by identity
            // and destroyItem can cast it back to a View.
            return photoView;
        }

        @Override
        public int getCount() {
            if (imagesForCheckIn != null) {
                return imagesForCheckIn.size();
            }
            return 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }
}
