/*
 * Base activity that can place each subclass layout under a shared title bar, forwards permission
 * results, sets the status bar through StatusBarUtil, and runs one progress dialog. When
 * isShowTitleBar returns true, onCreate sets activity_base and caches the title bar and rlRoot.
 * The setContentView override then adds the subclass layout into rlRoot, so it only works after
 * super.onCreate has run. The showProgress variants share the progressDialog field, and
 * dismissProgress closes whichever dialog was created last.
 */
package com.calnovo.baselibrary.base;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.jaeger.library.StatusBarUtil;
import com.calnovo.baselibrary.R;
import com.calnovo.baselibrary.permissions.PermissionsManager;
import com.calnovo.baselibrary.view.ProgressDialog;
import com.calnovo.baselibrary.view.widget.CustomTitlebar;

public abstract class BaseActivity extends AppCompatActivity {

    private final String TAG = "BaseActivity";
    protected CustomTitlebar mCustomTitlebar;
    protected RelativeLayout rlRoot;
    private ProgressDialog progressDialog;
    protected FragmentActivity activity;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        if (isShowTitleBar()) {
            // Calls super.setContentView directly, because this class's override would try to add
            // the base layout into rlRoot, which is still null here.
            super.setContentView(R.layout.activity_base);
            mCustomTitlebar = findViewById(R.id.titleBar);
            rlRoot = findViewById(R.id.rlRoot);
        }
    }

    /**
     * Works only when isShowTitleBar is true, since rlRoot is assigned only in that case.
     */
    public void setBackgroundResource(@DrawableRes int resid) {
        rlRoot.setBackgroundResource(resid);
    }

    @CallSuper
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes only the grant results, not the request code or permission names.
        PermissionsManager.onRequestPermissionsResult(this, grantResults);
    }

    @Override
    public void setContentView(@LayoutRes int id) {
        if (isShowTitleBar()) {
            // Inflating with a null parent drops the layout's own root params, so the params built
            // below replace them.
            View view = getLayoutInflater().inflate(id, null);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // Places the content below the title bar instead of over it.
            params.addRule(RelativeLayout.BELOW, R.id.titleBar);
            // If rlRoot is still null, for example before onCreate, the inflated view is not added
            // anywhere.
            if (rlRoot != null)
                rlRoot.addView(view, params);
        } else {
            super.setContentView(id);
        }
    }

    /**
     * 是否在内容上方显示标题栏
     */
    protected abstract boolean isShowTitleBar();

    protected void setStatusBarColor(@ColorInt int statusColor) {
        StatusBarUtil.setColor(this, statusColor, 0);

    }

    protected void setStatusBar() {
        StatusBarUtil.setColor(this, Color.BLACK);
    }

    protected void setStatusBarImg() {
        StatusBarUtil.setTranslucent(this, 0);
    }


    public void showProgress() {
        // Returns early while a dialog is showing, so repeated calls never stack dialogs; a
        // dismissed dialog is replaced by a new one.
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        progressDialog = new ProgressDialog.Builder(BaseActivity.this).create();
        progressDialog.setCanceledOnTouchOutside(false);
        try {
            progressDialog.show();
        } catch (WindowManager.BadTokenException e) {
            Log.e(TAG, "", e);
        }
    }

    public void showProgress(boolean allAccess) {
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        progressDialog = new ProgressDialog.Builder(BaseActivity.this).create(allAccess);
        progressDialog.setCanceledOnTouchOutside(false);
        try {
            progressDialog.show();
        } catch (WindowManager.BadTokenException e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * Cancelable sets whether back can cancel the dialog; touches outside it never do.
     */
    public void showProgress(boolean Cancelable, boolean allAccess) {
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        progressDialog = new ProgressDialog.Builder(BaseActivity.this).create(allAccess);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(Cancelable);
        try {
            progressDialog.show();
        } catch (WindowManager.BadTokenException e) {
            Log.e(TAG, "", e);
        }
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            try {
                // An IllegalArgumentException from dismiss is caught, so this can be called after
                // the dialog's window is gone.
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
            }
        }
    }
}
