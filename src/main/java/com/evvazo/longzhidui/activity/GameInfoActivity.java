/*
 * Loads one match's details by its "id" extra and fills the screen with them. getData posts the
 * request behind a progress dialog. The network callback stores the parsed Details in mDetails and
 * signals mHandler, which dismisses the dialog and then either fills the views through setData or
 * shows an error toast. The "state" extra, not the server data, decides the ticket-state label and
 * whether the buy button appears; tapping that button hands mDetails fields to SeatActivity.
 */
package com.evvazo.longzhidui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evvazo.longzhidui.R;
import com.evvazo.longzhidui.bean.Details;
import com.evvazo.longzhidui.bean.GameDetails;
import com.evvazo.longzhidui.utils.AsycHttpCallBack;
import com.evvazo.longzhidui.utils.AsyncHttpRequestUtils;
import com.evvazo.longzhidui.utils.DeBug;
import com.evvazo.longzhidui.utils.ToastUtils;
import com.evvazo.longzhidui.utils.Utils;

/**
 * 比赛详情：售票中时可进入座位图
 */
public class GameInfoActivity extends Activity implements View.OnClickListener {

    /**
     * Message codes sent from the request callback to mHandler.
     */
    private static final int SUCCESS = 1;
    private static final int FAILED = 2;
    private ImageView mBack;
    private TextView mTitle;
    private ImageView mTeamImg1;
    private ImageView mTeamImg2;
    private TextView mTeamName1;
    private TextView mTeamName2;
    private TextView mGameTime;
    private TextView mPlace;
    private TextView mPrice;
    private TextView mTicketCount;
    private TextView mTicketState;
    private ImageView mPoster;
    private Button mBuy;
    private ProgressDialog mDialog;
    /**
     * Null until a successful response arrives; setData and the buy click both read it.
     */
    private Details mDetails;
    private String id;
    /**
     * Ticket state taken from the intent; it is -1 when the extra is missing, which displays the
     * same as an explicit -1.
     */
    private int state;

    /**
     * Created with the activity on the main thread, so handleMessage runs there and may touch
     * views whatever thread the HTTP callback uses.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The dialog is dismissed for either outcome before the result is handled.
            dismissDialog();
            switch (msg.what) {
                case SUCCESS:
                    setData();
                    break;
                case FAILED:
                    ToastUtils.showToast(GameInfoActivity.this, "获取数据失败，请稍后重试");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_info);
        id = getIntent().getStringExtra("id");
        state = getIntent().getIntExtra("state", -1);
        mBack = (ImageView) findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.game_title);
        mTeamImg1 = (ImageView) findViewById(R.id.team_img1);
        mTeamImg2 = (ImageView) findViewById(R.id.team_img2);
        mTeamName1 = (TextView) findViewById(R.id.team_name1);
        mTeamName2 = (TextView) findViewById(R.id.team_name2);
        mGameTime = (TextView) findViewById(R.id.game_time);
        mPlace = (TextView) findViewById(R.id.game_place);
        mPrice = (TextView) findViewById(R.id.price_range);
        mTicketCount = (TextView) findViewById(R.id.ticket_count);
        mTicketState = (TextView) findViewById(R.id.ticket_state);
        mPoster = (ImageView) findViewById(R.id.poster);
        mBuy = (Button) findViewById(R.id.buy_button);
        mBack.setOnClickListener(this);
        mBuy.setOnClickListener(this);
        // Hidden until setData runs, so a tap cannot reach the click handler while mDetails is
        // still null.
        mBuy.setVisibility(View.GONE);
        getData();
    }

    private void getData() {
        // Without a network nothing is requested and no dialog is created, so the screen stays
        // empty.
        if (!Utils.isNetworkAvailable(this)) {
            ToastUtils.showToast(this, getString(R.string.network_not_available));
            return;
        }
        mDialog = new ProgressDialog(this);
        mDialog.setMessage(getString(R.string.getting_data));
        mDialog.show();
        RequestParams params = new RequestParams();
        params.put("id", id);
        AsyncHttpRequestUtils.asyncHttpPost(AsyncHttpRequestUtils.GAME_DETAILS_URL, params, new AsycHttpCallBack() {
            @Override
            public void onSuccess(String result) {
                DeBug.i("GameInfoActivity result = " + result);
                GameDetails details = new Gson().fromJson(result, GameDetails.class);
                // A null parse result, a false success flag or missing data all count as failure.
                if (details != null && details.getSuccess() && details.getData() != null) {
                    mDetails = details.getData();
                    mHandler.sendEmptyMessage(SUCCESS);
                } else {
                    mHandler.sendEmptyMessage(FAILED);
                }
            }

            @Override
            public void onFail(Throwable throwable, String s) {
                mHandler.sendEmptyMessage(FAILED);
            }
        });
    }

    private void setData() {
        mTitle.setText(mDetails.title);
        mTeamName1.setText(mDetails.mainTeamTitle);
        mTeamName2.setText(mDetails.guestTeamTitle);
        ImageLoader.getInstance().displayImage(fullUrl(mDetails.mainTeamImg), mTeamImg1);
        ImageLoader.getInstance().displayImage(fullUrl(mDetails.guestTeamImg), mTeamImg2);
        ImageLoader.getInstance().displayImage(fullUrl(mDetails.img), mPoster);
        mGameTime.setText("时间：" + mDetails.matchTime);
        mPlace.setText("地点：" + getPlace());
        mPrice.setText("票价：¥" + mDetails.minPrice + " - ¥" + mDetails.maxPrice);
        mTicketCount.setText("余票：" + mDetails.maxCount + "张");
        // Values outside -1 to 2 leave the label as it was.
        switch (state) {
            case -1:
                mTicketState.setText("预热");
                break;
            case 0:
                mTicketState.setText("售票中");
                break;
            case 1:
                mTicketState.setText("停止售票");
                break;
            case 2:
                mTicketState.setText("已售罄");
                break;
        }
        // 只有售票中才能买票
        mBuy.setVisibility(state == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Concatenates the non-empty address parts without separators, then adds matchField after one
     * space. Example: province "A", city "B", empty area, address "C" and matchField "D" give "ABC
     * D"; with no address parts the result is just "D".
     */
    private String getPlace() {
        StringBuilder place = new StringBuilder();
        String[] parts = {mDetails.province, mDetails.city, mDetails.area, mDetails.address};
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                place.append(part);
            }
        }
        if (!TextUtils.isEmpty(mDetails.matchField)) {
            place.append(place.length() > 0 ? " " : "").append(mDetails.matchField);
        }
        return place.toString();
    }

    /**
     * Empty or null paths are returned unchanged. A path starting with "http" (so https too) is
     * kept as is, and any other path, such as "/img/a.png", becomes HEAD_URL + "/img/a.png".
     */
    private String fullUrl(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        return path.startsWith("http") ? path : AsyncHttpRequestUtils.HEAD_URL + path;
    }

    private void dismissDialog() {
        // mDialog is null when getData returned early for lack of network.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.buy_button:
                Intent intent = new Intent(this, SeatActivity.class);
                // mDetails is non-null here because the button only becomes visible in setData;
                // venue and image URLs are rebuilt the same way as on this screen.
                intent.putExtra("id", mDetails.id);
                intent.putExtra("title", mDetails.title);
                intent.putExtra("team1", mDetails.mainTeamTitle);
                intent.putExtra("team2", mDetails.guestTeamTitle);
                intent.putExtra("gameTime", mDetails.matchTime);
                intent.putExtra("gym", getPlace());
                intent.putExtra("img", fullUrl(mDetails.img));
                intent.putExtra("seatUrl", fullUrl(mDetails.seatImg));
                startActivity(intent);
                break;
        }
    }
}
