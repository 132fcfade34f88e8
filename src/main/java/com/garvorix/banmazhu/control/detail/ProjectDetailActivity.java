/*
 * Hosts a project's detail screen as a two-page ViewPager driven by a RadioGroup. Page 0 is always
 * ProgressFragment. Page 1 is MasterProjectDetailActivity for master users and
 * ProjectDetailFragment for everyone else. Every page receives the same bundle holding the
 * intent's projectId. The radio listener moves the pager, and onPageSelected checks the matching
 * radio button, keeping the two in step. Separately, gainProjectData fetches the project's average
 * progress, which is written into the progress tab's label as a colored, enlarged span.
 */
package com.garvorix.banmazhu.control.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.manggeek.android.geek.dialog.WaitDialog;
import com.manggeek.android.geek.http.Result;
import com.manggeek.android.geek.view.FindViewById;
import com.garvorix.banmazhu.BaseActivity;
import com.garvorix.banmazhu.R;
import com.garvorix.banmazhu.bo.NewResultCallBack;
import com.garvorix.banmazhu.bo.ProjectBo;
import com.garvorix.banmazhu.cache.UserCache;
import com.garvorix.banmazhu.control.master.MasterProjectDetailActivity;
import com.garvorix.banmazhu.entity.Detail;
import com.garvorix.banmazhu.popup.MorePopupWindow;

import java.util.ArrayList;

public class ProjectDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    @FindViewById(id = R.id.more)
    private ImageView moreIv;
    @FindViewById(id = R.id.radioGroup)
    private RadioGroup radioGroup;
    @FindViewById(id = R.id.basic_info)
    private RadioButton basicInfoRb;
    @FindViewById(id = R.id.progress)
    private RadioButton progressRb;
    @FindViewById(id = R.id.content)
    private ViewPager viewPager;

    private MorePopupWindow morePopupWindow;

    private ArrayList<Fragment> fragmentArrayList = new ArrayList<>();
    private ProgressFragment progressFragment;
    private ProjectDetailFragment projectDetailFragment;
    private MasterProjectDetailActivity masterProjectDetailActivity;
    private WaitDialog waitDialog;
    /**
     * Holds the average-progress text, for example "75%", built in the callback and read by
     * addStyleSpan.
     */
    private String avg;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        waitDialog = new WaitDialog(mActivity);
        // Master users get no "more" menu, and initFragments picks their page 1 using the same
        // check.
        if (UserCache.getUser().getIsMaster().equals("true")) {
            moreIv.setVisibility(View.GONE);
        } else {
            moreIv.setVisibility(View.VISIBLE);
        }

        morePopupWindow = new MorePopupWindow(mActivity);
        morePopupWindow.setProjectId(getIntent().getStringExtra("projectId"));
        moreIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The history listener is set again on every open; it opens ProjectHistoryActivity
                // for the same projectId.
                morePopupWindow.showAsDropDown(moreIv, -150, 10);
                morePopupWindow.setHistoryListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mActivity, ProjectHistoryActivity.class);
                        intent.putExtra("projectId", getIntent().getStringExtra("projectId"));
                        startActivity(intent);
                    }
                });
            }
        });

        // The pager is set up before the radio listener is attached, so checking the progress
        // button here does not trigger a page change.
        initFragments();
        radioGroup.check(R.id.progress);
        radioGroup.setOnCheckedChangeListener(mCheckChangedListener);
        initData();
    }

    private void initData() {
        waitDialog.show();
        // The dialog is shown before the request and dismissed in the callback whether or not the
        // call succeeded.
        ProjectBo.gainProjectData(getIntent().getStringExtra("projectId"), new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    Detail detail = result.getObj(Detail.class);
                    // Formats the server value as a percentage string; for example, an overAvg of
                    // 75 gives "75%".
                    avg = detail.getOverAvg() + "%";
                    addStyleSpan();
                } else {
                    result.printErrorMsg();
                }
                waitDialog.dismiss();
            }
        });

    }

    /**
     * Assumes the RadioGroup child at a given index belongs to the page with the same index.
     * Checking the button also fires mCheckChangedListener, which sets the same page.
     */
    public void choosePage(int index) {
        ((RadioButton) radioGroup.getChildAt(index)).setChecked(true);
        viewPager.setCurrentItem(index);
    }

    private RadioGroup.OnCheckedChangeListener mCheckChangedListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Maps each button to a fixed page: progress to 0, basic info to 1. Any other id
            // leaves the pager as it is.
            switch (checkedId) {
                case R.id.basic_info:
                    viewPager.setCurrentItem(1, true);
                    break;
                case R.id.progress:
                    viewPager.setCurrentItem(0, true);
                    break;
            }
        }
    };

    private void initFragments() {
        Bundle bundle = new Bundle();
        bundle.putString("projectId", getIntent().getStringExtra("projectId"));
        progressFragment = new ProgressFragment();
        projectDetailFragment = new ProjectDetailFragment();
        // Used here as a page fragment: it takes arguments and is placed in the fragment list.
        masterProjectDetailActivity = new MasterProjectDetailActivity();

        // A single Bundle instance is shared by all three fragments.
        progressFragment.setArguments(bundle);
        projectDetailFragment.setArguments(bundle);
        masterProjectDetailActivity.setArguments(bundle);

        // Both branches put ProgressFragment first, so page 0 matches the progress button in
        // either case.
        if (UserCache.getUser().getIsMaster().equals("true")) {
            fragmentArrayList.add(progressFragment);
            fragmentArrayList.add(masterProjectDetailActivity);
        } else {
            fragmentArrayList.add(progressFragment);
            fragmentArrayList.add(projectDetailFragment);
        }
        // An offscreen limit of 2 covers both pages, so neither page's fragment is destroyed while
        // swiping.
        viewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(this);
        viewPager.setOffscreenPageLimit(2);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Checking a button here fires the radio listener, which asks for the page already shown;
        // the pager stays put.
        switch (position) {
            case 0:
                radioGroup.check(R.id.progress);
                break;
            case 1:
                radioGroup.check(R.id.basic_info);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * POSITION_NONE marks every page as changed, so notifyDataSetChanged rebuilds the pages
         * instead of keeping them.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public Fragment getItem(int i) {
            return fragmentArrayList.get(i);
        }

        @Override
        public int getCount() {
            return fragmentArrayList.size();
        }
    }

    private void addStyleSpan() {
        // The four-character prefix is followed by two spaces. For "75%", the text is nine
        // characters long, and both spans cover indices 4 to 9: the two spaces plus "75%", colored
        // and scaled by 1.2.
        SpannableString spanString = new SpannableString("项目进度  " + avg);
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary));
        spanString.setSpan(span, 4, spanString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        RelativeSizeSpan sizeSpan01 = new RelativeSizeSpan(1.2f);
        spanString.setSpan(sizeSpan01, 4, spanString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        progressRb.setText(spanString);
    }
}
