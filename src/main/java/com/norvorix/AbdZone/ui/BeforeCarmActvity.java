/*
 * Gates entry to CustomCaptureActivity behind the camera permission. A tap on the next button asks
 * PermissionsManager for CAMERA. When the permission is granted, the screen opens the capture
 * screen and closes itself; when it is denied, a toast is shown. The screen has no title bar and a
 * translucent status bar, and pressing back sends the user to the home screen instead of closing
 * it.
 */
package com.norvorix.AbdZone.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.norvorix.AbdZone.BaseBusinessActivity;
import com.norvorix.AbdZone.R;
import com.jaeger.library.StatusBarUtil;
import com.calnovo.baselibrary.permissions.ActivityPermissionsListener;
import com.calnovo.baselibrary.permissions.PermissionsManager;
import com.calnovo.baselibrary.util.ToastUtils;

public class BeforeCarmActvity extends BaseBusinessActivity {
    private Button btnNext;

    @Override
    protected boolean isShowTitleBar() {
        return false;
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTranslucent(this, 0);
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_before_carm_actvity);
        StatusBarUtil.setTranslucentForImageViewInFragment(this,0, null);
        btnNext = (Button) findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new request through PermissionsManager, and the result arrives
                // in exactly one of the two listener methods below.
                PermissionsManager.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},new ActivityPermissionsListener() {
                  @Override
                  public void onGranted(Activity requestPermissionsActivity) {
                      Intent intent =new Intent(activity,CustomCaptureActivity.class);
                      activity.startActivity(intent);
                      // Finishing after starting the capture screen removes this screen from the
                      // back stack, so leaving the capture screen does not return here.
                      finish();
                  }

                  @Override
                  public void onDenied(Activity requestPermissionsActivity) {
                      ToastUtils.show(activity, "权限被拒绝", Toast.LENGTH_SHORT);

                  }
              });

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back launches the home screen and never calls super, so this activity is not finished
        // and stays in its task, to be shown again when the app is reopened.
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addCategory(Intent.CATEGORY_HOME);
        startActivity(i);
    }
}
