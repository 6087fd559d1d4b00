/*
 * Hosts the bottom tab bar: checking a radio button maps its id to an index, whose fragment is
 * created on first use and is then hidden and shown rather than removed. The "index" extra of the
 * launch intent and of new intents picks the tab. The back key first walks back through the live
 * tab's web history.
 */
package com.evvazo.longzhidui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.RadioGroup;

import com.evvazo.longzhidui.fragment.ActiveFragment;
import com.evvazo.longzhidui.fragment.ForumFragment;
import com.evvazo.longzhidui.fragment.MainFragment;
import com.evvazo.longzhidui.fragment.MainLiveFragment;
import com.evvazo.longzhidui.fragment.TicketShopFragment;
import com.evvazo.longzhidui.fragment.UserCenterFragment;

/**
 * 主界面：底部六个标签，每个标签一个 Fragment，切换时只隐藏不销毁
 */
public class MainActivity extends FragmentActivity {

	/**
	 * Points at the most recently created instance; it is assigned in onCreate and never cleared
	 * in this class.
	 */
	public static MainActivity instance;

	public RadioGroup mRadioGroup;

	/**
	 * Order matters: position i here is the index passed to showTab and newTab, so tab_four maps
	 * to index 3.
	 */
	private static final int[] TAB_IDS = { R.id.tab_one, R.id.tab_two, R.id.tab_three, R.id.tab_four,
			R.id.tab_five, R.id.tab_six };

	private final Fragment[] mFragments = new Fragment[TAB_IDS.length];

	private Fragment mCurrent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_main);
		mRadioGroup = (RadioGroup) findViewById(R.id.main_tab_group);
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Checking a radio button fires this listener, which is the only path into
				// showTab; an id not in TAB_IDS shows nothing.
				for (int i = 0; i < TAB_IDS.length; i++) {
					if (TAB_IDS[i] == checkedId) {
						showTab(i);
					}
				}
			}
		});
		showTabOf(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		showTabOf(intent);
	}

	/**
	 * 直播标签里的网页能后退时，返回键回到上一页
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mCurrent instanceof MainLiveFragment
				&& ((MainLiveFragment) mCurrent).webView.canGoBack()) {
			((MainLiveFragment) mCurrent).webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 显示第一个标签
	 */
	public void shoWIndex() {
		mRadioGroup.check(TAB_IDS[0]);
	}

	/**
	 * "four" selects index 3 and "one" selects index 0. With no extra or any other value, index 0
	 * is chosen only when nothing is shown yet, so a later intent without the extra keeps the
	 * current tab.
	 */
	private void showTabOf(Intent intent) {
		if ("four".equals(intent.getStringExtra("index"))) {
			mRadioGroup.check(TAB_IDS[3]);
		} else if ("one".equals(intent.getStringExtra("index")) || mCurrent == null) {
			shoWIndex();
		}
	}

	private void showTab(int index) {
		if (mFragments[index] == null) {
			mFragments[index] = newTab(index);
		}
		Fragment fragment = mFragments[index];
		if (fragment == mCurrent) {
			return;
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (mCurrent != null) {
			transaction.hide(mCurrent);
		}
		boolean added = fragment.isAdded();
		if (added) {
			transaction.show(fragment);
		} else {
			transaction.add(R.id.main_content, fragment);
		}
		// Committing now means the fragment is already added when setUserVisibleHint runs;
		// allowing state loss avoids an exception if this happens after state was saved.
		transaction.commitNowAllowingStateLoss();
		if (!added) {
			// 标签页第一次显示时通知它已对用户可见，页面据此开始首次加载
			fragment.setUserVisibleHint(true);
		}
		mCurrent = fragment;
	}

	private Fragment newTab(int index) {
		switch (index) {
		case 0:
			return new MainFragment();
		case 1:
			return new MainLiveFragment();
		case 2:
			return new ForumFragment();
		case 3:
			return new UserCenterFragment();
		case 4:
			return new TicketShopFragment();
		default:
			return new ActiveFragment();
		}
	}
}
