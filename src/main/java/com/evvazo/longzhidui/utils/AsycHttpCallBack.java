package com.evvazo.longzhidui.utils;

import android.os.Message;

import com.loopj.android.http.AsyncHttpResponseHandler;

public abstract class AsycHttpCallBack
        extends AsyncHttpResponseHandler {

    /** loopj's Handler holds this callback only weakly; the posted Runnable keeps it until handled. */
    @Override
    protected void sendMessage(final Message msg) {
        postRunnable(new Runnable() {
            @Override
            public void run() {
                handleMessage(msg);
            }
        });
    }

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
