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
 * 登录：成功后保存 usertoken，以 RESULT_OK 返回
 */
public class LoginActivity extends Activity implements View.OnClickListener {

    private ImageView mBack;
    private EditText mPhone;
    private EditText mPassword;
    private Button mLogin;
    private ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mBack = (ImageView) findViewById(R.id.back);
        mPhone = (EditText) findViewById(R.id.login_phone);
        mPassword = (EditText) findViewById(R.id.login_password);
        mLogin = (Button) findViewById(R.id.login_button);
        mBack.setOnClickListener(this);
        mLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.login_button:
                login();
                break;
        }
    }

    private void login() {
        String username = mPhone.getText().toString().trim();
        String password = mPassword.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            ToastUtils.showToast(this, getString(R.string.input_phone_number));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showToast(this, getString(R.string.input_password));
            return;
        }
        if (!Utils.isNetworkAvailable(this)) {
            ToastUtils.showToast(this, getString(R.string.network_not_available));
            return;
        }
        mDialog = new ProgressDialog(this);
        mDialog.setMessage("正在登陆...");
        mDialog.show();
        RequestParams params = new RequestParams();
        params.put("loginName", username);
        params.put("password", password);
        params.put("mac", Utils.gethostmac(this));
        params.put("deviceType", "1");
        AsyncHttpRequestUtils.asyncHttpPost(AsyncHttpRequestUtils.LOGIN_URL, params, new AsycHttpCallBack() {
            @Override
            public void onSuccess(String result) {
                dismissDialog();
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getBoolean("success")) {
                        SharedPreferencesUtil.saveToken(LoginActivity.this, json.getString("usertoken"));
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastUtils.showToast(LoginActivity.this, json.optString("msg", "登录失败"));
                    }
                } catch (JSONException e) {
                    ToastUtils.showToast(LoginActivity.this, "登录失败");
                }
            }

            @Override
            public void onFail(Throwable throwable, String s) {
                dismissDialog();
                ToastUtils.showToast(LoginActivity.this, "获取数据失败，请稍后重试");
            }
        });
    }

    private void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
