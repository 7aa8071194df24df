/*
 * Lets a logged-in user submit a question or fetch the questions they have already asked. Login is
 * read from the "userID" entry of the "user_info" preferences, where "0" means not logged in.
 * Submitting validates the text, posts a JSON body with the chosen category and optional plate,
 * and remembers the text after an accepted reply so an identical resend is blocked. Querying
 * requests the user's list and, when it is non-empty, hands the raw JSON to
 * PoliceInterQuesListActivity. Back navigation from here goes to AppsViewPagerActivity.
 */
package org.syvotra;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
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

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;
import org.syvotra.ui.AppsViewPagerActivity;
import org.syvotra.utils.JSONUtils;
import org.syvotra.utils.SyvotraHelp;

/**
 * 警民互动
 * */
public class PoliceInterQuestionActivity extends Activity
{
	private static final String TAG = PoliceInterQuestionActivity.class.getCanonicalName();
	
	private ImageButton HomeBackBtn = null;						// 返回按钮
	private TextView Title = null;								// 标题
	private Button SubmitConfirmBtn = null;						// 提交
	private Button QueryBtn = null;								// 查询按钮
	private EditText QuestionContent = null;					// 问题内容
	private ProgressDialog WaitProgress = null;					// 提交等待
	/**
	 * Set only after an accepted submission; isValidData compares the current text against it to
	 * reject a duplicate resend.
	 */
	private String ContentTemp = null;							// 已提交的问题内容
	/**
	 * Empty unless the launching intent carries a "plate" extra. A non-empty plate locks the
	 * category and is sent as WeixinPlate.
	 */
	String plate = "";
	
	/**
	 * Eight categories. The 1-based position in this array becomes the QuestionType code, so
	 * reordering or inserting entries changes the codes sent.
	 */
	private static final String[] Question_type = {"车驾管业务", "交通违法", "交通事故", "投诉", "意见建议", "其他问题","交通违法","申诉"};
	private Spinner mSpinner;
	private ArrayAdapter<String> adapter;  
	/**
	 * Matches the first array entry, position 0, until the spinner listener reports a selection.
	 */
	private String QuestionType = "1";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_police_interaction_question_type);
		
		Title = (TextView)findViewById(R.id.title);
		Title.setText("警民互动");
		
		HomeBackBtn = (ImageButton)findViewById(R.id.left_button);
		HomeBackBtn.setOnClickListener(BtnClickListener);
		
		if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("plate"))
		{
			plate = getIntent().getExtras().getString("plate", "");
		}
		
		init();
	}
	
	
	private void init()
	{
		mSpinner = (Spinner)findViewById(R.id.spinner_question_type);
		
		SubmitConfirmBtn = (Button)findViewById(R.id.submit_confirm_btn);
		SubmitConfirmBtn.setOnClickListener(BtnClickListener);
		QueryBtn = (Button)findViewById(R.id.next_step_btn);
		QueryBtn.setText("查询");
		QueryBtn.setOnClickListener(BtnClickListener);
		
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, Question_type); 
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(adapter);
		mSpinner.setOnItemSelectedListener(new SpinnerSelectedListener());
		
		if (!TextUtils.isEmpty(plate)) 
		{
			// Index 7 is the last entry, so once the listener fires, QuestionType becomes "8".
			// Disabling the spinner keeps the user from changing it.
			mSpinner.setSelection(7);
			mSpinner.setEnabled(false);
		}
		else
		{
			mSpinner.setEnabled(true);
		}
		
		QuestionContent = (EditText)findViewById(R.id.question_content);
	}
	
	
	private View.OnClickListener BtnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			switch (v.getId()) 
			{
				case R.id.left_button:
					{
						Intent intent = new Intent(PoliceInterQuestionActivity.this, AppsViewPagerActivity.class);
						startActivity(intent);
						finish();
					}
					break;
					
				case R.id.next_step_btn:
					{
						String userId = GetUserID();
						
						// "0" is the default GetUserID returns when no ID is stored, so it stands
						// for not logged in.
						if (!userId.equals("0")) 
						{
							httpGetToGetQuesList(userId);
						}
						else
						{
							SyvotraHelp.alert(PoliceInterQuestionActivity.this, "请先登录！");
						}
					}
					break;
					
				case R.id.submit_confirm_btn:
					{
						// 检查登录状态和问题内容
						if (isValidData()) 
						{
							httpToPostQuestion();
						}
					}
					break;

				default:
					break;
			}
		}
	};
	
	
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
		{
			// Converts the 0-based position to a 1-based string code: picking the third entry, pos
			// 2, gives "3".
			QuestionType = pos + 1 + "";
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) 
		{
		}
	}
	
	
	private boolean isValidData()
	{
		// Checks run in order and stop at the first failure, each showing its own alert: login,
		// then empty text, then fewer than 5 characters, then text identical to the last accepted
		// submission. For example, a 4-character question fails the length check.
		if (GetUserID().equals("0")) 
		{
			SyvotraHelp.alert(PoliceInterQuestionActivity.this, "请先登录！");
			return false;
		}
		if (QuestionContent.getText().toString().length() == 0) 
		{
			SyvotraHelp.alert(PoliceInterQuestionActivity.this, "问题内容不能为空！");
			return false;
		}
		if (QuestionContent.getText().toString().length() < 5)
		{
			SyvotraHelp.alert(PoliceInterQuestionActivity.this, "问题内容过短！");
			return false;
		}
		if (ContentTemp != null && ContentTemp.equals(QuestionContent.getText().toString())) 
		{
			SyvotraHelp.alert(PoliceInterQuestionActivity.this, "您的问题已经提交，请勿重复提交！");
			return false;
		}
		
		return true;
	}
	
	
	private String GetUserID()
	{
		SharedPreferences pref = getSharedPreferences("user_info", Context.MODE_PRIVATE);  
		// Returns "0" when no ID has been saved.
		return pref.getString("userID", "0");
	}
	
	
	private void httpToPostQuestion()
	{
		HttpUtils httpUtils = new HttpUtils();  
		RequestParams params = new RequestParams();  
		
		JSONObject postJson = new JSONObject();
		
		try
		{
			// WeiXinName carries the stored user ID; the JSON is sent as a UTF-8 body with a JSON
			// content type.
			postJson.put("WeiXinType", QuestionType);
			postJson.put("WeiXinName", GetUserID());	
			postJson.put("WeiXinMeg", QuestionContent.getText().toString());	
			postJson.put("WeixinPlate", plate);	
			
			// 设置请求参数类型  
	        params.setContentType("application/json");  
	        
	        StringEntity entity = new StringEntity(postJson.toString(), "UTF-8");  
	        // 设置请求参数  
	        params.setBodyEntity(entity);
		} 
		catch (JSONException e) 
		{
			// Errors while building the body are only printed; the progress dialog and the request
			// below still run.
			e.printStackTrace();
		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
		
		// The dialog is kept in WaitProgress and dismissed in both callbacks, so every outcome
		// closes it.
		WaitProgress = ProgressDialog.show(PoliceInterQuestionActivity.this, "问题提交", "问题提交过程中，请稍候……");
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:9000/CarRun.svc/SendWeiXinByapp", params, new RequestCallBack<String>() 
		{
			@Override
			public void onFailure(HttpException exception, String msg) 
			{
				Toast.makeText(PoliceInterQuestionActivity.this, exception.getMessage(), Toast.LENGTH_SHORT).show();
				WaitProgress.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) 
			{
				// A response is treated as not accepted only when JSONUtils returns "0" for its
				// "value" column. In that case no message appears and ContentTemp keeps its
				// earlier value, so the same text can be sent again.
				if (!JSONUtils.GetValueByColum(responseInfo.result, "value").equals("0")) 
				{
					String toastMessage = "感谢您的提交\n我们会尽快对您的提交信息进行处理 ";
					
					Toast.makeText(PoliceInterQuestionActivity.this, toastMessage, Toast.LENGTH_LONG).show();
					ContentTemp = QuestionContent.getText().toString();
				}
				
				WaitProgress.dismiss();
			}
		});
	}
	
	
	private void httpGetToGetQuesList(String id)
	{
		HttpUtils http = new HttpUtils();
		WaitProgress = ProgressDialog.show(PoliceInterQuestionActivity.this, "互动问题查询", "互动问题列表获取中，请稍候……");
		
		// The user ID is appended as the last path segment of the query address.
		http.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10:9000/CarRun.svc/GetwxByPhoneNumber/" + id, 
				new RequestCallBack<String>()
		{
			@Override
			public void onFailure(HttpException exception, String msg) 
			{	
				WaitProgress.dismiss();
				SyvotraHelp.alert(PoliceInterQuestionActivity.this, "网络异常");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) 
			{
				// The dialog closes before the result is examined, so it is gone whether or not
				// the list screen opens.
				WaitProgress.dismiss();
				showQuestionList(responseInfo.result);
			}
		});
	}
	
	
	private void showQuestionList(String res)
	{
		// A reply equal to "[]" or shorter than 5 characters counts as empty. For example, "[{}]"
		// has 4 characters and is treated as having no questions.
		if (res.equals("[]") || (res.length() < 5))
		{
			SyvotraHelp.alert(PoliceInterQuestionActivity.this, "当前无互动问题需要解决");
		}
		else
		{
			Intent intent = new Intent(PoliceInterQuestionActivity.this, PoliceInterQuesListActivity.class);
			// The raw JSON text is passed unchanged; PoliceInterQuesListActivity parses it into
			// its list.
			intent.putExtra("quesList", res);
			startActivity(intent);
			// This screen is finished, and the list and reply screens start a new one when the
			// user goes back.
			finish();
		}
	}
	
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) 
	{ 
        if (keyCode == KeyEvent.KEYCODE_BACK) 
        {  
        	Intent intent = new Intent(this, AppsViewPagerActivity.class);
            startActivity(intent);
            finish();  
        }  
        
        // Returns false for every key, so the event is not marked as handled.
        return false;
    }
	
}
