/*
 * Lets a user reply to a question whose type, text, id and any earlier reply arrive as intent
 * extras. Two buttons share one click listener. "上传" and the submit button run the same checks:
 * the reply must have at least two characters, the "weixinNo" preference must be set, and quesId
 * must be non-empty. Both then POST the same JSON body to AnsMyQuestion and differ only in what
 * follows a success. The upload path forwards the question id to
 * PoliceInterUploadingSignatureActivity, while the submit path shows an alert and returns to
 * PoliceQuestionListActivity. The back button and the back key also return to the question list.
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
import org.syvotra.utils.NetWorkHelper;
import org.syvotra.utils.SyvotraHelp;

public class PoliceQuesReplySubmitActivity extends Activity {

	private TextView Title;
	private ImageButton HomeBackBtn;
	private Button PhotoBtn;
	private TextView QuesContent = null;
	private TextView QuesType = null;
	private EditText ReplyContent = null;
	private ProgressDialog WaitProgress = null;
	private SharedPreferences UserInfoPrefs = null;
	/**
	 * This value is re-read from the "user_info" preferences on each valid click, with "" as the
	 * default when the key is absent.
	 */
	private String WeiXinNo = null;

	/**
	 * Comes from the "quesId" extra; both submit paths require it to be non-empty, and the upload
	 * path passes it on.
	 */
	private String QuesId = null;
	private String QuesContentStr = null;
	private String QuesTypeStr = null;
	private String Reply = null;
	private Button SubmitReplyBtn = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_police_interaction_replay_submit);

		Title = (TextView) findViewById(R.id.title);
		Title.setText("互动问题回复");

		HomeBackBtn = (ImageButton) findViewById(R.id.left_button);
		HomeBackBtn.setOnClickListener(BtnClickListener);

		// This button is relabeled "上传"; its handler submits the reply and then moves on to the
		// signature upload screen.
		PhotoBtn = (Button) findViewById(R.id.next_step_btn);
		PhotoBtn.setText("上传");
		PhotoBtn.setOnClickListener(BtnClickListener);

		QuesType = (TextView) findViewById(R.id.question_type);
		QuesTypeStr = getIntent().getStringExtra("typeName");
		QuesType.setText(QuesTypeStr);

		QuesContent = (TextView) findViewById(R.id.question_content);
		QuesContentStr = getIntent().getStringExtra("msgContent");
		QuesContent.setText(QuesContentStr);

		QuesId = getIntent().getStringExtra("quesId");

		ReplyContent = (EditText) findViewById(R.id.reply_content);
		Reply = getIntent().getStringExtra("replyContent");
		// Prefills the editor with the reply passed in as the "replyContent" extra.
		ReplyContent.setText(Reply);

		SubmitReplyBtn = (Button) findViewById(R.id.submit_reply_btn);

		SubmitReplyBtn.setOnClickListener(BtnClickListener);
	}

	/**
	 * Dispatches on the clicked view's id; a view whose id has no case does nothing.
	 */
	private View.OnClickListener BtnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left_button:
				// 跳转到问题列表页面
				Intent intent = new Intent(PoliceQuesReplySubmitActivity.this, PoliceQuestionListActivity.class);
				startActivity(intent);

				// 销毁当前页面
				finish();
				break;

			// “上传”按钮的点击事件
			case R.id.next_step_btn:
				// Empty text and one-character text get different alerts, so at least two
				// characters are needed; for example "好" is rejected and "好的" passes.
				if (ReplyContent.getText().toString().length() == 0) {
					SyvotraHelp.alert(PoliceQuesReplySubmitActivity.this, "请输入回复内容");
				} else {
					if (ReplyContent.getText().toString().length() < 2) {
						SyvotraHelp.alert(PoliceQuesReplySubmitActivity.this, "您输入的回复内容过短，请重新输入");
					} else {
						// 获取微信数据
						UserInfoPrefs = getSharedPreferences("user_info", MODE_PRIVATE);
						WeiXinNo = UserInfoPrefs.getString("weixinNo", "");

						// 判断数据是否完整
						if ((WeiXinNo.length() > 0) && (QuesId.length() > 0)) {
							// 提交回复后跳转到签名上传页面
							httpPostToSubmitReplyAndUploadingSignature();
						} else {
							SyvotraHelp.alert(PoliceQuesReplySubmitActivity.this, "无法回复当前问题");
						}
					}
				}
				break;

			case R.id.submit_reply_btn:
				// These checks match the "上传" case; only the request method called afterwards
				// differs.
				if (ReplyContent.getText().toString().length() == 0) {
					SyvotraHelp.alert(PoliceQuesReplySubmitActivity.this, "请输入回复内容");
				} else {
					if (ReplyContent.getText().toString().length() < 2) {
						SyvotraHelp.alert(PoliceQuesReplySubmitActivity.this, "您输入的回复内容过短，请重新输入");
					} else {
						// 获取微信数据
						UserInfoPrefs = getSharedPreferences("user_info", MODE_PRIVATE);
						WeiXinNo = UserInfoPrefs.getString("weixinNo", "");

						// 判断数据是否完整
						if ((WeiXinNo.length() > 0) && (QuesId.length() > 0)) {
							// 向服务器提交当前回复内容
							httpPostToSubmitReply();
						} else {
							SyvotraHelp.alert(PoliceQuesReplySubmitActivity.this, "无法回复当前问题");
						}
					}
				}
				break;
			}
		}
	};

	/**
	 * 
	 * 函数功能：Http POST方式向服务器提交回复，成功后跳转到签名上传页面
	 * 
	 */
	private void httpPostToSubmitReplyAndUploadingSignature() {

		// Without a network the method returns without showing a dialog or any message.
		if (NetWorkHelper.isNetworkAvailable(this)) {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();

			// Body fields: ID is the question id, WeiXinName is the stored value, WeiXinMsg is the
			// current reply text, and FromType is the constant "1".
			JSONObject p = new JSONObject();
			try {
				p.put("ID", QuesId);
				p.put("WeiXinName", WeiXinNo);
				p.put("WeiXinMsg", ReplyContent.getText().toString());
				p.put("FromType", "1");

				params.setContentType("application/json");
				// The JSON text is sent as a UTF-8 string entity with the content type
				// application/json.
				params.setBodyEntity(new StringEntity(p.toString(), "UTF-8"));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The dialog opens just before sending and is dismissed in both callbacks.
			WaitProgress = ProgressDialog.show(this, "警民互动", "问题回复提交中，请稍候……");
			httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:9000/CarRun.svc/AnsMyQuestion", params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					WaitProgress.dismiss();
					Toast.makeText(PoliceQuesReplySubmitActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
					// String.valueOf turns a null message into the text "null" before logging.
					Log.d("syvotra", String.valueOf(error.getMessage()));
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					WaitProgress.dismiss();
					// Only a body that is exactly the quoted JSON string "1", quotes included,
					// counts as success; a bare 1 or any other body shows the failure alert.
					if (responseInfo.result.equals("\"1\"")) {
						// The signature screen receives the question id as "quesId".
						Intent intent = new Intent(PoliceQuesReplySubmitActivity.this, PoliceInterUploadingSignatureActivity.class);
						intent.putExtra("quesId", QuesId);
						startActivity(intent);

						// 销毁当前页面
						finish();
					} else {
						SyvotraHelp.alert(PoliceQuesReplySubmitActivity.this, "回复提交更新失败");
					}
				}
			});
		}
	}

	/**
	 * 
	 * 函数功能：Http POST方式向服务器提交回复
	 * 
	 */
	private void httpPostToSubmitReply() {

		if (NetWorkHelper.isNetworkAvailable(this)) {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();

			JSONObject p = new JSONObject();
			try {
				p.put("ID", QuesId);
				p.put("WeiXinName", WeiXinNo);
				p.put("WeiXinMsg", ReplyContent.getText().toString());
				p.put("FromType", "1");

				params.setContentType("application/json");
				params.setBodyEntity(new StringEntity(p.toString(), "UTF-8"));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			WaitProgress = ProgressDialog.show(this, "警民互动", "问题回复提交中，请稍候……");
			httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:9000/CarRun.svc/AnsMyQuestion", params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					WaitProgress.dismiss();
					Toast.makeText(PoliceQuesReplySubmitActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
					Log.d("syvotra", String.valueOf(error.getMessage()));
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					WaitProgress.dismiss();
					Log.e("ee", "++++++++" + responseInfo.result);
					// Uses the same success test as the upload path: the body must be exactly the
					// quoted "1".
					if (responseInfo.result.equals("\"1\"")) {

						SyvotraHelp.alert(PoliceQuesReplySubmitActivity.this, "回复提交成功");
						// 跳转到问题列表页面
						Intent intent = new Intent(PoliceQuesReplySubmitActivity.this, PoliceQuestionListActivity.class);
						startActivity(intent);

						// 销毁当前页面
						finish();
					} else {
						SyvotraHelp.alert(PoliceQuesReplySubmitActivity.this, "回复提交失败");
					}

				}
			});
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key does the same as the left button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(PoliceQuesReplySubmitActivity.this, PoliceQuestionListActivity.class);
			startActivity(intent);
			finish();
		}
		return false;
	}
}
