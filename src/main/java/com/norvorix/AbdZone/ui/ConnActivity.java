/*
 * Searches for a Bluetooth device and connects to it while a radar animation runs, then waits for
 * a device sync result before moving on to MainActivity. onCreate registers for EventBus events
 * and starts a scan through DevManager. Scan events lead to connectDeviceWithReg. A connection
 * event stores the MAC and, one second later, asks for a time sync; the sync result either opens
 * MainActivity or asks again. A failure event at either step stops the radar and shows a dialog
 * that offers a rescan or the capture screen. The back key is ignored, so ivLeft1 is the way out.
 */
package com.norvorix.AbdZone.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvorix.AbdZone.BaseBusinessActivity;
import com.norvorix.AbdZone.MainActivity;
import com.norvorix.AbdZone.R;
import com.norvorix.AbdZone.device.ClientManager;
import com.norvorix.AbdZone.device.DevManager;
import com.norvorix.AbdZone.device.DeviceConnState;
import com.norvorix.AbdZone.device.DeviceScannState;
import com.norvorix.AbdZone.device.ems.EMSSyncData;
import com.norvorix.AbdZone.model.User;
import com.norvorix.AbdZone.util.LocalSharedPreferencesUtils;
import com.norvorix.AbdZone.view.RadarLayout;
import com.jaeger.library.StatusBarUtil;
import com.calnovo.baselibrary.util.ACache;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConnActivity extends BaseBusinessActivity{

    private ImageView ivLeft1;
    private ImageView imageView;
    private RadarLayout radarLayout;
    private TextView prompt_tv;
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
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_conn);
        // This registration pairs with the unregister in onDestroy; from now on the three
        // @Subscribe methods receive events on the main thread.
        EventBus.getDefault().register(this);
        StatusBarUtil.setTranslucentForImageViewInFragment(this,0, null);
        radarLayout =(RadarLayout)findViewById(R.id.radarLayout);
        prompt_tv =(TextView) findViewById(R.id.prompt_tv);
        radarLayout.setUseRing(false);
        radarLayout.setColor(0xffffffff);
        radarLayout.start();
        ivLeft1 =(ImageView) findViewById(R.id.ivLeft1);
        ivLeft1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radarLayout.stop();
                finish();
            }
        });
        ClientManager.getClient().openBluetooth();
        // Stopping first makes the scan begin afresh; the cancel button in doReConn repeats the
        // same pair.
        DevManager.getInstance().stopScan();
        DevManager.getInstance().startScan();
    }
    /**
     * Waits one second through handler before the first sync request; handleMessage ignores the
     * message's what value.
     */
    void  toMain()
    {
        handler.sendEmptyMessageDelayed(0,1000);
    }

    /**
     * Builds a modal dialog from dialog_commom that back and outside touches cannot close, so the
     * user has to pick one of its two buttons.
     */
    void doReConn()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View view =LayoutInflater.from(this).inflate(R.layout.dialog_commom, null);
        TextView content = (TextView) view.findViewById(R.id.content);
        content.setText("长时间连接不到绑定的设备，\n请检查设备是否开启，设备上的蓝灯是否闪烁。");
        TextView submit = (TextView) view.findViewById(R.id.submit);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        final AlertDialog  dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        dialog.getWindow().setContentView(view);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Submit leaves this screen for the capture screen.
                finish();
                startActivity(new Intent(activity,CustomCaptureActivity.class));
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel restores the connecting prompt and the radar and restarts the scan, so
                // the same event flow runs again.
                prompt_tv.setText("设备正在连接中...");
                radarLayout.start();
                DevManager.getInstance().stopScan();
                DevManager.getInstance().startScan();
                dialog.dismiss();
            }
        });
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceScannState(DeviceScannState deviceScannState) {
        Log.d("debug", "onDeviceConnState: ");
        // State 2 with at least one found device starts a connection to the reported MAC. State 2
        // with a null or empty device list does nothing and leaves the radar running.
        if(deviceScannState.scannState==2) {
            if (DevManager.getInstance().mSearchDevices!=null&&DevManager.getInstance().mSearchDevices.size()>0)
            DevManager.getInstance().connectDeviceWithReg(deviceScannState.mac);
        }
        // State 1 stops the search and opens the retry dialog; any other state is ignored.
        if(deviceScannState.scannState==1) {
            radarLayout.stop();
            prompt_tv.setText("设备链接失败");
            doReConn();
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceConnState(DeviceConnState deviceConnState) {
        Log.d("debug", "onDeviceConnState: ");
        if(deviceConnState.connState==2 )
        {
            // The isFinishing check stops a late event from saving the device or starting a sync
            // after the user has left through ivLeft1.
            if(!activity.isFinishing()) {
                // The MAC is kept in three places: as both key and value in local preferences, in
                // ACache under the user id followed by "mac", and in the static DevManager.MAC.
                LocalSharedPreferencesUtils.putString(activity, deviceConnState.mac, deviceConnState.mac);
                ACache.get(activity).put(User.userId+"mac",deviceConnState.mac);
                DevManager.MAC =deviceConnState.mac;
                toMain();
            }

        }
        if(deviceConnState.connState==1) {
            radarLayout.stop();
            prompt_tv.setText("设备链接失败");
            doReConn();
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEMSSyncData(EMSSyncData emsSyncData) {

       // Codes 32 and 0 end the wait and pass the event to MainActivity as the "event" extra. Any
       // other code, or a null event, requests another sync, so requests repeat until one of these
       // codes arrives.
       if(emsSyncData!=null&&(emsSyncData.code==32||emsSyncData.code==0)) {
           finish();
           Intent intent =new Intent(activity,MainActivity.class);
           intent.putExtra("event",emsSyncData);
           activity.startActivity(intent);

       }else {
           DevManager.getInstance().syncDeviceTimeStatus();
       }
    }

    /**
     * The handler is created while the activity is being built on the main thread, so its delayed
     * message, and the sync request it makes, run there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DevManager.getInstance().syncDeviceTimeStatus();

        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        radarLayout.stop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Consumes the back key's down event so the system back action never runs; every other key
     * goes to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
