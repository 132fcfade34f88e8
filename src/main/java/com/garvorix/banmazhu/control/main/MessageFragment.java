/*
 * Shows message pages in a ViewPager under a RadioGroup of tab buttons, and the page set depends
 * on whether the cached user's master flag is the string true: masters get two pages and the first
 * button is hidden, while others get three. initFragments builds the page list once and attaches
 * the adapter. The radio listener moves the pager, and onPageSelected checks the matching button,
 * so each control keeps the other in step. When the fragment is shown again, each child page whose
 * isVisible is true reloads its data.
 */
package com.garvorix.banmazhu.control.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.manggeek.android.geek.GeekFragment;
import com.manggeek.android.geek.dialog.WaitDialog;
import com.manggeek.android.geek.view.FindViewById;
import com.garvorix.banmazhu.R;
import com.garvorix.banmazhu.cache.UserCache;

import java.util.ArrayList;

/**
 * Implements the pager listener itself so that onPageSelected can mirror swipes onto the radio
 * buttons. The two scroll callbacks are left empty.
 */
public class MessageFragment extends GeekFragment implements ViewPager.OnPageChangeListener {

	@FindViewById(id = R.id.viewpager)
	private ViewPager viewPager;

	@FindViewById(id = R.id.rb_agreed)
	private RadioButton companyRb;

	@FindViewById(id = R.id.tab_group)
	private RadioGroup radioGroup;

	private WaitDialog waitDialog;
	/**
	 * The pages are kept as fields as well as in fragmentArrayList so that onHiddenChanged can
	 * reach each one. companyMessageFragment stays null for masters.
	 */
	private CompanyMessageFragment companyMessageFragment;
	private OfficialMessageFragment officialMessageFragment;
	private KnowledgeFragment knowledgeFragment;
	/**
	 * The pager's page order, where the index equals the pager position. For non-masters the order
	 * is company, official, knowledge; for masters it is official, knowledge.
	 */
	private ArrayList<Fragment> fragmentArrayList = new ArrayList<>();

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = setContentView(inflater, R.layout.fragment_message, container, false);
		initFragments();

		// This check runs before the listener is attached a few lines below, so it only marks the
		// button and does not move the pager.
		if(UserCache.getUser().getIsMaster().equals("true")){
			radioGroup.check(R.id.rb_appointing);
			companyRb.setVisibility(View.GONE);
		}else{
			radioGroup.check(R.id.rb_agreed);
		}
		radioGroup.setOnCheckedChangeListener(mCheckChangedListener);
		return view;
	}
	private void initFragments(){
		// A view created again keeps the pages made the first time.
		if(fragmentArrayList.isEmpty()){
			if(UserCache.getUser().getIsMaster().equals("true")){

				officialMessageFragment = new OfficialMessageFragment();
				knowledgeFragment = new KnowledgeFragment();
				fragmentArrayList.add(officialMessageFragment);
				fragmentArrayList.add(knowledgeFragment);

			}else{

				companyMessageFragment = new CompanyMessageFragment();
				officialMessageFragment = new OfficialMessageFragment();
				knowledgeFragment = new KnowledgeFragment();
				fragmentArrayList.add(companyMessageFragment);
				fragmentArrayList.add(officialMessageFragment);
				fragmentArrayList.add(knowledgeFragment);
			}
		}
		// A new adapter is attached each time the view is created, but it hands out the same
		// fragment objects kept in the list.
		viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));
		viewPager.addOnPageChangeListener(this);
		//缓存三个fragment
		viewPager.setOffscreenPageLimit(3);
	}

	/**
	 * position is the pager index. Masters have no company button, so their page 0 is the
	 * second radio child.
	 */
	public void choosePage(int position){
		// Example: a master choosing position 1 checks radio child 2, while a non-master choosing
		// 1 checks child 1.
		int child = UserCache.getUser().getIsMaster().equals("true") ? position + 1 : position;
		((RadioButton) (radioGroup.getChildAt(child))).setChecked(true);
		// Checking the button has already fired mCheckChangedListener, which asks for the same
		// page. This call sets the page directly as well.
		viewPager.setCurrentItem(position);
	}

	/**
	 * Maps a checked button id to a pager index. The mapping differs by role because masters have
	 * no company page, so every index shifts down by one. Ids that are not listed leave the page
	 * unchanged.
	 */
	private RadioGroup.OnCheckedChangeListener mCheckChangedListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if(UserCache.getUser().getIsMaster().equals("true")){
				switch (checkedId) {
					case R.id.rb_appointing: {
						viewPager.setCurrentItem(0,true);
						break;
					}
					case R.id.rb_appointed: {
						viewPager.setCurrentItem(1,true);
						break;
					}
				}

			}else{
				switch (checkedId) {
					case R.id.rb_agreed: {
						viewPager.setCurrentItem(0,true);
						break;
					}
					case R.id.rb_appointing: {
						viewPager.setCurrentItem(1,true);
						break;
					}
					case R.id.rb_appointed: {
						viewPager.setCurrentItem(2,true);
						break;
					}
				}
			}


		}
	};

	private class MyAdapter extends FragmentPagerAdapter {

		public MyAdapter(FragmentManager fm){
			super(fm);
		}

		@Override
		public void notifyDataSetChanged(){
			super.notifyDataSetChanged();
		}
		@Override
		public Fragment getItem(int position) {
			return fragmentArrayList.get(position);
		}
		@Override
		public int getCount() {
			return fragmentArrayList.size();
		}
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed whenever
			// notifyDataSetChanged runs, so pages are removed and requested again instead of kept
			// in place.
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// The reverse of mCheckChangedListener: after a swipe or setCurrentItem, it checks the
		// button for the new position. A position past the role's page count matches no case.
		if(UserCache.getUser().getIsMaster().equals("true")){
			switch(position) {
				case 0:
					radioGroup.check(R.id.rb_appointing);
					break;
				case 1:
					radioGroup.check(R.id.rb_appointed);
					break;
			}
		}else{
			switch(position) {
				case 0:
					radioGroup.check(R.id.rb_agreed);
					break;
				case 1:
					radioGroup.check(R.id.rb_appointing);
					break;
				case 2:
					radioGroup.check(R.id.rb_appointed);
					break;
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Calls initData on each child page whose isVisible is true. The master branch leaves out
		// companyMessageFragment, which is never created for masters.
		if(UserCache.getUser().getIsMaster().equals("true")){
			if (!hidden) {

				if(officialMessageFragment.isVisible()) {
					officialMessageFragment.initData();
				}
				if(knowledgeFragment.isVisible()) {
					knowledgeFragment.initData();
				}
			}
		}else{
			if (!hidden) {
				if(companyMessageFragment.isVisible()) {
					companyMessageFragment.initData();
				}
				if(officialMessageFragment.isVisible()) {
					officialMessageFragment.initData();
				}
				if(knowledgeFragment.isVisible()) {
					knowledgeFragment.initData();
				}
			}
		}


	}
}
