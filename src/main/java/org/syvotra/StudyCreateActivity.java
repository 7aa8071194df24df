/*
 * Lets the user file a study reservation in two network steps. The submit button runs the local
 * field checks, then a first POST sends the ID number and the six-character field and reads the
 * LJJF value from the reply. Only when that value is at least 12 does a second POST file the
 * reservation. Fields are prefilled from the "user_info" preferences, and the WaitProgress dialog
 * is shared by both requests: it is shown before each send and dismissed in that request's
 * callbacks. The title back button, the hardware back key and a successful filing all open
 * StudyQueryActivity and finish this screen.
 */
package org.syvotra;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;
import org.syvotra.utils.JSONUtils;
import org.syvotra.utils.MyValidateHelp;
import org.syvotra.utils.SyvotraHelp;

public class StudyCreateActivity extends Activity {

    private static final String TAG = StudyCreateActivity.class.getCanonicalName();

    private TextView TitleTextView = null;
    private ImageButton HomeBackBtn = null;
    private EditText IdCardNumET = null;
    private EditText VehicleSixIdET = null;
    private EditText ApptNameET = null;
    private EditText ApptTelET = null;

    /**
     * Copies of the two text fields, taken when the first request is built; they are read again
     * from the views on every submit.
     */
    private String DrvLic = null;
    private String VehicleSixId = null;

    private Button QuerySubmitBtn = null;
    private SharedPreferences UserInfoPref = null;

    private ProgressDialog WaitProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_create);

        // StudyQueryActivity reads "usrIdNum" from this same preferences file; any missing key
        // falls back to an empty string below.
        UserInfoPref = getSharedPreferences("user_info", MODE_PRIVATE);

        TitleTextView = (TextView) findViewById(R.id.title);
        TitleTextView.setText("新建学习预约");
        HomeBackBtn = (ImageButton) findViewById(R.id.left_button);
        HomeBackBtn.setOnClickListener(BtnClickListener);
        IdCardNumET = (EditText) findViewById(R.id.id_card_num);
        VehicleSixIdET = (EditText) findViewById(R.id.vehicle_identify);
        ApptNameET = (EditText) findViewById(R.id.appt_name);
        ApptTelET = (EditText) findViewById(R.id.appt_tel);

        String idNum = UserInfoPref.getString("usrIdNum", "");
        String fileSixNum = UserInfoPref.getString("usrFileNum", "");
        // Only a value longer than six characters is cut: substring(6) drops the first six, so a
        // 10-character file number leaves its last 4 in the field, while a value of six or fewer
        // is shown whole.
        if (fileSixNum.length() > 6) {
            fileSixNum = fileSixNum.substring(6);
        }
        String tel = UserInfoPref.getString("usr", "");
        String name = UserInfoPref.getString("realName", "");

        IdCardNumET.setText(idNum);
        VehicleSixIdET.setText(fileSixNum);
        ApptTelET.setText(tel);
        ApptNameET.setText(name);


        QuerySubmitBtn = (Button) findViewById(R.id.submit_confirm_btn);
        QuerySubmitBtn.setOnClickListener(BtnClickListener);
    }

    /**
     * One listener serves both the title back button and the submit button, dispatching on the
     * view id.
     */
    private View.OnClickListener BtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.left_button:
                    Intent intent = new Intent(StudyCreateActivity.this, StudyQueryActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case R.id.submit_confirm_btn:
                    // isValidData does not look at the six-character field; that field is checked
                    // only inside httpPostToConfirmStudy.
                    if (isValidData()) {
                        httpPostToConfirmStudy();
                    } else {
                        SyvotraHelp.alert(StudyCreateActivity.this, "请确认信息是否填写正确");
                    }
                default:
                    break;
            }
        }
    };

    /**
     * First request: re-reads the ID and six-character fields, posts them as JSON when both are
     * long enough, and on any reply other than "null" lets parseJsonDrvInfo decide whether
     * httpPostToSubmitStudyCreate runs.
     */
    private void httpPostToConfirmStudy() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        JSONObject json = new JSONObject();

        try {
            DrvLic = IdCardNumET.getText().toString();
            VehicleSixId = VehicleSixIdET.getText().toString();

            // isValidData already required 18 characters for the ID, so this branch is in practice
            // reached when the six-character field holds fewer than 6 characters, e.g. 5. Then
            // only a toast is shown, nothing is sent and no progress dialog opens.
            if (DrvLic.length() >= 18 && VehicleSixId.length() >= 6) {
                // The ID goes under "CarNumber" and the six-character field under "CarType"; these
                // key names are what the endpoint receives.
                json.put("CarNumber", DrvLic);
                json.put("CarType", VehicleSixId);

                params.setContentType("application/json");
                params.setBodyEntity(new StringEntity(json.toString(), "UTF-8"));

                WaitProgress = ProgressDialog.show(StudyCreateActivity.this,
                        "驾驶证扣分查询", "驾驶证扣分查询过程中，请稍候……");

                httpUtils.send(HttpRequest.HttpMethod.POST,
                        "http://203.0.113.10:9000/CarRun.svc/GetJsrInfo",
                        params, new RequestCallBack<String>() {
                            @Override
                            public void onFailure(HttpException error, String msg) {
                                WaitProgress.dismiss();
                                Toast.makeText(StudyCreateActivity.this, "网络异常",
                                        Toast.LENGTH_SHORT).show();
                                Log.d("syvotra", String.valueOf(error.getMessage()));
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                String result = responseInfo.result;
                                WaitProgress.dismiss();
                                // The body is compared after trimming, so a reply of " null\n"
                                // also counts as no record; any other body goes to
                                // parseJsonDrvInfo.
                                if (result.trim().equals("null")) {
                                    Toast.makeText(StudyCreateActivity.this, "无当前驾驶证记录",
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    // The second request starts only after this dialog was
                                    // dismissed on the line above, so the two WaitProgress dialogs
                                    // are never open together.
                                    if (parseJsonDrvInfo(result)) {
                                        httpPostToSubmitStudyCreate();
                                    } else {
                                        SyvotraHelp.alert(StudyCreateActivity.this, "当前持证人无需满分学习");
                                    }
                                }
                            }
                        });
            } else {
                Toast.makeText(StudyCreateActivity.this, "请确认信息是否正确且完整",
                        Toast.LENGTH_LONG).show();
            }
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
            Toast.makeText(StudyCreateActivity.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the reply object's "LJJF" string parses to 12 or more: "12" or "15"
     * gives true and "11" gives false. Malformed JSON or a missing key is caught and also gives
     * false, which the caller reports with an alert.
     */
    private boolean parseJsonDrvInfo(String drvinfo) {
        try {
            int ljjf;
            JSONObject obj = new JSONObject(drvinfo);
            ljjf = Integer.valueOf(obj.getString("LJJF"));
            if (ljjf >= 12) {
                return true;
            }
            return false;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Requires an ID of at least 18 characters, a non-empty name, a phone of at least 11
     * characters, and a trimmed name that MyValidateHelp.checkNameChese accepts. The lengths are
     * of the raw, untrimmed text, so spaces count toward them.
     */
    private boolean isValidData() {
        boolean res = false;
        if (IdCardNumET.getText().length() >= 18
                && ApptNameET.getText().length() != 0
                && ApptTelET.getText().length() >= 11
                ) {

            MyValidateHelp help = new MyValidateHelp();
            if (help.checkNameChese(ApptNameET.getText().toString().trim())) {
                res = true;
            }
        }
        return res;
    }

    /**
     * (满分学习申请提交请求)
     * 新增预约
     */
    private void httpPostToSubmitStudyCreate() {
        // Builds the reservation body from the current field values, with "Yykcid" empty and
        // "Yyfs" fixed to "4"; the six-character field is not part of it.
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        JSONObject json = new JSONObject();

        try {
            json.put("Sfzmhm", IdCardNumET.getText().toString());
            json.put("Xm", ApptNameET.getText().toString());
            json.put("Lxfs", ApptTelET.getText().toString());
            json.put("Yykcid", "");
            json.put("Yyfs", "4");

            params.setContentType("application/json");
            params.setBodyEntity(new StringEntity(json.toString(), "UTF-8"));

            WaitProgress = ProgressDialog.show(StudyCreateActivity.this,
                    "满分学习预约", "学习预约申请提交中，请稍候……");
            httpUtils.send(HttpRequest.HttpMethod.POST,
                    "http://203.0.113.10:9000/CarRun.svc/AddReservation",
                    params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException error, String msg) {
                            WaitProgress.dismiss();
                            Toast.makeText(StudyCreateActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                            Log.d("syvotra", String.valueOf(error.getMessage()));
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            // The reply's "value" entry, taken by JSONUtils.GetValueByColum,
                            // selects the message. Only "1" leaves this screen; any value outside
                            // the five listed shows nothing and keeps the form open.
                            String res = JSONUtils.GetValueByColum(responseInfo.result, "value");
                            WaitProgress.dismiss();
                            if (res.equals("1")) {
                                Toast.makeText(StudyCreateActivity.this,
                                        "预约申请提交成功", Toast.LENGTH_LONG).show();

                                // After a reservation is filed, the query screen opens and this
                                // one finishes, so back does not return to the submitted form.
                                Intent intent = new Intent(StudyCreateActivity.this, StudyQueryActivity.class);
                                startActivity(intent);
                                finish();
                            } else if (res.equals("-1")) {
                                Toast.makeText(StudyCreateActivity.this, "预约系统繁忙",
                                        Toast.LENGTH_LONG).show();
                            } else if (res.equals("4100")) {
                                Toast.makeText(StudyCreateActivity.this, "输入参数错误",
                                        Toast.LENGTH_LONG).show();
                            } else if (res.equals("4200")) {
                                Toast.makeText(StudyCreateActivity.this, "无可预约课程",
                                        Toast.LENGTH_LONG).show();
                            } else if (res.equals("4300")) {
                                Toast.makeText(StudyCreateActivity.this, "已存在可用预约",
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
            Toast.makeText(StudyCreateActivity.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
            WaitProgress.dismiss();
        } catch (JSONException e) {
            e.printStackTrace();
            WaitProgress.dismiss();
        }
    }

    /**
     * The back key opens StudyQueryActivity and finishes this screen. false is returned for every
     * key, so no key event is reported as consumed here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(StudyCreateActivity.this, StudyQueryActivity.class);
            startActivity(intent);
            finish();
        }
        return false;
    }
}
