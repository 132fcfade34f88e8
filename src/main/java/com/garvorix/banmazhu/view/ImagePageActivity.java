/*
 * Builds the list of photo addresses from the extras, then shows one ImageView per page through an
 * inner PagerAdapter that reads the shared pics array. Both the page listener and the initial call
 * go through showIndex, which keeps the position label in step with the pager.
 */
package com.garvorix.banmazhu.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.manggeek.android.geek.bitmap.GeekBitmap;
import com.manggeek.android.geek.view.FindViewById;
import com.garvorix.banmazhu.BaseActivity;
import com.garvorix.banmazhu.R;

/**
 * Pages through photos. Extras: "PICLIST" the comma-separated photos, "INDEX" the one shown
 * first, "type" "local" for file paths; otherwise stored names are loaded from the image host.
 * A tap on a photo closes the screen.
 */
public class ImagePageActivity extends BaseActivity {
    private static final String IMAGE_HOST = "http://images.example/";

    @FindViewById(id = R.id.viewPager)
    private ViewPager viewPager;
    @FindViewById(id = R.id.index)
    private TextView indexTv;

    /**
     * Starts empty so the adapter and label still work when "PICLIST" is missing: getCount is 0
     * and the label is blank.
     */
    private String[] pics = new String[0];

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_page);
        String picList = getIntent().getStringExtra("PICLIST");
        if (picList != null) {
            pics = picList.split(",");
        }
        boolean local = "local".equals(getIntent().getStringExtra("type"));
        for (int i = 0; i < pics.length; i++) {
            // Entries starting with "/" or "http" are kept as they are even when not local; e.g.
            // "a.jpg,/x/b.jpg" becomes IMAGE_HOST + "a.jpg" and "/x/b.jpg".
            if (!local && !pics[i].startsWith("/") && !pics[i].startsWith("http")) {
                pics[i] = IMAGE_HOST + pics[i];
            }
        }
        viewPager.setAdapter(new ImageAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        int index = getIntent().getIntExtra("INDEX", 0);
        // An out-of-range INDEX falls back to 0, and so does any INDEX when there are no pictures.
        if (index < 0 || index >= pics.length) {
            index = 0;
        }
        viewPager.setCurrentItem(index);
        // Called directly so the label does not depend on setCurrentItem reporting a page change.
        showIndex(index);
    }

    private void showIndex(int position) {
        // Positions are zero-based, so the third of five shows "3/5"; an empty list shows nothing
        // rather than "1/0".
        indexTv.setText(pics.length == 0 ? "" : (position + 1) + "/" + pics.length);
    }

    private class ImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pics.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so matching is by
            // identity.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Builds a fresh view each time; destroyItem removes it again, so pages the pager
            // drops are not kept.
            ImageView imageView = new ImageView(mActivity);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            GeekBitmap.display(mActivity, imageView, pics[position]);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
