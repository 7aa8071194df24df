/*
 * Reads the user id and channel id that PushMessageReceiver stores in the private "baidu"
 * preferences, returning "0" for either one until a value has been saved.
 */
package org.syvotra.push;

import android.content.Context;
import android.content.SharedPreferences;

public class UtilBaiduPushHelp {
	
	  SharedPreferences preferences = null;
	  
	  //读取保存在本地首选项中的百度推送id
	  public UtilBaiduPushHelp(Context context)
	  {
	   preferences = context.getSharedPreferences(
				"baidu", Context.MODE_PRIVATE);
	  }
	  //获取百度id
	  public String getUid() {
	    return preferences.getString("baiduid", "0");
	  }
	  //获取百度cid
	  public String getCid() {
		    return preferences.getString("baiducid", "0");
		  }
}
