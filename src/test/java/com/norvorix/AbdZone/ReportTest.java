/*
 * Drives the training report screen end to end. It opens TrainingReportActivity with fixed
 * intensity and time extras and checks the labels it shows. It then watches the test back end for
 * the uploaded report and for the rating sent from the appraise sheet. The second case runs
 * without a login and expects no rating to reach the back end.
 */
package com.norvorix.AbdZone;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norvorix.AbdZone.model.User;
import com.norvorix.AbdZone.ui.TrainingReportActivity;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ReportTest extends AppTestBase {

    private TrainingReportActivity open() {
        // Extras current 5 and current1 7 are the two intensity levels, and trainTime is 65000 ms;
        // 65 s is 1 min 5 s, so the checks below expect "01:05".
        Intent intent = new Intent(app, TrainingReportActivity.class)
                .putExtra("current", 5).putExtra("current1", 7).putExtra("trainTime", 65000L);
        return launch(TrainingReportActivity.class, intent);
    }

    /**
     * Opens the rating sheet from the appraise button, picks one radio option, types the text and
     * submits, then calls idle() before returning so the caller's checks come after the submit.
     */
    private void rate(TrainingReportActivity report, int option, String text) {
        report.findViewById(R.id.appraise_btn).performClick();
        View sheet = sheet(report);
        ((RadioButton) sheet.findViewById(option)).setChecked(true);
        ((EditText) sheet.findViewById(R.id.et)).setText(text);
        sheet.findViewById(R.id.btnLogin).performClick();
        idle();
    }

    @Test
    public void reportIsShownUploadedAndRated() {
        loginOnServer("13700137000");
        TrainingReportActivity report = open();
        // The levels cross over here: current1 (7) is expected on the rectus abdominis label and
        // current (5) on the other one, while the upload below sends current as level1 and
        // current1 as level2.
        assertEquals("level7", ((TextView) report.findViewById(R.id.rectus_abdominis_tv)).getText().toString());
        assertEquals("level5", ((TextView) report.findViewById(R.id.abdominis_muscle_tv)).getText().toString());
        assertEquals("01:05", ((TextView) report.findViewById(R.id.time_tv)).getText().toString());
        // The first stored report is expected under id "1". The rating later names that id as its
        // trainingId, so the report has to be in before the rating.
        waitFor(() -> server.report("1") != null);
        Map<String, Object> uploaded = server.report("1");
        assertEquals("5", uploaded.get("level1"));
        assertEquals("7", uploaded.get("level2"));
        assertEquals("01:05", uploaded.get("trainTime"));
        assertEquals(User.userId, uploaded.get("userId"));
        idle();
        rate(report, R.id.bmy, "有点麻");
        waitFor(() -> !server.comments().isEmpty());
        Map<String, Object> comment = server.comments().get(0);
        // Option bmy is expected to go out as commentRank "2".
        assertEquals("2", comment.get("commentRank"));
        assertEquals("有点麻", comment.get("commentText"));
        assertEquals("1", comment.get("trainingId"));
    }

    @Test
    public void ratingWaitsForTheUploadedReport() throws Exception {
        // not logged in: the back end keeps no report and gives no id
        TrainingReportActivity report = open();
        Thread.sleep(300);
        idle();
        rate(report, R.id.zyy, "");
        Thread.sleep(300);
        idle();
        // With no login no report id comes back, so the rating must not produce any comment at
        // all.
        assertTrue(server.comments().isEmpty());
    }
}
