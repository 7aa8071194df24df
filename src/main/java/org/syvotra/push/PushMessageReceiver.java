/*
 * Handles the push service's broadcasts, told apart by their action string: pass-through messages,
 * receive results and notification clicks. For a receive result it decodes the byte-array content
 * and hands it to SaveData. SaveData stores the user id and channel id from a bind response in the
 * "baidu" preferences that UtilBaiduPushHelp reads. For a notification click it copies the title
 * and content extras into an intent that opens CustomActivity in a new task.
 */
package org.syvotra.push;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;
import org.syvotra.ui.AppsViewPagerActivity;

public class PushMessageReceiver extends BroadcastReceiver {
    
    public static final String TAG = "syvotra";
    AlertDialog.Builder builder;
        
     @Override
     public void onReceive(Context context, Intent intent) {
            // 透传消息
            if (intent.getAction().equals("com.baidu.android.pushservice.action.MESSAGE")) 
            {
                String message = intent.getExtras().getString("message_string");

                Intent responseIntent = new Intent("com.baiud.pushdemo.action.MESSAGE");
                responseIntent.putExtra("message", message);
                responseIntent.setClass(context, AppsViewPagerActivity.class);
                responseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          
            } 
            // 接收
            else if (intent.getAction().equals("com.baidu.android.pushservice.action.RECEIVE"))
            {
                String method = intent.getStringExtra("method");          
                // The error code is read from the "error_msg" extra as an int and is 0 when that
                // extra is absent.
                int errorCode = intent.getIntExtra("error_msg", 0);
				String content = "";
				// The content arrives as bytes and is decoded with the platform default charset;
				// it stays "" when the extra is missing, so SaveData gets a string from this
				// branch even then.
				if(intent.getByteArrayExtra("content")!=null){
					content = new String(intent.getByteArrayExtra("content"));
				}
				Log.d(TAG, "onMessage3: content : " + content);
                SaveData(content, context);
        		Intent responseIntent = new Intent("bccsclient.action.RESPONSE");
        		responseIntent.putExtra("method", method);
        		responseIntent.putExtra("errcode", errorCode);
        		responseIntent.putExtra("content", content);
        		responseIntent.setClass(context, AppsViewPagerActivity.class);
        		responseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        			       		
        		Log.d(TAG, "点我妹！");
            }
            else if (intent.getAction().equals("com.baidu.android.pushservice.action.notification.CLICK")) 
            {
			    Log.d(TAG,"intent="+intent.toUri(0));
			    Log.d(TAG,"sb2 = "+intent.getStringExtra("extra_extra_custom_content"));
            	
			    Intent aIntent = new Intent();
			    // A receiver's Context is not an Activity, so starting an activity from it needs
			    // FLAG_ACTIVITY_NEW_TASK.
			    aIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    aIntent.setClass(context, CustomActivity.class);			        
			              
				// The extra keys are passed through unchanged, and CustomActivity reads them back
				// under these same names.
				String title = intent.getStringExtra("notification_title");
				aIntent.putExtra("notification_title", title);
				
				String content = intent.getStringExtra("notification_content");
				aIntent.putExtra("notification_content", content);
					
				Log.d(TAG,"点我！");				
				context.startActivity(aIntent);
			}
		}
     
     //保存百度推送返回的用户id和频道id
	private void SaveData(String msg, Context context) {
		// Only content longer than 120 characters is considered, and it is parsed only if it
		// mentions response_params; shorter replies are dropped without a parse attempt.
		if (!msg.equals(null) && msg.length() > 120 && msg!=null) {
			JSONObject responseParams;
			try {
				if (msg.contains("response_params")) {
					JSONObject messageJson = new JSONObject(msg);
					// getJSONObject and getString throw JSONException when a key is missing. The
					// exception jumps past commit, so a response lacking user_id or channel_id
					// stores nothing.
					responseParams= messageJson.getJSONObject("response_params");
					Log.d(TAG, responseParams.getString("channel_id"));
					SharedPreferences preferences = context.getSharedPreferences("baidu", Context.MODE_PRIVATE);
					SharedPreferences.Editor localEditor = preferences.edit();
					preferences.getString("baiduid", "0");
					localEditor.putString("baiduid", responseParams.getString("user_id"));
					localEditor.putString("baiducid", responseParams.getString("channel_id"));
					// commit writes synchronously; baiduid and baiducid are the exact keys
					// UtilBaiduPushHelp reads back.
					localEditor.commit();
					Log.d(TAG, "OK");
				}		
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
