/*
 * Looks up a user's study reservations by ID number, with the ID field prefilled from the
 * "usrIdNum" preference. The query button checks that the field is non-blank, shows the shared pd
 * dialog and sends a GET; both of its callbacks dismiss pd, and a successful body goes to
 * parseQueryResult. A reply holding a real reservation is passed on as raw JSON to
 * StudyQueryResultActivity. The other buttons open StudyCreateActivity or AppsViewPagerActivity,
 * each finishing this screen.
 */
package org.syvotra;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.syvotra.ui.AppsViewPagerActivity;

public class StudyQueryActivity extends Activity {

    private ImageButton HomeBackBtn;
    private TextView Title;
    private EditText IdCardNumET;
    private Button SubmitQueryBtn;
    private Button CreateStudyBtn;
    /**
     * Set by the click handler just before httpToGetStudyInfo and dismissed in both of its
     * callbacks, so httpToGetStudyInfo must not be called unless pd has been shown first.
     */
    private ProgressDialog pd;

    protected static final String TAG = StudyQueryActivity.class
            .getCanonicalName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_query);

        Title = (TextView) findViewById(R.id.title);
        Title.setText("满分学习预约");
        HomeBackBtn = (ImageButton) findViewById(R.id.left_button);
        HomeBackBtn.setOnClickListener(BtnClickListener);
        IdCardNumET = (EditText) findViewById(R.id.id_card_num);
        String idNum = GetUserIDCardNum();
        // An empty stored value leaves the field as the layout defines it.
        if (idNum.length() > 0) {
            IdCardNumET.setText(idNum);
        }
        CreateStudyBtn = (Button) findViewById(R.id.next_step_btn);
        CreateStudyBtn.setText("新建预约");
        CreateStudyBtn.setOnClickListener(BtnClickListener);
        SubmitQueryBtn = (Button) findViewById(R.id.submit_query_btn);
        SubmitQueryBtn.setOnClickListener(BtnClickListener);
    }

    /**
     * @category Button的逻辑处理
     */
    private View.OnClickListener BtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.left_button:
                    intent = new Intent(StudyQueryActivity.this,
                            AppsViewPagerActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case R.id.submit_query_btn:
                    if (validate()) {
                        pd = ProgressDialog.show(StudyQueryActivity.this,
                                "满分学习预约查询", "查询满分学习预约中，请稍后……");
                        httpToGetStudyInfo();

                    }
                    break;
                case R.id.next_step_btn:
                    intent = new Intent(StudyQueryActivity.this,
                            StudyCreateActivity.class);
                    startActivity(intent);
                    finish();
                    break;
            }
        }
    };

    /**
     * Only blankness is checked: "   " fails after trimming and shows a toast, while any non-blank
     * text of any length passes and is later sent untrimmed.
     */
    private boolean validate() {
        boolean flag = true;

        if (TextUtils.isEmpty(IdCardNumET.getText().toString().trim())) {
            alert("请输入身份证号码");
            flag = false;
        }

        return flag;
    }

    private void alert(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads the same "user_info" file that StudyCreateActivity prefills from, and returns "" when
     * no ID is stored.
     */
    private String GetUserIDCardNum() {
        SharedPreferences UserInfoPref = getSharedPreferences(
                "user_info", MODE_PRIVATE);
        return UserInfoPref.getString("usrIdNum", "");
    }

    /*
     * 进行订阅查询
     */
    private void httpToGetStudyInfo() {
        HttpUtils http = new HttpUtils();

        String id_card_num = IdCardNumET.getText().toString();
        // The ID is percent-encoded with Uri.encode before it goes into the path, so characters
        // such as spaces or slashes do not split the URL.
        http.send(
                HttpRequest.HttpMethod.GET,
                String.format("http://203.0.113.10:9000/CarRun.svc/reservationquery/%s",
                        Uri.encode(id_card_num)),
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        Toast.makeText(StudyQueryActivity.this, "网络异常",
                                Toast.LENGTH_SHORT).show();
                        pd.dismiss();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        pd.dismiss();
                        // 解析Json数据
                        parseQueryResult(responseInfo.result);
                    }

                });
    }

    /**
     * Two shapes mean no record: a body that is exactly "[]", and an array whose first object has
     * "YYID" equal to "0". Anything else that parses is forwarded whole as the "studyRes" extra,
     * where StudyQueryResultActivity parses it again. Malformed JSON is caught and only printed,
     * so the user sees no message.
     */
    private void parseQueryResult(String res) {
        if (res.equals("[]")) {
            alert("当前用户无满分预约学习记录");
        } else {
            JSONArray jsonObjs;
            try {
                jsonObjs = new JSONArray(res);
                JSONObject jsonObj = (JSONObject) jsonObjs.opt(0);
                if (jsonObj.getString("YYID").equals("0")) {
                    alert("当前用户无满分预约学习记录");
                } else {
                    Intent intent = new Intent(StudyQueryActivity.this,
                            StudyQueryResultActivity.class);
                    intent.putExtra("studyRes", res);
                    startActivity(intent);
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The back key opens AppsViewPagerActivity and finishes this screen; false is returned for
     * every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(StudyQueryActivity.this,
                    AppsViewPagerActivity.class);
            startActivity(intent);
            finish();
        }
        return false;
    }
}
