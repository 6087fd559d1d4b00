/*
 * Shows a dialog with three single-choice lists (province, city, district) filled from a JSON raw
 * resource that Gson parses into Province objects holding City objects holding district names. A
 * tap in one column records its index and refills every column to its right, selecting their first
 * entry, so mProvince, mCity and mDistrict keep pointing into the lists on screen. Confirm passes
 * the joined names to the listener set with setClicklistener, and cancel calls doCancel; neither
 * button dismisses the dialog itself.
 */
package com.evvazo.longzhidui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evvazo.longzhidui.R;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 省、市、区三列选择，数据来自 res/raw/area.json
 */
public class SelectAreaDialog extends Dialog {

	/**
	 * Callback for the two buttons: doConfirm receives the string built by getResult, doCancel
	 * takes nothing.
	 */
	public interface ClickListenerInterface {
		void doConfirm(String result);

		void doCancel();
	}

	/**
	 * Gson fills these fields by name, so the JSON keys must be name, cities and districts for the
	 * lists to be populated.
	 */
	static class Province {
		String name;
		List<City> cities;
	}

	static class City {
		String name;
		List<String> districts;
	}

	private ClickListenerInterface mListener;
	private List<Province> mProvinces;
	private ListView mProvinceList;
	private ListView mCityList;
	private ListView mDistrictList;
	/**
	 * Backing lists of the city and district adapters; they are cleared and refilled in place, so
	 * the adapters built over them only need notifyDataSetChanged.
	 */
	private List<String> mCityNames = new ArrayList<String>();
	private List<String> mDistrictNames = new ArrayList<String>();
	private ArrayAdapter<String> mCityAdapter;
	private ArrayAdapter<String> mDistrictAdapter;
	/**
	 * Indices of the checked entry in each column, read by getResult on confirm.
	 */
	private int mProvince;
	private int mCity;
	private int mDistrict;

	public SelectAreaDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_select_area);
		// The whole resource is parsed on every construction, on the calling thread.
		mProvinces = new Gson().fromJson(new InputStreamReader(context.getResources().openRawResource(R.raw.area)),
				new TypeToken<List<Province>>() {
				}.getType());

		mProvinceList = (ListView) findViewById(R.id.province_list);
		mCityList = (ListView) findViewById(R.id.city_list);
		mDistrictList = (ListView) findViewById(R.id.district_list);
		List<String> provinceNames = new ArrayList<String>();
		for (Province province : mProvinces) {
			provinceNames.add(province.name);
		}
		mProvinceList.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice,
				provinceNames));
		mCityAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, mCityNames);
		mCityList.setAdapter(mCityAdapter);
		mDistrictAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice,
				mDistrictNames);
		mDistrictList.setAdapter(mDistrictAdapter);

		mProvinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectProvince(position);
			}
		});
		mCityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectCity(position);
			}
		});
		mDistrictList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mDistrict = position;
			}
		});
		// Selecting index 0 fills the city and district columns from the first province, so the
		// JSON needs at least one province whose first city exists.
		selectProvince(0);

		Button confirm = (Button) findViewById(R.id.area_confirm);
		Button cancel = (Button) findViewById(R.id.area_cancel);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.doConfirm(getResult());
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.doCancel();
				}
			}
		});
	}

	public void setClicklistener(ClickListenerInterface listener) {
		mListener = listener;
	}

	/**
	 * Cascades: the city names are rebuilt for the tapped province, then selectCity(0) rebuilds
	 * the districts, so a province with no cities fails there.
	 */
	private void selectProvince(int position) {
		mProvince = position;
		mProvinceList.setItemChecked(position, true);
		mCityNames.clear();
		for (City city : mProvinces.get(position).cities) {
			mCityNames.add(city.name);
		}
		mCityAdapter.notifyDataSetChanged();
		selectCity(0);
	}

	private void selectCity(int position) {
		mCity = position;
		mCityList.setItemChecked(position, true);
		mDistrictNames.clear();
		// Reads mProvince, so selectProvince has to set it before calling this.
		mDistrictNames.addAll(mProvinces.get(mProvince).cities.get(position).districts);
		mDistrictAdapter.notifyDataSetChanged();
		// The district choice falls back to the first entry whenever the city changes.
		mDistrict = 0;
		mDistrictList.setItemChecked(0, true);
	}

	/**
	 * 选中的省市区名字连在一起，直辖市的市名与省名相同时只写一次
	 */
	private String getResult() {
		Province province = mProvinces.get(mProvince);
		City city = province.cities.get(mCity);
		// Example: province A with city A and district X gives AX; with city B it gives ABX.
		String cityName = city.name.equals(province.name) ? "" : city.name;
		return province.name + cityName + city.districts.get(mDistrict);
	}
}
