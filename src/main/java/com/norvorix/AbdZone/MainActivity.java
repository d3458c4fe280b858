/*
 * Runs an EMS training screen for a Bluetooth device. On creation it checks the link to
 * DevManager.MAC. It then either scans and connects or restores the session passed in the launch
 * intent, and starts a chain of delayed handler messages that resend saved currents, sync time and
 * state, read the battery, read the currents and read the firmware version. Button taps send
 * commands through DevManager, but the screen changes only when the device's reply arrives as an
 * EventBus event on the main thread. Those handlers share the fields status, isgrade, current,
 * current1, maskCode and the countdown timer. A Timer polls the battery every 60 s, and receivers
 * for Bluetooth-on and screen-on restart scanning or resync.
 */
package com.norvorix.AbdZone;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.udesk.UdeskSDKManager;
import cn.udesk.config.UdeskConfig;

import com.norvorix.AbdZone.device.ClientManager;
import com.norvorix.AbdZone.device.DevManager;
import com.norvorix.AbdZone.device.DeviceConnState;
import com.norvorix.AbdZone.device.DeviceScannState;
import com.norvorix.AbdZone.device.DownTimer;
import com.norvorix.AbdZone.device.LaoutModel;
import com.norvorix.AbdZone.device.ems.EMSBatteryData;
import com.norvorix.AbdZone.device.ems.EMSCurrentIntensityData;
import com.norvorix.AbdZone.device.ems.EMSSyncData;
import com.norvorix.AbdZone.device.ems.StimulusSequenceData;
import com.norvorix.AbdZone.device.ems.VersionNumberData;
import com.norvorix.AbdZone.device.ems.WorkStatusData;
import com.norvorix.AbdZone.face.MyHalfCricularSlideStopListener;
import com.norvorix.AbdZone.model.User;
import com.norvorix.AbdZone.ui.CustomCaptureActivity;
import com.norvorix.AbdZone.ui.MeActivity;
import com.norvorix.AbdZone.ui.TrainingReportActivity;
import com.norvorix.AbdZone.util.LocalSharedPreferencesUtils;
import com.norvorix.AbdZone.view.DashboardView4;
import com.jaeger.library.StatusBarUtil;
import com.calnovo.baselibrary.util.ACache;
import com.calnovo.baselibrary.util.ToastUitl;
import com.zhl.cbdialog.CBDialogBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseBusinessActivity implements View.OnClickListener {
    /**
     * conndialog is the reconnect prompt built in doReConn, conndialog3 the spinning "connecting"
     * dialog, conndialog4 the short notice shown when start is pressed during grade debug, and
     * conndialog5 the Bluetooth-off prompt.
     */
    private Dialog conndialog, conndialog3, conndialog4, conndialog5;

    private ImageView tv_reduce_scale_progress;
    private ImageView tv_add_scale_progress;
    private DashboardView4 myHalfCricularSlideWithScaleView;
    private TextView time_tv;
    private TextView fenzhong_tv;
    private Button rectus_abdominis_bt;// 腹直肌
    private Button abdominis_muscle_bt;// 腹外斜肌
    private Button grade_btn;// 等级调试
    private ImageView rectus_abdominis_image;
    private ImageView abdominis_muscle_image;

    private LinearLayout stopOrrest_layout;
    private ImageView start_bt;
    private ImageView rest_bt, stop_bt, service_img;
    private LinearLayout time_layout;
    /**
     * Last connState reported by DeviceConnState; ScreenStatusReceiver resyncs on screen-on only
     * while this is 2.
     */
    private int connState;

    /**
     * Time of the last back press; a second press within 2000 ms of it exits the app.
     */
    private long exitTime;//退出时间记录

    private View vBattyRemain;
    private TextView tvBatty;

    /**
     * Mirrors the device's working state as reported in sync and work-status replies, and is reset
     * to 0 on disconnect. It decides which command rest_bt sends and whether grade_btn is visible.
     */
    private int status = 0;// 0：未开始；1：开始；2：暂停；
    /**
     * Total countdown length in milliseconds, set to remainTime * 1000 in initTimeCount.
     */
    private long time = 0;// 时间毫秒
    /**
     * Updated on every countdown tick as 1800 s minus the remaining time, and sent as trainTime
     * when the session is stopped early.
     */
    private long lastCompletedTime = 0;// 已训练时间
    private DownTimer countDownTimer;


    /**
     * maskCode and passagewaydata always change together: maskCode 1 pairs with channel byte 2 and
     * shows current1, and maskCode 0 pairs with channel byte 1 and shows current.
     */
    private int maskCode = 1;// 1：腹直肌；0：腹外斜肌；
    private byte passagewaydata = 2; // 2:腹直肌；1：腹外斜肌.
    /**
     * Last intensities echoed by the device: current for channel byte 1 and current1 for channel
     * byte 2. The add and reduce buttons keep what they send within 0 to 100.
     */
    private int current = 0;
    private int current1 = 0;

    /**
     * Set as soon as grade debug is requested, before the device confirms, and cleared on end,
     * sync-to-idle or disconnect; a failed reply flips it back.
     */
    private Boolean isgrade = false;

    private ImageView icon_ble;
    private MyHandler myHandler;
    /**
     * Its handleMessage is empty, so this instance is used only to post the delayed battery retry
     * in getBattery.
     */
    static class MyHandler extends Handler {
        public MyHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
        }
    }

    /**
     * Incremented on each successful connection and reset to 0 when the user picks another
     * connection in the reconnect prompt.
     */
    private int connectiongNum = 0;

    @Override
    protected boolean isShowTitleBar() {
        return false;
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTranslucent(this, 0);
    }

    private ImageView iv_right;
    /**
     * Battery polling timer and its task are cancelled and recreated together, so one schedule at
     * most is active.
     */
    private Timer sendTimer;
    private TimerTask timerTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must be registered before doConnWork starts scanning, so scan and connect replies reach
        // the @Subscribe methods below; onDestroy unregisters it.
        EventBus.getDefault().register(this);

        myHandler = new MyHandler(getMainLooper());
        StatusBarUtil.setTranslucentForImageViewInFragment(this, 0, null);

        /**监听蓝牙是否打开*/
        IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Both receivers registered here are unregistered in onDestroy.
        registerReceiver(mStatusReceive, intentFilter);
        screenStatusReceiver = new ScreenStatusReceiver();
        IntentFilter bootFilter = new IntentFilter();
        bootFilter.addAction(Intent.ACTION_SCREEN_ON);
        bootFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenStatusReceiver, bootFilter);
        myHalfCricularSlideWithScaleView = (DashboardView4) findViewById(R.id.half_circular_scale_view);

        // When the user releases the dial, its position is sent as the intensity for the selected
        // channel; the cast drops the fraction, e.g. 37.6 becomes 37.
        myHalfCricularSlideWithScaleView
                .setMyHalfCricularSlideStopListener(new MyHalfCricularSlideStopListener() {
                    @Override
                    public void onSlideStopClick(double degree) {
                        // 设置当前电流强度
                        DevManager.getInstance().sendCurrentIntensity(passagewaydata, (byte) degree);
                    }
                });

        icon_ble = findViewById(R.id.icon_ble);
        iv_right = findViewById(R.id.iv_right);
        rectus_abdominis_image = findViewById(R.id.rectus_abdominis_image);

        tv_reduce_scale_progress = (ImageView) findViewById(R.id.tv_reduce_scale_progress);
        tv_add_scale_progress = (ImageView) findViewById(R.id.tv_add_scale_progress);

        stopOrrest_layout = (LinearLayout) findViewById(R.id.stopOrrest_layout);
        time_layout = (LinearLayout) findViewById(R.id.time_layout);
        start_bt = (ImageView) findViewById(R.id.start_bt);
        rest_bt = (ImageView) findViewById(R.id.rest_bt);
        stop_bt = (ImageView) findViewById(R.id.stop_bt);
        service_img = findViewById(R.id.service_img);
        time_tv = (TextView) findViewById(R.id.time_tv);
        abdominis_muscle_image = (ImageView) findViewById(R.id.abdominis_muscle_image);
        rectus_abdominis_bt = (Button) findViewById(R.id.rectus_abdominis_bt);
        abdominis_muscle_bt = (Button) findViewById(R.id.abdominis_muscle_bt);
        grade_btn = (Button) findViewById(R.id.grade_btn);

        rectus_abdominis_bt.setOnClickListener(this);
        abdominis_muscle_bt.setOnClickListener(this);
        tv_add_scale_progress.setOnClickListener(this);
        tv_reduce_scale_progress.setOnClickListener(this);
        grade_btn.setOnClickListener(this);
        start_bt.setOnClickListener(this);
        rest_bt.setOnClickListener(this);
        stop_bt.setOnClickListener(this);
        iv_right.setOnClickListener(this);
        service_img.setOnClickListener(this);


        vBattyRemain = findViewById(R.id.v_batty_remain);
        tvBatty = findViewById(R.id.tv_batty);

        // Runs last because initData, which it may call, needs the views looked up above.
        doConnWork();

    }

    /**
     * Builds the connecting dialog with an endlessly spinning icon and keeps imageView and rotate1
     * so later reconnect paths can restart the spin. If the saved MAC is already connected it goes
     * straight to initData; otherwise it scans when Bluetooth is on, or shows the reconnect prompt
     * when it is off.
     */
    void doConnWork() {
        conndialog3 = new
                CBDialogBuilder(this, R.layout.dialog_loading, 0.8f) //
                .setTouchOutSideCancelable(true).showCancelButton(false)
                .setCustomIcon(R.mipmap.ic_oval).setDialoglocation(10)
                .setTitle(null).setMessage("设备连接中...")
                .setDialogAnimation(CBDialogBuilder.DIALOG_ANIM_SLID_BOTTOM).create();
        imageView = conndialog3.findViewById(R.id.custom_icon);
        rotate1 = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        //设置动画播放的时间
        rotate1.setDuration(1500);
        //匀速旋转即不会减速也不会加速
        rotate1.setInterpolator(new LinearInterpolator());
        /** 如果你想让其一直转增加如下几项  **/
        // INFINITE无限大的。
        rotate1.setRepeatCount(Animation.INFINITE);
        // RESTART 播放模式
        rotate1.setRepeatMode(Animation.RESTART);
        //使控件的动画生效
        imageView.startAnimation(rotate1);
        // Not cancelable, so the dialog stays until a successful connection or doReConn dismisses
        // it.
        conndialog3.setCancelable(false);
        boolean isConnSuc = DevManager.getInstance().getConnStateByMac(DevManager.MAC);
        if (!isConnSuc) {
            /**判断蓝牙是否打开*/
            if (ClientManager.getClient().isBluetoothOpened()) {
                conndialog3.show();
                DevManager.getInstance().startScan();//开始扫描设备
            } else {
                ToastUitl.showToast(activity, "请打开蓝牙重新连接");
                doReConn();
            }

        } else {
            initData();
        }
    }

    /**
     * Restores the screen from the EMSSyncData passed as the intent extra "event". Without it,
     * only the message chain is started and the battery timer is not scheduled here.
     */
    private void initData() {
        Intent intent = getIntent();
        EMSSyncData event = (EMSSyncData) intent.getSerializableExtra("event");
        if (event == null) {
            handler.sendEmptyMessageDelayed(0, 0);
        } else {
            // stastus 0 is idle, 1 running and 2 paused; in the running case a persisted
            // "gradedebug" flag restores the grade-debug controls instead of the countdown.
            if (event.stastus == 0) {
                stopOrrest_layout.setVisibility(View.GONE);
                start_bt.setVisibility(View.VISIBLE);
            } else if (event.stastus == 1) {
                if (LocalSharedPreferencesUtils
                        .getBoolean(MainActivity.this, "gradedebug")) {
                    isgrade = true;
                    grade_btn.setVisibility(View.VISIBLE);
                    grade_btn.setText("退出调试");
                } else {
                    stopOrrest_layout.setVisibility(View.VISIBLE);
                    rest_bt.setImageResource(R.mipmap.rest);
                    start_bt.setVisibility(View.GONE);
                    initTimeCount(event.remainTime);
                }
            } else if (event.stastus == 2) {
                stopOrrest_layout.setVisibility(View.VISIBLE);
                rest_bt.setImageResource(R.mipmap.stop);
                start_bt.setVisibility(View.GONE);
                initTimeCount(event.remainTime);
            }
            // Stored after the UI branches, so a value other than 0, 1 or 2 changes no controls
            // but is still kept.
            status = event.stastus;
            // Unless grade debug was persisted, the grade button is offered only while idle.
            if (!LocalSharedPreferencesUtils.getBoolean(
                    MainActivity.this, "gradedebug")) {
                if (status == 0) {
                    grade_btn.setVisibility(View.VISIBLE);
                } else {
                    grade_btn.setVisibility(View.GONE);
                }
            }
            // Message 0 starts the chain 0, 2, 3, 4, 5 in the handler at the end of the class.
            handler.sendEmptyMessageDelayed(0, 0);

            if (sendTimer != null) {
                sendTimer.cancel();
                sendTimer = null;
            }
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
            // A cancelled Timer cannot schedule again, so a fresh one is created before
            // scheduling.
            if (sendTimer == null) {
                sendTimer = new Timer();
            }
            timerTask = new MyTimerTask();
            /**4s后开始，每60s向设备请求一次电量*/
            if (sendTimer != null) {
                // First battery poll after 4000 ms, then every 60000 ms until cancelled.
                sendTimer.schedule(timerTask, 4000, 60000);
            }
        }
    }

    /**
     * Runs on the Timer's own thread, so it only posts message 7 and the main-thread handler sends
     * the battery command.
     */
    class MyTimerTask extends TimerTask {

        public MyTimerTask() {

        }

        @Override
        public void run() {
            Message msg = new Message();
            msg.what = 7;
            handler.sendMessage(msg);
        }
    }

    /**
     * Cancels any running countdown and starts a new one from remainTime seconds, ticking every
     * 1000 ms.
     */
    private void initTimeCount(final long remainTime) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        time = remainTime * 1000;
        // The first label rounds the minutes up except for exactly 3600 s: 3600 shows "60", while
        // 125 s gives 125000 / 1000 / 60 = 2, plus 1, shown as "03" until the first tick.
        if (remainTime == 3600) {
            time_tv.setText(String.format("%02d", time / 1000 / 60));
        } else {
            time_tv.setText(String.format("%02d", time / 1000 / 60 + 1));
        }
        countDownTimer = new DownTimer();
        countDownTimer.setTotalTime(time);
        countDownTimer.setIntervalTime(1000);
        countDownTimer
                .setTimerLiener(new DownTimer.TimeListener() {
                    @Override
                    public void onInterval(long remainTime) {
                        Log.d("debug", "onInterval111: " + remainTime);
                        // Assumes a 1800 s session, e.g. 1,200,000 ms remaining gives 600,000 ms
                        // trained.
                        lastCompletedTime = (1800 * 1000L) - remainTime;
                        // A tick that arrives while status is 2 pauses the timer again, keeping it
                        // stopped during a pause.
                        if (status == 2 && countDownTimer != null) {
                            countDownTimer.pause();
                        }
                        // Shows mm:ss, e.g. 754000 ms remaining is 754 s, shown as "12:34".
                        time_tv.setText(String.format("%02d",
                                (remainTime / 1000) / 60)
                                + ":"
                                + String.format("%02d",
                                (remainTime / 1000) % 60));

                    }

                    @Override
                    public void onFinish() {
                        // 倒计时结束，退出训练
                        DevManager.getInstance().sendWorkingCommand((byte) 0x04);
                        // After the end command, message 0 resends the saved currents one second
                        // later and reruns the sync chain; the report receives the full 1800 s as
                        // trainTime.
                        handler.sendEmptyMessageDelayed(0, 1000);
                        
                        Intent intent1 = new Intent(MainActivity.this, TrainingReportActivity.class);
                        intent1.putExtra("current", current);
                        intent1.putExtra("current1", current1);
                        intent1.putExtra("trainTime", (1800 * 1000L));
                        startActivity(intent1);
                    }
                });

        countDownTimer.start();
    }


    /**
     * Dispatches on the clicked view id; intensity and state commands only send to the device, and
     * the screen updates when the reply event arrives.
     */
    @Override
    public void onClick(View v) {
        // Selecting a channel switches maskCode and passagewaydata, shows that channel's stored
        // value on the dial, disables reduce at 0 and add at 100, and restyles both buttons and
        // images.
        if (v.getId() == R.id.rectus_abdominis_bt) {// 腹直肌
            maskCode = 1;
            passagewaydata = 2;

            myHalfCricularSlideWithScaleView.setProgress(current1);
            if (current1 <= 0) {
                tv_reduce_scale_progress.setEnabled(false);
            } else {
                tv_reduce_scale_progress.setEnabled(true);
            }
            if (current1 >= 100) {
                tv_add_scale_progress.setEnabled(false);
            } else {
                tv_add_scale_progress.setEnabled(true);
            }
            rectus_abdominis_bt
                    .setBackgroundResource(R.drawable.white_round_stroke_bn);
            abdominis_muscle_bt
                    .setBackgroundResource(R.drawable.apinkapha_round_stroke_bn);
            rectus_abdominis_bt.setTextColor(Color.parseColor("#FFFFFF"));
            abdominis_muscle_bt.setTextColor(Color.parseColor("#FFC4D2"));
            rectus_abdominis_image
                    .setImageResource(R.mipmap.the_rectus_yellow);
            abdominis_muscle_image
                    .setImageResource(R.mipmap.the_external_oblique_muscle);

        } else if (v.getId() == R.id.abdominis_muscle_bt) {// 腹外斜肌
            maskCode = 0;
            passagewaydata = 1;
            myHalfCricularSlideWithScaleView.setProgress(current);
            if (current <= 0) {
                tv_reduce_scale_progress.setEnabled(false);
            } else {
                tv_reduce_scale_progress.setEnabled(true);
            }
            if (current >= 100) {
                tv_add_scale_progress.setEnabled(false);
            } else {
                tv_add_scale_progress.setEnabled(true);
            }
            rectus_abdominis_bt
                    .setBackgroundResource(R.drawable.apinkapha_round_stroke_bn);
            abdominis_muscle_bt
                    .setBackgroundResource(R.drawable.white_round_stroke_bn);
            rectus_abdominis_bt.setTextColor(Color.parseColor("#FFC4D2"));
            abdominis_muscle_bt.setTextColor(Color.parseColor("#FFFFFF"));
            rectus_abdominis_image
                    .setImageResource(R.mipmap.the_rectus);
            abdominis_muscle_image
                    .setImageResource(R.mipmap.the_external_oblique_muscle_yellow);
        } else if (v.getId() == R.id.tv_add_scale_progress) {// 增加电流强度
            // Sends one step above the stored value but does not change it; current or current1
            // moves only when the device echoes EMSCurrentIntensityData, so taps before the reply
            // resend the same value, e.g. 40 sends 41 each time.
            if (maskCode == 0) {
                if (current >= 100) {
                    Toast.makeText(this, "电流强度已达最大值", Toast.LENGTH_SHORT).show();
                } else {
                    DevManager.getInstance().sendCurrentIntensity(passagewaydata,
                            (byte) (current + 1));
                }
            } else {
                if (current1 >= 100) {
                    Toast.makeText(this, "电流强度已达最大值", Toast.LENGTH_SHORT).show();
                } else {
                    DevManager.getInstance().sendCurrentIntensity(passagewaydata,
                            (byte) (current1 + 1));
                }
            }
        } else if (v.getId() == R.id.tv_reduce_scale_progress) {// 减小电流强度
            // Below 1 nothing is sent and no message is shown.
            if (maskCode == 0) {
                if (current > 0) {
                    DevManager.getInstance().sendCurrentIntensity(passagewaydata,
                            (byte) (current - 1));
                }
            } else {
                if (current1 > 0) {
                    DevManager.getInstance().sendCurrentIntensity(passagewaydata,
                            (byte) (current1 - 1));
                }
            }
        } else if (v.getId() == R.id.start_bt) {// 开始
            // The delayHandler closes this notice; delayTime is decremented and not reset, so the
            // first notice closes after about 3 s and later ones after about 1 s.
            if (isgrade) {
                conndialog4 = new Dialog(this, R.style.translationTheme);
                conndialog4.setContentView(R.layout.dialog_commom4);
                TextView message = (TextView) conndialog4.getWindow()
                        .findViewById(R.id.content);
                message.setText("请先退出等级调试");
                conndialog4.setCanceledOnTouchOutside(true);
                conndialog4.setCancelable(true);
                conndialog4.show();
                /** 延时关闭提示框 */
                delayHandler.sendEmptyMessageDelayed(UPDATE_TEAY_TIME, 1000);
            } else {
                // Start is two steps: the stimulus sequence is sent first, and only its successful
                // reply in onStimulusSequenceData sends the 0x01 start command.
                DevManager.getInstance().sequenceValue = "";
                DevManager.getInstance().sendStimulusSequence();
            }
        } else if (v.getId() == R.id.rest_bt) {// 休息
            // Toggles between pause (0x02) while running and resume (0x03) while paused; in any
            // other status nothing is sent.
            if (status == 1) {// 开始
                DevManager.getInstance().sendWorkingCommand((byte) 0x02);
            } else if (status == 2) {// 暂停
                DevManager.getInstance().sendWorkingCommand((byte) 0x03);
            }
        } else if (v.getId() == R.id.stop_bt) {// 结束
            // The report opens at once with the elapsed time, without waiting for the device to
            // confirm the end command.
            DevManager.getInstance().sendWorkingCommand((byte) 0x04);
            handler.sendEmptyMessageDelayed(0, 1000);
            
            Intent intent = new Intent(this,
                    TrainingReportActivity.class);
            intent.putExtra("current", current);
            intent.putExtra("current1", current1);
            intent.putExtra("trainTime", lastCompletedTime);
            startActivity(intent);
        } else if (v.getId() == R.id.iv_right) {// 个人设置
            startActivity(new Intent(this, MeActivity.class));
        } else if (v.getId() == R.id.grade_btn) {// 等级调试
            // The button is disabled and isgrade flipped before the device answers;
            // onWorkStatusData re-enables it, and on failure flips isgrade back. Entering reuses
            // the start sequence path, and leaving sends the end command and then message 6 to
            // resend the saved currents.
            if (!isgrade) {
                isgrade = true;
                grade_btn.setEnabled(false);
                DevManager.getInstance().sequenceValue = "";
                DevManager.getInstance().sendStimulusSequence();
            } else {
                isgrade = false;
                grade_btn.setEnabled(false);
                DevManager.getInstance().sendWorkingCommand((byte) 0x04);
                handler.sendEmptyMessageDelayed(6, 1000);
            }
        } else if (v.getId() == R.id.service_img) {
            //客服
          String userId = ACache.get(this).getAsString("userId");
            // The cached user id is reused as the Udesk chat token, as the suffix of the nickname,
            // and as the chat user.
            User.userId = userId;
            /**设置客服聊天的用户信息*/
            Map<String, String> info = new HashMap<>();
            info.put("sdk_token", User.userId);
            info.put("nick_name", "收腹带" + User.userId);
            UdeskConfig.Builder builder = new UdeskConfig.Builder();
            builder.setDefualtUserInfo(info);
            UdeskSDKManager.getInstance().entryChat(MainActivity.this, builder.build(), User.userId);
        }
    }


    /**
     * 电量返回
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)

    public void onEMSBatteryData(EMSBatteryData event) {
        // A failed or null reply asks again after a 1 s delay, and this repeats until a reading
        // succeeds.
        if (event != null && event.code == 0) {
            setBatteryLevel(event.batteyPercent);
        } else {//失败
            getBattery();
        }
    }


    /**
     * 训练状态返回
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWorkStatusData(WorkStatusData event) {
        // On success, instructStatus 1 to 4 drives the controls; code 47 outside grade debug ends
        // the session from the app side; any other reply goes to the final branch.
        if (event != null && event.code == 0) {
            // 1：开始指令，2：暂停指令，3：继续指令，4：结束指令
            if (event.instructStatus == 1) {
                // A start reply while isgrade is set is the grade-debug start: the persisted flag
                // lets initData restore this state later, and no countdown is started.
                if (isgrade) {
                    // 开始指令，等级调试
                    grade_btn.setText("退出调试");
                    LocalSharedPreferencesUtils.putBoolean(
                            MainActivity.this, "gradedebug", true);
                    isgrade = true;
                    grade_btn.setEnabled(true);
                } else {
                    // 开始指令，正常训练
                    status = 1;
                    // A normal start begins a 1801-second countdown.
                    initTimeCount(1801);
                    stopOrrest_layout.setVisibility(View.VISIBLE);
                    start_bt.setVisibility(View.GONE);
                    rest_bt.setImageResource(R.mipmap.rest);
                }
            } else if (event.instructStatus == 2) {
                // 暂停指令
                status = 2;
                stopOrrest_layout.setVisibility(View.VISIBLE);
                start_bt.setVisibility(View.GONE);
                rest_bt.setImageResource(R.mipmap.stop);
                if (countDownTimer != null) {
                    countDownTimer.pause();
                }
            } else if (event.instructStatus == 3) {
                // 继续指令
                status = 1;
                stopOrrest_layout.setVisibility(View.VISIBLE);
                start_bt.setVisibility(View.GONE);
                rest_bt.setImageResource(R.mipmap.rest);
                if (countDownTimer != null) {
                    countDownTimer.resume();
                }
            } else if (event.instructStatus == 4) {// 结束指令
                // End clears grade debug and its persisted flag and returns every control to idle.
                grade_btn.setEnabled(true);
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                LocalSharedPreferencesUtils.putBoolean(
                        MainActivity.this, "gradedebug", false);
                time_tv.setText("30:00");
                grade_btn.setText("等级调试");
                isgrade = false;
                status = 0;
                stopOrrest_layout.setVisibility(View.GONE);
                start_bt.setVisibility(View.VISIBLE);
                rest_bt.setImageResource(R.mipmap.rest);
            }
            // After every successful reply the grade button is shown only while idle.
            if (status == 0) {
                grade_btn.setVisibility(View.VISIBLE);
            } else {
                grade_btn.setVisibility(View.GONE);
            }
        } else if (event != null && event.code == 47) {
            if (!isgrade) {
                // 结束训练
                DevManager.getInstance().sendWorkingCommand((byte) 0x04);
                // Message 9 only resends the saved currents, without rerunning the sync chain.
                handler.sendEmptyMessageDelayed(9, 1000);
                // The report opens only if a session had been started or paused.
                if (status != 0) {
                    Intent intent = new Intent(this,
                            TrainingReportActivity.class);
                    intent.putExtra("current", current);
                    intent.putExtra("current1", current1);
                    intent.putExtra("trainTime", lastCompletedTime);
                    startActivity(intent);
                }
            }
        } else {
            // Any reply that is neither success nor code 47 undoes the isgrade flip made by the
            // grade button while that press is pending (the button stays disabled until the
            // reply), and the button is enabled again. A null event also lands here.
            if (!grade_btn.isEnabled()) {
                isgrade = !isgrade;
            }
            grade_btn.setEnabled(true);
        }
    }

    /**
     * 当前电流强度
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEMSCurrentIntensityData(EMSCurrentIntensityData event) {
        // Both values are persisted under keys built from the device MAC, so handler messages 0, 6
        // and 9 can resend them later; the dial and the add and reduce buttons follow only the
        // selected channel.
        if (event != null && event.code == 0) {
            current = event.current;
            current1 = event.current1;
            // 0：停止；1：腹外斜肌标识 2：腹直肌标识
            // 手机端保留最近更新 1：腹外斜肌的电流值 2：腹直肌的电流值
            LocalSharedPreferencesUtils.putInt(
                    MainActivity.this, DevManager.MAC + "current", current);// 电流值
            LocalSharedPreferencesUtils.putInt(
                    MainActivity.this, DevManager.MAC + "current1", current1);// 电流值1
            if (maskCode == 0) {
                myHalfCricularSlideWithScaleView.setProgress(event.current);
                if (current <= 0) {
                    tv_reduce_scale_progress.setEnabled(false);
                } else {
                    tv_reduce_scale_progress.setEnabled(true);
                }
                if (current >= 100) {
                    tv_add_scale_progress.setEnabled(false);
                } else {
                    tv_add_scale_progress.setEnabled(true);
                }
            } else if (maskCode == 1) {
                if (current1 <= 0) {
                    tv_reduce_scale_progress.setEnabled(false);
                } else {
                    tv_reduce_scale_progress.setEnabled(true);
                }
                if (current1 >= 100) {
                    tv_add_scale_progress.setEnabled(false);
                } else {
                    tv_add_scale_progress.setEnabled(true);
                }
                myHalfCricularSlideWithScaleView.setProgress(event.current1);
            }
        }
    }

    /**
     * 设备扫描回调
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceScannState(DeviceScannState event) {
        Log.d("debug", "onDeviceScannState: ");
        // A scan result with a non-empty device list connects to the reported MAC; scannState 1
        // shows the reconnect prompt instead.
        if (event.scannState == 2 && DevManager.getInstance().mSearchDevices != null && DevManager.getInstance().mSearchDevices.size() > 0) {
            //连接设备
            DevManager.getInstance().connectDeviceWithReg(event.mac);
        }
        if (event.scannState == 1) {
            doReConn();
        }
    }

    /**
     * 设备连接状态回调
     * 1:未连接， 2:连接成功
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceConnState(DeviceConnState event) {
        Log.d("debug", "onDeviceConnState: ");
        // On connect, the MAC is saved, every connecting dialog is closed, message 0 starts the
        // sync chain after 1 s, and battery polling is restarted.
        if (event.connState == 2) {
            DevManager.MAC = event.mac;//获取连接的mac
            connectiongNum++;
            icon_ble.setImageResource(R.mipmap.connected);
            if (conndialog != null) conndialog.dismiss();
            if (conndialog3 != null) conndialog3.dismiss();
            if (conndialog4 != null) conndialog4.dismiss();

            handler.sendEmptyMessageDelayed(0, 1000);

            if (sendTimer != null) {
                sendTimer.cancel();
                sendTimer = null;
            }
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
            if (sendTimer == null) {
                sendTimer = new Timer();
            }
            timerTask = new MyTimerTask();
            /**4s后开始，每60s向设备请求一次电量*/
            if (sendTimer != null) {
                sendTimer.schedule(timerTask, 4000, 60000);
            }


        }

        //未连接
        if (event.connState == 1) {
            // On disconnect, the screen returns to idle on the rectus channel with both
            // intensities zeroed, and the countdown is cancelled.
            time_tv.setText("30:00");
            grade_btn.setVisibility(View.VISIBLE);
            grade_btn.setText("等级调试");
            isgrade = false;
            status = 0;
            stopOrrest_layout.setVisibility(View.GONE);
            start_bt.setVisibility(View.VISIBLE);
            rest_bt.setImageResource(R.mipmap.rest);
            current = 0;
            current1 = 0;
            tv_reduce_scale_progress.setEnabled(false);
            maskCode = 1;
            passagewaydata = 2;
            myHalfCricularSlideWithScaleView.setProgress(current1);
            if (current1 <= 0) {
                tv_reduce_scale_progress.setEnabled(false);
            } else {
                tv_reduce_scale_progress.setEnabled(true);
            }
            if (current1 >= 100) {
                tv_add_scale_progress.setEnabled(false);
            } else {
                tv_add_scale_progress.setEnabled(true);
            }
            rectus_abdominis_bt
                    .setBackgroundResource(R.drawable.white_round_stroke_bn);
            abdominis_muscle_bt
                    .setBackgroundResource(R.drawable.apinkapha_round_stroke_bn);
            rectus_abdominis_bt.setTextColor(Color.parseColor("#FFFFFF"));
            abdominis_muscle_bt.setTextColor(Color.parseColor("#FFC4D2"));
            rectus_abdominis_image
                    .setImageResource(R.mipmap.the_rectus_yellow);
            abdominis_muscle_image
                    .setImageResource(R.mipmap.the_external_oblique_muscle);
            myHalfCricularSlideWithScaleView.setProgress(0);
            icon_ble.setImageResource(R.mipmap.not_connected);

            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // With Bluetooth off, only the Bluetooth prompt is shown; otherwise the connecting
            // dialog returns and the scan is restarted, stopping any running scan first.
            if (!ClientManager.getClient().isBluetoothOpened()) {
                bluetoothDisconnection();
            }else {
                conndialog3.show();
                imageView.startAnimation(rotate1);
                DevManager.getInstance().stopScan();
                DevManager.getInstance().startScan();//开始扫描设备
            }
            // Battery polling stops while disconnected and is restarted by the next successful
            // connection.
            if (sendTimer != null) {
                sendTimer.cancel();
                sendTimer = null;
            }
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
        }
        connState = event.connState;
    }

    private long remainTime;
    private final int UPDATE_TEAY_TIME = 103;
    
    /**
     * 设备同步时间和工作状态回调
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEMSSyncData(EMSSyncData event) {
        // Codes 32 and 0 are both accepted; any other reply, or a null one, requests a new sync
        // straight away.
        if (event != null && (event.code == 32 || event.code == 0)) {
            status = event.stastus;
            if (status == 0) {
                time_tv.setText("30:00");
                grade_btn.setVisibility(View.VISIBLE);
                grade_btn.setText("等级调试");
                isgrade = false;
                status = 0;
                stopOrrest_layout.setVisibility(View.GONE);
                start_bt.setVisibility(View.VISIBLE);
                rest_bt.setImageResource(R.mipmap.rest);
            } else {
                // In grade debug the countdown is not restarted, because the session timer is not
                // used there. Otherwise the controls show the running or paused session.
                if (!isgrade) {
                    stopOrrest_layout.setVisibility(View.VISIBLE);
                    start_bt.setVisibility(View.GONE);
                    grade_btn.setVisibility(View.GONE);
                    rest_bt.setImageResource(status == 2 ? R.mipmap.stop : R.mipmap.rest);
                    initTimeCount(event.remainTime);
                }
            }

            // Message 3 reads the battery now and continues the chain with the currents and the
            // version.
            handler.sendEmptyMessageDelayed(3, 0);
        } else {//失败
            DevManager.getInstance().syncDeviceTimeStatus();
        }
    }

    /**
     * 设备版本号返回
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVersionNumberData(VersionNumberData event) {
        if (event != null && event.code == 0) {
            String version = event.VER4 + "." + event.VER3 + "."
                    + event.VER2 + "." + event.VER1;
            ACache.get(activity).put("versionNumber",version);
        }else {//失败
            DevManager.getInstance().getVersionNumber();
        }
    }


    /**
     * Ends the session, then message 8 one second later stops scanning, closes the device link and
     * finishes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLaoutModel(LaoutModel event) {
        // 结束训练后关闭连接并退出页面
        DevManager.getInstance().sendWorkingCommand((byte) 0x04);
        handler.sendEmptyMessageDelayed(8, 1000);
    }
    /**
     * 刺激顺序返回
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStimulusSequenceData(StimulusSequenceData event) {
        // A successful sequence reply sends the 0x01 start command; failure clears sequenceValue
        // and resends the sequence at once.
        if (event != null && event.code==0) {
            // 开始训练
            DevManager.getInstance().sendWorkingCommand((byte) 0x01);
        }else {//失败
            DevManager.getInstance().sequenceValue = "";
            DevManager.getInstance().sendStimulusSequence();
        }
    }

    /**
     * Closes any prompt still showing before building a new one, so only one is visible. The
     * confirm button gets an empty listener, and mStatusReceive closes the prompt when Bluetooth
     * turns on.
     */
    private void bluetoothDisconnection() {

        if(conndialog5!=null&&conndialog5.isShowing()){
            conndialog5.dismiss();
        }

        conndialog5 = new
                CBDialogBuilder(this, R.layout.layout_custom_dialog_layout1, 0.8f) //
                .setTouchOutSideCancelable(true).showCancelButton(false)
                .setCustomIcon(R.mipmap.fail).setDialoglocation(10)
                .setTitle(null)
                .setCancelable(false).setMessage("您的手机蓝牙暂未打开，\n请打开蓝牙重新尝试")
                .setConfirmButtonText("手动打开蓝牙")
                .setDialogAnimation(CBDialogBuilder.DIALOG_ANIM_SLID_BOTTOM).create();
        conndialog5.findViewById(R.id.dialog_posi_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        conndialog5.show();
    }
    /**
     * Closes the connecting dialog and any previous prompt, then offers two ways on: confirm opens
     * CustomCaptureActivity and finishes this screen when Bluetooth is on, and cancel restarts the
     * scan with the connecting dialog.
     */
    private void doReConn() {
        /**断开是否重新连接弹窗*/
        if (conndialog3 != null && conndialog3.isShowing()) {
            conndialog3.dismiss();
        }
        if (conndialog != null && conndialog.isShowing()) {
            conndialog.dismiss();
        }

        conndialog = new
                CBDialogBuilder(this, R.layout.layout_custom_dialog_layout1, 0.8f) //
                .setTouchOutSideCancelable(true).showCancelButton(false)
                .setCustomIcon(R.mipmap.fail).setDialoglocation(10)
                .setTitle(null)
                .setCancelable(false).setMessage("长时间连接不到绑定的设备，\n请检查设备是否开启，设备上的蓝灯是否闪烁。")
                .setConfirmButtonText("尝试其他连接")
                .setDialogAnimation(CBDialogBuilder.DIALOG_ANIM_SLID_BOTTOM).create();
        conndialog.findViewById(R.id.dialog_posi_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClientManager.getClient().isBluetoothOpened()) {
                    conndialog.dismiss();
                    connectiongNum = 0;
                    imageView.startAnimation(rotate1);
                    Intent intent = new Intent(MainActivity.this, CustomCaptureActivity.class);
                    startActivity(intent);
                    finish();
                }else{
                    ToastUitl.showToast(activity,"请打开蓝牙重新连接");
                }
            }
        });
        conndialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageView.startAnimation(rotate1);
                conndialog3.show();
                DevManager.getInstance().stopScan();
                DevManager.getInstance().startScan();//开始扫描设备
                conndialog.dismiss();
            }
        });
        conndialog.show();
    }

    /**
     * Waits 1 s before asking again, giving the device time between battery requests.
     */
    private void getBattery(){
        // 等待回复
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DevManager.getInstance().sendBatteryCommand();
            }
        }, 1000);
    }

    /**
     * The bar width is 80% of the x50 dimension scaled by the percentage, with integer maths: x50
     * = 100 px and level 45 give 80 * 45 / 100 = 36 px.
     */
    private void setBatteryLevel(int level) {
        int w = (int) (getResources().getDimensionPixelSize(R.dimen.x50) * 0.8f) * level /100;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, ViewGroup.LayoutParams.MATCH_PARENT);
        vBattyRemain.setLayoutParams(params);
        vBattyRemain.requestLayout();
        tvBatty.setText(level+"%");
    }

    private ImageView imageView;
    private RotateAnimation rotate1;
    private ScreenStatusReceiver screenStatusReceiver;

    @Override
    protected void onDestroy() {
        // Undoes every registration from onCreate and stops both timers, so no poll or tick runs
        // after the activity is gone.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(mStatusReceive);
        unregisterReceiver(screenStatusReceiver);
        if (sendTimer != null) {
            sendTimer.cancel();
            sendTimer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press within any 2 s window shows a hint; a second press within 2000 ms
        // finishes the activity and ends the process with System.exit(0).
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Its action strings match Intent.ACTION_SCREEN_ON and ACTION_SCREEN_OFF; turning the screen
     * on while connected reruns the chain from the sync step, and screen-off takes no action.
     */
    class ScreenStatusReceiver extends BroadcastReceiver {
        String SCREEN_ON = "android.intent.action.SCREEN_ON";
        String SCREEN_OFF = "android.intent.action.SCREEN_OFF";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (SCREEN_ON.equals(intent.getAction())) { // 开屏
                if (connState == 2) {
                    handler.sendEmptyMessageDelayed(2, 0);
                }
            } else if (SCREEN_OFF.equals(intent.getAction())) { // 锁屏

            }
        }
    }


    /**
     * 蓝牙监听接收器
     */
    private BroadcastReceiver mStatusReceive = new BroadcastReceiver() {
        // Only STATE_ON acts: it closes the Bluetooth-off prompt, shows the connecting dialog and
        // restarts the scan. Other states, including a missing extra read as 0, fall to default.
        @Override
        public void onReceive(Context context, Intent intent) {
            //蓝牙状态发生变化
            String action = intent.getAction();
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (blueState) {
                        case BluetoothAdapter.STATE_ON: //蓝牙已打开
                            //通知扫描设备
                            if (conndialog5 != null&&conndialog5.isShowing()){
                                conndialog5.dismiss();
                            }
                            conndialog3.show();
                            DevManager.getInstance().stopScan();
                            DevManager.getInstance().startScan();
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }

        }
    };

    /** 延时退出 */
    private int delayTime = 2;
    /** 延时Handler对象 */
    @SuppressLint("HandlerLeak")
    private Handler delayHandler = new Handler() {

        // Counts down delayTime, one step per second, then closes conndialog4 and clears any
        // queued messages.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (delayTime > 0) {
                delayHandler.sendEmptyMessageDelayed(UPDATE_TEAY_TIME, 1000);
                delayTime--;
            } else {
                if (conndialog4 != null && conndialog4.isShowing()) {
                    conndialog4.dismiss();
                }
                if (delayHandler != null) {
                    delayHandler.removeCallbacksAndMessages(null);
                    delayHandler.removeMessages(UPDATE_TEAY_TIME);
                }
            }
        }

    };

    /**
     * Message 0 resends the saved currents and starts the chain: sync after 1 s, battery after 2
     * s, currents after 3 s and the version after 3.5 s. Messages 6 and 9 resend the currents
     * only, 7 is the periodic battery poll, and 8 closes the link and finishes the screen.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {//发送保存的电流值
                // Sends both saved values in one command with the fixed byte 2; values up to 100
                // fit in a signed byte unchanged.
                DevManager.getInstance().sendCurrentIntensity1(
                        (byte) 2,
                        (byte) LocalSharedPreferencesUtils.getInt(
                                MainActivity.this, DevManager.MAC
                                        + "current"),
                        (byte) LocalSharedPreferencesUtils.getInt(
                                MainActivity.this, DevManager.MAC
                                        + "current1"));// 用户设置之前的电流值

                handler.sendEmptyMessageDelayed(2, 1000);
            }

            if (msg.what == 2) {//同步设备时间和工作状态
                DevManager.getInstance().syncDeviceTimeStatus();
                handler.sendEmptyMessageDelayed(3, 1000);
            }
            if (msg.what == 3) {//获取电池电量
                DevManager.getInstance().sendBatteryCommand();
                handler.sendEmptyMessageDelayed(4, 1000);
            }
            if (msg.what == 4) {//获取电流值
                DevManager.getInstance().getCurrentIntensity();
                handler.sendEmptyMessageDelayed(5, 500);
            }
            if (msg.what == 5) {//获取固件版本号
                DevManager.getInstance().getVersionNumber();
            }
            if (msg.what == 6) {//发送保存的电流值
                DevManager.getInstance().sendCurrentIntensity1(
                        (byte) 2,
                        (byte) LocalSharedPreferencesUtils.getInt(
                                MainActivity.this, DevManager.MAC
                                        + "current"),
                        (byte) LocalSharedPreferencesUtils.getInt(
                                MainActivity.this, DevManager.MAC
                                        + "current1"));// 用户设置之前的电流值
            }
            if (msg.what == 7) {//定时获取电池电量
                DevManager.getInstance().sendBatteryCommand();
            }
            if (msg.what == 8) {//停止扫描，关闭连接并退出页面
                DevManager.getInstance().stopScan();
                DevManager.getInstance().close();
                finish();
            }
            if (msg.what == 9) {//发送保存的电流值
                DevManager.getInstance().sendCurrentIntensity1(
                        (byte) 2,
                        (byte) LocalSharedPreferencesUtils.getInt(
                                MainActivity.this, DevManager.MAC
                                        + "current"),
                        (byte) LocalSharedPreferencesUtils.getInt(
                                MainActivity.this, DevManager.MAC
                                        + "current1"));// 用户设置之前的电流值
            }
        }
    };
}
