/*
 * Signs a user in with a phone number and a code requested for that number. Text watchers enable
 * the get-code button for an 11-character number and the login button for a 6-character code.
 * Tapping get-code checks the network and the number, then starts doRunTime, a background thread
 * that posts one message per second to handler. handler shows the remaining seconds on the button
 * and restores the button at the end. Tapping login checks the inputs, shows a progress HUD and
 * calls LoginApi.login; LoginApi.loginOnSuccess handles success, and failure dismisses the HUD and
 * re-enables the button.
 */
package com.norvorix.AbdZone.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norvorix.AbdZone.BaseBusinessActivity;
import com.norvorix.AbdZone.R;
import com.norvorix.AbdZone.api.Api;
import com.norvorix.AbdZone.api.LoginApi;
import com.jaeger.library.StatusBarUtil;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.callback.StringCallback;
import com.calnovo.baselibrary.util.Connectivities;
import com.calnovo.baselibrary.util.ToastUitl;
import com.calnovo.baselibrary.util.ToastUtils;
import com.calnovo.baselibrary.util.ValidateUtil;
import com.calnovo.baselibrary.view.OnSmartClickListener;

import okhttp3.Call;
import okhttp3.Response;

public class LoginActivity extends BaseBusinessActivity {
    private EditText etPhone;
    private EditText etPassword;

    private Button btnLogin;
    private KProgressHUD kProgressHUD;

    private TextView tvYzm;
    public static final String TYPE ="TYPE";
    /**
     * This is the countdown length in seconds; doRunTime marks the tick that reaches it as the
     * last.
     */
    private int VERIFY_NUMBER=60;
    private TextView tvxy;
    /**
     * Built on the main thread with the activity, so the countdown thread can update tvYzm through
     * it. Each what==1 message carries the seconds left in arg1 and, in obj, whether it is the
     * last tick.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        String time = "";

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                // Seconds under 10 get a leading zero: arg1 of 5 shows as 05.
                if (msg.arg1 < 10) {
                    time = "0" + msg.arg1;
                } else {
                    time = "" + msg.arg1;
                }
                // On the last tick the idle label, the white text and the enabled state come back.
                // The phone watcher compares against this same label, so a new code can only be
                // requested after this tick.
                if ((Boolean) msg.obj) {
                    tvYzm.setText("获取验证码");
                    tvYzm.setTextColor(0xFFffffff);
                    tvYzm.setEnabled(true);
                } else {
                    tvYzm.setText("还剩" + time + "s");
                    tvYzm.setEnabled(false);
                }
            }
            return false;
        }
    });

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        StatusBarUtil.setTranslucentForImageViewInFragment(this, 0, null);
        etPhone = (EditText) findViewById(R.id.etPhone);
        etPassword = (EditText) findViewById(R.id.etPassword);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        // Login stays disabled until the code watcher sees 6 characters.
        btnLogin.setEnabled(false);
        kProgressHUD = KProgressHUD.create(activity)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("正在登录...")
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setWindowColor(Color.parseColor("#7f000000"))
                .setDimAmount(0.5f);
        btnLogin.setOnClickListener(new OnSmartClickListener() {
            @Override
            public void onSmartClick(View v) {
                // The checks run in order: empty number, empty code, then number format. The first
                // one that fails shows a toast and stops the login.
                if (TextUtils.isEmpty(etPhone.getText().toString())) {
                    ToastUtils.show(activity, "请输入手机号", Toast.LENGTH_SHORT);
                    return;
                }

                if (TextUtils.isEmpty(etPassword.getText().toString())) {
                    ToastUtils.show(activity, "请输入验证码", Toast.LENGTH_SHORT);
                    return;
                }
                if (!ValidateUtil.isPhone(etPhone.getText().toString())) {
                    ToastUtils.show(activity, "手机号格式有误", Toast.LENGTH_SHORT);
                    return;
                }
                kProgressHUD.show();
                // Disabling the button while the request runs keeps repeated taps from sending
                // more logins; the error path turns it back on.
                btnLogin.setEnabled(false);
                LoginApi.login(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // The response text, the button and the HUD are all passed to
                        // loginOnSuccess, so the success path finishes there rather than here.
                        LoginApi.loginOnSuccess(s, activity, btnLogin, kProgressHUD);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        ToastUitl.showToast(activity, "登录失败");
                        kProgressHUD.dismiss();
                        btnLogin.setEnabled(true);
                    }
                }, etPassword.getText().toString(), null, null, etPhone.getText().toString(), null, null);
            }
        });
        tvYzm = (TextView) findViewById(R.id.tvYzm);
        tvYzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Connectivities.isConnected(activity)) {
                    ToastUtils.show(activity, "请检查网络连接", Toast.LENGTH_SHORT);
                    return;
                }
                if (TextUtils.isEmpty(etPhone.getText().toString())) {
                    ToastUtils.show(activity, "请输入手机号", Toast.LENGTH_SHORT);
                    return;
                }

                if (!ValidateUtil.isPhone(etPhone.getText().toString())) {
                    ToastUtils.show(activity, "手机号格式有误", Toast.LENGTH_SHORT);
                    return;
                }
                // The button is disabled and the countdown started before the request is sent, and
                // both callbacks are empty. So the countdown runs its full length whether the
                // request succeeds or not.
                tvYzm.setEnabled(false);
                doRunTime();
                Api.getValidateCode(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                    }
                }, etPhone.getText().toString());
            }
        });

        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only an 11-character phone number enables the get-code button, and not while the
                // countdown of a code already sent is running.
                if (s.length() == 11 && "获取验证码".equals(tvYzm.getText().toString())) {
                    tvYzm.setEnabled(true);
                } else {
                    tvYzm.setEnabled(false);
                }
            }
        });
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Exactly 6 characters enable login; 5 or 7 disable it again.
                if (s.length() == 6) {
                    btnLogin.setEnabled(true);
                } else {
                    btnLogin.setEnabled(false);
                }
            }
        });
    }

    @Override
    protected boolean isShowTitleBar() {
        return false;
    }


    /**
     * Each call starts a new thread that sends VERIFY_NUMBER messages one second apart. With 60,
     * the first message goes out at once with arg1 59 and obj false. The 60th, about 59 seconds
     * later, carries arg1 0 and obj true, which restores the button.
     */
    private void doRunTime() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                int n = 0;
                while (n < VERIFY_NUMBER) {
                    n++;
                    try {
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.obj = n == VERIFY_NUMBER;
                        msg.arg1 = VERIFY_NUMBER - n;
                        handler.sendMessage(msg);
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();

    }


}
