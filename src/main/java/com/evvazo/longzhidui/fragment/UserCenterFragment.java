/*
 * Shows either a phone-and-password login form or a member dashboard, choosing between them by
 * whether a token is stored in shared preferences. A login posts the credentials, stores the
 * returned token and then calls getUserInfo. getUserInfo fills the avatar, number, points, sign-in
 * icon, nickname and personality line, then swaps the login layout for the dashboard. Dashboard
 * entries open site pages in WebActivity or the order list, and the sign icon posts a daily
 * sign-in that updates the points. Network failures from the login and user-info requests are
 * routed through mHandler to a toast.
 */
package com.evvazo.longzhidui.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evvazo.longzhidui.R;
import com.evvazo.longzhidui.activity.OrderListActivity;
import com.evvazo.longzhidui.activity.WebActivity;
import com.evvazo.longzhidui.bean.UserInfoBean;
import com.evvazo.longzhidui.utils.AsycHttpCallBack;
import com.evvazo.longzhidui.utils.AsyncHttpRequestUtils;
import com.evvazo.longzhidui.utils.SharedPreferencesUtil;
import com.evvazo.longzhidui.utils.ToastUtils;
import com.evvazo.longzhidui.utils.Utils;
import com.evvazo.longzhidui.view.RoundImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterFragment extends Fragment implements View.OnClickListener {

	private LinearLayout mLoginView;
	private LinearLayout mLoginLayout;
	private LinearLayout mUserCenterLayout;
	private TextView mForgetPassWord;
	private TextView mRegister;
	private EditText mEditPhone;
	private EditText mEditpasswrd;
	private LinearLayout mFanClub;
	private LinearLayout mForum;
	private LinearLayout mTiezi;
	private LinearLayout mNews;
	private LinearLayout mActive;
	private LinearLayout mSettings;
	private LinearLayout mShop;
	private RoundImageView mUserHead;
	private ImageView mSign;
	private TextView mNumber;
	private TextView mIntegral;
	private TextView mNickName;
	private TextView mPersonality;

	/**
	 * Created anew on each login attempt; the login callbacks dismiss whichever instance this
	 * field holds when they run.
	 */
	private ProgressDialog mLoginDialog;

	/**
	 * Message code understood by mHandler; a message with this what carries its toast text as a
	 * String in obj.
	 */
	private static final int TIME_OUT = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The two containers are looked up here, before initView, because the token check below
		// needs them to set visibility.
		View view = inflater.inflate(R.layout.fragment_user, null);
		
		mLoginLayout = (LinearLayout) view.findViewById(R.id.login_layout);
		mUserCenterLayout = (LinearLayout) view.findViewById(R.id.user_center_layout);
		
		// An empty or null token means no user is logged in, so the login form is shown; otherwise
		// the dashboard is shown at once and filled by getUserInfo.
		String token = SharedPreferencesUtil.readToken(getActivity());
		
		if(TextUtils.isEmpty(token)){
			mLoginLayout.setVisibility(View.VISIBLE);
			mUserCenterLayout.setVisibility(View.GONE);
		} else {
			mLoginLayout.setVisibility(View.GONE);
			mUserCenterLayout.setVisibility(View.VISIBLE);
			// The result arrives through a callback that writes to widgets which initView looks up
			// just after this call.
			getUserInfo(token);
		}
		initView(view);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// On first display both onCreateView and onResume run, so a stored token starts the
		// user-info request from each; on later resumes this refreshes the dashboard, or falls
		// back to the login form once the token is gone.
		String token = SharedPreferencesUtil.readToken(getActivity());
		
		if(!TextUtils.isEmpty(token)){
			getUserInfo(token);
		} else {
			mLoginLayout.setVisibility(View.VISIBLE);
			mUserCenterLayout.setVisibility(View.GONE);
		}
		
	}

	private void initView(View view) {
		mLoginView = (LinearLayout) view.findViewById(R.id.view_login);
		mRegister = (TextView) view.findViewById(R.id.to_register);
		mForgetPassWord = (TextView) view.findViewById(R.id.forget_password);

		mEditPhone = (EditText) view.findViewById(R.id.user_login_tel);
		mEditpasswrd = (EditText) view.findViewById(R.id.user_login_pass);

		mFanClub = (LinearLayout) view.findViewById(R.id.fan_club);
		mForum = (LinearLayout) view.findViewById(R.id.forum);
		mTiezi = (LinearLayout) view.findViewById(R.id.tiezi);
		mNews = (LinearLayout) view.findViewById(R.id.news);
		mActive = (LinearLayout) view.findViewById(R.id.active);
		mSettings = (LinearLayout) view.findViewById(R.id.settings);
		mShop = (LinearLayout) view.findViewById(R.id.shop);
		
		mUserHead = (RoundImageView) view.findViewById(R.id.user_head);
		mSign = (ImageView) view.findViewById(R.id.sign);
		
		mNumber = (TextView) view.findViewById(R.id.number);
		mIntegral = (TextView) view.findViewById(R.id.integral);
		mNickName = (TextView) view.findViewById(R.id.user_nickname);
		mPersonality = (TextView) view.findViewById(R.id.user_personality);

		// Every registered view routes to onClick, which dispatches on the view id.
		mLoginView.setOnClickListener(this);
		mRegister.setOnClickListener(this);
		mForgetPassWord.setOnClickListener(this);
		
		mSign.setOnClickListener(this);
		mFanClub.setOnClickListener(this);
		mForum.setOnClickListener(this);
		mTiezi.setOnClickListener(this);
		mShop.setOnClickListener(this);
		mNews.setOnClickListener(this);
		mActive.setOnClickListener(this);
		mSettings.setOnClickListener(this);
		mUserHead.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_login:
			userLogin();
			break;
		case R.id.to_register:
			// Registration and password reset use fixed URLs from AsyncHttpRequestUtils, while the
			// member pages below are built from a site path by Utils.getSiteUrl.
			openActivity(AsyncHttpRequestUtils.REGISTER_URL);
			break;
		case R.id.forget_password:
			openActivity(AsyncHttpRequestUtils.RESET_PASSWORD_URL);
			break;
		// The avatar and the settings row share one target page.
		case R.id.user_head:
		case R.id.settings:
			openActivity(Utils.getSiteUrl(getActivity(), "/member/info"));
			break;
		case R.id.sign:
			getIntegral();
			break;
		case R.id.fan_club:
			openActivity(Utils.getSiteUrl(getActivity(), "/tribe/myList/1"));
			break;
		case R.id.forum:
			openActivity(Utils.getSiteUrl(getActivity(), "/forum/my"));
			break;
		case R.id.tiezi:
			openActivity(Utils.getSiteUrl(getActivity(), "/article/my"));
			break;
		case R.id.news:
			openActivity(Utils.getSiteUrl(getActivity(), "/news/my"));
			break;
		case R.id.active:
			openActivity(Utils.getSiteUrl(getActivity(), "/memberActivity/my"));
			break;
		case R.id.shop:
			// The shop entry is the only one that opens a native screen instead of WebActivity.
			Intent intent = new Intent(getActivity(), OrderListActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * 网页跳转
	 * 
	 * @param url
	 */
	private void openActivity(String url) {
		// WebActivity receives the page address under the extra key "url".
		Intent intent = new Intent(getActivity(), WebActivity.class);
		intent.putExtra("url", url);
		startActivity(intent);

	}

	/**
	 * 用户登陆
	 */
	private void userLogin() {
		// Without a network the attempt stops before any dialog is shown.
		if (!Utils.isNetworkAvailable(getActivity())) {
			ToastUtils.showToast(getActivity(),
					getString(R.string.network_not_available));
			return;
		}

		// The progress dialog appears before the input is checked, so the empty-input branch below
		// must dismiss it before returning.
		mLoginDialog = new ProgressDialog(getActivity());
		mLoginDialog.setMessage("正在登陆...");
		mLoginDialog.show();

		// Both fields are trimmed, so leading or trailing spaces typed in the password are not
		// sent.
		String username = mEditPhone.getText().toString().trim();
		String password = mEditpasswrd.getText().toString().trim();
		// From here on every outcome, including the callback's success, rejection, JSON error and
		// failure paths, dismisses the dialog.
		if (isNameOrPwdEmpty(username, password)) {
			mLoginDialog.dismiss();
			return;
		}
		RequestParams params = new RequestParams();
		params.put("loginName", username);
		params.put("password", password);
		// Besides the credentials, the request carries the device MAC address from
		// Utils.gethostmac and a fixed deviceType of "1".
		params.put("mac", Utils.gethostmac(getActivity()));
		params.put("deviceType", "1");

		AsyncHttpRequestUtils.asyncHttpPost(AsyncHttpRequestUtils.LOGIN_URL, params,
				new AsycHttpCallBack() {

					@Override
					public void onSuccess(String result) {

						try {
							JSONObject jsonObject = new JSONObject(result);
							// A missing "success", "usertoken" or "msg" key throws JSONException,
							// which only dismisses the dialog and logs the trace, with no message
							// to the user.
							boolean success = jsonObject.getBoolean("success");
							if (success) {
								mLoginDialog.dismiss();
								// The token is saved before the user-info request so that
								// onResume, getIntegral and later launches find it.
								String token = jsonObject.getString("usertoken");
								SharedPreferencesUtil.saveToken(getActivity(), token);
								getUserInfo(token);
							} else {
								String message = jsonObject.getString("msg");
								ToastUtils.showToast(getActivity(), message);
								mLoginDialog.dismiss();
							}
						} catch (JSONException e) {
							mLoginDialog.dismiss();
							e.printStackTrace();
						}

					}

					@Override
					public void onFail(Throwable throwable, String msg) {
						if (mLoginDialog.isShowing()) {
							mLoginDialog.dismiss();
						}
						// The toast is posted through mHandler rather than shown directly; the
						// user-info failure path sends the same message.
						Message message = new Message();
						message.what = TIME_OUT;
						message.obj = "获取数据失败，请稍后重试";
						mHandler.sendMessage(message);
					}
				});

	}

	/**
	 * Built in a field initializer with the no-argument constructor, so it is bound to the looper
	 * of the thread that constructs the fragment; it acts only on TIME_OUT and ignores other
	 * codes.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TIME_OUT:
				String text = (String) msg.obj;
				ToastUtils.showToast(getActivity(), text);
				break;
			}
		}

	};

	/**
	 * Checks the phone field first, so when both are empty only the phone prompt appears; returns
	 * true if either field is empty.
	 */
	private boolean isNameOrPwdEmpty(String username, String password) {
		boolean isEmpty = false;
		if (TextUtils.isEmpty(username)) {
			ToastUtils.showToast(getActivity(),
					getString(R.string.input_phone_number));
			isEmpty = true;
		} else if (TextUtils.isEmpty(password)) {
			ToastUtils.showToast(getActivity(),
					getString(R.string.input_password));
			isEmpty = true;
		}
		return isEmpty;
	}
	
	/**
	 * 获取用户信息
	 */
	private void getUserInfo(String token) {
		// Without a network only a toast appears, and the layouts keep whatever they showed
		// before.
		if (!Utils.isNetworkAvailable(getActivity())) {
			ToastUtils.showToast(getActivity(),
					getString(R.string.network_not_available));
			return;
		}

		RequestParams params = new RequestParams();
		params.put("usertoken", token);
		AsyncHttpRequestUtils.asyncHttpPost(AsyncHttpRequestUtils.USERINFO_REQUEST_URL, params,
				new AsycHttpCallBack() {
					
					@Override
					public void onSuccess(String result) {
						
						// The whole response is mapped onto UserInfoBean; getSuccess decides
						// between filling the dashboard and toasting the server's msg.
						Gson gson = new Gson();
						UserInfoBean userInfoBean = gson.fromJson(result, UserInfoBean.class);
						
						if(userInfoBean.getSuccess()){
							
							UserInfoBean.User user = userInfoBean.getData();
							// An empty avatar path falls back to the bundled default head image
							// instead of leaving the previous picture.
							if(!TextUtils.isEmpty(user.minImgPath)){
								ImageLoader.getInstance().displayImage(user.minImgPath, mUserHead);
							} else {
								mUserHead.setImageResource(R.drawable.default_head);
							}
							
							// Each label is a resource prefix followed by the value, coloured by
							// setSpanString.
							setSpanString(getActivity().getString(R.string.long_number) + user.longNumber, mNumber);
							setSpanString(getActivity().getString(R.string.integral) + user.integralNum, mIntegral);
							// isSign equal to 1 shows the disabled sign-in icon; any other value
							// shows the active one.
							if(user.isSign == 1){
								mSign.setImageResource(R.drawable.daysign_disable);
							} else {
								mSign.setImageResource(R.drawable.daysign);
							}
							mPersonality.setText(TextUtils.isEmpty(user.personality) ? getActivity().getString(R.string.set_personality) : user.personality);
							// A user without a nickname is shown by mobile phone number.
							mNickName.setText(TextUtils.isEmpty(user.nickName) ? user.mobilePhone : user.nickName);
							
							// The layouts are switched here as well, because after a fresh login
							// only this callback moves the screen from the login form to the
							// dashboard.
							mLoginLayout.setVisibility(View.GONE);
							mUserCenterLayout.setVisibility(View.VISIBLE);
							
							// The login inputs are cleared so the entered credentials do not stay
							// in the hidden form.
							mEditPhone.setText("");
							mEditpasswrd.setText("");
						} else {
							ToastUtils.showToast(getActivity(), userInfoBean.getMsg());
						}
						
					}

					@Override
					public void onFail(Throwable throwable, String msg) {
						
						Message message = new Message();
						message.what = TIME_OUT;
						message.obj = "获取数据失败，请稍后重试";
						mHandler.sendMessage(message);
						
					}
				});

	}
	
	/**
	 * 获取积分
	 */
	private void getIntegral() {
		// The token is reread from preferences at click time rather than kept in a field; unlike
		// getUserInfo, no network check runs before posting.
		String token = SharedPreferencesUtil.readToken(getActivity());
		RequestParams params = new RequestParams();
		params.put("usertoken", token);
		
		AsyncHttpRequestUtils.asyncHttpPost(AsyncHttpRequestUtils.INTEGRAL_REQUEST_URL, params,
				new AsycHttpCallBack() {
					
					@Override
					public void onSuccess(String result) {
						
						try {
							JSONObject jsonObject = new JSONObject(result);
							boolean success = jsonObject.getBoolean("success");
							if(success){
								// On success "data" holds the new points total as an int; it
								// replaces the points label, and the sign icon switches to its
								// disabled image.
								int integral = jsonObject.getInt("data");
								setSpanString(getActivity().getString(R.string.integral) + integral, mIntegral);
								mSign.setImageResource(R.drawable.daysign_disable);
								ToastUtils.showToast(getActivity(), "签到成功");
							} else {
								ToastUtils.showToast(getActivity(), jsonObject.getString("msg"));
							}
						} catch (JSONException e) {
							// A malformed response is only logged, so the user sees no message.
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFail(Throwable throwable, String msg) {
						// Failures here show a fixed toast directly instead of going through
						// mHandler.
						ToastUtils.showToast(getActivity(), "签到失败");
					}
				});
	}

	/**
	 * 设置spanString
	 * @param s
	 * @param textView
	 */
	private void setSpanString(String s, TextView textView) {
		// The first three characters are drawn black and the rest in #E48924, so s must be at
		// least three characters long or setSpan throws; for example, a 7-character string gets
		// black over indices 0–2 and the second colour over 3–6.
		SpannableStringBuilder style = new SpannableStringBuilder(s);
		style.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 3,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.setSpan(new ForegroundColorSpan(Color.parseColor("#E48924")), 3,
				s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(style);
	}
}
