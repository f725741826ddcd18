/*
 * Drives a scan from start to end: it signs in, taps scan, raises the capture screen's preview
 * surface by hand, and feeds the camera first a blank frame and then a QR frame. It then checks
 * that the order screen opens with the scanned number and that destroying the surface releases the
 * camera.
 */
package com.valdaro.commercial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** An order's QR code read from the camera preview opens that order. */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    @Rule
    public StubServer server = new StubServer();

    @Test
    public void scannedCodeOpensItsOrder() throws Exception {
        Activity login = AndroidHost.launch();
        AndroidHost.signIn(login, "shop1", "123456");
        Activity main = AndroidHost.next(login);
        main.findViewById(R.id.btn_main_scan).performClick();
        Activity capture = AndroidHost.next(main);

        // Android brings the preview surface up, and the camera then delivers frames.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(
                (SurfaceView) capture.findViewById(R.id.sv_capture)).getFakeSurfaceHolder();
        // The fake holder does not call its callbacks itself, so the test calls surfaceCreated on
        // each one, as Android would.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The camera is read from the private field named "camera", so renaming that field breaks
        // this line.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        ShadowCamera shadowCamera = shadowOf(camera);
        assertTrue(shadowCamera.isPreviewing());
        Camera.Size size = camera.getParameters().getPreviewSize();

        shadowCamera.invokePreviewCallback(frame(null, size));
        // A blank frame decodes to nothing, so no screen may start yet.
        assertNull(shadowOf(capture).peekNextStartedActivity());

        shadowCamera.invokePreviewCallback(frame("tzc1002", size));
        // finish() has run, because the code was read.
        assertTrue(capture.isFinishing());
        Activity info = AndroidHost.next(capture);
        assertTrue(info instanceof OrderinfoActivity);
        assertEquals("tzc1002", info.getIntent().getStringExtra("order"));
        TextView number = info.findViewById(R.id.tv_orderinfo_number);
        // The number arrives from the stub server asynchronously, so the looper runs until the
        // field is filled.
        AndroidHost.await(() -> number.length() > 0);
        assertEquals("订单编号：tzc1002", number.getText().toString());

        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
        // surfaceDestroyed must give the camera back.
        assertTrue(shadowCamera.isReleased());
    }

    /** A preview frame (NV21) of the given size: a QR code of {@code text} on white, or white alone. */
    private static byte[] frame(String text, Camera.Size size) throws Exception {
        // NV21 is a full Y plane of width×height bytes followed by half as many chroma bytes, so a
        // 640×480 preview gives 460 800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 255 in the Y plane is white, and the decoder reads only that plane.
        Arrays.fill(frame, (byte) 255);
        if (text != null) {
            // The code is encoded as a square as tall as the frame, quiet zone included. It fits
            // only when the height is no more than the width, as in a landscape preview.
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    if (code.get(x, y)) {
                        // Dark modules are written into the Y plane row by row from the top-left
                        // corner, with the row stride set to the frame width.
                        frame[y * size.width + x] = 0;
                    }
                }
            }
        }
        return frame;
    }
}
