/*
 * Shows the signed-in user's birthday, height, weight, abdominal circumference and a second date
 * taken from the static User fields, and lets each one be changed through a bottom-sheet wheel
 * picker. The pickers only write formatted text such as "165CM" or "1990/03/07" into the value
 * TextViews. updateUserInfo later parses those labels, so they act as shared state and their unit
 * suffixes must stay. Leaving the screen uploads the values, and a "200" reply copies them into
 * User and ACache. Logging out clears cached login keys, posts a LaoutModel on EventBus and
 * restarts LoginActivity in a cleared task.
 */
package com.norvorix.AbdZone.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aigestudio.wheelpicker.WheelPicker;
import com.norvorix.AbdZone.BaseBusinessActivity;
import com.norvorix.AbdZone.R;
import com.norvorix.AbdZone.api.UserInfoApi;
import com.norvorix.AbdZone.device.LaoutModel;
import com.norvorix.AbdZone.model.User;
import com.norvorix.AbdZone.view.WheelDatePickerV1;
import com.jaeger.library.StatusBarUtil;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.callback.StringCallback;
import com.calnovo.baselibrary.util.ACache;
import com.calnovo.baselibrary.util.DisplayUtil;
import com.calnovo.baselibrary.util.ToastUitl;
import com.calnovo.baselibrary.util.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.shaohui.bottomdialog.BottomDialog;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity reference used as a Context throughout is not declared here, so it is inherited
 * from BaseBusinessActivity.
 */
public class MeActivity extends BaseBusinessActivity {
    private ImageView ivLeft1;


    @Override
    protected void setStatusBar() {
        // Makes the status bar fully transparent (alpha 0) so the screen's layout draws beneath
        // it.
        StatusBarUtil.setTranslucent(this, 0);
    }

    /**
     * Each RelativeLayout row opens a picker, and the matching TextView holds the value that the
     * picker chose.
     */
    private RelativeLayout rlAge, abdominaltz, childbirthtz;
    private TextView tvValueAge, childbirth_tvValue, abdominal_tvValue, versionNumber_tv, tvtz, tvValuetz;
    private RelativeLayout rltz, rlzz;
    private TextView tvValuezz;
    private Button btnTc;
    /**
     * Captured once in onCreate and used as "today": it gives the last year on the date wheels and
     * the upper bound for clamping picked dates.
     */
    private Calendar calendar;
    private KProgressHUD kProgressHUD;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me);
        // Runs after setContentView so the transparent status bar applies to the inflated layout.
        StatusBarUtil.setTranslucentForImageViewInFragment(this, 0, null);
        calendar = Calendar.getInstance();
        rlAge = (RelativeLayout) findViewById(R.id.rlAge);
        abdominaltz = (RelativeLayout) findViewById(R.id.abdominaltz);
        childbirthtz = (RelativeLayout) findViewById(R.id.childbirthtz);
        tvValueAge = (TextView) findViewById(R.id.tvValueAge);
        childbirth_tvValue = (TextView) findViewById(R.id.childbirth_tvValue);
        abdominal_tvValue = (TextView) findViewById(R.id.abdominal_tvValue);
        versionNumber_tv = (TextView) findViewById(R.id.versionNumber_tv);
        rlzz = (RelativeLayout) findViewById(R.id.rlzz);
        tvValuezz = (TextView) findViewById(R.id.tvValuezz);
        btnTc = (Button) findViewById(R.id.btnTc);
        rltz = (RelativeLayout) findViewById(R.id.rltz);
        tvtz = (TextView) findViewById(R.id.tvtz);
        tvValuetz = (TextView) findViewById(R.id.tvValuetz);
        ivLeft1 = (ImageView) findViewById(R.id.ivLeft1);
        btnTc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MeActivity.this);
                // The confirmation dialog uses the shared dialog_commom layout, and its texts are
                // filled in here rather than in XML.
                final View inflate = LayoutInflater.from(MeActivity.this).inflate(R.layout.dialog_commom, null);
                TextView content = (TextView) inflate.findViewById(R.id.content);
                content.setText("你确定退出登录吗");
                TextView submit = (TextView) inflate.findViewById(R.id.submit);
                TextView cancle = (TextView) inflate.findViewById(R.id.cancel);
                cancle.setText("取消");
                submit.setText("确定");
                Dialog show = builder.create();
                show.show();
                // The custom view is set on the window after show(), so it replaces the default
                // alert content that the dialog builds when shown.
                show.getWindow().setContentView(inflate);
                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clears the refresh token stored under the userId-prefixed key and the
                        // cached userId. Profile values cached under userId-prefixed keys are left
                        // in place. The profile is not uploaded on this path.
                        ACache.get(activity).put(User.userId+"refresh_token","");
                        ACache.get(activity).put("userId","");
                        LaoutModel model=new LaoutModel();
                        // Posts the LaoutModel event so that subscribers elsewhere can react to
                        // the logout.
                        EventBus.getDefault().post(model);
                        Intent intent = new Intent(activity, com.norvorix.AbdZone.ui.LoginActivity.class);
                        // NEW_TASK together with CLEAR_TASK removes every activity in the current
                        // task, so Back from the login screen cannot return to this profile.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        // The dialog is dismissed before finish() so that its window does not
                        // outlive the activity.
                        show.dismiss();
                        finish();
                    }
                });
                cancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        show.dismiss();
                    }
                });

            }
        });

        ivLeft1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // updateUserInfo only starts an asynchronous request, so finish() runs without
                // waiting for the server's reply.
                updateUserInfo();
                finish();
            }
        });

        // The version line is shown only when "versionNumber" is cached; otherwise the layout's
        // default text stays.
        if (ACache.get(activity).getAsString("versionNumber") != null) {
            String versionNumber = ACache.get(activity).getAsString("versionNumber");
            versionNumber_tv.setText("当前版本  V" + versionNumber);
        }

        // Fields that are empty in User leave the layout's default label text, and updateUserInfo
        // checks that text before it uploads anything.
        if (!TextUtils.isEmpty(User.birsday))
            tvValueAge.setText(User.birsday);
        if (!TextUtils.isEmpty(User.height))
            tvValuezz.setText(User.height + "CM");
        // Weight is always written. Because User.weight is concatenated with "KG", this label is
        // never empty after onCreate.
        tvValuetz.setText(User.weight + "KG");

        if (!TextUtils.isEmpty(User.birsday))
            tvValueAge.setText(User.birsday);

        // attr1 is stored without a unit, so "CM" is appended here to match the format that
        // updateUserInfo strips off again.
        if (!TextUtils.isEmpty(User.attr1))
            abdominal_tvValue.setText(User.attr1+"CM");
        if (!TextUtils.isEmpty(User.attr2))
            childbirth_tvValue.setText(User.attr2);
        rlAge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click builds a new BottomDialog. Nothing carries over between openings
                // except the text already set on the value labels.
                final BottomDialog bottomDialog = BottomDialog.create(getSupportFragmentManager());
                bottomDialog.setLayoutRes(R.layout.dialog_date_picker)
                        .setViewListener(new BottomDialog.ViewListener() {
                            @Override
                            public void bindView(View v) {
                                final WheelDatePickerV1 wheelPicker = v.findViewById(R.id.wheel_date_picker);
                                wheelPicker.setAtmospheric(true);
                                wheelPicker.setCurved(true);
                                // The year wheel runs from 1900 to the current year. It always
                                // opens on 1990-01-01, not on the date currently shown.
                                wheelPicker.setYearStart(1900);
                                wheelPicker.setYearEnd(calendar.get(Calendar.YEAR));
                                wheelPicker.setSelectedYear(1990);
                                wheelPicker.setSelectedMonth(1);
                                wheelPicker.setSelectedDay(1);
                                wheelPicker.setSelectedItemTextColor(Color.BLACK);
                                wheelPicker.setItemTextColor(Color.parseColor("#686868"));
                                wheelPicker.setOnDateSelectedListener(new WheelDatePickerV1.OnDateSelectedListener() {
                                    @Override
                                    public void onDateSelected(WheelDatePickerV1 picker, Date date) {
                                        // Keeps the wheels from passing today. For example, if
                                        // today is month 5 day 10 and the wheels show month 7 day
                                        // 3 of this year, the month is reset to 5 and the day
                                        // stays 3. If they show month 5 day 20, the day is also
                                        // reset to 10. Earlier years are left as they are.
                                        Calendar c = Calendar.getInstance();
                                        c.setTime(date);
                                        int year = c.get(Calendar.YEAR); // 所选年份
                                        int month = c.get(Calendar.MONTH) + 1;// 所选月份
                                        int day = c.get(Calendar.DAY_OF_MONTH);// 所选日期
                                        if (year == calendar.get(Calendar.YEAR)) {
                                            if (month >= calendar.get(Calendar.MONTH) + 1) {
                                                wheelPicker.setSelectedMonth(calendar.get(Calendar.MONTH) + 1);
                                                if (day >= calendar.get(Calendar.DAY_OF_MONTH)) {
                                                    wheelPicker.setSelectedDay(calendar.get(Calendar.DAY_OF_MONTH));
                                                }
                                            }
                                        }
                                    }
                                });
                                Button btnCancle = v.findViewById(R.id.btnCancle);
                                btnCancle.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        bottomDialog.dismiss();
                                    }
                                });
                                Button btnOk = v.findViewById(R.id.btnOk);
                                btnOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Zero-pads month and day, so year 1990, month 3, day 7
                                        // becomes "1990/03/07". Only the label changes here;
                                        // nothing is saved until updateUserInfo runs.
                                        tvValueAge.setText(wheelPicker.getCurrentYear() + "/" + String.format("%02d", wheelPicker.getCurrentMonth()) + "/" + String.format("%02d", wheelPicker.getCurrentDay()));
                                        bottomDialog.dismiss();
                                    }
                                });
                            }
                        }).setDimAmount(0.1f)
                        .setHeight(DisplayUtil.dip2px(activity, 220))
                        .show();
            }
        });


        rlzz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final BottomDialog bottomDialog = BottomDialog.create(getSupportFragmentManager());
                bottomDialog.setLayoutRes(R.layout.dialog_number_picker)
                        .setViewListener(new BottomDialog.ViewListener() {
                            // The inclusive range of the height wheel in centimetres: 110 to 210,
                            // which gives 101 entries.
                            int start = 110;
                            int end = 210;

                            @Override
                            public void bindView(View v) {
                                final WheelPicker wheelPicker = v.findViewById(R.id.wheel_time_picker_hour);
                                List<String> data = new ArrayList<>();
                                // Entry i holds the value start + i, so a value's wheel position
                                // is value minus start.
                                for (int i = start; i < end + 1; i++) {
                                    data.add(String.valueOf(i));
                                }
                                wheelPicker.setData(data);
                                // Opens on defaultHeight rather than on the shown height: 165 -
                                // 110 gives position 55.
                                wheelPicker.setSelectedItemPosition(defaultHeight - start);
                                Button btnCancle = v.findViewById(R.id.btnCancle);
                                btnCancle.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        bottomDialog.dismiss();
                                    }
                                });
                                Button btnOk = v.findViewById(R.id.btnOk);
                                btnOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Reads the chosen entry by its wheel position, so data
                                        // must stay in the same order it was fed to the wheel.
                                        tvValuezz.setText(data.get(wheelPicker.getCurrentItemPosition()) + "CM");
                                        bottomDialog.dismiss();
                                    }
                                });
                            }
                        }).setDimAmount(0.1f)
                        .setHeight(DisplayUtil.dip2px(activity, 220))
                        .show();
            }
        });
        //腹部周长
        abdominaltz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final BottomDialog bottomDialog = BottomDialog.create(getSupportFragmentManager());
                bottomDialog.setLayoutRes(R.layout.dialog_number_picker)
                        .setViewListener(new BottomDialog.ViewListener() {
                            // The abdominal wheel covers 60 to 180 inclusive, which gives 121
                            // entries. defaultAbdominal 80 opens it at position 20.
                            int start = 60;
                            int end = 180;

                            @Override
                            public void bindView(View v) {
                                final WheelPicker wheelPicker = v.findViewById(R.id.wheel_time_picker_hour);
                                List<String> data = new ArrayList<>();
                                for (int i = start; i < end + 1; i++) {
                                    data.add(String.valueOf(i));
                                }
                                wheelPicker.setData(data);
                                wheelPicker.setSelectedItemPosition(defaultAbdominal - start);
                                Button btnCancle = v.findViewById(R.id.btnCancle);
                                btnCancle.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        bottomDialog.dismiss();
                                    }
                                });
                                Button btnOk = v.findViewById(R.id.btnOk);
                                btnOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Stored with a "CM" suffix, because updateUserInfo cuts
                                        // the text at the first "C" to get the number.
                                        abdominal_tvValue.setText(data.get(wheelPicker.getCurrentItemPosition()) + "CM");
                                        bottomDialog.dismiss();
                                    }
                                });
                            }
                        }).setDimAmount(0.1f)
                        .setHeight(DisplayUtil.dip2px(activity, 220))
                        .show();
            }
        });
        rltz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final BottomDialog bottomDialog = BottomDialog.create(getSupportFragmentManager());
                bottomDialog.setLayoutRes(R.layout.dialog_tz_picker)
                        .setViewListener(new BottomDialog.ViewListener() {
                            // The weight wheel covers 30 to 120 inclusive, which gives 91 entries.
                            // defaultWeight 60 opens it at position 30.
                            int start = 30;
                            int end = 120;

                            @Override
                            public void bindView(View v) {
                                final WheelPicker wheelPicker = v.findViewById(R.id.wheel_time_picker_hour);
                                List<String> data = new ArrayList<>();
                                for (int i = start; i < end + 1; i++) {
                                    data.add(String.valueOf(i));
                                }
                                wheelPicker.setData(data);
                                wheelPicker.setSelectedItemPosition(defaultWeight - start);
                                Button btnCancle = v.findViewById(R.id.btnCancle);
                                btnCancle.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        bottomDialog.dismiss();
                                    }
                                });
                                Button btnOk = v.findViewById(R.id.btnOk);
                                btnOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The "KG" suffix is the marker that updateUserInfo
                                        // searches for with indexOf("K") when it extracts the
                                        // weight.
                                        tvValuetz.setText(data.get(wheelPicker.getCurrentItemPosition()) + "KG");
                                        bottomDialog.dismiss();
                                    }
                                });
                            }
                        }).setDimAmount(0.1f)
                        .setHeight(DisplayUtil.dip2px(activity, 220))
                        .show();
            }
        });

        childbirthtz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final BottomDialog bottomDialog = BottomDialog.create(getSupportFragmentManager());
                bottomDialog.setLayoutRes(R.layout.dialog_date_picker)
                        .setViewListener(new BottomDialog.ViewListener() {
                            @Override
                            public void bindView(View v) {
                                // Set up the same way as the birthday picker: range 1900 to the
                                // current year, opening on 1990-01-01, and clamped to today.
                                final WheelDatePickerV1 wheelPicker = v.findViewById(R.id.wheel_date_picker);
                                wheelPicker.setAtmospheric(true);
                                wheelPicker.setCurved(true);
                                wheelPicker.setYearStart(1900);
                                wheelPicker.setYearEnd(calendar.get(Calendar.YEAR));
                                wheelPicker.setSelectedYear(1990);
                                wheelPicker.setSelectedMonth(1);
                                wheelPicker.setSelectedDay(1);
                                wheelPicker.setSelectedItemTextColor(Color.BLACK);
                                wheelPicker.setItemTextColor(Color.parseColor("#686868"));
                                Button btnCancle = v.findViewById(R.id.btnCancle);
                                wheelPicker.setOnDateSelectedListener(new WheelDatePickerV1.OnDateSelectedListener() {
                                    @Override
                                    public void onDateSelected(WheelDatePickerV1 picker, Date date) {
                                        Calendar c = Calendar.getInstance();
                                        c.setTime(date);
                                        int year = c.get(Calendar.YEAR); // 所选年份
                                        int month = c.get(Calendar.MONTH) + 1;// 所选月份
                                        int day = c.get(Calendar.DAY_OF_MONTH);// 所选日期
                                        if (year == calendar.get(Calendar.YEAR)) {
                                            if (month >= calendar.get(Calendar.MONTH) + 1) {
                                                wheelPicker.setSelectedMonth(calendar.get(Calendar.MONTH) + 1);
                                                if (day >= calendar.get(Calendar.DAY_OF_MONTH)) {
                                                    wheelPicker.setSelectedDay(calendar.get(Calendar.DAY_OF_MONTH));
                                                }
                                            }
                                        }
                                    }
                                });
                                btnCancle.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        bottomDialog.dismiss();
                                    }
                                });
                                Button btnOk = v.findViewById(R.id.btnOk);
                                btnOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The result uses the same "yyyy/MM/dd"-style padding as
                                        // the birthday and goes into childbirth_tvValue, which is
                                        // later sent and cached as attr2.
                                        childbirth_tvValue.setText(wheelPicker.getCurrentYear() + "/" + String.format("%02d", wheelPicker.getCurrentMonth()) + "/" + String.format("%02d", wheelPicker.getCurrentDay()));
                                        bottomDialog.dismiss();
                                    }
                                });
                            }
                        }).setDimAmount(0.1f)
                        .setHeight(DisplayUtil.dip2px(activity, 220))
                        .show();
            }
        });

    }

    /**
     * Initial wheel selections for the three number pickers. Each must lie inside its picker's
     * start to end range to map to a valid position.
     */
    int defaultHeight = 165;
    int defaultWeight = 60;
    int defaultAbdominal = 80;

    /**
     * Uploads all five values only when none of the labels is empty. It returns silently on the
     * first empty one, so a partly filled profile is never sent.
     */
    private void updateUserInfo() {
        if (TextUtils.isEmpty(abdominal_tvValue.getText().toString())) {
            return;
        }
        if (TextUtils.isEmpty(childbirth_tvValue.getText().toString())) {
            return;
        }
        if (TextUtils.isEmpty(tvValueAge.getText().toString())) {
            return;
        }
        if (TextUtils.isEmpty(tvValuezz.getText().toString())) {
            return;
        }
        if (TextUtils.isEmpty(tvValuetz.getText().toString())) {
            return;
        }
        // The arguments are, in order: birthday, height, weight, abdominal value and the second
        // date. Units are stripped by cutting at the first "C" or "K", so "165CM" becomes "165"
        // and "60KG" becomes "60". This requires every label to contain its suffix.
        UserInfoApi.updateInfo(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    JSONObject object = new JSONObject(s);
                    String code = object.optString("resultCode");
                    // Only a resultCode of "200" counts as success. Any other code, a body that is
                    // not JSON, or a transport error shows the same failure toast and leaves User
                    // unchanged.
                    if ("200".equals(code)) {
                        // The current tokens are re-cached under unprefixed keys, separately from
                        // the userId-prefixed refresh token that logout clears.
                        ACache.get(activity).put("access_token", User.access_token);
                        ACache.get(activity).put("refresh_token", User.refresh_token);
                        User.birsday = tvValueAge.getText().toString();
                        User.attr2 = childbirth_tvValue.getText().toString();
                        // The same suffix-cutting as the request arguments, now stored back into
                        // User. Weight is parsed to an int, so "60KG" becomes 60.
                        User.height = tvValuezz.getText().toString().substring(0, tvValuezz.getText().toString().indexOf("C"));
                        User.attr1 = abdominal_tvValue.getText().toString().substring(0, abdominal_tvValue.getText().toString().indexOf("C"));
                        User.weight = Integer.parseInt(tvValuetz.getText().toString().substring(0, tvValuetz.getText().toString().indexOf("K")));

                        // The profile values are cached under keys prefixed with userId, which
                        // keeps them separate for each account on the same device. Weight, attr1
                        // and attr2 are converted to strings first.
                        ACache.get(activity).put(User.userId+"sex", User.sex);
                        ACache.get(activity).put(User.userId+"birsday", User.birsday);
                        ACache.get(activity).put(User.userId+"height", User.height);
                        ACache.get(activity).put(User.userId+"weight", User.weight + "");
                        ACache.get(activity).put(User.userId+"attr1", User.attr1 + "");
                        ACache.get(activity).put(User.userId+"attr2", User.attr2 + "");

                    } else {
                        ToastUitl.showToast(activity, "提交失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.show(activity, "提交失败", Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtils.show(activity, "提交失败", Toast.LENGTH_SHORT);

            }
        }, tvValueAge.getText().toString(), tvValuezz.getText().toString().substring(0, tvValuezz.getText().toString().indexOf("C")), tvValuetz.getText().toString().substring(0, tvValuetz.getText().toString().indexOf("K")), abdominal_tvValue.getText().toString().substring(0, abdominal_tvValue.getText().toString().indexOf("C")), childbirth_tvValue.getText().toString());
    }

    @Override
    protected boolean isShowTitleBar() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down of Back is consumed here. It saves the profile like the back icon does
        // and returns true, so the default Back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            updateUserInfo();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A Handler bound to the Looper it is given. Its handleMessage does nothing with any message
     * it receives.
     */
    static class MyHandler extends Handler {
        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

        }
    }
}
