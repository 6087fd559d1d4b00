/*
 * Shows a member dashboard when a token is stored in shared preferences and a logged-out panel
 * otherwise, deciding again on every onResume. With a token, getUserInfo posts it and fills the
 * avatar, number, points, sign-in icon, nickname and personality line from UserInfoBean, while the
 * sign icon posts a daily sign-in that updates the points. The logout_image and logout_text_layout
 * views open LoginActivity. Each site-page entry goes through openActivity, which sends users
 * without a token to LoginActivity instead of WebActivity. The network success callbacks return
 * early once getActivity is null, and the failure callbacks only toast while it is not.
 */
package com.evvazo.longzhidui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evvazo.longzhidui.R;
import com.evvazo.longzhidui.activity.LoginActivity;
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

public class UserCenterFragment1 extends Fragment implements View.OnClickListener {


	private LinearLayout mFanClub;
	private LinearLayout mForum;
	private LinearLayout mTiezi;
	private LinearLayout mNews;
	private LinearLayout mActive;
	private LinearLayout mSettings;
	private RoundImageView mUserHead;
	private ImageView mSign;
	private TextView mNumber;
	private TextView mIntegral;
	private TextView mNickName;
	private TextView mPersonality;
	private LinearLayout mLogoutLayout;
	private LinearLayout mLoginedLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Visibility is not set here; onResume, which follows view creation, chooses between the
		// two containers.
		View view = inflater.inflate(R.layout.user_center_layout, null);
		
		mLoginedLayout = (LinearLayout) view.findViewById(R.id.logined_layout);
		mLogoutLayout = (LinearLayout) view.findViewById(R.id.logout_layout);
		initView(view);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Rechecked on each resume, so a token stored or removed while another screen was open
		// changes which container is shown.
		String token = SharedPreferencesUtil.readToken(getActivity());
		
		if(!TextUtils.isEmpty(token)){
			
			mLoginedLayout.setVisibility(View.VISIBLE);
			mLogoutLayout.setVisibility(View.GONE);
			getUserInfo(token);
		} else {
			mLoginedLayout.setVisibility(View.GONE);
			mLogoutLayout.setVisibility(View.VISIBLE);
		}
		
	}

	private void initView(View view) {

		mFanClub = (LinearLayout) view.findViewById(R.id.fan_club);
		mForum = (LinearLayout) view.findViewById(R.id.forum);
		mTiezi = (LinearLayout) view.findViewById(R.id.tiezi);
		mNews = (LinearLayout) view.findViewById(R.id.news);
		mActive = (LinearLayout) view.findViewById(R.id.active);
		mSettings = (LinearLayout) view.findViewById(R.id.settings);
		
		mUserHead = (RoundImageView) view.findViewById(R.id.user_head);
		mSign = (ImageView) view.findViewById(R.id.sign);
		
		mNumber = (TextView) view.findViewById(R.id.number);
		mIntegral = (TextView) view.findViewById(R.id.integral);
		mNickName = (TextView) view.findViewById(R.id.user_nickname);
		mPersonality = (TextView) view.findViewById(R.id.user_personality);

		// These two views are wired through their ids only and are not kept in fields.
		view.findViewById(R.id.logout_image).setOnClickListener(this);
		view.findViewById(R.id.logout_text_layout).setOnClickListener(this);
		mLogoutLayout.setOnClickListener(this);
		mSign.setOnClickListener(this);
		mFanClub.setOnClickListener(this);
		mForum.setOnClickListener(this);
		mTiezi.setOnClickListener(this);
		mNews.setOnClickListener(this);
		mActive.setOnClickListener(this);
		mSettings.setOnClickListener(this);
		mUserHead.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The avatar and the settings row share one target page.
		case R.id.user_head:
		case R.id.settings:
			openActivity(Utils.getSiteUrl(getActivity(), "/member/info"));
			break;
		case R.id.sign:
			getIntegral();
			break;
		// Both logout views open the login screen directly, without the token check that
		// openActivity applies.
		case R.id.logout_image:
		case R.id.logout_text_layout:
			startActivity(new Intent(getActivity(), LoginActivity.class));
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
		}
	}

	/**
	 * 网页跳转
	 * 
	 * @param url
	 */
	private void openActivity(String url) {
		// Rereads the token at click time; without one the user goes to LoginActivity instead of
		// the requested page, so every site entry routed here requires a login.
		String token = SharedPreferencesUtil.readToken(getActivity());
		if(TextUtils.isEmpty(token)){
			startActivity(new Intent(getActivity(), LoginActivity.class));
		} else {
			Intent intent = new Intent(getActivity(), WebActivity.class);
			intent.putExtra("url", url);
			startActivity(intent);
		}
	}
	
	/**
	 * 获取用户信息
	 */
	private void getUserInfo(String token) {
		// Without a network only a toast appears, and the containers keep the state onResume gave
		// them.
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
						// The response can arrive after the fragment is detached, when getActivity
						// returns null and the resource and toast calls below would have no
						// context.
						if (getActivity() == null) {
							return; // 页面已离开
						}
						Gson gson = new Gson();
						// The whole response is mapped onto UserInfoBean; getSuccess chooses
						// between filling the dashboard and showing the server's msg.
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
							
							// Switching the containers here as well keeps them in step with the
							// data just loaded.
							mLogoutLayout.setVisibility(View.GONE);
							mLoginedLayout.setVisibility(View.VISIBLE);
							
						} else {
							ToastUtils.showToast(getActivity(), userInfoBean.getMsg());
						}
						
					}

					@Override
					public void onFail(Throwable throwable, String msg) {
						// The failure text handed in by AsyncHttpRequestUtils is shown as is, and
						// only while the fragment is attached.
						if (getActivity() != null) {
							ToastUtils.showToast(getActivity(), msg);
						}
					}
				});

	}
	
	/**
	 * 获取积分
	 */
	private void getIntegral() {
		// No network or empty-token check precedes the sign-in post; the token is sent exactly as
		// read.
		String token = SharedPreferencesUtil.readToken(getActivity());
		RequestParams params = new RequestParams();
		params.put("usertoken", token);
		
		AsyncHttpRequestUtils.asyncHttpPost(AsyncHttpRequestUtils.INTEGRAL_REQUEST_URL, params,
				new AsycHttpCallBack() {
					
					@Override
					public void onSuccess(String result) {
						if (getActivity() == null) {
							return; // 页面已离开
						}
						try {
							JSONObject jsonObject = new JSONObject(result);
							boolean success = jsonObject.getBoolean("success");
							if(success){
								// "data" holds the new points total as an int; it replaces the
								// points label, and the sign icon switches to its disabled image.
								int integral = jsonObject.getInt("data");
								setSpanString(getActivity().getString(R.string.integral) + integral, mIntegral);
								mSign.setImageResource(R.drawable.daysign_disable);
								ToastUtils.showToast(getActivity(), "签到成功");
							} else {
								ToastUtils.showToast(getActivity(), jsonObject.getString("msg"));
							}
						} catch (JSONException e) {
							// A malformed response, or one missing "success", "data" or "msg", is
							// only logged, so the user sees no message.
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFail(Throwable throwable, String msg) {
						if (getActivity() != null) {
							ToastUtils.showToast(getActivity(), msg);
						}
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
