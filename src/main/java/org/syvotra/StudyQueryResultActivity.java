/*
 * Shows one study reservation and lets the user cancel it. init parses the "studyRes" extra into
 * StudyAppt and fills the text views only when parsing produced a value. The cancel button is
 * wired in that same branch, so the cancel path always finds StudyAppt set. Cancelling asks for
 * confirmation in a dialog and then sends a GET carrying the reservation id; a "1" reply returns
 * to StudyQueryActivity.
 */
package org.syvotra;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.syvotra.cls.StudyResultClass;
import org.syvotra.utils.JSONUtils;

public class StudyQueryResultActivity extends Activity {

    private static final String TAG = StudyQueryResultActivity.class.getCanonicalName();
    private ImageButton HomeBackBtn;
    private TextView Title;
    /**
     * Holds the last array element parsed; stays null when the extra is missing, too short, or
     * fails before any element is read.
     */
    private StudyResultClass StudyAppt = null;
    private TextView ApptName = null;
    private TextView IDCardNum = null;
    private TextView TelNum = null;
    private TextView ApptTime = null;
    private TextView StudyTime = null;

    private Button CancelStudyApptBtn = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_query_result);

        init();
    }

    private void init() {
        Title = (TextView) findViewById(R.id.title);
        Title.setText("满分学习预约查询结果");

        // Raw JSON array text forwarded by StudyQueryActivity.parseQueryResult.
        String resStr = getIntent().getStringExtra("studyRes");

        HomeBackBtn = (ImageButton) findViewById(R.id.left_button);
        HomeBackBtn.setOnClickListener(BtnClickListener);

        parseJsonAllNotices(resStr);
        // Nothing to show when the result could not be parsed
        if (StudyAppt == null) {
            return;
        }

        ApptName = (TextView) findViewById(R.id.appt_name);
        ApptName.setText(StudyAppt.getName());

        IDCardNum = (TextView) findViewById(R.id.id_card_num);
        IDCardNum.setText(StudyAppt.getIDCardNum());

        TelNum = (TextView) findViewById(R.id.appt_tel);
        TelNum.setText(StudyAppt.getTelNum());

        ApptTime = (TextView) findViewById(R.id.appt_num);
        ApptTime.setText(StudyAppt.getApptTime());

        StudyTime = (TextView) findViewById(R.id.study_time);
        StudyTime.setText(StudyAppt.getStudyTime());

        // Attached only after the null check above, which is why httpToCancelCurrStudy can call
        // StudyAppt.getApptId without checking StudyAppt itself.
        CancelStudyApptBtn = (Button) findViewById(R.id.cancel_study_btn);
        CancelStudyApptBtn.setOnClickListener(BtnClickListener);
    }

    private void parseJsonAllNotices(String res) {
        // Anything under five characters, such as "[]" with two, counts as failure: a toast is
        // shown, the query screen is reopened and this activity finishes. StudyAppt stays null, so
        // init returns early.
        if (res == null || res.length() < 5) {
            Toast.makeText(StudyQueryResultActivity.this,
                    "获取满分学习预约信息失败", Toast.LENGTH_SHORT).show();

            Intent inten = new Intent(StudyQueryResultActivity.this,
                    StudyQueryActivity.class);
            startActivity(inten);
            finish();
        } else {
            JSONArray jsonObjs;
            try {
                jsonObjs = new JSONArray(res);
                // Every element is parsed and each one replaces StudyAppt, so with several
                // reservations only the last is shown.
                for (int i = 0; i < jsonObjs.length(); i++) {
                    JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
                    // Arguments go to StudyResultClass in the order YYID, KCRQ, YYRQ, XM, SFZMHM,
                    // LXFS.
                    StudyAppt = new StudyResultClass(jsonObj.getString("YYID"),
                            jsonObj.getString("KCRQ"), jsonObj.getString("YYRQ"),
                            jsonObj.getString("XM"), jsonObj.getString("SFZMHM"),
                            jsonObj.getString("LXFS")
                    );
                }
            } catch (Exception e) {
                // Any exception ends the loop, including a missing key or an element that is not
                // an object. Elements parsed before it leave their value in StudyAppt, and if none
                // was parsed it stays null.
                e.printStackTrace();
            }
        }
    }

    private View.OnClickListener BtnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.left_button:
                    intent = new Intent(StudyQueryResultActivity.this,
                            StudyQueryActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case R.id.cancel_study_btn:
                    showExitDialog(StudyQueryResultActivity.this,
                            "您确定取消当前的学习预约吗？");
                    break;
            }
        }
    };

    /**
     * Public and takes its own context. The positive button closes the dialog and then starts the
     * cancel request; the negative button only closes it.
     */
    public void showExitDialog(Context context, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                httpToCancelCurrStudy();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /*
     * Http到取消预约
     */
    private void httpToCancelCurrStudy() {
        HttpUtils http = new HttpUtils();

        // A null id shows a failure toast instead of sending anything.
        String appId = StudyAppt.getApptId();
        if (appId == null) {
            Toast.makeText(StudyQueryResultActivity.this, "满分学习预约失败",
                    Toast.LENGTH_SHORT).show();
        } else {
            // The id is placed into the path by String.format with no encoding.
            http.send(HttpRequest.HttpMethod.GET,
                    String.format("http://203.0.113.10:9000/CarRun.svc/DeleteServation/%s", appId),
                    new RequestCallBack<String>() {

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            Toast.makeText(StudyQueryResultActivity.this,
                                    "网络异常", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            // Only "-1", "4100" and "1" produce a message; any other "value" shows
                            // nothing and keeps this screen. No progress dialog is involved in
                            // this request.
                            String res = JSONUtils.GetValueByColum(
                                    responseInfo.result, "value");

                            if (res.equals("-1")) {
                                Toast.makeText(StudyQueryResultActivity.this, "系统繁忙",
                                        Toast.LENGTH_SHORT).show();
                            } else if (res.equals("4100")) {
                                Toast.makeText(StudyQueryResultActivity.this, "输入参数错误",
                                        Toast.LENGTH_SHORT).show();
                            } else if (res.equals("1")) {
                                Toast.makeText(StudyQueryResultActivity.this,
                                        "取消满分学习预约成功", Toast.LENGTH_SHORT)
                                        .show();
                                // 跳转到学习预约查询界面
                                Intent inten = new Intent(
                                        StudyQueryResultActivity.this,
                                        StudyQueryActivity.class);
                                // On success the query screen opens and this one finishes, so back
                                // cannot reach the cancelled reservation.
                                startActivity(inten);
                                finish();

                            }
                        }
                    });
        }
    }
}
