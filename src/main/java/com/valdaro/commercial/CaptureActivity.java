/*
 * Reads an order's QR code from the camera preview and opens that order. onCreate registers for
 * the surface's callbacks, and surfaceCreated then opens the camera into the shared field and
 * starts a preview that feeds every frame to onPreviewFrame. The first frame that decodes sends
 * its text to OrderinfoActivity as the "order" extra and closes this screen. surfaceDestroyed
 * stops and frees the camera.
 */
package com.valdaro.commercial;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 扫描订单二维码
 * 
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        SurfaceView sv_capture = (SurfaceView) findViewById(R.id.sv_capture);
        sv_capture.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        camera = Camera.open();
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Frames reach onPreviewFrame only once this callback is set and the preview has started.
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            // The callback is cleared before stop and release, so no frame arrives for a released
            // camera. Nulling the field makes a second call do nothing.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Only the luminance (Y) plane is read, across the whole frame from (0,0) with no
        // mirroring. The colour bytes that follow it are ignored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
                size.width, size.height, false);
        try {
            // decode throws ReaderException when the frame holds no readable QR code, which skips
            // the hand-off below.
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
            // Clearing the callback first keeps later frames from decoding the same code and
            // opening the order a second time.
            camera.setPreviewCallback(null);
            Intent in = new Intent(this, OrderinfoActivity.class); // 跳转到订单详情
            in.putExtra("order", result.getText());
            startActivity(in);
            finish();
        } catch (ReaderException e) {
            // 这一帧没有二维码，等下一帧
        }
    }

}
