/*
 * Collects the details for a replacement vehicle licence or plate request, checks them against a
 * remote service and passes them on to a photo step. onCreate reads the fillType extra, whose
 * values 2 and 3 choose the title, the lookup-failure message and the next activity, and pre-fills
 * the applicant's name and phone from the "user_info" preferences. Submit runs
 * httpPostToCheckInfo, which validates field lengths and posts the plate type, plate number and
 * identifier as JSON. A reply value other than "0" leads to putToFillPlateClass, which stores the
 * form in GlobalParam.FillPlate and moves on. The spinner listener keeps PlateType in step with
 * the chosen entry.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;
import org.syvotra.cls.FillPlateClass;
import org.syvotra.enity.GlobalParam;
import org.syvotra.utils.JSONUtils;
import org.syvotra.utils.SyvotraHelp;

public class FillPlateVehLicActivity extends Activity {

	private final static String TAG = FillPlateVehLicActivity.class.getCanonicalName();

    private String TitleString = null;
    /**
     * Read from the fillType extra, with 0 as the default when the extra is absent; the code
     * branches only on 2 and 3.
     */
    private int FillType = 0;

    private SharedPreferences UserInfoPrefs;
    private ProgressDialog WaitProgress;

    //车牌种类
    private String PlateType = "02";
    /**
     * Spinner labels; their order matters because SpinnerSelectedListener derives the plate type
     * code from each label's position.
     */
    private ArrayList<String> PlateTypeArrayList = new ArrayList<String>();

    private EditText PlateNumEditText = null;
    /**
     * Set from the upper-cased input only when submit is pressed, then reused by
     * putToFillPlateClass after the server reply.
     */
    private String PlateNum = null;

    private EditText PlateIdSix = null;
    private String PlateId = null;

    private EditText ApplicantName = null;
    private EditText ApplicantTel = null;

    private EditText ZipCode = null;
    private EditText DetailsAddr = null;

    private TextView TitleTextView = null;
    private ImageButton HomeBackBtn = null;

    private Button QuerySubmitBtn = null;

    private Spinner mSpinner = null;
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fill_plate);

        // Holds the logged-in user's realName and usr values used below to pre-fill the applicant
        // fields.
        UserInfoPrefs = getSharedPreferences("user_info", MODE_PRIVATE);

        FillType = getIntent().getIntExtra("fillType",0);

        TitleTextView = (TextView)findViewById(R.id.title);

        // For any other fillType the layout's own title text stays as it is.
        if(FillType == 2) {
            TitleTextView.setText("行驶证补办");
        } else if(FillType == 3) {
            TitleTextView.setText("号牌补办");
        }

        HomeBackBtn = (ImageButton)findViewById(R.id.left_button);
        HomeBackBtn.setOnClickListener(BtnClickListener);

        // Must run before the adapter is built, since the adapter shows PlateTypeArrayList.
        initPlateTypeArrayList();
        mSpinner = (Spinner)findViewById(R.id.plate_type_spinner);
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, PlateTypeArrayList);
        mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(mAdapter);
        mSpinner.setOnItemSelectedListener(new SpinnerSelectedListener());

        // Index 1 is the second label, which the listener maps to "02", the same code PlateType
        // starts with.
        mSpinner.setSelection(1);

        PlateNumEditText = (EditText)findViewById(R.id.plate_num);
        PlateIdSix = (EditText)findViewById(R.id.vehicle_identify);

        ApplicantName = (EditText)findViewById(R.id.applicant_name);
        // An empty string is used when the preference is missing, which then fails the submit
        // check.
        ApplicantName.setText(UserInfoPrefs.getString("realName",""));
        ApplicantTel = (EditText)findViewById(R.id.applicant_tel);
        ApplicantTel.setText(UserInfoPrefs.getString("usr",""));

        ZipCode = (EditText)findViewById(R.id.zip_code);
        DetailsAddr = (EditText)findViewById(R.id.details_addr);

        QuerySubmitBtn = (Button)findViewById(R.id.submit_confirm_btn);
        QuerySubmitBtn.setOnClickListener(BtnClickListener);
    }

    private void initPlateTypeArrayList() {
        PlateTypeArrayList.add("大型汽车");
        PlateTypeArrayList.add("小型汽车");
        PlateTypeArrayList.add("普通摩托车");
        PlateTypeArrayList.add("轻便摩托车");
        PlateTypeArrayList.add("低速车");
        PlateTypeArrayList.add("拖拉机");
        PlateTypeArrayList.add("挂车");
        PlateTypeArrayList.add("教练汽车");
    }

    /**
     * Runs only from the success callback. The plate number is stored with a "鲁M" prefix, while
     * the check request sent it with "M" only.
     */
    private void putToFillPlateClass() {
        GlobalParam.FillPlate = new FillPlateClass(FillType,
                PlateType,
                "鲁M"+PlateNum,
                PlateId,
                null,
                ApplicantName.getText().toString(),
                ApplicantTel.getText().toString(),
                null,
                ZipCode.getText().toString(),
                DetailsAddr.getText().toString(),
                "掌上交警一点通",
                null,
                null,
                null);
        Intent intent = null;
        // fillType 2 leads to the vehicle licence photo screen and 3 to the plate photo screen.
        if(FillType == 2) {
            intent = new Intent(FillPlateVehLicActivity.this,FillVehLicPhotoActivity.class);
        } else if(FillType == 3) {
            intent = new Intent(FillPlateVehLicActivity.this,FillPlatePhotoActivity.class);
        }
        startActivity(intent);
        // Finishing keeps this form off the back stack once the data is stored.
        finish();
    }

    private void httpPostToCheckInfo() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        JSONObject jsonParams = new JSONObject();

        try {
            // Upper-casing makes letters typed in lower case match what is sent and stored.
            PlateNum = PlateNumEditText.getText().toString().toUpperCase();
            PlateId = PlateIdSix.getText().toString().toUpperCase();

            // Lengths are minimums: for example, a 4-character plate number fails and 5 passes.
            // The identifier needs 12 or more, the phone 11 or more and the zip code 6 or more,
            // and the name and address must not be empty. On failure nothing is sent and no
            // progress dialog appears.
            if((PlateNum.length() < 5) ||
                    (PlateId.length() < 12) ||
                    (ApplicantTel.getText().toString().length() < 11) ||
                    (ApplicantName.getText().toString().length() == 0) ||
                    (ZipCode.getText().toString().length() < 6) ||
                    (DetailsAddr.getText().toString().length() == 0)) {
                SyvotraHelp.alert(FillPlateVehLicActivity.this,"请确认信息是否正确且完整");
                return;
            }

            //车牌种类
            jsonParams.put("Hpzl",PlateType);
            //车牌号
            jsonParams.put("Hphm","M"+PlateNum);
            //行驶车辆识别代码
            jsonParams.put("Clsbdh",PlateId);

            // The JSON is sent as the raw UTF-8 body rather than as form fields; StringEntity can
            // throw the UnsupportedEncodingException caught below.
            params.setContentType("application/json");
            params.setBodyEntity(new StringEntity(jsonParams.toString(), "UTF-8"));

            // Shown before the request starts; both callbacks dismiss it, so it never outlives the
            // request.
            WaitProgress = ProgressDialog.show(FillPlateVehLicActivity.this, "信息验证", "补办申请信息验证中，请稍候……");
            httpUtils.send(HttpRequest.HttpMethod.POST,
                    "http://203.0.113.10:9000/CarRun.svc/CheckJdcInfor",
                    params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException exception, String msg) {
                            WaitProgress.dismiss();
                            Toast.makeText(FillPlateVehLicActivity.this,"网络异常",Toast.LENGTH_SHORT).show();
                            Log.d("syvotra", String.valueOf(exception.getMessage()));
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            WaitProgress.dismiss();
                            // The "value" field of the reply decides the outcome: "0" means no
                            // matching record was found, and any other value continues the flow.
                            String value = JSONUtils.GetValueByColum(responseInfo.result,"value");
                            if (value.equals("0")) {
                                // When fillType is neither 2 nor 3, a "0" reply shows no message.
                                if(FillType == 2) {
                                    Toast.makeText(FillPlateVehLicActivity.this, "无当前行驶证相关信息\n请确认信息是否填写正确", Toast.LENGTH_LONG).show();
                                } else if(FillType == 3) {
                                    Toast.makeText(FillPlateVehLicActivity.this, "无当前号牌相关信息\n请确认信息是否填写正确", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                putToFillPlateClass();
                            }
                        }
                    }
            );
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
            Toast.makeText(FillPlateVehLicActivity.this,ex.getMessage(),Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private View.OnClickListener BtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.left_button:
                    // The on-screen back button does the same as the hardware back key in
                    // onKeyDown: it opens FillPermitPlateActivity and closes this one.
                    Intent intent = new Intent(FillPlateVehLicActivity.this,FillPermitPlateActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case R.id.submit_confirm_btn:
                    httpPostToCheckInfo();
                    break;
            }
        }
    };

    private class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener{

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // pos is zero-based, so the first label gives "01" and the eighth, pos 7, gives "08".
            PlateType = "0"+(pos+1);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Instead of the default back behaviour, this starts FillPermitPlateActivity explicitly;
        // the method returns false for every key.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(FillPlateVehLicActivity.this,FillPermitPlateActivity.class);
            startActivity(intent);
            finish();
        }
        return false;
    }
}
