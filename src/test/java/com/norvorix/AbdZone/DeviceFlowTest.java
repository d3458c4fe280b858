/*
 * Runs the belt flows end to end on a Robolectric phone: scanning a QR code, connecting, setting
 * the two channel levels, timing a training run, and handling lost links, dialogs and the back
 * key. Most tests start from `connectedMain` and drive `MainActivity` by clicks, each followed by
 * a second of looper time, then read the dial, texts, drawables and saved preferences. `qrFrame`
 * builds camera frames, which are fed to the capture screen's camera through its shadow. Some
 * tests set the `belt.runSeconds` system property, and `clearBeltSettings` removes it after each
 * test.
 */
package com.norvorix.AbdZone;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.udesk.UdeskSDKManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norvorix.AbdZone.device.ClientManager;
import com.norvorix.AbdZone.device.DevManager;
import com.norvorix.AbdZone.device.ems.EMSSyncData;
import com.norvorix.AbdZone.device.ems.WorkStatusData;
import com.norvorix.AbdZone.face.MyHalfCricularSlideStopListener;
import com.norvorix.AbdZone.ui.TrainingReportActivity;
import com.norvorix.AbdZone.util.LocalSharedPreferencesUtils;
import com.norvorix.AbdZone.view.DashboardView4;
import com.norvorix.AbdZone.ui.BeforeCarmActvity;
import com.norvorix.AbdZone.ui.ConnActivity;
import com.norvorix.AbdZone.ui.CustomCaptureActivity;
import com.norvorix.AbdZone.model.User;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeviceFlowTest extends AppTestBase {

    /** A camera frame (NV21) showing a QR code with the given text. */
    static byte[] qrFrame(String text, int width, int height) throws Exception {
        // A dark module becomes luma 0 and a light one 255.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
        // NV21 is a full-size Y plane followed by interleaved chroma at a quarter of the
        // resolution, 1.5 bytes per pixel; e.g. 640x480 gives 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                frame[y * width + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        // The chroma bytes are set to 128, the neutral value, so the frame is plain grey-scale.
        for (int i = width * height; i < frame.length; i++) {
            frame[i] = (byte) 128;
        }
        return frame;
    }

    static void showToCamera(CustomCaptureActivity capture, String text) throws Exception {
        // The capture screen keeps its camera in a private field named `camera`; the frame must
        // match that camera's preview size.
        Field field = CustomCaptureActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(capture);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Delivers the frame as if it came from the camera's preview callback.
        shadowOf(camera).invokePreviewCallback(qrFrame(text, size.width, size.height));
    }

    @Test
    public void qrCodeOnTheBeltLeadsToTheConnectedTrainingScreen() throws Exception {
        // A user id is needed because the MAC is cached under the id plus "mac", here "42mac".
        User.userId = "42";
        BeforeCarmActvity before = launch(BeforeCarmActvity.class);
        before.findViewById(R.id.btnNext).performClick();
        CustomCaptureActivity capture = follow(CustomCaptureActivity.class);
        // Scanning the belt's code must set `DevManager.MAC` and start `ConnActivity`.
        showToCamera(capture, BELT);
        assertEquals(BELT, DevManager.MAC);
        ConnActivity conn = follow(ConnActivity.class);
        idleFor(2000);
        assertEquals(BELT, cache().getAsString("42mac"));
        MainActivity main = follow(MainActivity.class);
        idleFor(5000);
        assertEquals("80%", ((TextView) main.findViewById(R.id.tv_batty)).getText().toString());
        assertEquals("1.0.2.3", cache().getAsString("versionNumber"));
        // The connect screen must be closing once the main screen has been started.
        assertTrue(conn.isFinishing());
    }

    @After
    public void clearBeltSettings() {
        System.clearProperty("belt.runSeconds");
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static int dial(MainActivity main) {
        // The dial's value is read as the level of the selected channel.
        return ((DashboardView4) main.findViewById(R.id.half_circular_scale_view)).getVelocity();
    }

    private static int image(MainActivity main, int id) {
        // Compares resource ids rather than bitmaps: the shadow records which resource the
        // drawable came from.
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        // A second of looper time lets the command reach the belt and its answer update the
        // screen.
        idleFor(1000);
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails if the latest dialog is already closed.
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(R.id.dialog_message);
        return message.getText().toString();
    }

    @Test
    public void reconnectRestoresBothSavedLevels() {
        // The levels are saved per belt: MAC + "current" for the abdominis channel and MAC +
        // "current1" for channel 2.
        LocalSharedPreferencesUtils.putInt(app, BELT + "current", 7);
        LocalSharedPreferencesUtils.putInt(app, BELT + "current1", 12);
        MainActivity main = connectedMain();
        // the rectus (channel 2) is selected: the dial shows the belt's channel-2 level
        assertEquals(12, dial(main));
        click(main, R.id.abdominis_muscle_bt);
        assertEquals(7, dial(main));
        // Switching channels must change neither saved level.
        assertEquals(7, LocalSharedPreferencesUtils.getInt(app, BELT + "current"));
        assertEquals(12, LocalSharedPreferencesUtils.getInt(app, BELT + "current1"));
    }

    @Test
    public void levelsFollowTheBeltWithinZeroToHundred() throws Exception {
        MainActivity main = connectedMain();
        View reduce = main.findViewById(R.id.tv_reduce_scale_progress);
        View add = main.findViewById(R.id.tv_add_scale_progress);
        // At level 0, reduce is disabled.
        assertFalse(reduce.isEnabled());
        click(main, R.id.tv_add_scale_progress);
        assertEquals(1, dial(main));
        // The new level is saved under "current1", the channel selected on start.
        assertEquals(1, LocalSharedPreferencesUtils.getInt(app, BELT + "current1"));
        assertTrue(reduce.isEnabled());
        click(main, R.id.abdominis_muscle_bt);
        // The abdominis channel starts at its own saved level, 0 in this test.
        assertEquals(0, dial(main));
        click(main, R.id.tv_add_scale_progress);
        click(main, R.id.tv_add_scale_progress);
        // Two adds on the abdominis channel give 2 under "current".
        assertEquals(2, LocalSharedPreferencesUtils.getInt(app, BELT + "current"));
        click(main, R.id.tv_reduce_scale_progress);
        assertEquals(1, dial(main));
        // dragging the dial to the end
        Field listener = DashboardView4.class.getDeclaredField("onMyHalfCricularSlideStopListener");
        // The slide listener is private, so it is fetched by reflection and given 100, the top of
        // the range.
        listener.setAccessible(true);
        ((MyHalfCricularSlideStopListener) listener.get(main.findViewById(R.id.half_circular_scale_view))).onSlideStopClick(100);
        idleFor(1000);
        assertEquals(100, dial(main));
        // At 100, add is disabled; a click still reaches the screen and gives the maximum-level
        // toast.
        assertFalse(add.isEnabled());
        add.performClick();
        assertEquals("电流强度已达最大值", ShadowToast.getTextOfLatestToast());
        // Moving the abdominis level leaves channel 2's saved level at 1.
        assertEquals(1, LocalSharedPreferencesUtils.getInt(app, BELT + "current1"));
    }

    @Test
    public void trainingCountsDownPausesResumesAndEndsInTheReport() {
        MainActivity main = connectedMain();
        click(main, R.id.start_bt);
        assertEquals(View.VISIBLE, main.findViewById(R.id.stopOrrest_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.start_bt).getVisibility());
        // After a second the countdown shows its full 30:00.
        idleFor(1000);
        assertEquals("30:00", text(main, R.id.time_tv));
        idleFor(60000);
        assertEquals("29:00", text(main, R.id.time_tv));
        click(main, R.id.rest_bt);
        // Paused: the rest button shows the stop icon.
        assertEquals(R.mipmap.stop, image(main, R.id.rest_bt));
        String paused = text(main, R.id.time_tv);
        idleFor(10000);
        // Ten seconds of pause leave the time unchanged.
        assertEquals(paused, text(main, R.id.time_tv));
        click(main, R.id.rest_bt);
        assertEquals(R.mipmap.rest, image(main, R.id.rest_bt));
        idleFor(2000);
        String left = text(main, R.id.time_tv);
        assertNotEquals(paused, left);
        click(main, R.id.stop_bt);
        // the report gets the part of the 30 minutes trained, as the countdown showed it
        long shown = 60 * Long.parseLong(left.substring(0, 2)) + Long.parseLong(left.substring(3));
        assertEquals(1800000 - shown * 1000, nextStarted(TrainingReportActivity.class).getLongExtra("trainTime", 0));
        assertEquals("30:00", text(main, R.id.time_tv));
        assertEquals(View.VISIBLE, main.findViewById(R.id.start_bt).getVisibility());
    }

    @Test
    public void countdownEndEndsTheRunWithThirtyMinutes() {
        // 3600 s is longer than the 30-minute countdown, so the countdown ends the run first.
        System.setProperty("belt.runSeconds", "3600");
        MainActivity main = connectedMain();
        click(main, R.id.start_bt);
        // 1801000 ms is 30 minutes and one second.
        idleFor(1801000);
        Intent report = nextStarted(TrainingReportActivity.class);
        // The full 30 minutes, 1800000 ms, is reported.
        assertEquals(1800000, report.getLongExtra("trainTime", 0));
        idleFor(1000);
        assertEquals(View.VISIBLE, main.findViewById(R.id.start_bt).getVisibility());
    }

    @Test
    public void beltSideEndOpensTheReportOnlyAfterARunStarted() {
        // A 5-second run makes the belt end before the countdown does.
        System.setProperty("belt.runSeconds", "5");
        MainActivity main = connectedMain();
        click(main, R.id.start_bt);
        idleFor(5000);
        long trained = nextStarted(TrainingReportActivity.class).getLongExtra("trainTime", 0);
        // Only the part trained is reported, strictly between 0 and 5000 ms.
        assertTrue(trained > 0 && trained < 5000);
        idleFor(1000);
        assertEquals("30:00", text(main, R.id.time_tv));
        // in grade debug the belt's end starts no report
        click(main, R.id.grade_btn);
        idleFor(6000);
        // Null means no activity was started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void refusedCommandLeavesTheRunAsItWas() {
        System.setProperty("belt.runSeconds", "5");
        MainActivity main = connectedMain();
        click(main, R.id.start_bt);
        // A status answer with a non-zero code; the run must carry on and still end in a report
        // when the belt stops after 5 s.
        WorkStatusData refused = new WorkStatusData();
        refused.code = 1;
        refused.instructStatus = 2;
        EventBus.getDefault().post(refused);
        idleFor(5000);
        nextStarted(TrainingReportActivity.class);
    }

    @Test
    public void closedScreenEndsNoRunLater() {
        System.setProperty("belt.runSeconds", "3600");
        MainActivity main = connectedMain();
        click(main, R.id.start_bt);
        // Finishing and then idling destroys the screen through `closeFinished` before any time
        // passes.
        main.finish();
        idle();
        // Thirty minutes and one second later, no report may have been started.
        idleFor(1801000);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void reconnectDuringAPausedRunShowsItsControls() {
        MainActivity main = connectedMain();
        click(main, R.id.start_bt);
        click(main, R.id.rest_bt);
        // Drops the link while the run is paused; the controls must come back as they were after
        // the reconnect.
        ClientManager.getClient().disconnect(BELT);
        idleFor(3000);
        assertEquals(View.VISIBLE, main.findViewById(R.id.stopOrrest_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.start_bt).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.grade_btn).getVisibility());
        assertEquals(R.mipmap.stop, image(main, R.id.rest_bt));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void dialWithPaddingKeepsItsHeightOnADenseScreen() {
        MainActivity main = connectedMain();
        View dial = main.findViewById(R.id.half_circular_scale_view);
        dial.setPadding(10, 10, 10, 10);
        // Width fixed at 600 px; the height is left for the view to choose.
        dial.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // 180 dp at twice mdpi, less the padding, which is in pixels already
        assertEquals(360 - 10, dial.getMeasuredHeight());
    }

    @Test
    public void gradeDebugRunsWithoutCountdownAndComesBack() {
        MainActivity main = connectedMain();
        Button grade = main.findViewById(R.id.grade_btn);
        click(main, R.id.grade_btn);
        // In debug, the button's label changes and it stays enabled, while the time stays at
        // 30:00.
        assertEquals("退出调试", grade.getText().toString());
        assertTrue(grade.isEnabled());
        assertEquals("30:00", text(main, R.id.time_tv));
        click(main, R.id.start_bt);
        Dialog prompt = ShadowDialog.getLatestDialog();
        // Starting a run during debug shows a prompt instead, and that prompt closes itself within
        // 3 s.
        assertEquals("请先退出等级调试", ((TextView) prompt.findViewById(R.id.content)).getText().toString());
        idleFor(3000);
        assertFalse(prompt.isShowing());
        // the screen opened again while the belt runs keeps the debug state
        EMSSyncData running = new EMSSyncData();
        running.code = 0;
        running.stastus = 1;
        // The belt's state reaches the reopened screen in the intent extra "event".
        MainActivity again = launch(MainActivity.class, new Intent(app, MainActivity.class).putExtra("event", running));
        assertEquals("退出调试", ((Button) again.findViewById(R.id.grade_btn)).getText().toString());
        click(again, R.id.grade_btn);
        assertEquals("等级调试", ((Button) again.findViewById(R.id.grade_btn)).getText().toString());
        // Leaving debug clears the saved "gradedebug" flag.
        assertFalse(LocalSharedPreferencesUtils.getBoolean(app, "gradedebug"));
    }

    @Test
    public void lostLinkResetsTheScreenAndBluetoothBackOnReconnects() {
        MainActivity main = connectedMain();
        click(main, R.id.tv_add_scale_progress);
        ClientManager.getClient().disconnect(BELT);
        idleFor(3000);
        // After the drop and 3 s, the belt is connected again and the level is kept.
        assertEquals(R.mipmap.connected, image(main, R.id.icon_ble));
        assertEquals(1, dial(main));

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // Bluetooth off is shown by the icon, a zero dial and a dialog.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        idleFor(1000);
        assertEquals(R.mipmap.not_connected, image(main, R.id.icon_ble));
        assertEquals(0, dial(main));
        assertEquals("您的手机蓝牙暂未打开，\n请打开蓝牙重新尝试", dialogText());
        Dialog off = ShadowDialog.getLatestDialog();

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        idleFor(3000);
        // Turning Bluetooth back on closes the dialog, reconnects and brings back level 1.
        assertFalse(off.isShowing());
        assertEquals(R.mipmap.connected, image(main, R.id.icon_ble));
        assertEquals(1, dial(main));
    }

    @Test
    public void connectScreenOffersRescanOrAnotherCodeWhenNothingIsFound() {
        // A MAC that no belt answers to, so the search finds nothing.
        DevManager.MAC = "00:11:22:33:44:55";
        ConnActivity conn = launch(ConnActivity.class);
        // Sixteen seconds of looper time let the search give up and show its dialog.
        idleFor(16000);
        TextView prompt = conn.findViewById(R.id.prompt_tv);
        assertEquals("设备链接失败", prompt.getText().toString());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel closes the dialog and starts the search again; a second failure shows the dialog
        // again.
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("设备正在连接中...", prompt.getText().toString());
        idleFor(16000);
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Submit opens the code scanner and closes the connect screen.
        dialog.findViewById(R.id.submit).performClick();
        nextStarted(CustomCaptureActivity.class);
        assertTrue(conn.isFinishing());
    }

    @Test
    public void beltOutOfRangeOffersRescanOrAnotherCode() {
        MainActivity main = connectedMain();
        // Closes the connected belt and starts a scan for a MAC that is not there.
        DevManager.getInstance().closeDevice(BELT);
        DevManager.MAC = "00:11:22:33:44:55";
        DevManager.getInstance().startScan();
        idleFor(16000);
        assertEquals("长时间连接不到绑定的设备，\n请检查设备是否开启，设备上的蓝灯是否闪烁。", dialogText());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
        idleFor(16000);
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button opens the code scanner and closes the main screen.
        dialog.findViewById(R.id.dialog_posi_btn).performClick();
        nextStarted(CustomCaptureActivity.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void backTwiceWithinTwoSecondsEndsTheApp() {
        MainActivity main = connectedMain();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // Kept so it can be restored in `finally`.
        SecurityManager before = System.getSecurityManager();
        // Throwing on exit lets the test see `System.exit(0)` without ending the JVM;
        // `checkPermission` allows everything else, including restoring the old manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            // A second back press within two seconds must call exit.
            main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            throw new AssertionError("the app did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // The screen must also be finishing.
        assertTrue(main.isFinishing());
    }

    @Test
    public void serviceIconOpensTheChatForTheUser() {
        MainActivity main = connectedMain();
        // The chat reads the user id from the cache under "userId".
        cache().put("userId", "42");
        main.findViewById(R.id.service_img).performClick();
        assertEquals("42", UdeskSDKManager.getInstance().getLastToken());
        // The nickname is a fixed prefix followed by the user id.
        assertEquals("收腹带42", UdeskSDKManager.getInstance().getLastConfig().defaultUserInfo.get("nick_name"));
        assertEquals("42", UdeskSDKManager.getInstance().getLastConfig().defaultUserInfo.get("sdk_token"));
    }
}
