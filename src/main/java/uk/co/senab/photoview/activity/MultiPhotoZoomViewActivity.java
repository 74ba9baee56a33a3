/*
 * Shows a set of image URLs as a full-screen, swipeable pager of zoomable photos, passed in
 * through the intent together with a starting index. A page counter such as "3/5" tracks the
 * selected page, and tapping either a photo or the surrounding container closes the screen.
 */
package uk.co.senab.photoview.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.talrevo.mm.R;
import com.talrevo.mm.util.ImageUtil;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class MultiPhotoZoomViewActivity extends Activity {

    private ViewPager mViewPager;
    private TextView pageTips;
    /**
     * Set once from the images extra and read by the page listener to build the counter text.
     */
    private int total;
    private View container;

    public static final String IMAGES = "images";
    public static final String SELECT_POSITION = "selectPosition";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoview);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mViewPager = (ViewPager) findViewById(R.id.photo_view);
        pageTips = (TextView) findViewById(R.id.page_tips);
        container = findViewById(R.id.container);

        // The caller must supply the images extra, because its length is read straight away.
        String[] images = getIntent().getStringArrayExtra(IMAGES);
        total = images.length;
        int selectPosition = getIntent().getIntExtra(SELECT_POSITION, 0);
        mViewPager.setAdapter(new SamplePagerAdapter(images));
        // The starting page is set before the listener is added, so onPageSelected does not fire
        // for it. That is why the counter is also set by hand further down.
        mViewPager.setCurrentItem(selectPosition);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions start at zero, so the second of five images shows "2/5".
                pageTips.setText((position + 1) + "/" + total);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Counter for the starting page; a selectPosition of 2 with 5 images shows "3/5".
        pageTips.setText((selectPosition + 1) + "/" + total);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Builds a PhotoView for each page when the pager asks for it, and removes that view again in
     * destroyItem.
     */
    class SamplePagerAdapter extends PagerAdapter {

        private String[] images;

        public SamplePagerAdapter(String[] images) {
            this.images = images;
        }

        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            String imageUrl = images[position];
            PhotoView photoView = new PhotoView(container.getContext());
            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    finish();
                }
            });

            // The view must be added to the container before it is returned, or the page would
            // stay blank.
            container.addView(photoView, ViewPager.LayoutParams.MATCH_PARENT,
                    ViewPager.LayoutParams.MATCH_PARENT);
            ImageUtil.loadImageOriginalSize(MultiPhotoZoomViewActivity.this, imageUrl,
                    R.drawable.image_place_black_hoder, photoView);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the PhotoView itself as the page key, so a reference
            // comparison identifies the page.
            return view == o;
        }
    }
}
