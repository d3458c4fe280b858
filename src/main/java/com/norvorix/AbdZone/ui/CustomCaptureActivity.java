/*
 * Scans camera preview frames for a QR code, with no title bar. The camera is opened and its
 * preview started in onResume, and released in onPause. surfaceCreated attaches the preview to the
 * SurfaceView when a camera is open. Each preview frame is decoded with ZXing. The first text that
 * is a valid Bluetooth address is stored in DevManager.MAC, then ConnActivity starts and this
 * screen finishes.
 */
package com.norvorix.AbdZone.ui;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.norvorix.AbdZone.BaseBusinessActivity;
import com.norvorix.AbdZone.device.DevManager;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Reads the QR code on the belt, which holds its Bluetooth MAC, from the camera preview. A code
 * holding a MAC selects that belt and opens ConnActivity.
 */
public class CustomCaptureActivity extends BaseBusinessActivity implements Camera.PreviewCallback, SurfaceHolder.Callback {

    private final MultiFormatReader reader = new MultiFormatReader();
    private Camera camera;
    private SurfaceView surfaceView;
    /**
     * Set once a MAC is accepted. Frames still arriving before finish takes effect are then not
     * decoded again, and ConnActivity is not started twice.
     */
    private boolean found;

    @Override
    protected boolean isShowTitleBar() {
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Restricting the reader to QR codes spares it from trying other barcode formats on every
        // frame.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        reader.setHints(hints);

        FrameLayout root = new FrameLayout(this);
        surfaceView = new SurfaceView(this);
        surfaceView.getHolder().addCallback(this);
        root.addView(surfaceView);
        TextView hint = new TextView(this);
        hint.setText("请扫描收腹带上的二维码");
        hint.setTextColor(Color.WHITE);
        root.addView(hint, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            camera = Camera.open();
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (RuntimeException e) {
            Log.e("CustomCapture", "camera", e);
            camera = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The callback is cleared before stopping and releasing, so no frame is delivered to
            // this activity from a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (found || data == null) {
            return;
        }
        // The preview size is read from the camera on every frame. The luminance source covers the
        // whole frame with no crop or reversal.
        Camera.Size size = cam.getParameters().getPreviewSize();
        // The preview is NV21: its first width * height bytes are the luminance plane.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            // checkBluetoothAddress accepts only six colon-separated pairs of upper-case hex
            // digits. A code with lower-case letters or surrounding spaces is therefore normalised
            // first.
            String text = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText().trim().toUpperCase();
            if (BluetoothAdapter.checkBluetoothAddress(text)) {
                found = true;
                DevManager.MAC = text;
                startActivity(new Intent(activity, ConnActivity.class));
                finish();
            }
        } catch (ReaderException e) {
            // no code in this frame
        } finally {
            // Clears the state kept by decodeWithState, so each frame is decoded on its own
            // whether it succeeded or threw.
            reader.reset();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                Log.e("CustomCapture", "preview", e);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
