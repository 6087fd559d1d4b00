package com.evvazo.longzhidui.utils;

import com.loopj.android.http.AsyncHttpResponseHandler;

public abstract class AsycHttpCallBack
        extends AsyncHttpResponseHandler {

    @Override
    public void onStart() {

        super.onStart();
    }

    @Override
    public void onSuccess(int i, String s) {
        onSuccess(s);
    }

    @Override
    public void onFailure(Throwable throwable, String s) {
        onFail(throwable, s);
    }

    public abstract void onSuccess(String s);

    public abstract void onFail(Throwable throwable, String s);


}
