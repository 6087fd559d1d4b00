/*
 * Shows a search box above a tabbed forum whose radio group and ViewPager of four child fragments
 * are kept in step. The search button hands the trimmed keyword to whichever page is showing.
 * onCreateView finds the views, builds the fragment list with initFragment, and only then sets the
 * adapter, which reads that list. The page listener checks the radio button at the selected index,
 * and the radio listener moves the pager to the page tied to the checked id, so either control
 * drives the other.
 */
package com.evvazo.longzhidui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evvazo.longzhidui.R;

import java.util.ArrayList;
import java.util.List;

public class ForumFragment extends Fragment{
	private EditText mSerach;
	private Button mSerachButton;
	/**
	 * Filled in onCreateView with three radio buttons, in the order they are looked up.
	 */
	private List<RadioButton> rbs = new ArrayList<RadioButton>();
	private RadioGroup mRadioGroup;
	private ViewPager mFragmentViewPager;
    private List<Fragment> fragments;
	
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_forum, null);
		mRadioGroup = (RadioGroup) view.findViewById(R.id.forum_radio_group);
		mRadioGroup.setOnCheckedChangeListener(new RadioButtonListener());
		mFragmentViewPager = (ViewPager) view.findViewById(R.id.forum_fragment_viewpager);
		rbs.add((RadioButton)view.findViewById(R.id.forum_radio_button1));
		rbs.add((RadioButton)view.findViewById(R.id.forum_radio_button2));
		rbs.add((RadioButton)view.findViewById(R.id.forum_radio_button3));
		mSerach = (EditText) view.findViewById(R.id.serach);
		mSerachButton = (Button) view.findViewById(R.id.serach_button);
		mSerachButton.setOnClickListener(new ClickListener());
		// Must run before setAdapter below, because getCount and getItem read fragments and the
		// pager asks the adapter for its pages as soon as the adapter is set.
		initFragment();
		mFragmentViewPager.setOnPageChangeListener(new PageChangeListener());
		// The child fragment manager ties the page fragments to this fragment's lifecycle rather
		// than to the activity's.
		mFragmentViewPager.setAdapter(new ViewPagerAdapter(getChildFragmentManager()));
		return view;
	}

	
	class ClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			String keyword = mSerach.getText().toString().trim();
			if(keyword != null){
				// The pager index picks the page that gets the keyword, and index i matches
				// fragments.get(i), so index 2 is cast to PlayerForumFragment. Any other index
				// does nothing.
				switch(mFragmentViewPager.getCurrentItem()){
				case 0:
					((NationalForumFragment)fragments.get(0)).setKeyWord(keyword);
					break;
				case 1:
					((ClubForumFragment)fragments.get(1)).setKeyWord(keyword);
					break;
				case 2:
					((PlayerForumFragment)fragments.get(2)).setKeyWord(keyword);
					break;
				case 3:
					((FanClubForumFragment)fragments.get(3)).setKeyWord(keyword);
					break;
				}
			}
		}
		
	}
    private void initFragment() {
        fragments = new ArrayList<Fragment>();
        fragments.add(new NationalForumFragment());
        fragments.add(new ClubForumFragment());
        fragments.add(new PlayerForumFragment());
        fragments.add(new FanClubForumFragment());
    }
    /**
     * Serves the fragments list by position, so the pager has as many pages as that list has
     * entries, four after initFragment.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter{

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}


		@Override
		public Fragment getItem(int arg0) {
		    return fragments.get(arg0);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
    }
    
    class PageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int arg0) {
			// Relies on the group's children being in page order, so selecting page 1 checks the
			// group's second child. That check fires RadioButtonListener, which sets the pager to
			// the page it is already on.
			int id = mRadioGroup.getChildAt(arg0).getId();
			mRadioGroup.check(id);
		}
    	
    }
	class RadioButtonListener implements RadioGroup.OnCheckedChangeListener{

		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The id passed in is already the checked one, so RadioGroup returns without firing
			// this listener again.
			mRadioGroup.check(checkedId);
			switch (checkedId) {
			case R.id.forum_radio_button1:
				mFragmentViewPager.setCurrentItem(0);
				break;
			case R.id.forum_radio_button2:
				mFragmentViewPager.setCurrentItem(1);
				break;
			case R.id.forum_radio_button3:
				mFragmentViewPager.setCurrentItem(2);
				break;
			case R.id.forum_radio_button4:
				mFragmentViewPager.setCurrentItem(3);
				break;
			default:
				break;
			}
		}
		
	}
}
