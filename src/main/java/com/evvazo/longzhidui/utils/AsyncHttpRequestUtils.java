/*
 * Holds one shared loopj AsyncHttpClient and the server endpoint strings used across the app.
 * asyncHttpGet and asyncHttpPost send through that client and hand the answer to the given
 * callback. Either one first builds a new client if clearClient has set the field to null, so
 * requests made after a logout still go out.
 */
package com.evvazo.longzhidui.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

public class AsyncHttpRequestUtils {
    public static AsyncHttpClient client = new AsyncHttpClient();
    /**
     * The base address comes from the longzhidui.server system property when it is set, otherwise
     * from the built-in default. Every constant below is fixed from it once, when the class loads.
     */
    public static final String HEAD_URL = System.getProperty("longzhidui.server", "https://www.team-portal.example");
    public static final String LOGIN_URL = HEAD_URL + "/member/ajaxLogin";
    public static final String REGISTER_URL = HEAD_URL + "/member/register";
    public static final String NEWS_REQUEST_URL = HEAD_URL + "/news/ajaxList";
    public static final String FORUM_REQUEST_URL = HEAD_URL + "/forum/ajaxLtList";
    public static final String TRIBE_REQUEST_URL = HEAD_URL + "/tribe/tribeList";
    public static final String COMMENT_LIST_URL = HEAD_URL + "/comment/ajaxList";
    public static final String RESET_PASSWORD_URL = HEAD_URL+"/vp/v/user-user-reset-password";
    /**
     * FORUM_DETAIL_URL, NEWS_DETAIL_URL, TRIBE_DETAIL_URL and ACTIVE_DETAIL_URL are bare paths
     * without HEAD_URL, so callers must prepend the base address themselves.
     */
    public static final String FORUM_DETAIL_URL = "/forum/detail";
    public static final String NEWS_DETAIL_URL = "/news/detail";
    public static final String TRIBE_DETAIL_URL = "/tribe/detail";
    public static final String USERINFO_REQUEST_URL = HEAD_URL+"/member/ajaxinfo";
    public static final String INTEGRAL_REQUEST_URL = HEAD_URL + "/member/receiveIntegral";
    public static final String COMMENT_URL = HEAD_URL+"/comment/save";
    public static final String REPLY_URL = HEAD_URL+"/comment/ajaxChild";
    public static final String TYPE_REQUEST_URL = HEAD_URL+"/type/ajaxList";

    public static final String GAME_LIST_URL = HEAD_URL + "/match/ajaxList";
    public static final String GAME_DETAILS_URL = HEAD_URL + "/match/ajaxDetail";
    public static final String GAME_SEAT_ROUTE_URL  = HEAD_URL + "/match/ajaxTicket";
    public static final String CHECK_MEMBER_URL = HEAD_URL + "/match/checkMember";

    public static final String CHECK_TICKET_URL = HEAD_URL + "/fbOrder/checkTicket";
    public static final String COMMIT_ORDER_URL = HEAD_URL + "/fbOrder/submit";
    public static final String CANCEL_ORDER_URL = HEAD_URL + "/fbOrder/cancel";
    public static final String ORDER_DETAIL_URL = HEAD_URL + "/fbOrder/ajaxDetail";
    public static final String ORDER_LIST_URL = HEAD_URL + "/fbOrder/ajaxMyList";
    public static final String ACTIVITY_REQUEST_URL = HEAD_URL + "/activity/ajaxList";

    public static final String ACTIVE_DETAIL_URL = "/activity/activity-detail";
    /**
     * Resolves to the same address as TYPE_REQUEST_URL.
     */
    public static final String SHOP_TAB_URL = HEAD_URL + "/type/ajaxList";
    public static final String APP_UNIONPAY_URL = HEAD_URL + "/wxpayv3/appUnionpay";

    public static final String UPLOAD_URL = HEAD_URL + "/upload/batchUpload";

    public static void asyncHttpGet(String url, AsycHttpCallBack callBack) {
        // Rebuilds the client on demand after clearClient; loopj then sends the request off the
        // caller's thread and reports through the callback.
        if (client == null) {
            client = new AsyncHttpClient();
        }
        client.get(url, callBack);
    }

    public static void asyncHttpPost(String url, RequestParams params, AsycHttpCallBack callBack) {
        if (client == null) {
            client = new AsyncHttpClient();
        }
        client.post(url, params, callBack);
    }

    /**
     * TinyWebView's logout calls this; nothing is sent here, and the next request creates the
     * replacement client.
     */
    public static void clearClient() {
        client = null;
    }

}
