package com.evvazo.longzhidui.utils;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public abstract class AsycHttpCallBack
        extends AsyncHttpResponseHandler {

    // loopj 1.4.4 reaches a callback only through a weak reference once its answer is queued
    // for the main thread: kept here until it has finished, or a collection loses the answer.
    private static final Set<AsycHttpCallBack> PENDING = Collections.synchronizedSet(new HashSet<AsycHttpCallBack>());

    public AsycHttpCallBack() {
        PENDING.add(this);
    }

    @Override
    public void onFinish() {
        PENDING.remove(this);
        super.onFinish();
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
