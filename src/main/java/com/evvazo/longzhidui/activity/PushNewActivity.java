/*
 * Shows one news item in a WebView. The item id comes from the "id" extra or, failing that, from
 * an "id" field in the JSON "extraMap" extra, and it is appended to the site's news detail path to
 * build the page URL. Pages call back through a JavaScript object named "RSApp": a picture save
 * runs on a background thread, and a share request is posted to handler, so both toasts and the
 * Umeng share panel are created on the main thread. Links on the site's own host load in place,
 * and other links go to an external app. Back, by key or by button, walks the WebView history
 * first and then returns to MainActivity with index "one".
 */
package com.evvazo.longzhidui.activity;

import com.evvazo.longzhidui.utils.AsyncHttpRequestUtils;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evvazo.longzhidui.MainActivity;
import com.evvazo.longzhidui.R;
import com.evvazo.longzhidui.bean.ShareBean;
import com.evvazo.longzhidui.utils.ImageUtil;
import com.evvazo.longzhidui.utils.ToastUtils;
import com.evvazo.longzhidui.utils.Utils;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNewActivity extends Activity implements View.OnClickListener {

	private WebView mWebView;
	private final String NEWS_DETAIL_URL = "/news/detail?id=";
	private ImageView mBack;
	private TextView mTitle;

	private static final int SAVE_PIC_RESULT = 1;

	private static final int TO_SHARE = 2;

	private int mId;

	/**
	 * Runs on the main thread and takes messages from the JavaScript bridge and from the save
	 * thread. SAVE_PIC_RESULT carries a Boolean that picks the success or failure toast. TO_SHARE
	 * carries the page's JSON, which is parsed into a ShareBean to fill a share panel limited to
	 * the two WEIXIN targets.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SAVE_PIC_RESULT:
				boolean isSucess = (Boolean) msg.obj;
				ToastUtils.showToast(PushNewActivity.this, isSucess ? R.string.save_pic_success : R.string.save_pic_fail);
				break;
			case TO_SHARE:
				String json = (String) msg.obj;
				Gson gson = new Gson();
				ShareBean shareBean = gson.fromJson(json, ShareBean.class);
				UMImage image;
				// An empty image value falls back to the app icon. Any value that does not contain
				// "http" is treated as a path and prefixed with HEAD_URL, so "/img/a.png" becomes
				// HEAD_URL + "/img/a.png".
				if (TextUtils.isEmpty(shareBean.getImg())) {
					image = new UMImage(PushNewActivity.this, R.drawable.ic_launcher);
				} else {
					image = new UMImage(PushNewActivity.this, shareBean.getImg().contains("http") ? shareBean.getImg() : AsyncHttpRequestUtils.HEAD_URL + shareBean.getImg());
				}
				new ShareAction(PushNewActivity.this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE).withText(shareBean.getContent()).withTargetUrl(shareBean.getUrl())
						.withTitle(shareBean.getTitle()).withMedia(image).setCallback(umShareListener).open();
				// The waiting dialog is not shown here; it is only stored in Config.dialog after
				// the panel has been opened.
				ProgressDialog dialog = new ProgressDialog(PushNewActivity.this);
				dialog.setMessage(PushNewActivity.this.getString(R.string.umeng_socialize_text_waitting));
				Config.dialog = dialog;
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new);
		mWebView = (WebView) findViewById(R.id.new_webview);
		mBack = (ImageView) findViewById(R.id.back);
		mTitle = (TextView) findViewById(R.id.new_title);
		// -1 marks a missing extra, so any negative value triggers the fallback to extraMap. If
		// that map has no "id" or fails to parse, mId stays -1 and is still placed in the URL.
		mId = getIntent().getIntExtra("id", -1);
		if (mId < 0) {
			String map = getIntent().getStringExtra("extraMap");
			try {
				JSONObject json = new JSONObject(map);
				if (json.has("id")) {
					mId = json.getInt("id");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Settings, clients and the bridge are installed before loadUrl, so the first page load
		// already uses them.
		initWebView();
		
		mWebView.loadUrl(Utils.getSiteUrl(this, NEWS_DETAIL_URL + mId));
		mBack.setOnClickListener(this);
	}

	@SuppressLint("JavascriptInterface")
	private void initWebView() {
		WebSettings settings = mWebView.getSettings();
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		settings.setJavaScriptEnabled(true);
		settings.setSavePassword(false);
		settings.setSaveFormData(false);
		settings.setSupportZoom(false);
		settings.setDomStorageEnabled(true);
		mWebView.setWebChromeClient(new ChromeClient());
		mWebView.setWebViewClient(client);
		// Methods marked @JavascriptInterface can be called from page script as RSApp.name(...).
		// They run on a WebView background thread, which is why share and savePic pass their work
		// on instead of touching views.
		mWebView.addJavascriptInterface(new Object() {
			
			@JavascriptInterface
			public void savePic(String url) {
				PushNewActivity.this.savePic(url);
			}

			@JavascriptInterface
			public void chooseImage(Object json) {
			}

			@JavascriptInterface
			public void logout() {

			}

			@JavascriptInterface
			public void share(String json) {
				Message message = Message.obtain();
				message.what = TO_SHARE;
				message.obj = json;
				handler.sendMessage(message);
			}

			@JavascriptInterface
			public void open(String url) {
				// Only the exact value "login" is acted on: it opens MainActivity with index
				// "four" and closes this screen. Any other value is ignored.
				if (url.equals("login")) {
					Intent intent = new Intent(PushNewActivity.this, MainActivity.class);
					intent.putExtra("index", "four");
					PushNewActivity.this.startActivity(intent);
					finish();
				}
			}

			@JavascriptInterface
			public void update() {
			}
		}, "RSApp");
	}

	WebViewClient client = new WebViewClient() {

		// Returning true in both branches means the WebView never follows a link on its own. Site
		// links are reloaded through loadUrl, and any other link goes to ACTION_VIEW; if no app
		// handles it, the exception is only logged.
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (isSiteUrl(url)) {
				view.loadUrl(url);
			} else {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			mTitle.setText(view.getTitle());
			super.onPageFinished(view, url);
		}
	};

	/**
	 * Compares the link's host, ignoring case, against the host of the configured news detail URL
	 * and requires an http or https scheme. An HTTPS link to the same host in upper case passes,
	 * while a mailto link or a link to another host fails. A null url returns false.
	 */
	private boolean isSiteUrl(String url) {
		if (url == null) {
			return false;
		}
		Uri target = Uri.parse(url);
		Uri site = Uri.parse(Utils.getSiteUrl(this, NEWS_DETAIL_URL));
		String scheme = target.getScheme();
		String host = target.getHost();
		return host != null && site.getHost() != null && host.equalsIgnoreCase(site.getHost())
				&& ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
	}

	/**
	 * Sets the header as soon as the page's title arrives; onPageFinished sets it again from
	 * view.getTitle().
	 */
	class ChromeClient extends WebChromeClient {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			mTitle.setText(title);
			super.onReceivedTitle(view, title);
		}
	}

	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			ToastUtils.showToast(PushNewActivity.this, R.string.share_success);
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			ToastUtils.showToast(PushNewActivity.this, R.string.share_fail);
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			ToastUtils.showToast(PushNewActivity.this, R.string.share_cancel);
		}
	};

	/**
	 * Forwards every result to UMShareAPI; this activity starts nothing for a result of its own.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Each call starts a new Thread to run ImageUtil.savePic, and its boolean result comes back
	 * through handler as SAVE_PIC_RESULT.
	 */
	private void savePic(final String url) {
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				boolean isSave = ImageUtil.savePic(url);
				Message message = Message.obtain();
				message.what = SAVE_PIC_RESULT;
				message.obj = isSave;
				handler.sendMessage(message);
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra("index", "one");
				startActivity(intent);
				finish();
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Behaves the same as the back button in onClick. Returning true consumes the key, so the
		// default back handling does not also finish the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra("index", "one");
				startActivity(intent);
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
