package com.norvorix.AbdZone;

import android.hardware.Camera;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norvorix.AbdZone.device.DevManager;
import com.norvorix.AbdZone.ui.BeforeCarmActvity;
import com.norvorix.AbdZone.ui.ConnActivity;
import com.norvorix.AbdZone.ui.CustomCaptureActivity;
import com.norvorix.AbdZone.model.User;

import org.junit.Test;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeviceFlowTest extends AppTestBase {

    static final String BELT = "C8:FD:19:4A:00:01";

    /** A camera frame (NV21) showing a QR code with the given text. */
    static byte[] qrFrame(String text, int width, int height) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
        byte[] frame = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                frame[y * width + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        for (int i = width * height; i < frame.length; i++) {
            frame[i] = (byte) 128;
        }
        return frame;
    }

    static void showToCamera(CustomCaptureActivity capture, String text) throws Exception {
        Field field = CustomCaptureActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(capture);
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(qrFrame(text, size.width, size.height));
    }

    @Test
    public void qrCodeOnTheBeltLeadsToTheConnectedTrainingScreen() throws Exception {
        User.userId = "42";
        BeforeCarmActvity before = launch(BeforeCarmActvity.class);
        before.findViewById(R.id.btnNext).performClick();
        CustomCaptureActivity capture = follow(CustomCaptureActivity.class);
        showToCamera(capture, BELT);
        assertEquals(BELT, DevManager.MAC);
        ConnActivity conn = follow(ConnActivity.class);
        idleFor(2000);
        assertEquals(BELT, cache().getAsString("42mac"));
        MainActivity main = follow(MainActivity.class);
        idleFor(5000);
        assertEquals("80%", ((TextView) main.findViewById(R.id.tv_batty)).getText().toString());
        assertEquals("1.0.2.3", cache().getAsString("versionNumber"));
        assertTrue(conn.isFinishing());
    }
}
