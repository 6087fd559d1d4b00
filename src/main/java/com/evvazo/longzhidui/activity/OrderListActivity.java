package com.evvazo.longzhidui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvazo.longzhidui.R;
import com.evvazo.longzhidui.fragment.OrderListFragment;
import com.evvazo.longzhidui.utils.DeBug;
import com.evvazo.longzhidui.view.LTabLineView;
import com.evvazo.longzhidui.view.LTabLineViewOption;

import java.util.ArrayList;
import java.util.List;

public class OrderListActivity extends FragmentActivity implements View.OnClickListener {

	private ViewPager pager;

	private ImageView mBack;

	private LTabLineView tabLineView;

	private List<Fragment> fragments;

	private TextView tab0, tab1, tab2, tab3;

	private int normalColor = Color.parseColor("#999999");
	private int selectedColor = Color.parseColor("#ff3333");

	private String[] states = new String[] { "0", "1", "2", "4" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_list);

		initView();

		fragments = new ArrayList<Fragment>();
		for (int i = 0; i < states.length; i++) {
			Fragment fragment = new OrderListFragment();
			Bundle bundle = new Bundle();
			bundle.putString("state", states[i]);
			fragment.setArguments(bundle);
			fragments.add(fragment);
		}
		pager.setOnPageChangeListener(changeListener);
		pager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));

		setCurrentItem(getIntent());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 1) {
			DeBug.i("xie", "此处应该刷新");
		}
	}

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

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			finishUpdate(container);
			super.setPrimaryItem(container, position, object);
		}
	}

	private void initView() {
		pager = (ViewPager) findViewById(R.id.pager);
		mBack = (ImageView) findViewById(R.id.back);
		tab0 = (TextView) findViewById(R.id.tab0);
		tab1 = (TextView) findViewById(R.id.tab1);
		tab2 = (TextView) findViewById(R.id.tab2);
		tab3 = (TextView) findViewById(R.id.tab3);
		tabLineView = (LTabLineView) findViewById(R.id.tabview);
		mBack.setOnClickListener(this);
		tab0.setOnClickListener(this);
		tab1.setOnClickListener(this);
		tab2.setOnClickListener(this);
		tab3.setOnClickListener(this);

		LTabLineViewOption lineViewOption = new LTabLineViewOption(new LTabLineViewOption.Builder().setTabWeight(new int[] { 1, 1, 1, 1 }).setRoundHead(false).setLineColor(selectedColor)
				.setTabTextLength(new int[] { 2, 3, 3, 3 }).setTextSize((int) tab0.getTextSize() + 20));

		tabLineView.setOption(lineViewOption);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setCurrentItem(intent);
	}

	private void setCurrentItem(Intent intent) {
		int index = intent.getIntExtra("index", 0);
		switch (index) {
		case 0:
			selectItem(0);
			break;
		case 1:
			selectItem(1);
			break;
		case 2:
			selectItem(2);
			break;
		case 3:
			selectItem(3);
			break;
		}
	}

	private ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			setTextColor(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			tabLineView.onChange(position, positionOffset);
		}

		@Override
		public void onPageScrollStateChanged(int state) {}
	};

	private void selectItem(int position) {
		pager.setCurrentItem(position, false);
		setTextColor(position);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tab0:
			selectItem(0);
			break;
		case R.id.tab1:
			selectItem(1);
			break;
		case R.id.tab2:
			selectItem(2);
			break;
		case R.id.tab3:
			selectItem(3);
			break;
		}
	}

	private void setTextColor(int n) {
		switch (n) {
		case 0:
			tab0.setTextColor(selectedColor);
			tab1.setTextColor(normalColor);
			tab2.setTextColor(normalColor);
			tab3.setTextColor(normalColor);
			break;
		case 1:
			tab0.setTextColor(normalColor);
			tab1.setTextColor(selectedColor);
			tab2.setTextColor(normalColor);
			tab3.setTextColor(normalColor);
			break;
		case 2:
			tab0.setTextColor(normalColor);
			tab1.setTextColor(normalColor);
			tab2.setTextColor(selectedColor);
			tab3.setTextColor(normalColor);
			break;
		case 3:
			tab0.setTextColor(normalColor);
			tab1.setTextColor(normalColor);
			tab2.setTextColor(normalColor);
			tab3.setTextColor(selectedColor);
			break;
		}
	}
}
