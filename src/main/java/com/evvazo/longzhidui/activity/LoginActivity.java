/*
 * Signs a user in with phone and password. A login tap checks the network, shows a progress dialog
 * and rejects empty fields with a toast. It then posts the credentials with the device MAC and a
 * device type. A successful JSON reply saves its usertoken and finishes with RESULT_OK, while a
 * rejected one shows the server's msg.
 */
package com.evvazo.longzhidui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.loopj.android.http.RequestParams;
import com.evvazo.longzhidui.R;
import com.evvazo.longzhidui.utils.AsycHttpCallBack;
import com.evvazo.longzhidui.utils.AsyncHttpRequestUtils;
import com.evvazo.longzhidui.utils.SharedPreferencesUtil;
import com.evvazo.longzhidui.utils.ToastUtils;
import com.evvazo.longzhidui.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面：登录成功保存 token，以 RESULT_OK 返回
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	private EditText mEditPhone;
	private EditText mEditpasswrd;
	private ProgressDialog mLoginDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mEditPhone = (EditText) findViewById(R.id.user_login_tel);
		mEditpasswrd = (EditText) findViewById(R.id.user_login_pass);
		ImageView back = (ImageView) findViewById(R.id.back);
		Button login = (Button) findViewById(R.id.view_login);
		back.setOnClickListener(this);
		login.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.view_login:
			userLogin();
			break;
		}
	}

	/**
	 * 用户登陆
	 */
	private void userLogin() {
		if (!Utils.isNetworkAvailable(this)) {
			ToastUtils.showToast(this, getString(R.string.network_not_available));
			return;
		}

		// The dialog appears before validation, so the empty-field branch below has to dismiss it
		// again.
		mLoginDialog = new ProgressDialog(this);
		mLoginDialog.setMessage("正在登陆...");
		mLoginDialog.show();

		// Both values are trimmed, so input of only spaces counts as empty.
		String username = mEditPhone.getText().toString().trim();
		String password = mEditpasswrd.getText().toString().trim();
		if (isNameOrPwdEmpty(username, password)) {
			mLoginDialog.dismiss();
			return;
		}
		RequestParams params = new RequestParams();
		params.put("loginName", username);
		params.put("password", password);
		params.put("mac", Utils.gethostmac(this));
		params.put("deviceType", "1");

		AsyncHttpRequestUtils.asyncHttpPost(AsyncHttpRequestUtils.LOGIN_URL, params,
				new AsycHttpCallBack() {

					@Override
					public void onSuccess(String result) {
						// Dismissed before parsing, so every branch, including a JSON error,
						// leaves no dialog behind.
						mLoginDialog.dismiss();
						try {
							JSONObject jsonObject = new JSONObject(result);
							// getBoolean and getString throw when a key is missing or has the
							// wrong type, which lands in the catch below and only prints the
							// trace.
							if (jsonObject.getBoolean("success")) {
								// The token is stored before the result is set, so the caller can
								// read it once it receives RESULT_OK.
								SharedPreferencesUtil.saveToken(LoginActivity.this, jsonObject.getString("usertoken"));
								setResult(RESULT_OK);
								finish();
							} else {
								ToastUtils.showToast(LoginActivity.this, jsonObject.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFail(Throwable throwable, String msg) {
						mLoginDialog.dismiss();
						ToastUtils.showToast(LoginActivity.this, "获取数据失败，请稍后重试");
					}
				});
	}

	/**
	 * Checks the phone first, so at most one toast is shown; returns true when either field is
	 * empty.
	 */
	private boolean isNameOrPwdEmpty(String username, String password) {
		boolean isEmpty = false;
		if (TextUtils.isEmpty(username)) {
			ToastUtils.showToast(this, getString(R.string.input_phone_number));
			isEmpty = true;
		} else if (TextUtils.isEmpty(password)) {
			ToastUtils.showToast(this, getString(R.string.input_password));
			isEmpty = true;
		}
		return isEmpty;
	}
}
