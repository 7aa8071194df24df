/*
 * Application subclass that stores itself in a static field at startup, reads the package version
 * code, and starts the map engine with a listener for network and key-permission states.
 * getInstance returns that stored instance, and it is null until onCreate has run. The instance
 * also holds GPS text, a user id, a channel id and a request id, each set and read through plain
 * accessors.
 */
package org.syvotra;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.baidu.frontia.FrontiaApplication;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

public class PliceApplication extends FrontiaApplication {
	
    public BMapManager mBMapManager = null;
    /**
     * Starts true and is then set by onGetPermissionState from the engine's permission result.
     */
    public boolean m_bKeyRight = true; //判断key是否正确
	private static PliceApplication mInstance = null;
	
	private String gps;
	private String uid;
	private int versionCode;
	private String requestId;
	private String channelId;

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before the map engine starts, so listener callbacks can reach the instance
		// through getInstance.
		mInstance = this;
		try {
			// If the package lookup fails, versionCode keeps its default of 0.
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		//初始化百度地图引擎
		initEngineManager(this);
	}
	
	public void initEngineManager(Context cxt) {
		// Keeps an existing manager, but init runs on every call, each time with a new listener.
		if (mBMapManager == null) {
			mBMapManager = new BMapManager(cxt);
        }
		mBMapManager.init(new MyGeneralListener());
	}

	public static  PliceApplication getInstance() {
		return mInstance;
	}
	
	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}


	public String getGPS() {
		return gps;
	}
	
	public void SetGPS(String gps) {
		this.gps = gps;
	}
	
	public String getUId() {
		return uid;
	}
	
	public void setUId(String uid) {
		this.uid = uid;
	}
	
	public String getChannelId() {
		return channelId;
	}
	
	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
	
	public String getRequestId() {
		return requestId;
	}
	
	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}
	
	/**
	 * Static nested class, so it reaches the application through getInstance rather than through
	 * an outer reference.
	 */
	public static class MyGeneralListener implements MKGeneralListener {
        
        @Override
        public void onGetNetworkState(int iError) {
        	// 2: 网络连接错误，3: 网络数据错误
        	if (iError == 2) {
                Toast.makeText(PliceApplication.getInstance().getApplicationContext(), "重新拖动", Toast.LENGTH_LONG).show();
            }
            else if (iError == 3) {
                Toast.makeText(PliceApplication.getInstance().getApplicationContext(), "输入正确的检索条件！", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onGetPermissionState(int iError) {
            // Any non-zero code marks the key as wrong; 0 sets it back to true.
            if (iError != 0) {
               PliceApplication.getInstance().m_bKeyRight = false;
            } 
            else{
                PliceApplication.getInstance().m_bKeyRight =true;
            }
        }
    }
}
