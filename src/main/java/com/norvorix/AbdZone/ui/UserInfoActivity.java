/*
 * Collects a birthday, height, weight, abdominal measure and a second date through bottom-sheet
 * wheel pickers, and on Next submits them to the server before moving on to CustomCaptureActivity.
 * Each row's click listener builds a fresh BottomDialog whose OK button writes a formatted string
 * such as "1990/01/01", "165CM" or "60KG" back into that row's TextView, and those TextViews hold
 * the choices until Next is pressed. Next checks that every row has been set, copies the values
 * into the static User fields, caches them in ACache under userId-prefixed keys, and calls
 * UserInfoApi.updateInfo. The progress HUD built in onCreate is shown before that call and
 * dismissed by its callbacks. Back sends the user to the home screen instead of closing this
 * screen.
 */
package com.norvorix.AbdZone.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aigestudio.wheelpicker.WheelPicker;
import com.norvorix.AbdZone.BaseBusinessActivity;
import com.norvorix.AbdZone.R;
import com.norvorix.AbdZone.api.LoginApi;
import com.norvorix.AbdZone.api.UserInfoApi;
import com.norvorix.AbdZone.model.User;
import com.norvorix.AbdZone.view.WheelDatePickerV1;
import com.jaeger.library.StatusBarUtil;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.callback.StringCallback;
import com.calnovo.baselibrary.util.ACache;
import com.calnovo.baselibrary.util.DateFormatUtil;
import com.calnovo.baselibrary.util.DisplayUtil;
import com.calnovo.baselibrary.util.ToastUitl;
import com.calnovo.baselibrary.util.ToastUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.shaohui.bottomdialog.BottomDialog;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseBusinessActivity, whose activity field is used below as the Context for toasts,
 * dialog sizing and the next Intent.
 */
public class UserInfoActivity extends BaseBusinessActivity {


    /**
     * Tappable rows: rlAge opens the birthday picker, rlzz the height picker, rltz the weight
     * picker, childbirthtz the second date picker and abdominaltz the abdominal picker.
     */
    private RelativeLayout rlAge;
    private RelativeLayout rlzz;
    private RelativeLayout rltz;
    private RelativeLayout childbirthtz;
    private RelativeLayout abdominaltz;
    /**
     * Value views for those rows; Next parses their text back out, so the "CM" and "KG" suffixes
     * the pickers append must stay in place.
     */
    private TextView tvValueAge;
    private TextView tvValuezz;
    private TextView tvtz;
    private TextView tvValuetz;
    private TextView childbirth_tvValue;
    private TextView abdominal_tvValue;
    private Button btnNext;

    /**
     * Snapshot of the time onCreate ran; both date pickers use its year as their last year and its
     * month and day as the limit they snap back to.
     */
    private Calendar calendar;

    /**
     * Starting wheel values; each picker turns one into a list index by subtracting its list's
     * first value, e.g. 165 - 110 = 55.
     */
    int defaultHeight=165;//默认身高
    int defaultWeight=60;//默认体重
    int defaultAbdominal=80;//默认腹围


    /**
     * Spinner shown while updateInfo is in flight; built once in onCreate and reused for every
     * submit.
     */
    private KProgressHUD kProgressHUD;

    @Override
    protected void setStatusBar() {
        // Alpha 0 makes the status bar fully transparent over the layout.
        StatusBarUtil.setTranslucent(UserInfoActivity.this , 0);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        StatusBarUtil.setTranslucentForImageViewInFragment(this ,0,null);
        // Taken once here, so if the screen stays open past midnight the pickers still limit to
        // the day it was created.
        calendar= Calendar.getInstance();

        rlAge = (RelativeLayout)findViewById(R.id.rlAge);
        abdominaltz = (RelativeLayout)findViewById(R.id.abdominaltz);
        childbirthtz = (RelativeLayout)findViewById(R.id.childbirthtz);
        tvValueAge =(TextView)findViewById(R.id.tvValueAge) ;
        childbirth_tvValue=(TextView)findViewById(R.id.childbirth_tvValue);
        abdominal_tvValue=(TextView)findViewById(R.id.abdominal_tvValue);

        rlzz = (RelativeLayout)findViewById(R.id.rlzz);
        tvValuezz =(TextView)findViewById(R.id.tvValuezz) ;
        btnNext = (Button)findViewById(R.id.btnNext);

        rltz = (RelativeLayout)findViewById(R.id.rltz);
        tvtz = (TextView)findViewById(R.id.tvtz);
        tvValuetz =(TextView)findViewById(R.id.tvValuetz);

        // Each tap creates a new BottomDialog, so the picker always reopens at 1990/01/01 rather
        // than at the last chosen date.
        rlAge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is 220dp tall with a 0.1 dim; bindView wires the picker and both
                // buttons each time the layout is inflated.
                BottomDialog bottomDialog = BottomDialog.create(getSupportFragmentManager());
                bottomDialog.setLayoutRes(R.layout.dialog_date_picker)
                .setViewListener(new BottomDialog.ViewListener() {
                    @Override
                    public void bindView(View v) {
                        final WheelDatePickerV1 wheelPicker = (WheelDatePickerV1) v.findViewById(R.id.wheel_date_picker);
                        wheelPicker.setAtmospheric(true);
                        wheelPicker.setCurved(true);
                        wheelPicker.setYearStart(1900);//开始年
                        wheelPicker.setYearEnd(calendar.get(Calendar.YEAR));//结束年
                        wheelPicker.setSelectedYear(1990);//初始化时显示的年份
                        wheelPicker.setSelectedMonth(1);
                        wheelPicker.setSelectedDay(1);
                        wheelPicker.setSelectedItemTextColor(Color.parseColor("#000000"));
                        wheelPicker.setItemTextColor(Color.parseColor("#686868"));

                        Button  btnCancle= (Button) v.findViewById(R.id.btnCancle);
                        // Fires as the wheels settle; only the current year needs checking,
                        // because earlier years hold no future dates and later years are not on
                        // the wheel.
                        wheelPicker.setOnDateSelectedListener(new WheelDatePickerV1.OnDateSelectedListener() {
                            @Override
                            public void onDateSelected(WheelDatePickerV1 picker, Date date) {
                                // The picked Date goes through a new Calendar so its year, month
                                // and day can be compared field by field with the snapshot.
                                Calendar c=Calendar.getInstance();
                                c.setTime(date);
                                int currentYear = c.get(Calendar.YEAR);
                                int currentMonth = c.get(Calendar.MONTH)+1;
                                int currentDay =c.get(Calendar.DATE);

                                //滚动时 选择 未来时间，月份和日时 滚动到当前时间
                                if(currentYear==calendar.get(Calendar.YEAR))
                                {
                                    // Calendar.MONTH counts from zero, so one is added to compare
                                    // it with the picker's months, which count from one. When the
                                    // current year is selected at or past this month, the month
                                    // wheel snaps back to the current month, and a day at or past
                                    // today's snaps back to today.
                                    if(currentMonth>=(calendar.get(Calendar.MONTH)+1)  )
                                    {
                                        wheelPicker.setSelectedMonth( calendar.get(Calendar.MONTH)+1);
                                    }
                                    // Example with today as month 6, day 15: picking month 8 day
                                    // 20 moves the wheels to month 6 day 15; month 8 day 3 moves
                                    // only the month and leaves day 3; month 5 changes nothing.
                                    if(currentMonth>=(calendar.get(Calendar.MONTH)+1) && currentDay>= calendar.get(Calendar.DATE) )
                                    {
                                        wheelPicker.setSelectedDay( calendar.get(Calendar.DATE) );
                                    }
                                }

                            }
                        });
                        btnCancle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancel closes the sheet without touching the row, so it keeps
                                // any earlier value or its prompt.
                                bottomDialog.dismiss();
                            }
                        });
                        Button  btnOk= (Button) v.findViewById(R.id.btnOk);
                        btnOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Builds year/month/day with month and day padded to two digits,
                                // e.g. 1990/01/01; Next later parses this string back into a Date
                                // to work out the age.
                                String str=wheelPicker.getCurrentYear()+"/" + String.format("%02d", wheelPicker.getCurrentMonth())+ "/"+String.format("%02d", wheelPicker.getCurrentDay());
                                tvValueAge.setText(str);
                                bottomDialog.dismiss();

                            }
                        });

                    }
                })
                .setDimAmount(0.1f).setHeight( DisplayUtil.dip2px(activity,220)  )
                .show();
            }
        });

        // Height picker: a plain string wheel in a 220dp sheet, rebuilt on every tap.
        rlzz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomDialog bottomDialog = BottomDialog.create(getSupportFragmentManager());
                bottomDialog.setLayoutRes(R.layout.dialog_number_picker)
                        .setViewListener(new BottomDialog.ViewListener() {
                            @Override
                            public void bindView(View v) {
                                WheelPicker wheelPicker = (WheelPicker) v.findViewById(R.id.wheel_time_picker_hour);
                                final List<String> data = new ArrayList<String>();
                                // Heights 110 to 210 inclusive, 101 entries, so a list index is
                                // the height minus 110.
                                for (int i = 110; i < 211; i++) {
                                    data.add(String.valueOf(i));
                                }
                                wheelPicker.setData(data);
                                // setSelectedItemPosition takes an index, not a value, which is
                                // why the list's first value is subtracted.
                                wheelPicker.setSelectedItemPosition(defaultHeight-110);//设置默认选中值

                                Button btnCancle = (Button) v.findViewById(R.id.btnCancle);
                                btnCancle.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        bottomDialog.dismiss();
                                    }
                                });
                                Button btnOk = (Button) v.findViewById(R.id.btnOk);
                                btnOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Appends "CM"; Next and the success callback cut the
                                        // number back out by taking everything before the first
                                        // "C".
                                        tvValuezz.setText(data.get(wheelPicker.getCurrentItemPosition()) + "CM");
                                        bottomDialog.dismiss();
                                    }
                                });

                            }
                        })
                        .setDimAmount(0.1f).setHeight( DisplayUtil.dip2px(activity,220)  )
                        .show();

            }
        });

        // Abdominal picker, built the same way as the height picker over its own range.
        abdominaltz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomDialog bottomDialog = BottomDialog.create(getSupportFragmentManager());
                bottomDialog.setLayoutRes(R.layout.dialog_number_picker)
                        .setViewListener(new BottomDialog.ViewListener() {
                            @Override
                            public void bindView(View v) {
                                WheelPicker wheelPicker = (WheelPicker) v.findViewById(R.id.wheel_time_picker_hour);
                                final List<String> data = new ArrayList<String>();
                                // Values 60 to 180 inclusive, 121 entries; the default 80 sits at
                                // index 80 - 60 = 20.
                                for (int i = 60; i < 181; i++) {
                                    data.add(String.valueOf(i));
                                }
                                wheelPicker.setData(data);
                                wheelPicker.setSelectedItemPosition(defaultAbdominal-60);//设置默认选中值

                                Button btnCancle = (Button) v.findViewById(R.id.btnCancle);
                                btnCancle.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        bottomDialog.dismiss();
                                    }
                                });
                                Button btnOk = (Button) v.findViewById(R.id.btnOk);
                                btnOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                       // Same "CM" suffix as height, stripped the same way when
                                       // Next reads it into User.attr1.
                                       abdominal_tvValue.setText(data.get(wheelPicker.getCurrentItemPosition()) + "CM");
                                        bottomDialog.dismiss();
                                    }
                                });

                            }
                        })
                        .setDimAmount(0.1f).setHeight( DisplayUtil.dip2px(activity,220)  )
                        .show();

            }
        });

        rltz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomDialog bottomDialog = BottomDialog.create(getSupportFragmentManager());
                // Uses dialog_tz_picker, but only its wheel_time_picker_hour wheel is read.
                bottomDialog.setLayoutRes(R.layout.dialog_tz_picker)
                        .setViewListener(new BottomDialog.ViewListener() {
                            @Override
                            public void bindView(View v) {
                              WheelPicker  wheelWeight= (WheelPicker) v.findViewById(R.id.wheel_time_picker_hour);


                                final List<String> data = new ArrayList<String>();
                                // Weights 30 to 120 inclusive, 91 entries; index = weight - 30, so
                                // 60 is at index 30.
                                for (int i = 30; i < 121; i++) {
                                    data.add(String.valueOf(i));
                                }
                                wheelWeight.setData(data);
                                wheelWeight.setSelectedItemPosition(defaultWeight-30);//设置   默认选中值   60

                                Button btnCancle = (Button) v.findViewById(R.id.btnCancle);
                                btnCancle.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        bottomDialog.dismiss();
                                    }
                                });
                                Button btnOk = (Button) v.findViewById(R.id.btnOk);
                                btnOk.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // The "KG" suffix matters: Next parses the text before the
                                        // first "K" as an int, so "60KG" gives 60.
                                        tvValuetz.setText(data.get(wheelWeight.getCurrentItemPosition()) + "KG");

                                        bottomDialog.dismiss();
                                    }
                                });
                            }
                        })
                        .setDimAmount(0.1f).setHeight( DisplayUtil.dip2px(activity,220)  )
                        .show();
            }
        });

        childbirthtz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same wheel setup as the birthday picker, so this date also ranges from 1900 up
                // to the snapshot day and opens at 1990/01/01.
                BottomDialog bottomDialog = BottomDialog.create(getSupportFragmentManager());
                bottomDialog.setLayoutRes(R.layout.dialog_date_picker)
                        .setViewListener(new BottomDialog.ViewListener() {
                            @Override
                            public void bindView(View v) {
                                final WheelDatePickerV1 wheelPicker = (WheelDatePickerV1) v.findViewById(R.id.wheel_date_picker);
                                wheelPicker.setAtmospheric(true);
                                wheelPicker.setCurved(true);
                                wheelPicker.setYearStart(1900);//开始年
                                wheelPicker.setYearEnd(calendar.get(Calendar.YEAR));//结束年
                                wheelPicker.setSelectedYear(1990);//初始化时显示的年份
                                wheelPicker.setSelectedMonth(1);
                                wheelPicker.setSelectedDay(1);
                                wheelPicker.setSelectedItemTextColor(Color.parseColor("#000000"));
                                wheelPicker.setItemTextColor(Color.parseColor("#686868"));

                                wheelPicker.setOnDateSelectedListener(new WheelDatePickerV1.OnDateSelectedListener() {
                                    @Override
                                    public void onDateSelected(WheelDatePickerV1 picker, Date date) {
                                        Calendar c=Calendar.getInstance();
                                        c.setTime(date);
                                        int currentYear = c.get(Calendar.YEAR);
                                        int currentMonth = c.get(Calendar.MONTH)+1;
                                        int currentDay =c.get(Calendar.DATE);
                                        //滚动时 选择 未来时间，月份和日时 滚动到当前时间
                                        if(currentYear==calendar.get(Calendar.YEAR))
                                        {
                                            // Calendar.MONTH counts from zero, so one is added
                                            // before comparing it with the picker's months, which
                                            // count from one. Only a day at or past today's in this
                                            // month or a later one snaps back to today.
                                            if(currentMonth>=(calendar.get(Calendar.MONTH)+1)  )
                                            {
                                                wheelPicker.setSelectedMonth( calendar.get(Calendar.MONTH)+1);
                                            }
                                            if(currentMonth>=(calendar.get(Calendar.MONTH)+1) && currentDay>= calendar.get(Calendar.DATE) )
                                            {
                                                wheelPicker.setSelectedDay( calendar.get(Calendar.DATE) );
                                            }
                                        }
                                    }
                                });
                                Button  btnCancle= (Button) v.findViewById(R.id.btnCancle);
                                btnCancle.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        bottomDialog.dismiss();
                                    }
                                });
                                Button  btnOk= (Button) v.findViewById(R.id.btnOk);
                                btnOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Same padded year/month/day format as the birthday; this
                                        // string is stored as User.attr2 and sent unchanged.
                                        String str=wheelPicker.getCurrentYear()+"/" + String.format("%02d", wheelPicker.getCurrentMonth())+ "/"+String.format("%02d", wheelPicker.getCurrentDay());
                                        childbirth_tvValue.setText(str);
                                        bottomDialog.dismiss();
                                    }
                                });
                            }
                        })
                        .setDimAmount(0.1f).setHeight( DisplayUtil.dip2px(activity,220)  )
                        .show();

            }
        });
        //信息加载框
        kProgressHUD=  KProgressHUD.create(this)
        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
        .setLabel("信息提交中...")
        .setCancellable(true)
        .setAnimationSpeed(2)
                .setWindowColor( Color.parseColor("#7f000000") )
                .setDimAmount(0.5f);


        // Checks the rows in screen order and stops at the first whose text still equals the
        // prompt string, with a toast for that field; nothing is parsed or sent until all five
        // hold a picked value.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              if ("请选择".equals(tvValueAge.getText().toString())){
                  ToastUtils.show(activity , "请选择生日" , Toast.LENGTH_SHORT );
                  return;
              }else if ("请选择".equals(tvValuezz.getText().toString())){
                  ToastUtils.show(activity , "请选择身高" , Toast.LENGTH_SHORT );
                  return;
              }else if ("请选择".equals(tvValuetz.getText().toString())){
                  ToastUtils.show(activity , "请选择体重" , Toast.LENGTH_SHORT );
                  return;
              }else if ("请选择".equals(abdominal_tvValue.getText().toString())){
                  ToastUtils.show(activity , "请选择腹围" , Toast.LENGTH_SHORT );
                  return;
              } else if ("请选择".equals(childbirth_tvValue.getText().toString())){
                    ToastUtils.show(activity , "请选择生产日期" , Toast.LENGTH_SHORT );
                    return;
                }

                // Shown before any parsing; the request's callbacks are what dismiss it.
                kProgressHUD.show();
                // User.sex is set to a fixed value here; no row on this screen picks it.
                User.sex="女";
                User.birsday = tvValueAge.getText().toString();
                User.attr2=childbirth_tvValue.getText().toString();
                try {
                    // If the birthday string fails to parse, only the stack trace is printed and
                    // User.age keeps whatever value it held before.
                    User.age=  LoginApi.getAge(DateFormatUtil.df.parse(User.birsday) );//获得当前年龄
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // userId is read from ACache and prefixes every per-user key written below, e.g.
                // userId followed by "weight".
                User.userId = ACache.get(UserInfoActivity.this).getAsString("userId");
                // Strips the unit: for "165CM", indexOf("C") is 3 and substring(0, 3) gives "165".
                User.height = tvValuezz.getText().toString().substring(0,tvValuezz.getText().toString().indexOf("C"));//身高
                // Weight is held as an int, so the text before "K" is parsed; "60KG" yields 60.
                User.weight = Integer.parseInt(tvValuetz.getText().toString().substring(0,tvValuetz.getText().toString().indexOf("K")));//体重
                User.attr1=abdominal_tvValue.getText().toString().substring(0,abdominal_tvValue.getText().toString().indexOf("C"));
                // Weight and age are cached as strings with no check; the fields below are cached
                // only when non-empty.
                ACache.get(UserInfoActivity.this).put(User.userId+"weight",""+User.weight);
                ACache.get(UserInfoActivity.this).put(User.userId+"age",""+User.age);


                if (!TextUtils.isEmpty(User.sex)) {
                    ACache.get(UserInfoActivity.this).put(User.userId + "sex", User.sex);
                }
                if (!TextUtils.isEmpty(User.height)) {
                    ACache.get(UserInfoActivity.this).put(User.userId + "height", User.height);
                }
                if (!TextUtils.isEmpty(User.birsday)) {
                    ACache.get(UserInfoActivity.this).put(User.userId + "birsday", User.birsday);
                }
                if (!TextUtils.isEmpty(User.attr2)) {
                    ACache.get(UserInfoActivity.this).put(User.userId + "attr2", User.attr2);
                }
                if (!TextUtils.isEmpty(User.attr1)) {
                    ACache.get(UserInfoActivity.this).put(User.userId + "attr1", User.attr1);
                }

                // The values are cached before the request, so a failed submit still leaves them
                // in ACache; updateInfo receives birthday, height, weight as a string, attr1 and
                // attr2 in that order.
                UserInfoApi.updateInfo(new StringCallback(){
                                              @Override
                                              public void onSuccess(String s, Call call, Response response) {
                                                  // Dismissed before parsing so the spinner goes away
                                                  // whatever the reply holds.
                                                  kProgressHUD.dismiss();
                                                  try {
                                                      JSONObject  jsonObject = new JSONObject(s);
                                                      // optString returns an empty string when resultCode
                                                      // is missing, so such a reply falls to the failure
                                                      // toast instead of throwing.
                                                      String resultCode = jsonObject.optString("resultCode");
                                                      if (resultCode.equals("200")) {
                                                          // Tokens come from the static User fields, which
                                                          // this screen never sets, and are stored both under
                                                          // plain keys and under userId-prefixed keys below.
                                                          ACache.get(UserInfoActivity.this).put("access_token", User.access_token);
                                                          ACache.get(UserInfoActivity.this).put("refresh_token", User.refresh_token);
                                                          // The fields are re-read from the TextViews, which
                                                          // still hold what Next validated, and written to
                                                          // ACache again, this time without the non-empty
                                                          // checks.
                                                          User.birsday = tvValueAge.getText().toString();
                                                          User.attr2=childbirth_tvValue.getText().toString();
                                                            User.height =  tvValuezz.getText().toString().substring(0,tvValuezz.getText().toString().indexOf("C"));
                                                            User.attr1= abdominal_tvValue.getText().toString().substring(0,abdominal_tvValue.getText().toString().indexOf("C"));
                                                            User.weight = Integer.parseInt(tvValuetz.getText().toString().substring(0,tvValuetz.getText().toString().indexOf("K")));

                                                          ACache.get(UserInfoActivity.this).put(User.userId+"sex", User.sex);
                                                          ACache.get(UserInfoActivity.this).put(User.userId+"birsday", User.birsday);
                                                          ACache.get(UserInfoActivity.this).put(User.userId+"height", User.height);
                                                          ACache.get(UserInfoActivity.this).put(User.userId+"weight", ""+User.weight);

                                                          ACache.get(UserInfoActivity.this).put(User.userId+"attr1", ""+User.attr1);
                                                          ACache.get(UserInfoActivity.this).put(User.userId+"attr2", ""+User.attr2);

                                                          ACache.get(UserInfoActivity.this).put(User.userId + "access_token", User.access_token);
                                                          ACache.get(UserInfoActivity.this).put(User.userId + "refresh_token", User.refresh_token);

                                                          // finish() after starting CustomCaptureActivity
                                                          // removes this screen, so Back from the next screen
                                                          // does not return here.
                                                          Intent intent = new Intent(activity, CustomCaptureActivity.class);
                                                          activity.startActivity(intent);
                                                          finish();

                                                      } else {
                                                          ToastUitl.showToast(activity, "提交失败");//提交失败
                                                      }
                                                  } catch (JSONException e) {
                                                      e.printStackTrace();
                                                      ToastUtils.show(activity , "提交失败" , Toast.LENGTH_SHORT );
                                                      // Dismiss runs a second time on this path; the HUD
                                                      // was already dismissed at the top of onSuccess.
                                                      kProgressHUD.dismiss();
                                                  }
                                              }

                                              @Override
                                              public void onError(Call call, Response response, Exception e) {
                                                  super.onError(call, response, e);
                                                  ToastUtils.show(activity , "提交失败" , Toast.LENGTH_SHORT );
                                                  kProgressHUD.dismiss();
                                              }
                                          }
                        , User.birsday
                        , User.height
                        , String.valueOf(User.weight),User.attr1,User.attr2

                );
            }
        });



    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a non-null "data" extra is applied, and it replaces the height row's text verbatim,
        // so Next will cut it at its first "C" like a picker value.
        if(data!=null&&data.getStringExtra("data")!=null) {
            Log.d("debug" , "onActivityResult: "+data.getStringExtra("data"));
            tvValuezz.setText(data.getStringExtra("data"));
        }

    }

    @Override
    protected boolean isShowTitleBar() {
        //自己写标题栏  不显示默认标题栏
        return false;
    }


    /**
     * Does not call super, so Back never finishes this activity; it opens the home screen in a new
     * task and leaves this screen in place until the profile is submitted.
     */
    @Override
    public void onBackPressed() {

        Intent home = new Intent(Intent.ACTION_MAIN);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);
    }
}
