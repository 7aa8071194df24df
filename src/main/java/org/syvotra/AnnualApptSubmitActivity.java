/*
 * Collects vehicle and applicant details for an annual inspection appointment and books it with
 * two chained POST requests; the appointment's batch, date and time slot arrive as intent extras.
 * Pressing submit runs isValidData, then httpPostToCheckInfo. That method's success callback calls
 * httpPostToSubmitAnnualAppt only when the server reports a matching vehicle. The spinner's plate
 * type, the uppercased plate number and the shared progress dialog are kept in fields that both
 * requests read. A successful booking opens AnnualApptActivity, and the back button and back key
 * both return to AnnualApptLocalActivity.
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
import org.syvotra.utils.JSONUtils;
import org.syvotra.utils.SyvotraHelp;

public class AnnualApptSubmitActivity extends Activity
{
	private static final String TAG = AnnualApptSubmitActivity.class.getCanonicalName();
	
	/**
	 * Opened in onCreate from the private "user_info" preferences and only read here, to prefill
	 * the name and telephone fields.
	 */
	private SharedPreferences UserInfoPerfs = null;
	private String TitleString = null;
	private String PlateType = "02";//car type default 02
	/**
	 * Display names filled by initPlateTypeArrayList; an entry's index plus one gives its
	 * two-digit plate type code.
	 */
	private ArrayList<String> PlateTypeArrayList = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter = null;
	
	private EditText PlateNumEditText = null;
	private String PlateNum = null;
	private EditText PlateIdSix = null;
	private EditText ApplicantName = null;
	private EditText ApplicantTel = null;
	
	
	private TextView ApptTime = null;
	private TextView ApptAddr = null;
	
	private TextView TitleTextView = null;
	private ImageButton HomeBackBtn = null;
	private Button QuerySubmitBtn = null;
	private Spinner mSpinner = null;
	
	
	/**
	 * The four fields below are copied from the launching intent in onCreate and sent in the
	 * booking request; only ApptDate is trimmed first.
	 */
	private String ApptBatch = null;
	private String ApptDate = null;
	private String TimeId = null;
	private String TimeDesc = null;
	
	/**
	 * Shared by both requests: each replaces it with a new dialog just before sending, and both of
	 * that request's callbacks dismiss it before acting on the result.
	 */
	private ProgressDialog		WaitProgress		= null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_annual_appt_submit);
		
		UserInfoPerfs = getSharedPreferences("user_info", MODE_PRIVATE);
		
		TitleTextView = (TextView)findViewById(R.id.title);
		TitleTextView.setText("车检预约");
		HomeBackBtn = (ImageButton)findViewById(R.id.left_button);
		HomeBackBtn.setOnClickListener(BtnClickListener);
		
		ApptBatch = getIntent().getStringExtra("apptBatch");
		// Keeps only the text before the first space, so a value that has a time after the date
		// becomes the date alone, and a value with no space is kept whole. The "apptDate" extra
		// must be present, because split is called on it directly.
		ApptDate = getIntent().getStringExtra("apptDate").split(" ")[0];
		TimeId = getIntent().getStringExtra("timeId");
		TimeDesc = getIntent().getStringExtra("timeDesc");
		
		
		//for car type
		this.initPlateTypeArrayList();
		mSpinner = (Spinner)findViewById(R.id.plate_type_spinner);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, this.PlateTypeArrayList);
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(mAdapter);
		// Index 1 is the second entry, whose code "02" matches the PlateType default, so the shown
		// choice and the field agree before the user touches the spinner.
		mSpinner.setSelection( 1 );
		mSpinner.setOnItemSelectedListener( new SpinnerSelectedListener() );
		
		
		//for car num
		PlateNumEditText = (EditText)findViewById(R.id.plate_num);
		
		//for car identity code
		PlateIdSix = (EditText)findViewById(R.id.vehicle_identify);
		
		//获得预约人姓名
		ApplicantName = (EditText)findViewById(R.id.applicant_name);
		// An absent key leaves the field empty, which isValidData then rejects.
		ApplicantName.setText(UserInfoPerfs.getString("realName", "") );
		
		//get tel
		ApplicantTel = (EditText)findViewById(R.id.applicant_tel);
		// The telephone field is prefilled from the stored "usr" value.
		ApplicantTel.setText(UserInfoPerfs.getString("usr", "") );
		ApptTime = (TextView)findViewById(R.id.appt_time);
		ApptTime.setText(ApptDate + " " + TimeDesc);
		
		ApptAddr = (TextView)findViewById(R.id.details_addr);
		ApptAddr.setText("滨州市安宝机动车检测中心");
		
		QuerySubmitBtn = (Button)findViewById(R.id.submit_confirm_btn);
		QuerySubmitBtn.setOnClickListener(BtnClickListener);
	}
	
	
	private class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener
	{
		/**
		 * Maps the selected position to a code: position 0 gives "01", and position 7, the last of
		 * the eight entries, gives "08".
		 */
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
		{
			// plate type codes are "01".."08" in list order
			PlateType = "0" + (pos + 1);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{
		}
	}
	
	/**
	 * Order matters, because each entry's position decides the code sent as Hpzl; inserting or
	 * reordering entries changes the codes.
	 */
	private void initPlateTypeArrayList()
	{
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
	 * Reads the plate number into PlateNum, uppercased. The form is accepted only when the plate
	 * has at least 5 characters, the vehicle identity field is non-empty, the telephone has at
	 * least 11 characters and the name is non-empty. For example, "ab123" becomes "AB123" and
	 * passes the length test. Any failure shows one general alert and returns false.
	 */
	private boolean isValidData()
	{
		boolean bflag = false;
		
		PlateNum = PlateNumEditText.getText().toString().toUpperCase();
		
		if( ! (PlateNum.length() < 5 || PlateIdSix.getText().toString().length() == 0
				|| ApplicantTel.getText().toString().length() < 11 || ApplicantName.getText().toString().length() == 0) )
		{
			bflag = true;
		}
		else
		{
			SyvotraHelp.alert(this, "请确认信息是否正确且完整");
		}
		
		return bflag;
	}
	
	private void httpPostToCheckInfo()
	{
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		
		JSONObject json = new JSONObject();
		
		try 
		{
			//车牌号码前加 M 提交
			PlateNum = PlateNumEditText.getText().toString().toUpperCase();
			
			// Stricter than isValidData on the identity field: it needs at least six characters
			// here, so a shorter entry passes the first check but stops at this alert.
			if( PlateNum.length() < 5 || PlateIdSix.getText().toString().length() < 6 )
			{
				SyvotraHelp.alert(this, "请确认信息是否正确且完整");
				return;
			}
			
			json.put("Hpzl", PlateType);
			// The plate is sent with an "M" prefix, so "AB123" is sent as "MAB123"; the booking
			// request adds the same prefix.
			json.put("Hphm", "M" + PlateNum);
			json.put("Clsbdh", PlateIdSix.getText().toString().toUpperCase() );
			
			params.setContentType("application/json");
			params.setBodyEntity(new StringEntity(json.toString(),"UTF-8"));
			
			WaitProgress = ProgressDialog.show(this, "信息验证", "车辆信息验证中，请稍候……");
			
			httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:9000/CarRun.svc/CheckJdcInfor",
			        params, new RequestCallBack<String>() 
			{
				@Override
			    public void onFailure(HttpException exception, String msg) 
			    {
					WaitProgress.dismiss();
					Toast.makeText(AnnualApptSubmitActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
					Log.d("syvotra", String.valueOf(exception.getMessage()));
			    }

			    @Override
			    public void onSuccess(ResponseInfo<String> responseInfo) 
			    {
			    	WaitProgress.dismiss();
			    	
			    	// The response's "value" entry decides the outcome: "0" means no vehicle
			    	// matched and stops here, and any other value moves on to the booking request.
			    	String result = JSONUtils.GetValueByColum(responseInfo.result,"value");
			    	
			    	if( result.equals("0") )
			    	{
			    		Toast.makeText(AnnualApptSubmitActivity.this, "无当前车辆相关信息\n请确认信息是否填写正确", Toast.LENGTH_LONG).show();
			    		return;
			    	}
			    	
			    	// Chaining from this callback means the booking is sent only after the vehicle
			    	// check succeeds; PlateNum and PlateType still hold the values used by the
			    	// check.
			    	AnnualApptSubmitActivity.this.httpPostToSubmitAnnualAppt();
			    }
			});
		}
		catch ( UnsupportedEncodingException ex ) 
		{
			// Thrown while building the body, before the dialog is shown, so the request is not
			// sent and no dialog needs dismissing.
			ex.printStackTrace();
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
		} 
		catch (JSONException e)
		{
			// A JSON failure skips sending and shows the user no message.
			e.printStackTrace();
		}
	}
	
	private void httpPostToSubmitAnnualAppt()
	{
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		
		JSONObject json = new JSONObject();
		
		try 
		{
			// The Bz, Qgjc and Jcxdd values are the same for every booking; the rest come from the
			// form, the spinner and the intent extras.
			json.put("Bz", "掌上交警一点通");
			json.put("Yypc", ApptBatch);
			json.put("Sqr", ApplicantName.getText().toString());
			json.put("Sjhm", ApplicantTel.getText().toString());
			json.put("Hpzl", PlateType);
			json.put("Qgjc", "鲁");
			json.put("Hphm", "M" + PlateNum);
			json.put("Clsbdh", PlateIdSix.getText().toString());
			json.put("Yyrq", ApptDate);
			json.put("Sjdid", TimeId);
			json.put("Sjdms", TimeDesc);
			json.put("Jcxdd", "00001");
			
			params.setContentType("application/json");
			params.setBodyEntity(new StringEntity(json.toString(),"UTF-8"));
			
			// Replaces the reference held by WaitProgress; the check step's dialog was already
			// dismissed in its success callback.
			WaitProgress = ProgressDialog.show(this, "车检预约", "车检预约申请提交中，请稍候……");
			
			httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:9000/CarRun.svc/InsertjcxyyInfor",
			        params, new RequestCallBack<String>() 
			{
				@Override
			    public void onFailure(HttpException exception, String msg) 
			    {
					WaitProgress.dismiss();
					Toast.makeText(AnnualApptSubmitActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
					Log.d(TAG, String.valueOf(exception.getMessage()));
			    }

			    @Override
			    public void onSuccess(ResponseInfo<String> responseInfo) 
			    {
			    	WaitProgress.dismiss();
			    	// Only a "value" of "1" counts as success; any other value shows the failure
			    	// alert, and the form stays open for another try.
			    	if( JSONUtils.GetValueByColum(responseInfo.result, "value").equals("1") )
			    	{
			    		SyvotraHelp.alert(AnnualApptSubmitActivity.this, "预约信息提交成功");
			    		// On success AnnualApptActivity is opened and this activity finishes, so
			    		// going back does not return to the submitted form.
			    		Intent i = new Intent(AnnualApptSubmitActivity.this, AnnualApptActivity.class);
			    		AnnualApptSubmitActivity.this.startActivity(i);
						finish();
			    	}
			    	else
			    	{
			    		SyvotraHelp.alert(AnnualApptSubmitActivity.this, "预约信息提交失败");
			    	}
			    }
			});
		}
		catch ( UnsupportedEncodingException ex ) 
		{
			ex.printStackTrace();
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Assigned when the activity object is constructed, so it exists by the time onCreate attaches
	 * it to both buttons.
	 */
	private View.OnClickListener BtnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			switch( view.getId() )
			{
				case R.id.left_button:
				{
					Intent i = new Intent(AnnualApptSubmitActivity.this, AnnualApptLocalActivity.class);
					AnnualApptSubmitActivity.this.startActivity(i);
					finish();
					break;
				}
				case R.id.submit_confirm_btn:
				{
					// A failed validation has already shown its alert inside isValidData, so
					// nothing more happens here.
					if( AnnualApptSubmitActivity.this.isValidData() == true )
					{
						AnnualApptSubmitActivity.this.httpPostToCheckInfo();
					}
					break;
				}
				default:
					break;
			}
		}
	};
	
	/**
	 * The back key leads to the same screen as the title bar's back button, and the method returns
	 * false for every key, the back key included.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if( keyCode == KeyEvent.KEYCODE_BACK )
		{
			Intent i = new Intent(AnnualApptSubmitActivity.this, AnnualApptLocalActivity.class);
			AnnualApptSubmitActivity.this.startActivity(i);
			finish();
		}
		return false;
	}
}
