/*
 * Checks the base library's screen, permission and image-loading helpers through the app's own
 * activities and views. `TitledScreen` is a minimal `BaseBusinessActivity` with the title bar
 * turned on; it serves the layout, progress and fragment-permission tests. `answer` feeds a system
 * reply into the last permission request by calling `Activity`'s non-public dispatch method. The
 * image tests write black PNGs of set sizes into the cache directory, wait for the loader threads
 * through `waitFor`, and compare what each `ImageView` ends up showing. `heldOpen` reads the Linux
 * directory `/proc/self/fd` to see which files the process has open.
 */
package com.norvorix.AbdZone;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnovo.baselibrary.permissions.ActivityPermissionsListener;
import com.calnovo.baselibrary.permissions.FragmentPermissionsListener;
import com.calnovo.baselibrary.permissions.PermissionsManager;
import com.calnovo.baselibrary.util.AsynImageLoader;
import com.calnovo.baselibrary.util.BitmapCache;
import com.calnovo.baselibrary.view.widget.CustomTitlebar;
import com.norvorix.AbdZone.api.UserInfoApi;
import com.norvorix.AbdZone.model.User;
import com.norvorix.AbdZone.ui.BeforeCarmActvity;
import com.norvorix.AbdZone.ui.CustomCaptureActivity;
import com.norvorix.AbdZone.view.LoadingDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BaseLibraryTest extends AppTestBase {

    /** A screen of the app's kind that shows the base library's title bar. */
    public static class TitledScreen extends BaseBusinessActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Borrows the splash layout as content; the test below expects that content's first
            // child to read AbdZone.
            setContentView(R.layout.activity_splash);
            setTitleBar("个人资料");
        }

        @Override
        protected boolean isShowTitleBar() {
            return true;
        }
    }

    @Test
    public void titledScreenSitsBelowTheStyledTitleBar() {
        TitledScreen screen = launch(TitledScreen.class);
        RelativeLayout root = screen.findViewById(R.id.rlRoot);
        CustomTitlebar bar = screen.findViewById(R.id.titleBar);
        // The content is expected as the second child of `rlRoot`, laid out BELOW the title bar.
        View content = root.getChildAt(1);
        assertEquals(R.id.titleBar, ((RelativeLayout.LayoutParams) content.getLayoutParams()).getRule(RelativeLayout.BELOW));
        assertEquals("AbdZone", ((TextView) ((android.view.ViewGroup) content).getChildAt(0)).getText().toString());
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof TextView) {
                texts.add(((TextView) bar.getChildAt(i)).getText().toString());
            }
        }
        assertTrue(texts.contains("个人资料"));
        // The bar's first child is taken as its back control, and clicking it must finish the
        // screen.
        bar.getChildAt(0).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void progressShowsAndCloses() {
        TitledScreen screen = launch(TitledScreen.class);
        screen.showProgress();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        screen.dismissProgress();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // `LoadingDialog` is checked on its own, apart from the activity's `showProgress`.
        LoadingDialog loading = new LoadingDialog();
        loading.showLoading(screen);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        loading.hide();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The system's answer to the activity's last permission request. */
    private static void answer(Activity activity, int result) throws Exception {
        // Robolectric only records the request; nothing answers it unless the test does.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Builds the result intent in the platform's request-permissions form, with names and
        // results under the extra keys the dispatch method reads; a single result is sent, which
        // fits a one-permission request.
        Intent data = new Intent("android.content.pm.action.REQUEST_PERMISSIONS")
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
        // The dispatch method is not public, so it is reached by reflection and called with the
        // request's own code.
        Method dispatch = Activity.class.getDeclaredMethod("dispatchRequestPermissionsResult", int.class, Intent.class);
        dispatch.setAccessible(true);
        dispatch.invoke(activity, request.requestCode, data);
    }

    @Test
    public void cameraPermissionAskedByTheScreenReachesItsListener() throws Exception {
        // With the camera denied, the click must ask for it instead of going straight on.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        BeforeCarmActvity before = launch(BeforeCarmActvity.class);
        before.findViewById(R.id.btnNext).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(before).getLastRequestedPermission().requestedPermissions[0]);
        // Denied: the screen shows a toast and stays open, so the user can ask again.
        answer(before, PackageManager.PERMISSION_DENIED);
        assertEquals("权限被拒绝", ShadowToast.getTextOfLatestToast());
        assertFalse(before.isFinishing());
        before.findViewById(R.id.btnNext).performClick();
        answer(before, PackageManager.PERMISSION_GRANTED);
        // Granted: the capture screen is started and the asking screen finishes.
        nextStarted(CustomCaptureActivity.class);
        assertTrue(before.isFinishing());
    }

    @Test
    public void fragmentPermissionReachesItsListener() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        TitledScreen screen = launch(TitledScreen.class);
        BaseBusinessFragment fragment = new BaseBusinessFragment();
        // A fragment with no view, added by tag only, is enough to issue requests.
        screen.getSupportFragmentManager().beginTransaction().add(fragment, "f").commitNow();
        final List<String> heard = new ArrayList<>();
        FragmentPermissionsListener listener = new FragmentPermissionsListener() {
            @Override
            public void onGranted(Fragment f) {
                heard.add("granted");
            }

            @Override
            public void onDenied(Fragment f) {
                heard.add("denied");
            }
        };
        PermissionsManager.requestPermissions(fragment, new String[]{Manifest.permission.CAMERA}, listener);
        // The fragment's request is answered through its host activity.
        answer(screen, PackageManager.PERMISSION_DENIED);
        PermissionsManager.requestPermissions(fragment, new String[]{Manifest.permission.CAMERA}, listener);
        answer(screen, PackageManager.PERMISSION_GRANTED);
        // Once the camera is granted, the activity request is answered at once without asking;
        // `heard` is checked straight after, so that callback must come synchronously.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        PermissionsManager.requestPermissions(screen, new String[]{Manifest.permission.CAMERA}, new ActivityPermissionsListener() {
            @Override
            public void onGranted(Activity activity) {
                heard.add("at once");
            }

            @Override
            public void onDenied(Activity activity) {
                heard.add("activity denied");
            }
        });
        assertEquals("[denied, granted, at once]", heard.toString());
    }

    private File image(int width, int height) throws Exception {
        // Named by width so that images of different widths do not overwrite one another; a new
        // RGB image is all black.
        File file = new File(app.getCacheDir(), "photo" + width + ".png");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    private static Bitmap shown(ImageView view) {
        // Null until the loader sets a drawable; the cast expects a `BitmapDrawable`.
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** Whether this process still holds the file open. */
    private static boolean heldOpen(File file) throws IOException {
        String path = file.getCanonicalPath();
        // Each entry is a link to what that descriptor has open; a link to the file's canonical
        // path means the file is still open.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                if (path.equals(Files.readSymbolicLink(fd.toPath()).toString())) {
                    return true;
                }
            } catch (IOException closedMeanwhile) {
                // the descriptor went away while listing
            }
        }
        return false;
    }

    private static void assertFits(Bitmap bitmap, int limit) {
        // Both sides must be within the limit; the message gives the actual size, e.g. "1024x768
        // over 128".
        assertTrue(bitmap.getWidth() + "x" + bitmap.getHeight() + " over " + limit,
                bitmap.getWidth() <= limit && bitmap.getHeight() <= limit);
    }

    @Test
    public void imageLoaderLimitsTheSizeAndServesTheSecondLoadFromItsCache() throws Exception {
        // A static setting, so it holds for every loader instance.
        AsynImageLoader.setCacheDir(app.getCacheDir().getPath());
        AsynImageLoader loader = new AsynImageLoader();
        File big = image(2048, 1536);
        ImageView limited = new ImageView(app);
        // `SIZE_TYPE_SMALL` must bring 2048x1536 within 512 on each side.
        loader.loadDrawableFromLocal(limited, big.getPath(), AsynImageLoader.SizeType.SIZE_TYPE_SMALL);
        waitFor(() -> shown(limited) != null);
        assertFits(shown(limited), 512);

        // The remote image is the uploaded head photo, so the user must be logged in for the
        // upload and for `User.userId` in the address.
        loginOnServer("13600136000");
        boolean[] uploaded = new boolean[1];
        UserInfoApi.upPhoto(callback(uploaded, 0), image(1000, 600));
        waitFor(() -> uploaded[0]);
        ImageView remote = new ImageView(app);
        loader.loadDrawableFromNet(remote, server.address() + "users/center/head/" + User.userId + ".jpg",
                AsynImageLoader.SizeType.SIZE_TYPE_SMALLER);
        waitFor(() -> shown(remote) != null);
        // `SIZE_TYPE_SMALLER` must bring the image within 128.
        assertFits(shown(remote), 128);

        File wide = image(3100, 200);
        ImageView first = new ImageView(app);
        // Without a size type, the limit checked is 1024; at 3100x200, only the width goes over
        // it.
        loader.loadDrawableFromLocal(first, wide.getPath());
        waitFor(() -> shown(first) != null);
        assertFits(shown(first), 1024);
        // The file is deleted, so the second view can only be filled from the loader's cache, and
        // it must have the same width.
        assertTrue(wide.delete());
        ImageView second = new ImageView(app);
        loader.loadDrawableFromLocal(second, wide.getPath());
        waitFor(() -> shown(second) != null);
        assertEquals(shown(first).getWidth(), shown(second).getWidth());

        // an image known by its address, shown from a local copy
        ImageView copy = new ImageView(app);
        // The address and a local path are both given; the image shown must fit 1024 like a local
        // load.
        loader.loadDrawableFromLocal(copy, server.address() + "users/center/head/copy.jpg", big.getPath());
        waitFor(() -> shown(copy) != null);
        assertFits(shown(copy), 1024);
    }

    @Test
    public void imageLoaderAnswersACallbackWithoutAViewAndRetriesAFailedDownload() throws Exception {
        AsynImageLoader.setCacheDir(app.getCacheDir().getPath());
        AsynImageLoader loader = new AsynImageLoader();
        loginOnServer("13600136000");
        String photo = server.address() + "users/center/head/" + User.userId + ".jpg";
        List<Bitmap> answers = new ArrayList<>();
        AsynImageLoader.ImageCallback heard = (view, url, bitmap) -> answers.add(bitmap);
        // asked for before the photo is uploaded: the back end has none yet
        loader.loadDrawableFromNet(null, photo, heard);
        waitFor(() -> answers.size() == 1);
        // A failed download still answers the callback, with null.
        assertNull(answers.get(0));
        boolean[] uploaded = new boolean[1];
        UserInfoApi.upPhoto(callback(uploaded, 0), image(1000, 600));
        waitFor(() -> uploaded[0]);
        // The same address after the upload: the earlier failure must not stop a new fetch.
        loader.loadDrawableFromNet(null, photo, AsynImageLoader.SizeType.SIZE_TYPE_SMALLER, heard);
        waitFor(() -> answers.size() == 2);
        // the uploaded 1000x600 photo, an eighth of its size
        assertEquals("125x75", answers.get(1).getWidth() + "x" + answers.get(1).getHeight());
    }

    @Test
    public void bitmapCacheShowsAThumbnailAndKeepsIt() throws Exception {
        BitmapCache cache = new BitmapCache();
        File photo = image(1024, 768);
        ImageView view = new ImageView(app);
        // The load runs on a worker thread, so the first display must be waited for.
        cache.displayBmp(view, photo.getPath(), null, null);
        waitFor(() -> shown(view) != null);
        Bitmap thumb = shown(view);
        assertFits(thumb, 128);
        ImageView again = new ImageView(app);
        // A second display of the same path is filled at once, without waiting, with the identical
        // bitmap from memory.
        cache.displayBmp(again, photo.getPath(), null, null);
        assertSame(thumb, shown(again));
        assertNotNull(cache.get(photo.getPath()));

        ImageView thumbOnly = new ImageView(app);
        File large = image(1000, 800);
        // With only a thumbnail path given, the image is still loaded and limited to 128.
        cache.displayBmp(thumbOnly, null, large.getPath(), null);
        waitFor(() -> shown(thumbOnly) != null);
        assertFits(shown(thumbOnly), 128);
        // The file must be closed once it has been decoded.
        assertFalse(heldOpen(large));
    }

    @Test
    public void bitmapCacheViewKeepsTheCachedImageItWasLastGiven() throws Exception {
        // the cache runs one loader thread per cpu directory
        int threads = new File("/sys/devices/system/cpu/").listFiles(f -> f.getName().matches("cpu[0-9]")).length;
        File busy = image(300, 200), later = image(301, 200);
        CountDownLatch first = new CountDownLatch(1), second = new CountDownLatch(1);
        AtomicInteger held = new AtomicInteger();
        // The override blocks loads of `busy` on `first` and loads of `later` on `second`,
        // counting each blocked call in `held`; any other path loads normally.
        BitmapCache cache = new BitmapCache() {
            @Override
            public Bitmap loadLimitSizeImageFromLocal(String path, int limit) {
                CountDownLatch gate = path.equals(busy.getPath()) ? first : path.equals(later.getPath()) ? second : null;
                if (gate != null) {
                    held.incrementAndGet();
                    try {
                        gate.await();
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                }
                return super.loadLimitSizeImageFromLocal(path, limit);
            }
        };
        // One blocked load per thread, so every worker is busy and new requests wait in the queue.
        for (int i = 0; i < threads; i++) {
            cache.displayBmp(new ImageView(app), busy.getPath(), null, null);
        }
        waitFor(() -> held.get() == threads);
        // a reused view waits for one photo, then is given another that is already cached
        ImageView reused = new ImageView(app);
        // Queued behind the blocked loads; this 400x300 photo is not cached.
        cache.displayBmp(reused, image(400, 300).getPath(), null, null);
        File cached = image(500, 300);
        Bitmap thumb = Bitmap.createBitmap(5, 5, Bitmap.Config.RGB_565);
        // Put straight into the cache, so the next display on `reused` can be answered from it.
        cache.put(cached.getPath(), thumb);
        // The view's latest request is for the cached thumbnail; the queued 400x300 load must not
        // replace it when it finishes.
        cache.displayBmp(reused, cached.getPath(), null, null);
        for (int i = 0; i < threads; i++) {
            // These are queued behind the 400x300 load and end up holding every thread once it has
            // passed.
            cache.displayBmp(new ImageView(app), later.getPath(), null, null);
        }
        first.countDown();
        // every thread has gone past the waiting load once all hold the later ones
        waitFor(() -> held.get() == 2 * threads);
        // Runs posted view updates, so a late setting of the 400x300 image would show now.
        idle();
        assertSame(thumb, shown(reused));
        // Frees the blocked loads so no thread is left waiting after the test.
        second.countDown();
    }
}
