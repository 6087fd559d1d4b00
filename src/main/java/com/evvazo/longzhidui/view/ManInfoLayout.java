/*
 * Inflates man_info_layout into this vertical LinearLayout and keeps its name and ID-number
 * fields. The getters trim their values, so a field holding only spaces counts as empty in
 * isHasEmpty.
 */
package com.evvazo.longzhidui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.evvazo.longzhidui.R;

/**
 * 一位入场人的表单：姓名与身份证号
 */
public class ManInfoLayout extends LinearLayout {

	private EditText mName;
	private EditText mCode;

	public ManInfoLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
		// The inflated layout must contain man_name and man_code; otherwise the lookups below
		// return null.
		LayoutInflater.from(context).inflate(R.layout.man_info_layout, this, true);
		mName = (EditText) findViewById(R.id.man_name);
		mCode = (EditText) findViewById(R.id.man_code);
	}

	/**
	 * 姓名或身份证号有一项没填
	 */
	public boolean isHasEmpty() {
		return TextUtils.isEmpty(getName()) || TextUtils.isEmpty(getCode());
	}

	public String getName() {
		return mName.getText().toString().trim();
	}

	public String getCode() {
		return mCode.getText().toString().trim();
	}
}
