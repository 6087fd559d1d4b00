/*
 * Shows the page named by the "url" extra in a WebView with JavaScript and DOM storage turned on.
 * Both the on-screen back arrow and the back key step back through the web history, and they close
 * the screen only when there is no history left.
 */
package com.evvazo.longzhidui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvazo.longzhidui.R;

/**
 * 网页界面：在 WebView 中打开 extra "url" 的页面，标题栏显示页面标题
 */
public class WebActivity extends Activity implements View.OnClickListener {

	private WebView mWebView;
	private TextView mTitle;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new);
		mWebView = (WebView) findViewById(R.id.new_webview);
		mTitle = (TextView) findViewById(R.id.new_title);
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link in the same view keeps navigation inside this screen instead of
				// handing it to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The title is set when the page finishes and again when the chrome client
				// receives it, so the bar shows whichever arrives last.
				mTitle.setText(view.getTitle());
				super.onPageFinished(view, url);
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				mTitle.setText(title);
				super.onReceivedTitle(view, title);
			}
		});
		mWebView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			goBack();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Consumes the back key even when it only closes the screen.
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void goBack() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			finish();
		}
	}
}
