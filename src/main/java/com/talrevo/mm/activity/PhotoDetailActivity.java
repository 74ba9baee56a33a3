/*
 * Shows a full-screen pager of photos whose URLs arrive as a string list in the intent, with a
 * label of the form current/total, and closes on any tap on the background or an image. onCreate
 * binds views first, then configures the banner, then loads the data from the intent, so the
 * fields are set before they are used. Pages are made by PhotoHolder, which creates one ImageView
 * and loads the URL into it.
 */
package com.talrevo.mm.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.talrevo.mm.R;
import com.talrevo.mm.util.ImageUtil;

import java.util.List;

/**
 * 照片详情页
 */

public class PhotoDetailActivity extends UmengBaseActivity {

    /**
     * Intent key for the ArrayList of image URLs; its size sets the total shown in the label.
     */
    public static String KEY_FOR_ARRAY = "key_for_array";
    /**
     * Intent key for the starting photo, counted from 1 rather than 0.
     */
    public static String KEY_FOR_POSITION = "key_for_position";

    @BindView(R.id.head_banner)
    public ConvenientBanner<String> banner;
    @BindView(R.id.index_tv)
    public TextView positionIndex;

    @BindView(R.id.content_layout)
    public View content;

    /**
     * 1-based index from the intent; only the starting page uses it, and later pages update the
     * label directly.
     */
    public int curIndex = 0;

    /**
     * Number of photos, used as the denominator of the label.
     */
    int count = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_detail_layout);
        // Must precede the two calls below, which use the bound banner and label.
        ButterKnife.bind(this);
        initBannerView();
        handleIntent();

        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        banner.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                finish();
            }
        });
    }

    private void handleIntent() {
        // Without an intent the screen closes at once.
        if (getIntent() == null) {
            finish();
            return;
        }

        List<String> datas = getIntent().getStringArrayListExtra(KEY_FOR_ARRAY);
        // Defaults to 1, the first photo, when the key is absent.
        curIndex = getIntent().getIntExtra(KEY_FOR_POSITION,1);

        count = datas.size();

        banner.setPages(new CBViewHolderCreator<PhotoHolder>() {
            @Override
            public PhotoHolder createHolder() {
                return new PhotoHolder();
            }
        }, datas);
        banner.notifyDataSetChanged();

        banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The pager reports 0-based positions, so position 2 shows as 3/5 when there are
                // five photos.
                positionIndex.setText(position + 1 + "/" + count);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The starting label and page convert the 1-based index: an index of 3 shows 3/N and
        // selects item 2.
        positionIndex.setText(curIndex + "/" + count);
        banner.setcurrentitem(curIndex - 1);
    }

    private void initBannerView() {
        // Page changes scroll over 800, and the dot indicator is hidden because the label already
        // shows the position.
        banner.setScrollDuration(800);
        banner.setPointViewVisible(false);
    }

    /**
     * Each holder keeps the ImageView it created, so createView must run before UpdateUI on the
     * same holder.
     */
    static class PhotoHolder implements com.bigkoo.convenientbanner.holder.Holder<String> {

        private ImageView imageView;

        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(layoutParams);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, final int position, String data) {
            // Loads the URL into this holder's view with default_pic as the placeholder; position
            // is not used.
            ImageUtil.loadImage(context,data, R.drawable.default_pic,imageView);
        }
    }

}
