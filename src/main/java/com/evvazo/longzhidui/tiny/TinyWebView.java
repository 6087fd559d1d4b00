/*
 * A WebView that loads nothing until setUrl is called. setUrl stores the address and runs init,
 * which turns on JavaScript, loads the page, installs the chrome and view clients and registers a
 * script bridge named RSApp. For each navigation the view client decides whether the link opens in
 * WebActivity, loads inside this view, or falls to default handling. After each page it shows or
 * hides the radio group held by the static MainActivity.instance. URLs containing index, forum or
 * /member/center count as top-level pages: history is cleared and the radio group is shown, while
 * deeper pages hide it.
 */
package com.evvazo.longzhidui.tiny;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evvazo.longzhidui.MainActivity;
import com.evvazo.longzhidui.activity.WebActivity;
import com.evvazo.longzhidui.utils.AsyncHttpRequestUtils;
import com.evvazo.longzhidui.utils.SharedPreferencesUtil;

public class TinyWebView extends WebView {
    private Context mContext;
    /**
     * Stays null until setUrl runs; init loads whatever address is stored here.
     */
    private String url = null;

    public TinyWebView(Context context) {
        super(context);
        mContext = context;
    }

    public TinyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
    }

    public TinyWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mContext = context;
    }


    public String getUrl() {
        return url;
    }

    /**
     * Each call runs init again, so the settings, both clients and the RSApp bridge are installed
     * anew and the page reloads.
     */
    public void setUrl(String url) {
        this.url = url;
        init();
    }

    private void init() {
        WebSettings mWebSettings = getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        this.loadUrl(url);
        this.setWebChromeClient(new MyWebChromeClient());
        this.setWebViewClient(new MyWebViewClient());
        // Page script reaches these methods as RSApp.test(), RSApp.logout() and so on; of the
        // seven, only logout has a body here.
        this.addJavascriptInterface(new Object() {

            @JavascriptInterface
            public void test() {
            }

            @JavascriptInterface
            public void chooseImage(Object info) {

            }

            @JavascriptInterface
            public void savePic(String config) {

            }

            @JavascriptInterface
            public void share(String info) {

            }

            // Logs the user out in three steps: drops the shared HTTP client, empties the whole
            // base64 preferences file (token, role and user info together), then starts
            // MainActivity with the extra index=one.
            @JavascriptInterface
            public void logout() {
                // After this, the next asyncHttpGet or asyncHttpPost builds a fresh
                // AsyncHttpClient.
                AsyncHttpRequestUtils.clearClient();
                SharedPreferencesUtil.clearToken(mContext);
                Intent intent = new Intent(mContext, MainActivity.class);
                intent.putExtra("index", "one");
                mContext.startActivity(intent);
            }

            @JavascriptInterface
            public void open(String config) {

            }

            @JavascriptInterface
            public void update() {


            }


        }, "RSApp");
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }


    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

        }
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // For example, a link to HEAD_URL + /article/publish/5 starts WebActivity with the URL
            // in the url extra, and returning true stops this view from navigating itself.
            if (url.contains("article/publish") || url.contains("/live/chat-room")) {
                // These pages open in a separate activity
                TinyWebView.this.getContext().startActivity(new Intent(TinyWebView.this.getContext(), WebActivity.class).putExtra("url", url));
                return true;
            } else {
                // An inner page loads in this view only when back history exists and the URL
                // contains none of the top-level markers. For example, /news/detail?id=3 reached
                // from a list page loads here and hides the radio group.
                if (TinyWebView.this.canGoBack() && !url.contains("index") && !url.contains("forum") && !url.contains("/member/center")) {
                    TinyWebView.this.loadUrl(url);
                    MainActivity.instance.mRadioGroup.setVisibility(View.GONE);
                    return true;
                } else {
                    // This branch covers a top-level page or an empty history. Clearing history
                    // keeps Back from returning past this point, and the radio group is shown.
                    TinyWebView.this.clearHistory();
                    MainActivity.instance.mRadioGroup.setVisibility(View.VISIBLE);
                }
                // The base WebViewClient returns false, so the WebView loads the URL itself.
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // An exact match on HEAD_URL + "/index" steps back one page and has MainActivity show
            // its index, instead of leaving the index page inside this view.
            if (url.equals(AsyncHttpRequestUtils.HEAD_URL + "/index")) {
                TinyWebView.this.goBack();
                MainActivity.instance.shoWIndex();
                MainActivity.instance.mRadioGroup.setVisibility(View.VISIBLE);
            } else {
                // The same routing test is repeated here because shouldOverrideUrlLoading is not
                // called for loads started with loadUrl or goBack. Without it, the radio group
                // could be left in the wrong state after those loads.
                if (TinyWebView.this.canGoBack() && !url.contains("index") && !url.contains("forum") && !url.contains("/member/center")) {
                    MainActivity.instance.mRadioGroup.setVisibility(View.GONE);
                } else {
                    TinyWebView.this.clearHistory();
                    MainActivity.instance.mRadioGroup.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
