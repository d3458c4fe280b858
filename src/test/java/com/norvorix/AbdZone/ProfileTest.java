/*
 * Robolectric tests for the terms screen, the first-profile form, the profile screen and logout.
 * pick opens a row's bottom sheet, drags its wheel by a whole number of item heights read from
 * WheelPicker's private itemHeight, and confirms. The results are checked in the row labels, the
 * static User fields and the cache keys prefixed with User.userId. Tests that submit to the back
 * end first call loginOnServer, and the screens read the User fields when they are created, so
 * those fields are set before the launch.
 */
package com.norvorix.AbdZone;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.norvorix.AbdZone.device.DevManager;
import com.norvorix.AbdZone.model.User;
import com.norvorix.AbdZone.ui.CustomCaptureActivity;
import com.norvorix.AbdZone.ui.LoginActivity;
import com.norvorix.AbdZone.ui.MeActivity;
import com.norvorix.AbdZone.ui.TermAgreementActivity;
import com.norvorix.AbdZone.ui.UserInfoActivity;
import com.norvorix.AbdZone.view.WheelDatePickerV1;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTestBase {

    private static final String PHONE = "13900139000";

    private static String label(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Opens a row's picker, turns its wheel by the given items and confirms. */
    private void pick(FragmentActivity activity, int row, int items) {
        activity.findViewById(row).performClick();
        View sheet = sheet(activity);
        View wheel = sheet.findViewById(R.id.wheel_time_picker_hour);
        if (wheel == null) {
            wheel = ((WheelDatePickerV1) sheet.findViewById(R.id.wheel_date_picker)).getChildAt(0);
        }
        // A negative drag moves forward through the items: for items = 3 and an item height h, the
        // wheel is dragged by -3h.
        drag(wheel, -items * wheelItemHeight((WheelPicker) wheel));
        sheet.findViewById(R.id.btnOk).performClick();
        idle();
    }

    /**
     * Reads the private float itemHeight, so drags land exactly on item boundaries.
     */
    private static float wheelItemHeight(WheelPicker wheel) {
        try {
            java.lang.reflect.Field field = WheelPicker.class.getDeclaredField("itemHeight");
            field.setAccessible(true);
            return field.getFloat(wheel);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void termsUnlockAfterTheCountdownAndLeadToTheProfile() {
        TermAgreementActivity terms = launch(TermAgreementActivity.class);
        Button agree = terms.findViewById(R.id.agree_btn);
        // The loaded HTML is turned into plain text so its opening heading can be compared.
        String shown = Html.fromHtml(shadowOf((WebView) terms.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data).toString();
        assertTrue(shown.startsWith("服务条款与用户隐私"));
        assertFalse(agree.isEnabled());
        // The button is still disabled at 5 s and enabled by 11 s, and its final label is set once
        // the countdown ends.
        idleFor(5000);
        assertFalse(agree.isEnabled());
        idleFor(6000);
        assertTrue(agree.isEnabled());
        assertEquals("同意", agree.getText().toString());
        agree.performClick();
        nextStarted(UserInfoActivity.class);
        assertTrue(terms.isFinishing());
    }

    @Test
    public void termsDeclineReturnAndBackCloseThem() {
        TermAgreementActivity terms = launch(TermAgreementActivity.class);
        terms.findViewById(R.id.no_agree_btn).performClick();
        assertTrue(terms.isFinishing());
        terms = launch(TermAgreementActivity.class);
        terms.findViewById(R.id.return_layout).performClick();
        assertTrue(terms.isFinishing());
        terms = launch(TermAgreementActivity.class);
        terms.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(terms.isFinishing());
        // No screen starts even after the countdown would have ended, so closing the terms stops
        // them from going on.
        idleFor(12000);
        assertTrue(shadowOf(app).getNextStartedActivity() == null);
    }

    @Test
    public void firstProfileIsPickedSubmittedAndCached() {
        loginOnServer(PHONE);
        // A cached userId lets the submission write its per-user keys.
        cache().put("userId", User.userId);
        UserInfoActivity info = launch(UserInfoActivity.class);
        View screen = info.getWindow().getDecorView();
        assertEquals("请选择", label(screen, R.id.tvValueAge));
        pick(info, R.id.rlAge, 3);
        assertEquals("1993/01/01", label(screen, R.id.tvValueAge));
        pick(info, R.id.rlzz, 2);
        assertEquals("167CM", label(screen, R.id.tvValuezz));
        pick(info, R.id.rltz, -5);
        assertEquals("55KG", label(screen, R.id.tvValuetz));
        pick(info, R.id.abdominaltz, 0);
        assertEquals("80CM", label(screen, R.id.abdominal_tvValue));
        // 29 years forward from the default 1990 gives 2019.
        pick(info, R.id.childbirthtz, 29);
        assertEquals("2019/01/01", label(screen, R.id.childbirth_tvValue));
        info.findViewById(R.id.btnNext).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        nextStarted(CustomCaptureActivity.class);
        // Height and weight are cached without units; attr1 holds the girth and attr2 the
        // childbirth date.
        assertEquals("167", cache().getAsString(User.userId + "height"));
        assertEquals("55", cache().getAsString(User.userId + "weight"));
        assertEquals("80", cache().getAsString(User.userId + "attr1"));
        assertEquals("2019/01/01", cache().getAsString(User.userId + "attr2"));
        assertEquals("1993/01/01", cache().getAsString(User.userId + "birsday"));
    }

    @Test
    public void pastDayInAnEarlierMonthOfThisYearIsKept() {
        UserInfoActivity info = launch(UserInfoActivity.class);
        View screen = info.getWindow().getDecorView();
        Calendar today = Calendar.getInstance();
        int year = today.get(Calendar.YEAR);
        // 31 January of this year; only in January is that day still to come, and becomes today
        String expected = today.get(Calendar.MONTH) == Calendar.JANUARY
                ? String.format("%d/01/%02d", year, today.get(Calendar.DATE)) : year + "/01/31";
        // Both date rows are checked with the same drag, so they must clamp the same way.
        int[][] rows = {{R.id.rlAge, R.id.tvValueAge}, {R.id.childbirthtz, R.id.childbirth_tvValue}};
        for (int[] row : rows) {
            info.findViewById(row[0]).performClick();
            View sheet = sheet(info);
            WheelDatePickerV1 date = sheet.findViewById(R.id.wheel_date_picker);
            WheelPicker years = (WheelPicker) date.getChildAt(0), days = (WheelPicker) date.getChildAt(2);
            // Moves the year from the default 1990 to this year.
            drag(years, -(year - 1990) * wheelItemHeight(years));
            // 30 items forward from day 1 selects the 31st.
            drag(days, -30 * wheelItemHeight(days));
            sheet.findViewById(R.id.btnOk).performClick();
            idle();
            assertEquals(expected, label(screen, row[1]));
        }
    }

    @Test
    public void firstProfileNamesTheFirstMissingFieldAndReportsARefusal() {
        UserInfoActivity info = launch(UserInfoActivity.class);
        // Each click names only the first missing field; pick then fills it, so the next click
        // names the next field.
        String[] prompts = {"请选择生日", "请选择身高", "请选择体重", "请选择腹围", "请选择生产日期"};
        int[] rows = {R.id.rlAge, R.id.rlzz, R.id.rltz, R.id.abdominaltz, R.id.childbirthtz};
        for (int i = 0; i < rows.length; i++) {
            info.findViewById(R.id.btnNext).performClick();
            assertEquals(prompts[i], ShadowToast.getTextOfLatestToast());
            pick(info, rows[i], 1);
        }
        // nobody logged in: the back end refuses the update
        info.findViewById(R.id.btnNext).performClick();
        waitFor(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the screen stays open and nothing new starts.
        assertTrue(shadowOf(app).getNextStartedActivity() == null);
    }

    @Test
    public void profileShowsTheCachedValuesAndSavesChangesOnLeaving() {
        loginOnServer(PHONE);
        // These are set before the launch because MeActivity reads them when it is created.
        User.birsday = "1990/05/20";
        User.height = "165";
        User.weight = 60;
        User.attr1 = "80";
        User.attr2 = "2019/03/01";
        // The cached version is shown with a fixed prefix.
        cache().put("versionNumber", "1.0.2.3");
        MeActivity me = launch(MeActivity.class);
        View screen = me.getWindow().getDecorView();
        assertEquals("165CM", label(screen, R.id.tvValuezz));
        assertEquals("60KG", label(screen, R.id.tvValuetz));
        assertEquals("当前版本  V1.0.2.3", label(screen, R.id.versionNumber_tv));
        // 165 moved 5 items forward gives 170.
        pick(me, R.id.rlzz, 5);
        assertEquals("170CM", label(screen, R.id.tvValuezz));
        // Leaving saves the profile; the test waits until User.height changes and the cache holds
        // the new value.
        me.findViewById(R.id.ivLeft1).performClick();
        waitFor(() -> "170".equals(User.height));
        assertEquals("170", cache().getAsString(User.userId + "height"));
        assertTrue(me.isFinishing());
    }

    @Test
    public void profileIsNotSentWhileAFieldIsEmptyAndARefusalIsShown() throws Exception {
        // Only the height is set, so on back the screen closes without sending: nothing is cached
        // and no toast appears.
        loginOnServer(PHONE);
        User.height = "165";
        MeActivity me = launch(MeActivity.class);
        me.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Real time passes first for any background work, then the main looper is idled.
        Thread.sleep(300);
        idle();
        assertTrue(me.isFinishing());
        assertEquals(null, cache().getAsString(User.userId + "height"));
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        User.birsday = "1990/05/20";
        User.attr1 = "80";
        User.attr2 = "2019/03/01";
        // With all fields set, a refused access token leads to the failure toast.
        User.access_token = "stale";
        me = launch(MeActivity.class);
        me.findViewById(R.id.ivLeft1).performClick();
        waitFor(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void logoutClearsTheSessionEndsTheRunAndOpensLogin() {
        MainActivity main = connectedMain();
        cache().put("userId", "42");
        cache().put("42refresh_token", "token");
        main.findViewById(R.id.iv_right).performClick();
        MeActivity me = follow(MeActivity.class);
        me.findViewById(R.id.btnTc).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.submit).performClick();
        // Logout stores empty strings under both keys instead of removing them.
        assertEquals("", cache().getAsString("userId"));
        assertEquals("", cache().getAsString("42refresh_token"));
        Intent login = nextStarted(LoginActivity.class);
        int cleared = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Both flags must be set, so login starts in a new task with the old one cleared.
        assertEquals(cleared, login.getFlags() & cleared);
        assertTrue(me.isFinishing());
        // The main screen finishes only after a delay, and by then the belt is disconnected.
        idleFor(1500);
        assertTrue(main.isFinishing());
        assertFalse(DevManager.getInstance().getConnStateByMac(BELT));
    }
}
