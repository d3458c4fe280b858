/*
 * Gives every test a phone-like start. `startPhone` clears the app's static instances and the
 * `User` fields, turns Bluetooth on, grants the camera, and starts a back end on a free port whose
 * address goes into `okgo.redirect`; `stopServer` stops it after the test. Activities started
 * through `launch` are kept in `controllers`, so that `idle` and `idleFor` can destroy any that
 * finished once the looper has run. `waitFor`, `follow`, `connectedMain` and `loginOnServer` build
 * on these to wait for answers from other threads and to step through screens in the order the app
 * starts them.
 */
package com.norvorix.AbdZone;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.calnovo.baselibrary.util.ACache;
import com.google.gson.Gson;
import com.lzy.okgo.callback.StringCallback;
import com.norvorix.AbdZone.api.Api;
import com.norvorix.AbdZone.api.LoginApi;
import com.norvorix.AbdZone.device.ClientManager;
import com.norvorix.AbdZone.device.DevManager;
import com.norvorix.AbdZone.model.ResultLogin;
import com.norvorix.AbdZone.model.User;
import com.norvorix.AbdZone.ui.ConnActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import okhttp3.Call;
import okhttp3.Response;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as the phone would: a fresh back-end stand-in per test, Bluetooth on, the camera
 * allowed, and the process-wide state of the app (singletons, the cached user) as on a new start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * MAC address the tests use for the belt; `connectedMain` stores it in `DevManager.MAC`.
     */
    static final String BELT = "C8:FD:19:4A:00:01";

    protected BackendServer server;
    protected Application app;
    /**
     * Controllers of launched activities not yet destroyed; `closeFinished` removes each one as it
     * destroys it.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startPhone() throws Exception {
        // These static instances are set to null so that no object from an earlier test in the
        // same process stays reachable through them.
        setStatic(ClientManager.class, "mClient", null);
        setStatic(DevManager.class, "devManager", null);
        setStatic(EventBus.class, "defaultInstance", null);
        DevManager.MAC = null;
        // Every public static `String` field of `User` is set to null; fields of other types are
        // set by hand below, so a new non-`String` field would keep the previous test's value.
        for (Field field : User.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
                field.set(null, null);
            }
        }
        User.sex = "男";
        User.weight = 60;
        User.age = 0;
        app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Port 0 lets the server take any free port; `address()` gives back the one it got.
        server = new BackendServer(0);
        server.start();
        // Replaced in each test, because each test's server listens on its own port.
        System.setProperty("okgo.redirect", server.address());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Looks only at fields declared by `cls` itself, private ones included, so an inherited field
     * is not found and a missing name throws `NoSuchFieldException`.
     */
    static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        // Runs after the looper, so activities finished by queued work are destroyed in the same
        // step.
        closeFinished();
    }

    protected void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
        closeFinished();
    }

    /** The phone destroys an activity that finished. */
    private void closeFinished() {
        // Iterates over a copy because entries are removed inside the loop; removing from the list
        // being iterated would throw `ConcurrentModificationException`.
        for (ActivityController<?> controller : new ArrayList<>(controllers)) {
            if (controller.get().isFinishing()) {
                controllers.remove(controller);
                // Takes a finished activity down through pause, stop and destroy, as the system
                // would.
                controller.pause().stop().destroy();
            }
        }
    }

    /** Runs the main looper until the condition holds; network answers come on other threads. */
    protected void waitFor(BooleanSupplier condition) {
        // The limit is 10 s of wall-clock time, not looper time; each pass idles the looper,
        // checks the condition, then sleeps 5 ms so other threads can deliver.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in time");
    }

    protected <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(app, cls));
    }

    protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // `setup()` runs create, start, resume and visible before the controller is recorded for
        // `closeFinished`.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** The next activity the app started, which must be of the given class. */
    protected Intent nextStarted(Class<? extends Activity> expected) {
        // Takes the intent off the queue, so each started activity can be checked only once.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no activity started, expected " + expected.getSimpleName(), intent);
        // Compared by full class name, so a subclass or any other activity fails the test.
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName() + ", expected " + expected.getName());
        }
        return intent;
    }

    /** Follows the next started activity, as the phone would. */
    protected <T extends Activity> T follow(Class<T> expected) {
        return launch(expected, nextStarted(expected));
    }

    /** Pairs with the belt as a returning user would and waits until the screen has synced. */
    protected MainActivity connectedMain() {
        // A saved user id and belt MAC are set before `ConnActivity` starts, as for a returning
        // user.
        User.userId = "42";
        DevManager.MAC = BELT;
        launch(ConnActivity.class);
        // Two seconds of looper time for the connection before `MainActivity` is expected to have
        // been started; the five seconds after are for the screen to take in the belt's state.
        idleFor(2000);
        MainActivity main = follow(MainActivity.class);
        idleFor(5000);
        return main;
    }

    /** The bottom sheet a screen shows last. */
    protected View sheet(FragmentActivity activity) {
        idle();
        // Looked up by the tag "bottom_dialog", so a sheet added under any other tag fails the
        // assertion.
        Fragment sheet = activity.getSupportFragmentManager().findFragmentByTag("bottom_dialog");
        assertNotNull("no bottom sheet", sheet);
        return sheet.getView();
    }

    /** Drags a view up (dy < 0) or down with one finger. */
    protected static void drag(View view, float dy) {
        // All three events share one timestamp and x = 10; only y changes, e.g. dy = -50 moves the
        // finger from 200 up to 150.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 200 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 200 + dy, 0));
    }

    protected ACache cache() {
        return ACache.get(app);
    }

    /** Logs a phone number in on the back end with the code it sent, as the user would. */
    protected void loginOnServer(String phone) {
        // `done[0]` marks the code request answered and `done[1]` the login; an array lets the
        // anonymous callbacks set them.
        final boolean[] done = new boolean[2];
        // The server must have sent a code before the login, because `server.lastCode` reads that
        // code.
        Api.getValidateCode(callback(done, 0), phone);
        waitFor(() -> done[0]);
        LoginApi.login(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                ResultLogin result = new Gson().fromJson(s, ResultLogin.class);
                // The ids and tokens go into `User`'s static fields, where later calls in the test
                // read them.
                User.userId = result.resultData.userInfo.userId;
                User.access_token = result.resultData.access_token;
                User.refresh_token = result.resultData.refresh_token;
                done[1] = true;
            }
        }, server.lastCode(phone), null, null, phone, null, null);
        waitFor(() -> done[1]);
    }

    /**
     * Sets `done[index]` on success only; a failed call leaves it false, and a `waitFor` on it
     * fails after 10 s.
     */
    protected static StringCallback callback(final boolean[] done, final int index) {
        return new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                done[index] = true;
            }
        };
    }
}
