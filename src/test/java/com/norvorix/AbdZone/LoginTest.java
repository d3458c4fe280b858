/*
 * Robolectric tests for the splash routing, the SMS code request and the login screen, run against
 * a local test server. Some helpers prepare state: completeProfileOnServer stores a full profile
 * on the back end, and cacheSession writes the per-user cache keys that the splash reads. Others
 * drive the UI: typeIn and clickLogin fill and submit the form, and hudShowing reads the private
 * progress HUD by reflection. The tests share the static User fields and the cache, so each one
 * sets up server state first, then the cache, and only then launches a screen.
 */
package com.norvorix.AbdZone;

import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.norvorix.AbdZone.api.Api;
import com.norvorix.AbdZone.api.LoginApi;
import com.norvorix.AbdZone.api.UserInfoApi;
import com.calnovo.baselibrary.util.DateFormatUtil;
import com.norvorix.AbdZone.model.User;
import com.norvorix.AbdZone.ui.BeforeCarmActvity;
import com.norvorix.AbdZone.ui.ConnActivity;
import com.norvorix.AbdZone.ui.LoginActivity;
import com.norvorix.AbdZone.ui.TermAgreementActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {

    /**
     * Eleven digits, the length at which the code label unlocks; it also keys server.lastCode.
     */
    private static final String PHONE = "13800138000";

    /** A user whose profile is complete on the back end, logged out again on this phone. */
    private void completeProfileOnServer() {
        loginOnServer(PHONE);
        // A one-element array, so the callback and the waitFor lambda can share a flag that the
        // lambda can still capture.
        final boolean[] done = new boolean[1];
        // The birthday "1990/05/20" and the girth "80" come back later as the cached birsday and
        // attr1 in loginBranches.
        UserInfoApi.updateInfo(callback(done, 0), "1990/05/20", "165", "60", "80", "2019/03/01");
        waitFor(() -> done[0]);
    }

    /**
     * Every key except userId is prefixed with User.userId, so this must run after a login has set
     * it; attr1 stands for the cached girth.
     */
    private void cacheSession(String attr1) {
        cache().put("userId", User.userId);
        cache().put(User.userId + "refresh_token", User.refresh_token);
        cache().put(User.userId + "attr1", attr1);
        // The refresh test expects this "36" to end up parsed into User.age.
        cache().put(User.userId + "age", "36");
        cache().put(User.userId + "weight", "60");
    }

    /**
     * Launches a new LoginActivity on each call, so every case starts from an empty form.
     */
    private LoginActivity typeIn(String phone, String code) {
        LoginActivity login = launch(LoginActivity.class);
        ((EditText) login.findViewById(R.id.etPhone)).setText(phone);
        ((EditText) login.findViewById(R.id.etPassword)).setText(code);
        return login;
    }

    private void clickLogin(LoginActivity login) {
        login.findViewById(R.id.btnLogin).performClick();
        idleFor(1000);
    }

    /**
     * Reads the private kProgressHUD field; if that field is renamed, this fails as an
     * AssertionError instead of a false result.
     */
    private static boolean hudShowing(LoginActivity login) {
        try {
            Field hud = LoginActivity.class.getDeclaredField("kProgressHUD");
            hud.setAccessible(true);
            return ((KProgressHUD) hud.get(login)).isShowing();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void freshInstallOpensLoginAfterOneSecond() {
        SplashActivity splash = launch(SplashActivity.class);
        // Nothing has started after 900 ms but something has after 1100 ms, so the splash delay
        // lies in that window.
        idleFor(900);
        assertNull(shadowOf(app).getNextStartedActivity());
        idleFor(200);
        nextStarted(LoginActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void cachedSessionRefreshesTheTokensAndOpensTheDeviceFlow() {
        completeProfileOnServer();
        cacheSession("80");
        String oldRefresh = User.refresh_token;
        launch(SplashActivity.class);
        // The token refresh is asynchronous, so the test waits for the next activity instead of
        // idling a fixed time.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        nextStarted(BeforeCarmActvity.class);
        String newRefresh = cache().getAsString(User.userId + "refresh_token");
        assertNotNull(newRefresh);
        // The refresh rotates the token, and the new value is written both to the cache and to the
        // static User field.
        assertNotEquals(oldRefresh, newRefresh);
        assertEquals(newRefresh, User.refresh_token);
        assertEquals(36, User.age);
    }

    @Test
    public void splashRoutesByTheCachedSession() {
        completeProfileOnServer();
        // a belt bound before: straight to connecting
        cacheSession("80");
        cache().put(User.userId + "mac", BELT);
        launch(SplashActivity.class);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        nextStarted(ConnActivity.class);
        // no girth cached: the terms first
        cache().put(User.userId + "attr1", null);
        launch(SplashActivity.class);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        nextStarted(TermAgreementActivity.class);
        // a refresh token the back end refuses: log in again
        cache().put(User.userId + "refresh_token", "stale");
        launch(SplashActivity.class);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        nextStarted(LoginActivity.class);
    }

    @Test
    public void smsCodeIsSentAtElevenDigitsAndTheLabelCountsDown() {
        // Ten digits keep the code label disabled; the eleven-digit PHONE below enables it.
        LoginActivity login = typeIn("1380013800", "");
        TextView yzm = login.findViewById(R.id.tvYzm);
        assertFalse(yzm.isEnabled());
        ((EditText) login.findViewById(R.id.etPhone)).setText(PHONE);
        assertTrue(yzm.isEnabled());
        yzm.performClick();
        waitFor(() -> server.lastCode(PHONE) != null);
        // The countdown starts at 59 s once the code has been sent, and the label stays disabled
        // while it runs.
        assertEquals("还剩59s", yzm.getText().toString());
        assertFalse(yzm.isEnabled());
    }

    @Test
    public void smsCodeChecksNetworkAndPhone() {
        // Eleven digits but an invalid prefix, so the format check fires before anything is sent.
        LoginActivity login = typeIn("12345678901", "");
        TextView yzm = login.findViewById(R.id.tvYzm);
        yzm.performClick();
        assertEquals("手机号格式有误", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.etPhone)).setText("");
        yzm.performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        // The phone field is still empty here, yet the network message wins, so the network is
        // checked before the phone.
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(app.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        yzm.performClick();
        assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast());
        idleFor(1000);
        // None of the three clicks reached the server.
        assertNull(server.lastCode("12345678901"));
    }

    @Test
    public void newUserLogsInWithTheSentCodeAndGetsTheTerms() {
        LoginActivity login = typeIn(PHONE, "");
        login.findViewById(R.id.tvYzm).performClick();
        waitFor(() -> server.lastCode(PHONE) != null);
        Button button = login.findViewById(R.id.btnLogin);
        ((EditText) login.findViewById(R.id.etPassword)).setText(server.lastCode(PHONE).substring(0, 5));
        assertFalse(button.isEnabled());
        ((EditText) login.findViewById(R.id.etPassword)).setText(server.lastCode(PHONE));
        assertTrue(button.isEnabled());
        button.performClick();
        // The HUD appears as soon as the button is clicked and is gone once the next screen
        // starts.
        assertTrue(hudShowing(login));
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        nextStarted(TermAgreementActivity.class);
        assertFalse(hudShowing(login));
        // A successful login caches the userId and the refresh token, even for a user who is sent
        // to the terms.
        assertEquals(User.userId, cache().getAsString("userId"));
        assertEquals(User.refresh_token, cache().getAsString(User.userId + "refresh_token"));
    }

    @Test
    public void loginBranches() throws Exception {
        // a user with a birthday goes to the device flow, with the profile cached
        completeProfileOnServer();
        // The code is requested through the API directly rather than through the label, so no
        // countdown runs.
        Api.getValidateCode(callback(new boolean[1], 0), PHONE);
        waitFor(() -> server.lastCode(PHONE) != null);
        LoginActivity login = typeIn(PHONE, server.lastCode(PHONE));
        clickLogin(login);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        nextStarted(BeforeCarmActvity.class);
        assertEquals("80", cache().getAsString(User.userId + "attr1"));
        assertEquals("1990/05/20", cache().getAsString(User.userId + "birsday"));
        // The cached age is getAge of the birthday parsed with DateFormatUtil.df, so the expected
        // value follows the current date.
        assertEquals(String.valueOf(LoginApi.getAge(DateFormatUtil.df.parse("1990/05/20"))),
                cache().getAsString(User.userId + "age"));
        assertTrue(login.isFinishing());

        // a wrong code is refused
        LoginActivity wrong = typeIn(PHONE, "000000");
        clickLogin(wrong);
        waitFor(() -> !hudShowing(wrong));
        assertEquals("登录用户名或密码有误", ShadowToast.getTextOfLatestToast());
        // After a refused code, the button is enabled again for a retry.
        assertTrue(wrong.findViewById(R.id.btnLogin).isEnabled());

        // no answer from the network
        server.stop();
        LoginActivity offline = typeIn(PHONE, "123456");
        clickLogin(offline);
        waitFor(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(offline.findViewById(R.id.btnLogin).isEnabled());
        assertFalse(hudShowing(offline));
    }

    @Test
    public void loginFormChecks() {
        // Checks run in order: empty phone, then empty code, then phone format, and the first one
        // that fails sets the toast.
        LoginActivity login = typeIn("", "123456");
        clickLogin(login);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.etPhone)).setText(PHONE);
        ((EditText) login.findViewById(R.id.etPassword)).setText("");
        clickLogin(login);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.etPhone)).setText("10000000000");
        ((EditText) login.findViewById(R.id.etPassword)).setText("123456");
        clickLogin(login);
        assertEquals("手机号格式有误", ShadowToast.getTextOfLatestToast());
    }
}
