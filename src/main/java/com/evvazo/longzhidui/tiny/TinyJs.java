/*
 * Keeps the Context it is built with and marks chooseImage, logOut and share with
 * @JavascriptInterface. Android requires that annotation before page script can call a method on
 * an object registered with a WebView.
 */
package com.evvazo.longzhidui.tiny;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;

public class TinyJs {
    private Context context;

    public TinyJs(Context context){
        this.context = context;
    }

    @JavascriptInterface
    public void chooseImage(Object info){

    }

    @JavascriptInterface
    public void logOut(){
    }

    @JavascriptInterface
    public void share(String share){
        Gson gson = new Gson();

    }
}
