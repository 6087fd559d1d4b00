/*
 * Shows the seating chart image for one match and only lets a logged-in user go on to choose
 * seats. The image comes from the seatUrl extra. The buy button reads the saved token: with no
 * token it starts the login screen for a result, otherwise it goes straight to seat selection.
 * Both paths copy the same seven match extras (id, title, team1, team2, gameTime, gym, img) from
 * this screen's intent onto the new one, so a key added in one place belongs in the other as well.
 */
package com.evvazo.longzhidui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.evvazo.longzhidui.R;
import com.evvazo.longzhidui.utils.SharedPreferencesUtil;

/**
 *         座位图
 */
public class SeatActivity extends Activity {


    private ImageView mBack;
    private Button mBuy;
    private ImageView mSeatPic;
    private ProgressDialog mDialog;
    private ProgressBar mBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seat);
        mBack = (ImageView) findViewById(R.id.back);
        mBuy = (Button) findViewById(R.id.buy_button);
        mSeatPic = (ImageView) findViewById(R.id.seat_pic);
        mBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //判断是否登录
                String token = SharedPreferencesUtil.readToken(SeatActivity.this);
                // A null or empty token counts as logged out. Request code 1 is the value
                // onActivityResult checks to resume the purchase after login.
                if (TextUtils.isEmpty(token)) {
                    //未登录，跳转到登录界面
                    startActivityForResult(new Intent(SeatActivity.this, LoginActivity.class), 1);
                } else {
                    //登录状态，跳转到选座界面
                    Intent intentFromSeat = getIntent();
                    Intent seatIntent = new Intent(SeatActivity.this, SelectSeatActivity.class);
                    //将比赛信息传到选座界面
                    seatIntent.putExtra("id", intentFromSeat.getStringExtra("id"));
                    seatIntent.putExtra("title", intentFromSeat.getStringExtra("title"));
                    seatIntent.putExtra("team1", intentFromSeat.getStringExtra("team1"));
                    seatIntent.putExtra("team2", intentFromSeat.getStringExtra("team2"));
                    seatIntent.putExtra("gameTime", intentFromSeat.getStringExtra("gameTime"));
                    seatIntent.putExtra("gym", intentFromSeat.getStringExtra("gym"));
                    seatIntent.putExtra("img", intentFromSeat.getStringExtra("img"));
                    startActivity(seatIntent);
                    // Finishing removes this screen from the back stack, so leaving seat selection
                    // with Back does not return to the chart.
                    finish();
                }
            }
        });
        String seatPic = getIntent().getStringExtra("seatUrl");
        mDialog = new ProgressDialog(this);
        mBar = new ProgressBar(this);
        // The chart is loaded asynchronously from the seatUrl extra and placed into mSeatPic by
        // the loader.
        ImageLoader.getInstance().displayImage(seatPic, mSeatPic, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //登录成功后再跳转到选座界面
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            Intent intentFromSeat = getIntent();
            Intent seatIntent = new Intent(this, SelectSeatActivity.class);
            seatIntent.putExtra("id", intentFromSeat.getStringExtra("id"));
            seatIntent.putExtra("title", intentFromSeat.getStringExtra("title"));
            seatIntent.putExtra("team1", intentFromSeat.getStringExtra("team1"));
            seatIntent.putExtra("team2", intentFromSeat.getStringExtra("team2"));
            seatIntent.putExtra("gameTime", intentFromSeat.getStringExtra("gameTime"));
            seatIntent.putExtra("gym", intentFromSeat.getStringExtra("gym"));
            seatIntent.putExtra("img", intentFromSeat.getStringExtra("img"));
            startActivity(seatIntent);
            finish();
        }
    }

}
