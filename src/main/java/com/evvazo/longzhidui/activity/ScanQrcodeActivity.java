/*
 * Scans a QR code from the camera preview. The camera is opened in onResume and released in
 * onPause, while the preview surface arrives through SurfaceHolder callbacks; whichever of the two
 * becomes ready second starts the preview. Each preview frame is decoded with zxing. The first
 * decoded text is passed as "orderNo" to ScanResultActivity, and then this screen finishes.
 */
package com.evvazo.longzhidui.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.evvazo.longzhidui.utils.DeBug;
import com.evvazo.longzhidui.utils.ToastUtils;
import com.evvazo.longzhidui.R;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫描订单二维码：相机预览的每一帧交给 zxing 解码，读到订单号即打开验票结果
 */
public class ScanQrcodeActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private ImageView mBack;
    private SurfaceView mPreview;
    private Camera mCamera;
    private SurfaceHolder mHolder;
    /**
     * Set after the first successful decode, so frames that still arrive before finish takes
     * effect are ignored.
     */
    private boolean mDone;
    /**
     * One reader is reused for every frame; its hints are set once in onCreate.
     */
    private MultiFormatReader mReader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_qrcode);
        mBack = (ImageView) findViewById(R.id.back);
        mPreview = (SurfaceView) findViewById(R.id.preview_view);
        mPreview.getHolder().addCallback(this);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Restricting formats to QR codes and fixing the charset narrows what the reader tries on
        // each frame.
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        mReader.setHints(hints);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open throws when the camera is busy or unavailable and returns null when
            // there is no back-facing camera; both cases end up as null here.
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            mCamera = null;
        }
        if (mCamera == null) {
            ToastUtils.showToast(this, "无法打开相机");
            return;
        }
        mCamera.setPreviewCallback(this);
        // mHolder is null until surfaceCreated; in that case the surface callback starts the
        // preview instead.
        if (mHolder != null) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    private void startPreview() {
        try {
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (IOException e) {
            DeBug.e("ScanQrcodeActivity preview: " + e.getMessage());
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // The callback is cleared before release so no frame is delivered to a released
            // camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        if (mCamera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so a later onResume waits for a new surface instead of using a destroyed one.
        mHolder = null;
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mDone || data == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        // 预览帧为 NV21，前 width*height 个字节即亮度
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
                size.width, size.height, false);
        Result result;
        try {
            result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (NotFoundException e) {
            return;
        } finally {
            // reset runs in finally, after both a successful decode and a NotFoundException,
            // clearing per-decode state before the next frame.
            mReader.reset();
        }
        mDone = true;
        Intent intent = new Intent(this, ScanResultActivity.class);
        intent.putExtra("orderNo", result.getText());
        startActivity(intent);
        // Finishing triggers onPause, which releases the camera.
        finish();
    }
}
