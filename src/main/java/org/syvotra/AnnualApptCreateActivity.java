/*
 * Collects a booking request (plate type, plate, vehicle identifier, applicant name, ID, phone,
 * province, city, postcode, address and reason) and posts it as JSON to a remote service. initView
 * wires the views, pre-fills applicant fields from the private "user_info" preferences and builds
 * province and city spinners from two raw resources through ProvinceParse. Spinner listeners keep
 * PlateType, CurrProvince and CurrCity current. The submit button runs isValidData, which also
 * sets PlateNum, and only then httpPostMethodToSubmitAppt, which relies on that value. A
 * successful submission, the home button and the back key each return to AnnualApptActivity and
 * finish this one.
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
import org.syvotra.cls.City;
import org.syvotra.cls.Province;
import org.syvotra.enity.ProvinceParse;
import org.syvotra.utils.JSONUtils;
import org.syvotra.utils.SyvotraHelp;

public class AnnualApptCreateActivity extends Activity {

  private static final String TAG = AnnualApptCreateActivity.class.getCanonicalName();




  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_annual_appt_create);

    initView();
  }
  private void initView() {
    TitleTextView = (TextView) findViewById(R.id.title);
    TitleTextView.setText("异地车检预约");

    HomeBackBtn = (ImageButton) findViewById(R.id.left_button);
    HomeBackBtn.setOnClickListener(BtnClickListener);

    UserInfoPerfs = getSharedPreferences("user_info", MODE_PRIVATE);

    initPlateTypeArrayList();

    TypeSpinner = (Spinner) findViewById(R.id.plate_type_spinner);
    mAdapter = new ArrayAdapter<String> (this, android.R.layout.simple_spinner_item, PlateTypeArrayList);
    mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    TypeSpinner.setAdapter(mAdapter);
    TypeSpinner.setSelection(1);
    TypeSpinner.setOnItemSelectedListener(new SpinnerSelectedListener());

    PlateNumEditText = (EditText) findViewById(R.id.plate_num);
    PlateNumHeader = (EditText) findViewById(R.id.luM_text);
    PlateIdSix = (EditText) findViewById(R.id.vehicle_identify);
    ApplicantName = (EditText) findViewById(R.id.applicant_name);
    ApplicantIdNum = (EditText) findViewById(R.id.applicant_id);
    ApplicantTel = (EditText) findViewById(R.id.applicant_tel);
    ZipCode = (EditText) findViewById(R.id.zip_code);
    DetailsAddr = (EditText) findViewById(R.id.details_addr);
    AppReason = (EditText) findViewById(R.id.reason);

    // Missing keys default to empty strings, so a user with no stored profile sees blank fields
    // and must fill them before validation passes.
    String idNum = UserInfoPerfs.getString("usrIdNum", "");
    String tel = UserInfoPerfs.getString("usr", "");
    String name = UserInfoPerfs.getString("realName", "");
    ApplicantIdNum.setText(idNum);
    ApplicantTel.setText(tel);
    ApplicantName.setText(name);

    // The parser must exist before the province adapter because it supplies the province list; the
    // city spinner gets no adapter here and is only populated once a province is selected, through
    // onProvinChange.
    Parse = ProvinceParse.build(this, R.raw.province, R.raw.cities);
    ProSpinner = (Spinner) findViewById(R.id.province_spinner);
    CitySpinner = (Spinner) findViewById(R.id.city_spinner);
    mProvinceAdapter = new ArrayAdapter<Province> (this, android.R.layout.simple_spinner_item, Parse.getProvinces());
    mProvinceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    ProSpinner.setAdapter(mProvinceAdapter);
    ProSpinner.setOnItemSelectedListener(new ProvinceSelectedListener());
    // The city listener reads CurrProvince, so it depends on a province having been selected
    // first.
    CitySpinner.setOnItemSelectedListener(new CitySelectedListener());

    QuerySubmitBtn = (Button) findViewById(R.id.submit_confirm_btn);
    QuerySubmitBtn.setOnClickListener(BtnClickListener);
  }


  private String TitleString = null;
  /**
   * Matches the type spinner's initial selection of index 1, which SpinnerSelectedListener maps to
   * "02".
   */
  private String PlateType = "02";
  private ArrayList<String> PlateTypeArrayList = new ArrayList<String>();
  private EditText PlateNumEditText = null;
  private EditText PlateNumHeader = null;
  /**
   * Set in two steps: isValidData stores the uppercased number, then the submit method prepends
   * the header.
   */
  private String PlateNum = null;
  private EditText PlateIdSix = null;
  private EditText ApplicantName = null;
  private EditText ApplicantTel = null;
  private EditText ApplicantIdNum = null;
  private EditText ZipCode = null;
  private EditText DetailsAddr = null;
  private EditText AppReason = null;
  private TextView TitleTextView = null;
  private ImageButton HomeBackBtn = null;
  private Button QuerySubmitBtn = null;


  private Spinner TypeSpinner = null;
  private ArrayAdapter<String> mAdapter;
  private ArrayAdapter<Province> mProvinceAdapter;
  private ArrayAdapter<City> mCityAdapter;

  private ProgressDialog WaitProgress;

  private ProvinceParse Parse;
  private Spinner ProSpinner;
  private Spinner CitySpinner;
  private Province CurrProvince;
  private City CurrCity;
  private SharedPreferences UserInfoPerfs;


  /**
   * Insertion order defines the type codes: position plus one, zero-padded, so index 0 is "01" and
   * index 7 is "08".
   */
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

  private boolean isValidData() {
    // Reassigned on every validation, so repeated submit clicks start from the raw number and
    // never stack the header twice.
    PlateNum = PlateNumEditText.getText().toString().toUpperCase();
    // Checks lengths only, not formats: plate at least 5, header at least 2, phone at least 11, ID
    // at least 18 and postcode at least 6, with vehicle identifier, name and address non-empty.
    // The reason field is not checked and may be sent empty.
    if (PlateNum.length() < 5 || PlateNumHeader.getText().toString().length() < 2
        || PlateIdSix.getText().toString().length() == 0
        || ApplicantTel.getText().toString().length() < 11
        || ApplicantIdNum.getText().toString().length() < 18
        || ApplicantName.getText().toString().length() == 0
        || ZipCode.getText().toString().length() < 6
        || DetailsAddr.getText().toString().length() == 0) {
      SyvotraHelp.alert(AnnualApptCreateActivity.this, "请确认信息是否正确且完整");
      return false;
    }
    return true;
  }

  private void httpPostMethodToSubmitAppt() {
    HttpUtils httpUtils = new HttpUtils();
    RequestParams params = new RequestParams();
    JSONObject p = new JSONObject();
    try {
      // Unlike the query screen, the whole header is kept, e.g. header "X1" with plate "AB123"
      // gives "X1AB123".
      PlateNum = PlateNumHeader.getText().toString() + PlateNum;
      p.put("Bz", "车辆服务客户端");
      p.put("Hpzl", PlateType);
      p.put("Hphm", PlateNum);
      p.put("Clsbdh", PlateIdSix.getText().toString());
      p.put("Sqr", ApplicantName.getText().toString());
      p.put("Province", CurrProvince);
      p.put("City", CurrCity);
      p.put("Lxdh", ApplicantTel.getText().toString());
      p.put("Yzbm", ZipCode.getText().toString());
      p.put("Xxdz", DetailsAddr.getText().toString());
      p.put("Wtyy", AppReason.getText().toString());
      p.put("Sfzmhm", ApplicantIdNum.getText().toString());

      params.setContentType("application/json");
      StringEntity param = new StringEntity(p.toString(), "UTF-8");
      params.setBodyEntity(param);

      // Shown only after the body is built, just before sending; both callbacks dismiss it.
      WaitProgress = ProgressDialog.show(this, "异地车检预约", "异地车检预约申请中，请稍候……");

      httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:9000/CarRun.svc/InsertWtjy", params, new RequestCallBack<String>() {

        @Override
        public void onFailure(HttpException error, String arg1) {

          Toast.makeText(AnnualApptCreateActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
          Log.d("applog", String.valueOf(error.getMessage()));
          WaitProgress.dismiss();

        }

        @Override
        public void onSuccess(ResponseInfo<String> arg0) {

          // The reply's "value" field decides the outcome: empty or "0" counts as failure, and
          // anything else counts as success.
          String result = JSONUtils.GetValueByColum(arg0.result, "value");

          WaitProgress.dismiss();
          // On failure the user stays on this screen with the entered data intact and can
          // resubmit.
          if (result.length() == 0 || result.equals("0")) {
            SyvotraHelp.alert(AnnualApptCreateActivity.this, "预约信息提交失败");
            return;
          }
          SyvotraHelp.alert(AnnualApptCreateActivity.this, "预约信息提交成功");
          Intent intent = new Intent(AnnualApptCreateActivity.this, AnnualApptActivity.class);
          startActivity(intent);
          finish();

        }
      });
    } catch (UnsupportedEncodingException ex) {
      ex.printStackTrace();
      Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
      WaitProgress.dismiss();
    } catch (JSONException e1) {
      e1.printStackTrace();
      WaitProgress.dismiss();
    }
  }

  /**
   * Looks up the province by spinner position in the same list the province adapter displays, so
   * positions line up. It stores the province as CurrProvince and swaps in a fresh city adapter
   * built from that province's cities.
   */
  public void onProvinChange(int position) {
    CurrProvince = Parse.getProvinces().get(position);
    mCityAdapter = new ArrayAdapter<City>(this, android.R.layout.simple_spinner_item,
        CurrProvince.getCities());
    mCityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    CitySpinner.setAdapter(mCityAdapter);
  }
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      Intent intent = new Intent(this, AnnualApptActivity.class);
      startActivity(intent);
      finish();
    }
    return false;
  }

  private class ProvinceSelectedListener implements AdapterView.OnItemSelectedListener {
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      onProvinChange(position);
    }
    @Override
    public void onNothingSelected(AdapterView<?> parent)
  {}}

  /**
   * Reuses the parent's empty onNothingSelected but replaces selection handling to pick a city. It
   * indexes CurrProvince's city list, which is valid because the city adapter was built from that
   * same list in onProvinChange.
   */
  final class CitySelectedListener extends ProvinceSelectedListener {
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      CurrCity = CurrProvince.getCities().get(position);
    }
  }

  private class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
      // Same mapping as the main screen: position 0 gives "01", position 7 gives "08".
      PlateType = "0" + (pos + 1);
    }
    @Override
    public void onNothingSelected(AdapterView<?> parent) {}
  }

  private View.OnClickListener BtnClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      // Hphm => plateNum Hpzl => PlateType
      Intent intent;
      switch (v.getId()) {
        case R.id.left_button:
          intent = new Intent(AnnualApptCreateActivity.this, AnnualApptActivity.class);
          startActivity(intent);
          finish();
          break;

        // Submission goes through isValidData first because it both blocks incomplete forms and
        // sets PlateNum, which the submit method needs.
        case R.id.submit_confirm_btn:
          if (isValidData()) {
            httpPostMethodToSubmitAppt();
          }
          break;

      }
    }

  };

}
