/*
 * Builds a five-page tab screen in which a ViewPager and a RadioGroup stay in step. onCreateView
 * inflates the layout, wires the radio listener, refills the page list, then sets the page
 * listener and an adapter that reads that list. Checking a radio button moves the pager to that
 * button's index. Selecting a page checks the RadioGroup child at the same index, so the group's
 * children must be in page order.
 */
package com.evvazo.longzhidui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.evvazo.longzhidui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面
 */
public class MainFragment extends Fragment {

	/**
	 * Backs the adapter's getItem and getCount, and initFragment refills it each time the view is
	 * created.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();

	private RadioGroup mRadioGroup;
	private ViewPager mFragmentViewPager;

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main, null);
		// 设置监听
		mRadioGroup = (RadioGroup) view.findViewById(R.id.radio_group);
		mRadioGroup.setOnCheckedChangeListener(new CheckedChangeListener());
		// 设置viewpager
		mFragmentViewPager = (ViewPager) view
				.findViewById(R.id.fragment_viewpager);
		// Must run before setAdapter, because the adapter asks getCount for the list size as soon
		// as it is set.
		initFragment();
		mFragmentViewPager.setOnPageChangeListener(new PageChangeListener());
		// The child fragment manager is used because the pages are nested inside this fragment.
		mFragmentViewPager.setAdapter(new ViewPagerAdapter(getChildFragmentManager()));

		return view;
	}

	/**
	 * 初始化viewpager
	 */
	private void initFragment() {
		fragments.clear();
		fragments.add(new TopNewsFragment());
		fragments.add(new NationalFragment());
		fragments.add(new OlympicFragment());
		fragments.add(new Game12Fragment());
		fragments.add(new FlashNewsFragment());
	}

	/**
	 * viewpager适配器
	 */
	class ViewPagerAdapter extends FragmentPagerAdapter {

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		// The page must be attached before it is told it is visible: its first load uses its activity.
		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			// FragmentPagerAdapter's finishUpdate commits the transaction that instantiateItem
			// opened, so the page is attached before super marks it as the primary item.
			finishUpdate(container);
			super.setPrimaryItem(container, position, object);
		}
	}

	/**
	 * radiogroup点击监听
	 */
	class CheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			mRadioGroup.check(checkedId);
			switch (checkedId) {
			// Button ids map to pages 0 to 4 in order, and any other id leaves the pager where it
			// is.
			case R.id.main_radio_button1:
				mFragmentViewPager.setCurrentItem(0);
				break;
			case R.id.main_radio_button2:
				mFragmentViewPager.setCurrentItem(1);
				break;
			case R.id.main_radio_button3:
				mFragmentViewPager.setCurrentItem(2);
				break;
			case R.id.main_radio_button4:
				mFragmentViewPager.setCurrentItem(3);
				break;
			case R.id.main_radio_button5:
				mFragmentViewPager.setCurrentItem(4);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 滑动监听
	 */
	class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// The page index is used as a child index, so page 2 checks the third child; that
			// check fires onCheckedChanged, which sets the pager to the page it is already on.
			int checkedId = mRadioGroup.getChildAt(arg0).getId();
			mRadioGroup.check(checkedId);
		}
	}

}
