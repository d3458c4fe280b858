/*
 * Shows the summary of a finished training session and lets the user rate it. onCreate reads two
 * level numbers and a duration from the launching Intent, displays them, and immediately posts
 * them through UploadTrainingReportApi. The id from the reply's resultData is kept in the id
 * field. The rating button opens a bottom dialog whose submit handler sends the chosen score and
 * text through CommitApi.commont using that id, so a rating can only be sent after the upload
 * reply has arrived.
 */
package com.norvorix.AbdZone.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.norvorix.AbdZone.BaseBusinessActivity;
import com.norvorix.AbdZone.R;
import com.norvorix.AbdZone.api.UploadTrainingReportApi;
import com.norvorix.AbdZone.util.TimeUtil;
import com.jaeger.library.StatusBarUtil;
import com.lzy.okgo.callback.StringCallback;
import com.calnovo.baselibrary.util.DisplayUtil;
import com.calnovo.baselibrary.view.OnSmartClickListener;

import me.shaohui.bottomdialog.BottomDialog;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 训练报告*/
public class TrainingReportActivity extends BaseBusinessActivity {
    private TextView time_tv;
    private TextView rectus_abdominis_tv;
    private TextView abdominis_muscle_tv;
    private ImageView ivLeft1;
    /**
     * Level shown in rectus_abdominis_tv, read from the "current1" extra with a default of 0.
     */
    private int current1;
    /**
     * Level shown in abdominis_muscle_tv and passed as the first level argument of the upload,
     * read from the "current" extra with a default of 0.
     */
    private int current;
    /**
     * Stays null until the upload reply supplies resultData.id. It is written by the network
     * callback and read by the rating submit handler, which sends nothing while it is null or
     * empty.
     */
    String id=null;
    /**
     * Session length from the "trainTime" extra. TimeUtil.toMinutesSeconds formats it both for the
     * screen and for the upload.
     */
    private long trainTime;
    private Button appraiseBtn;

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTranslucent(this, 0);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pans the window instead of resizing it when the keyboard opens for the rating text field
        // in the dialog.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_training_report);
        appraiseBtn = (Button) findViewById(R.id.appraise_btn);
        appraiseBtn.setOnClickListener(new OnSmartClickListener() {
            @Override
            public void onSmartClick(View v) {
                // A new dialog is built on each tap. It is final so the inner submit listener can
                // dismiss it.
                final   BottomDialog             bottomDialog= BottomDialog.create(getSupportFragmentManager());
                bottomDialog.setLayoutRes(R.layout.dialog_sex1).
                        setViewListener(new BottomDialog.ViewListener() {
                            @Override
                            public void bindView(View v) {
                                RadioGroup rg= (RadioGroup) v.findViewById(R.id.rg);
                                RadioButton my= (RadioButton) v.findViewById(R.id.my);
                                RadioButton bmy= (RadioButton) v.findViewById(R.id.bmy);
                                RadioButton zyy= (RadioButton) v.findViewById(R.id.zyy);
                                final EditText et= (EditText) v.findViewById(R.id.et);
                                Button btnLogin= (Button) v.findViewById(R.id.btnLogin);
                                btnLogin.setOnClickListener(new OnSmartClickListener() {
                                    @Override
                                    public void onSmartClick(View v) {
                                        bottomDialog.dismiss();
                                        // The default "3" covers the case where no option is
                                        // checked. Each branch below overrides it; for example,
                                        // checking bmy sends "2".
                                        String pl="3";
                                        if (rg.getCheckedRadioButtonId()==R.id.my){
                                            pl="3";
                                        }
                                        if (rg.getCheckedRadioButtonId()==R.id.bmy){
                                            pl="2";
                                        }
                                        if (rg.getCheckedRadioButtonId()==R.id.zyy){
                                            pl="1";
                                        }
                                        String content=et.getText().toString();
                                        // Without an id from the upload reply, the dialog still
                                        // closes but nothing is sent and no message is shown.
                                        if (!TextUtils.isEmpty(id))
                                        CommitApi.commont(new StringCallback() {
                                                              @Override
                                                              public void onSuccess(String s, Call call, Response response) {
                                                                  Toast.makeText(activity,"评价成功",Toast.LENGTH_SHORT).show();
                                                              }
                                                          }
                                                ,pl,content,id,"3");
                                    }
                                });

                            }
                        }).setDimAmount(0.1f)
                        .setHeight(DisplayUtil.dip2px(TrainingReportActivity.this, 310)).show();
            }
        });
        // Missing extras fall back to 0, so the screen then shows "level0" and the upload sends
        // "0".
        current1 = getIntent().getIntExtra("current1", 0);
        current = getIntent().getIntExtra("current", 0);
        trainTime = getIntent().getLongExtra("trainTime", 0);
        StatusBarUtil.setTranslucentForImageViewInFragment(this, 0, null);
        time_tv = (TextView) findViewById(R.id.time_tv);
        rectus_abdominis_tv = (TextView) findViewById(R.id.rectus_abdominis_tv);
        abdominis_muscle_tv = (TextView) findViewById(R.id.abdominis_muscle_tv);
        ivLeft1 = (ImageView) findViewById(R.id.ivLeft1);
        ivLeft1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrainingReportActivity.this.finish();
            }
        });
        rectus_abdominis_tv.setText("level" + current1);
        abdominis_muscle_tv.setText("level" + current);
        time_tv.setText(TimeUtil.toMinutesSeconds(trainTime));

        // Runs on every onCreate, so each new instance of this screen posts the report again. The
        // arguments are current, current1, then the formatted time, which is the reverse of the
        // display order above.
        UploadTrainingReportApi.uploadTrainingReport(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    JSONObject resultData = jsonObject.optJSONObject("resultData");
                    if (resultData != null) {
                        // optString returns an empty string when the key is absent. The rating
                        // handler's TextUtils.isEmpty check treats that the same as null.
                        id = resultData.optString("id");
                    }
                } catch (JSONException e) {
                    // A malformed reply leaves id null, so later ratings are not sent.
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // Upload failures only reach the default handler, and id stays null.
                super.onError(call, response, e);
            }
        }, String.valueOf(current), String.valueOf(current1), TimeUtil.toMinutesSeconds(trainTime));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected boolean isShowTitleBar() {
        // Returns false for the base activity's title-bar hook. The layout's ivLeft1 acts as the
        // back control and finishes the activity.
        return false;
    }
}
