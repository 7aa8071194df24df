/*
 * Lets the user drop up to ten numbered markers on a map, each tagged with an address, and posts
 * them to a server as JSON. Map points reach geoPoint three ways: location fixes from the location
 * client while bmyLocal is true, the static getPosition, and the reverse-geocode callback that
 * getPosition triggers, which also fills Address. Each OK click copies the current Address and
 * geoPoint into a new marker through getOverList, which appends to the shared lists ls and
 * lsEntity. The submit menu item turns lsEntity into JSON in toJson and sends it in Post. Success,
 * the back key and the title-bar button each reset the counter i and the lists.
 */
package org.syvotra.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.syvotra.PliceApplication;
import org.syvotra.R;
import org.syvotra.baidumap.MyIcon;
import org.syvotra.baidumap.MyIcon2;
import org.syvotra.baidumap.MyMap;
import org.syvotra.baidumap.MyOverLay;
import org.syvotra.cls.MapAddressGps;
import org.syvotra.utils.JSONUtils;
import org.syvotra.utils.SyvotraHelp;
import org.syvotra.utils.ToaskManager;

public class ActivityCommand extends Activity implements View.OnClickListener{
	/**
	 * Latest address text, written by both the location listener and the reverse-geocode callback;
	 * onClick and getOverList copy it into each new marker. Because it is static it outlives any
	 * single instance of the activity.
	 */
	private static String Address;  
	/**
	 * Gates the location listener: only while true does a fix overwrite Address, the address label
	 * and geoPoint and pan the map. The title-bar button sets it back to true before leaving.
	 */
	private static boolean bmyLocal=true;
	/**
	 * Number of markers placed so far, from 0 to 10. onClick pre-increments it before calling
	 * getOverList, so the first marker gets count 1.
	 */
	static int i = 0;
	private Button btn_OK;
	 /**
	  * Collects one numbered address line per marker for txt_show; it is emptied only after a
	  * successful submit.
	  */
	 StringBuffer buffer=new StringBuffer();
	private  ImageButton btn_left_button;  
	private TextView txt_show;
	/**
	 * Static so the static getPosition can use it; onCreate must have initialised it before
	 * getPosition is called, or that call dereferences null.
	 */
	static MKSearch mkSerach;
	/**
	 * Static for the same reason as mkSerach. Its text also acts as a state flag: onClick refuses
	 * new markers while it still holds the placeholder that getPosition writes.
	 */
	private static TextView txt_location;
	 static int number=0;
	 /**
	  * Overlay items for all placed markers. getOverList appends to it, and onClick hands the
	  * whole list to a fresh overlay on every click.
	  */
	 static List<OverlayItem> ls = new ArrayList<OverlayItem>();
	 private Gallery gallery;
	 /**
	  * Point where the next marker goes. The location listener, getPosition and the
	  * reverse-geocode callback (which uses the map centre) all write it, and it is seeded with
	  * (1,1) only when the map engine is first created.
	  */
	 private static GeoPoint geoPoint;
	 private static Boolean upLoaction;
	//我的定位相关业务
	private MyLocationOverlay myOverlay;
	 public LocationClient mLocationClient = null;
 	 public BDLocationListener myListener = new MyLocationListener();
	/**
	 * Position fed to myOverlay; the listener creates it if it is missing and overwrites latitude,
	 * longitude, accuracy and direction on each fix.
	 */
	LocationData locData = null;
	public boolean m_bKeyRight = true;
	
	private TextView TitleName=null;  
	private Handler  handler = new Handler();
	private BMapManager    mBMapMan=null;	

	
	private MyMap         mMapView=null;
	private int           myOverlayIndex = 0;
	private MapController mMapController=null;
	public MKMapViewListener mMapListener=null;
	
	/**
	 * Item ids added in onCreateOptionsMenu and switched on in onOptionsItemSelected.
	 */
	protected static final int Menu_Submit = 1;
	protected static final int Menu_Test = 2;
	
	/**
	 * Marker images indexed by count - 1. Their count of ten matches the i>9 limit in onClick; a
	 * count outside 1 to 10 would index past the array.
	 */
	int[] picNumber=new int[]{R.drawable.qizi01,R.drawable.qizi02,R.drawable.qizi03,R.drawable.qizi04,R.drawable.qizi05,R.drawable.qizi06,R.drawable.qizi07,R.drawable.qizi08,R.drawable.qizi09,R.drawable.qizi10};
	/**
	 * One address and GPS record per placed marker, in placement order; toJson serialises it, and
	 * Post refuses to send while it is empty.
	 */
	List<MapAddressGps> lsEntity=new ArrayList<MapAddressGps>();
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The map engine is held on the application object and created only when it is still null,
		// so later instances of this activity reuse it.
		PliceApplication app=(PliceApplication)this.getApplication();
		 
		// 初始化引擎
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(
					getApplicationContext());
			app.mBMapManager.init(
					new PliceApplication.MyGeneralListener());
			// geoPoint gets this default only when the engine is created; on later visits it keeps
			// whatever value the static field already holds.
			geoPoint=new GeoPoint(1, 1);
		}
		setContentView(R.layout.activity_command);
		ToaskManager.Alert(this, "功能完善中");
		// init binds txt_location, which both the location listener and the geocode callback write
		// to.
		init();
	     btn_OK=(Button) findViewById(R.id.btn_OK);
        btn_OK.setOnClickListener(this);
        mMapView= (MyMap) findViewById(R.id.bmapView);
	     mMapView.setLongClickable(true);
	    
	  	// Two extra full-screen views are layered over the layout; MyIcon's static w and h are
	  	// then read as the pixel to centre the map on.
	  	MyIcon m=new MyIcon(this);
	    this.getWindow().addContentView(m, new  WindowManager.LayoutParams(  WindowManager.LayoutParams.FILL_PARENT,WindowManager.LayoutParams.FILL_PARENT));
	    MyIcon2 m2=new MyIcon2(this);
        this.getWindow().addContentView(m2, new  WindowManager.LayoutParams(  WindowManager.LayoutParams.FILL_PARENT,WindowManager.LayoutParams.FILL_PARENT));
        myOverlay=new MyLocationOverlay(mMapView);
	    mMapController = mMapView.getController();
	    // Turns that screen pixel into a map point and centres the map there before any fix
	    // arrives.
	    GeoPoint point =mMapView.getProjection().fromPixels(MyIcon.w, MyIcon.h);
	    mMapController.setCenter(point);
	    mMapController.setZoom(32);
	    mMapView.setBuiltInZoomControls(true);
	    
	    // The client is only created and registered here; baiduSDK sets its options, onStart
	    // starts it and onStop stops it.
	    mLocationClient = new LocationClient(this.getApplicationContext());   
	    mLocationClient.registerLocationListener( myListener ); 
	    baiduSDK();
	    mkSerach=new MKSearch();
	    // Of all the search callbacks, only the reverse-geocode result is acted on; the others are
	    // left empty.
	    mkSerach.init(app.mBMapManager, new MKSearchListener() {

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult arg0,
					int arg1) {
				
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult arg0,
					int arg1) {
				
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult arg0,
					int arg1) {
				
			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1,
					int arg2) {
				
			}

			@Override
			public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
				
			}

			@Override
			public void onGetPoiDetailSearchResult(int arg0, int arg1) {
				
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult arg0,
					int arg1) {
				
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
				
			}

			@Override
			public void onGetAddrResult(MKAddrInfo result, int arg1) {
				// Runs when a reverse geocode started by getPosition returns. The label and
				// Address take the result text, and geoPoint is then replaced by the current map
				// centre rather than the point passed to getPosition.
				txt_location.setText(result.strAddr);
				Address=result.strAddr;
				geoPoint=mMapView.getMapCenter();
				 
			}
		});
		
		
			
		// None of these map view callbacks changes any state; the POI click only copies the POI
		// text into a local variable.
		mMapListener=new MKMapViewListener() {
			/** 
			 * 当mapview 不再响应用户操作，回调此方法
			 */
			public void onMapMoveFinish() {	
				
				
			}
			
			/**
			 * 点击地图上POI点时，回调此方法
			 * POI点位置和名称等信息，位于参数MapPoi中
			 */
			public void onClickMapPoi(MapPoi mapPoiInfo){
				String title="";
				if(mapPoiInfo!=null)
					title=mapPoiInfo.strText;
			}

			@Override
			public void onGetCurrentMap(Bitmap arg0) {
				
			}

			@Override
			public void onMapAnimationFinish() {
				
			}

			@Override
			public void onMapLoadFinish() {
				
			}
		};
		
		mMapView.regMapViewListener(mBMapMan, mMapListener);

		//定位图层初始化
	myOverlay = new MyLocationOverlay(mMapView);
	    // An empty LocationData is shown until the listener fills it in on the first fix.
	    locData = new LocationData();

		//设置定位数据
	    myOverlay.setData(locData);
		//添加定位图层
	    mMapView.getOverlays().add(myOverlay);
	    myOverlay.enableCompass();
		//修改定位数据后刷新图层生效
	    mMapView.refresh();
	
		
       
    }
	
	private void init()
	{
		 txt_location=(TextView) findViewById(R.id.txtAddress);
		 TitleName =(TextView)findViewById(R.id.title);  
		 TitleName.setText(this.getIntent().getStringExtra("titleName"));
		 TitleName.setText("通行证申请");
		 txt_show=(TextView) findViewById(R.id.txt_show);
		 // Lets the growing list of marker lines in txt_show scroll once it no longer fits.
		 txt_show.setMovementMethod(ScrollingMovementMethod.getInstance());
		 btn_left_button=(ImageButton) findViewById(R.id.left_button); 	
		 // Title-bar back button: opens the pager activity, then clears the marker state before
		 // finishing, the same steps as the back key in onKeyDown.
		 btn_left_button.setOnClickListener(new View.OnClickListener() {
			   
			 @Override
				public void onClick(View arg0) { 
					bmyLocal=true;
					Intent  inten=new  Intent(ActivityCommand.this, AppsViewPagerActivity.class);
					startActivity(inten);
			
					// i, ls and Address are static, so they would carry over into the next
					// instance unless reset here.
					i=0;
					lsEntity.clear();
					ls.clear();
					finish();
				} 
		     }); 
		
	}
	
	
	
	/**
	 * Starts an asynchronous reverse geocode of the given point and shows a placeholder until
	 * onGetAddrResult replaces it. While that placeholder shows, onClick rejects new markers. It
	 * needs onCreate to have set up mkSerach and txt_location.
	 */
	public static  void getPosition(GeoPoint geoPoint2)
	{   
	      mkSerach.reverseGeocode(geoPoint2);
	      geoPoint=geoPoint2;
	      txt_location.setText("获取位置中...");
	   
	}
	
	/**
	 * Configures the location client for high-accuracy, GPS-enabled fixes in bd09ll coordinates
	 * with address text, then asks for a fix if the client is already running.
	 */
	private void baiduSDK(){
		 LocationClientOption option = new LocationClientOption();
	        
	        option.setOpenGps(true);//可选，默认false,设置是否使用gps
	        option.setAddrType("all"); //返回的定位结果包含地址信息
	        option.setPriority(1);  //设置定位优先级
	        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，默认Hight_Accuracy，设置定位模式
	        
	        option.setCoorType("bd09ll");     //可选，默认gcj02，设置返回的定位结果坐标系
	        // 1000*60*15 = 900000 ms, so after the first fix the client reports again every
	        // fifteen minutes.
	        option.setScanSpan(1000*60*15);//可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
	        option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
	        option.setNeedDeviceDirect(false);//可选，默认false,设置是否需要设备方向结果
	        
	        mLocationClient.setLocOption(option);
	       	
	        mLocationClient.registerLocationListener(myListener );
	      
	       
		  
	    // This runs from onCreate, before onStart starts the client, so when the client is not yet
	    // started this branch just logs and the first fix comes after start.
	    if( mLocationClient != null && mLocationClient.isStarted()) {
	        mLocationClient.requestLocation();
	    } else
	        Log.d("LocSDK3", "locClient is null or not started");
	}

	
	
		/**
		 * The back key opens the pager activity and clears the shared marker state. False is
		 * returned for every key, so no event is reported as consumed here.
		 */
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if(keyCode == KeyEvent.KEYCODE_BACK){
				Intent  inten=new  Intent(this, AppsViewPagerActivity.class);
				startActivity(inten);
				i=0;
				ls.clear();
				lsEntity.clear();
				finish();
			 }
			
			return false;
			
		}
		
		
			
	/**
	 * Location updates stop whenever the activity leaves the screen and restart in onStart, so
	 * fixes arrive only while it is visible.
	 */
	@Override
	public  void onStop() {
		mLocationClient.stop();
		
        if (mBMapMan != null){  
            mBMapMan.stop();  
        }
    	Log.d("baidu", "onStop");
    	super.onStop();
        
    }
	
	@Override
    public void onStart(){
		super.onStart();
		Log.d("baidu", "onStart()");
		mLocationClient.start();
	}
	
	@Override
	protected void onResume(){
		// The map view has to be resumed along with the activity.
		mMapView.onResume();
        if (mBMapMan != null){  
            mBMapMan.start();  
        } 
    	Log.d("baidu", "onResume()");
    	super.onResume();
	}

	/**
	 * Releases the location client if it is running, plus the map view. The engine stored on the
	 * application object is left alive for later instances.
	 */
	@Override
	protected void onDestroy(){  
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
		/**
		 * 当不需要使用百度地图时，销毁bmapView
		 */
		mMapView.destroy();
		if (mBMapMan != null) {
			mBMapMan.destroy();
			mBMapMan = null;
		}
		
    	Log.d("baidu", "onDestroy()");
        super.onDestroy();  
    }
	/**
	 * These two hooks let the map view save and restore its own state in the activity's bundle
	 * when the activity is recreated.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		mMapView.onSaveInstanceState(outState);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}
	
	
	/**
	 * Used only to supply the message passed to animateTo; handleMessage does nothing with it.
	 */
	Handler mHandler = new Handler() {   
		public void handleMessage(Message msg) {   
			}   
		};

	
	/**
	 * OK button handler: adds a marker at geoPoint labelled with Address, unless a reverse geocode
	 * is still pending or ten markers already exist.
	 */
	public void onClick(View v) {
		 // Still showing getPosition's placeholder means the geocode has not returned, so Address
		 // and geoPoint are not yet updated; the click is refused with a toast.
		 if(txt_location.getText().equals("获取位置中..."))
		 {
		    	
		    	 Toast.makeText(getApplication(),"地址获取失败,请稍后拖动", Toast.LENGTH_LONG).show();
		 }
		 else  if(i>9)
		     {
			     ToaskManager.Alert(ActivityCommand.this, "最多支持10标记");
		     }
		     else
		     {
			        // Pre-incrementing makes the first marker count 1, which is index 0 in
			        // picNumber. ls is reassigned to the same list that getOverList appended to.
			        ls=getOverList(++i, geoPoint);
			        // Adds a line with the marker number and Address to buffer, and the whole
			        // buffer then replaces txt_show's text.
			        buffer.append(SyvotraHelp.Format("[{0}]:{1} \n", i,Address));
				    txt_show.setText(buffer.toString());
				    Drawable mark = getResources().getDrawable(R.drawable.icon);
					
					MyOverLay itemOverlay = new MyOverLay(mark,mMapView);
					// Every overlay, including the location overlay, is removed, and one new
					// overlay is built from the whole ls list, so every marker is redrawn on each
					// click.
					mMapView.getOverlays().clear();
					mMapView.getOverlays().add(itemOverlay);
					itemOverlay.addItem(ls);
					mMapView.refresh();
				
			}
	}
	
	
	
	
	/**
	 * Builds the overlay item for marker number count at geoPoint, with image picNumber[count-1].
	 * It appends the item to ls and a matching MapAddressGps record to lsEntity, then returns ls.
	 * The ten branches differ only in the item's title strings.
	 */
	private  List<OverlayItem> getOverList(int count,GeoPoint geoPoint) {
		 
		//支持的图片最多10张
		int number=count-1;
		Log.e("syvotra", "number:"+number);
	  // For example, count 1 picks picNumber[0]; that image becomes the item's marker.
	  Drawable mark = getResources().getDrawable(picNumber[number]);
	  GeoPoint p1 =geoPoint;
	if(count==1)
    {
      OverlayItem item1 = new OverlayItem(p1, "item1", "item1");
     
      // The record is added only together with the item, which keeps ls and lsEntity the same
      // length and in the same order.
      if(!ls.contains(item1))
      {
    	   item1.setMarker(mark);
           ls.add(item1);
           MapAddressGps mapAddressGps=new MapAddressGps();
           mapAddressGps.setId(count);
           mapAddressGps.setAddress(Address);
           // Coordinates are held as micro-degrees, so dividing by 1,000,000 gives degrees: a
           // longitude of 116397000 becomes 116.397. Longitude is written before latitude.
           mapAddressGps.setGps(SyvotraHelp.Format("({0},{1})", 1.0*p1.getLongitudeE6()/1000000,1.0*p1.getLatitudeE6()/1000000));
           lsEntity.add(mapAddressGps);
      }
    }
       if(count==2)
       {	
    	   OverlayItem item2 = new OverlayItem(p1, "item2", "item2");
           if(!ls.contains(item2))
           {
        	   item2.setMarker(mark);
               ls.add(item2);
               MapAddressGps mapAddressGps=new MapAddressGps();
               mapAddressGps.setId(count);
               mapAddressGps.setAddress(Address);
               mapAddressGps.setGps(SyvotraHelp.Format("({0},{1})",1.0*p1.getLongitudeE6()/1000000,1.0*p1.getLatitudeE6()/1000000));
               lsEntity.add(mapAddressGps);
           }
	      }
           if(count==3)
     	   {	
     		   OverlayItem item3 = new OverlayItem(p1, "item3", "item3");
                if(!ls.contains(item3))
                {
             	   item3.setMarker(mark);
                    ls.add(item3);
                    MapAddressGps mapAddressGps=new MapAddressGps();
                    mapAddressGps.setId(count);
                    mapAddressGps.setAddress(Address);
                    mapAddressGps.setGps(SyvotraHelp.Format("({0},{1})", 1.0*p1.getLongitudeE6()/1000000,1.0*p1.getLatitudeE6()/1000000));
                    lsEntity.add(mapAddressGps);
                }
     		   
     	   }
           if(count==4)
           {
        	    
        		   OverlayItem item4 = new OverlayItem(p1, "item1", "item1");
                   
                   if(!ls.contains(item4))
                   {
                	   item4.setMarker(mark);
                       ls.add(item4);
                       MapAddressGps mapAddressGps=new MapAddressGps();
                       mapAddressGps.setId(count);
                       mapAddressGps.setAddress(Address);
                       mapAddressGps.setGps(SyvotraHelp.Format("({0},{1})", 1.0*p1.getLongitudeE6()/1000000,1.0*p1.getLatitudeE6()/1000000));
                       lsEntity.add(mapAddressGps);
                   }
        	    }
        
           if(count==5)
             {
        	   
        		   OverlayItem item5 = new OverlayItem(p1, "item1", "item1");
                   if(!ls.contains(item5))
                   {
                	   item5.setMarker(mark);
                       ls.add(item5);
                       MapAddressGps mapAddressGps=new MapAddressGps();
                       mapAddressGps.setId(count);
                       mapAddressGps.setAddress(Address);
                       mapAddressGps.setGps(SyvotraHelp.Format("({0},{1})", 1.0*p1.getLongitudeE6()/1000000,1.0*p1.getLatitudeE6()/1000000));
                       lsEntity.add(mapAddressGps);
                   }
        	  
             }
             if(count==6)
             {
            	 OverlayItem item6 = new OverlayItem(p1, "item1", "item1"); 
                if(!ls.contains(item6))
                 {
                	 item6.setMarker(mark);
                     ls.add(item6);
                     MapAddressGps mapAddressGps=new MapAddressGps();
                     mapAddressGps.setId(count);
                     mapAddressGps.setAddress(Address);
                     mapAddressGps.setGps(SyvotraHelp.Format("({0},{1})", 1.0*p1.getLongitudeE6()/1000000,1.0*p1.getLatitudeE6()/1000000));
                     lsEntity.add(mapAddressGps);
                 }
              
               
             }
          if(count==7)
          {
        	  OverlayItem item7 = new OverlayItem(p1, "item1", "item1");
        	  if(!ls.contains(item7))
              {
        		  item7.setMarker(mark);
        		  ls.add(item7);
                  MapAddressGps mapAddressGps=new MapAddressGps();
                  mapAddressGps.setId(count);
                  mapAddressGps.setAddress(Address);
                  mapAddressGps.setGps(SyvotraHelp.Format("({0},{1})", 1.0*p1.getLongitudeE6()/1000000,1.0*p1.getLatitudeE6()/1000000));
                  lsEntity.add(mapAddressGps);
              }  
          }
      
          if(count==8)
          {
        	  OverlayItem item8 = new OverlayItem(p1, "item1", "item1");
              if(!ls.contains(item8))
              {
            	  item8.setMarker(mark);
            	  ls.add(item8);
                  MapAddressGps mapAddressGps=new MapAddressGps();
                  mapAddressGps.setId(count);
                  mapAddressGps.setAddress(Address);
                  mapAddressGps.setGps(SyvotraHelp.Format("({0},{1})", 1.0*p1.getLongitudeE6()/1000000,1.0*p1.getLatitudeE6()/1000000));
                  lsEntity.add(mapAddressGps);
              }
             
          }
          if(count==9)
          {

        	  OverlayItem item9 = new OverlayItem(p1, "item1", "item1");
        	  if(!ls.contains(item9))
              {
        		  item9.setMarker(mark);
        		  ls.add(item9);
                  MapAddressGps mapAddressGps=new MapAddressGps();
                  mapAddressGps.setId(count);
                  mapAddressGps.setAddress(Address);
                  mapAddressGps.setGps(SyvotraHelp.Format("({0},{1})", 1.0*p1.getLongitudeE6()/1000000,1.0*p1.getLatitudeE6()/1000000));
                  lsEntity.add(mapAddressGps);
              }  
          }
          if(count==10)
          {
        	  OverlayItem item10 = new OverlayItem(p1, "item1", "item1");
        	  if(!ls.contains(item10))
              {
        		  item10.setMarker(mark);
        		  ls.add(item10);
                  MapAddressGps mapAddressGps=new MapAddressGps();
                  mapAddressGps.setId(count);
                  mapAddressGps.setAddress(Address);
                  mapAddressGps.setGps(SyvotraHelp.Format("({0},{1})", 1.0*p1.getLongitudeE6()/1000000,1.0*p1.getLatitudeE6()/1000000));
                  lsEntity.add(mapAddressGps);
              }  
          }
	  // Returns the shared static list itself, which the caller assigns back to ls.
	  return    ls;  
	}
	
	
	/**
	 * Reads the saved user id from the private user_info preferences, or "0" when none has been
	 * stored.
	 */
	private String GetUserID()
	{
		SharedPreferences preferences = getSharedPreferences(
				"user_info", MODE_PRIVATE);
		 return preferences.getString("userID", "0");
	}
	
	
	/**
	 * Receives fixes from the location client and, while bmyLocal is set, moves the location
	 * overlay and the map to each fix.
	 */
	public  class MyLocationListener  implements BDLocationListener {
		 
		 

	        @Override
	        public void onReceiveLocation(BDLocation location) {
	            // A null fix is ignored, so the previous position stays in place.
	            if (location == null)
	                return ;
	            StringBuffer sb = new StringBuffer(256);
	            sb.append("time : ");
	            sb.append(location.getTime());
	            sb.append("\nerror code : ");
	            sb.append(location.getLocType());
	            sb.append("\nlatitude : ");
	            sb.append(location.getLatitude());
	            sb.append("\nlontitude : ");
	            sb.append(location.getLongitude());
	            sb.append("\nradius : ");
	            sb.append(location.getRadius());
	            
	            sb.append("\naddr1 : ");
	            sb.append(location.getAddrStr());
	            if (location.getLocType() == BDLocation.TypeGpsLocation){
	                sb.append("\nspeed : ");
	                sb.append(location.getSpeed());
	                sb.append("\nsatellite : ");
	                sb.append(location.getSatelliteNumber());
	                sb.append("\ndirection : ");
	                sb.append(location.getDirection());
	                sb.append("\naddr2 : ");
	                sb.append(location.getAddrStr());
	            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation){
	                sb.append("\naddr : ");
	                sb.append(location.getAddrStr());
	                //运营商信息
	                sb.append("\noperationers : ");
	                sb.append(location.getOperators());
	            }
	            // Only while bmyLocal is true does a fix replace Address, the label, the overlay
	            // data and geoPoint, and pan the map.
	            if(bmyLocal)
	            {
	            Address=location.getAddrStr();
	            txt_location.setText(Address);
	            if (locData == null)
	    	        locData = new LocationData();
	    	    locData.latitude = location.getLatitude();
	    	    locData.longitude = location.getLongitude();
	    	    locData.direction = 2.0f;
	    	    //如果不显示定位精度圈，将accuracy赋值为0即可
	    	    locData.accuracy = location.getRadius();
	    	    // 此处可以设置 locData的方向信息, 如果定位 SDK 未返回方向信息，用户可以自己实现罗盘功能添加方向信息。
	    	    locData.direction = location.getDerect();
	    	    // 更新定位数据
	    	    myOverlay.setData(locData);
	    	    // 更新图层数据执行刷新后生效
	    	    mMapView.refresh();
	    	    // Degrees are scaled by 1E6 and truncated to the integers GeoPoint uses: a
	    	    // latitude of 39.915 becomes 39915000. Latitude comes first here, the reverse of
	    	    // the order in the GPS text.
	    	    geoPoint=new GeoPoint((int)(locData.latitude * 1E6),
 	                   (int)(locData.longitude *1E6));
	    	    // The map pans to the same point; the message passed along comes from mHandler,
	    	    // which handles nothing.
	    	    mMapController.animateTo(new GeoPoint((int)(locData.latitude * 1E6),
 	                   (int)(locData.longitude *1E6)), mHandler.obtainMessage(1));
	            	
	             }
	            
	        }

			@Override
			public void onReceivePoi(BDLocation arg0) {
				
			}
	    	
	    }
	
	
	
	  /**
	   * Adds two entries: submit, which calls Post, and a test entry that only shows its own id.
	   */
	  @Override  
	   public boolean onCreateOptionsMenu(Menu menu) {  
	        super.onCreateOptionsMenu(menu);  
	        
	        menu.add(0, Menu_Submit, 0, "提交").setIcon(R.drawable.icon);
	        menu.add(0, Menu_Test, 0, "测试").setIcon(R.drawable.icon);
	       
	        return true;  
	   }
	  
	  
	  @Override  
	   public boolean onOptionsItemSelected(MenuItem item) {  
	        super.onOptionsItemSelected(item);  
	        switch(item.getItemId()){  
	    
	        case Menu_Submit:  
	             Post();
	             break;  
	           
	        case Menu_Test:  
	             // Shows the selected item's id, which is 2 for the test entry.
	             SyvotraHelp.alert(this, String.valueOf(item.getItemId()));
	            break;  
	            
	        }  
	  
	     return true;  
	   } 
	  
	  /**
	   * Sends the placed markers as a JSON POST body and refuses when lsEntity is empty. The
	   * request is asynchronous. On success, the counter, both lists, the overlays, txt_show and
	   * buffer are all reset so a new set of markers can start.
	   */
	  private void   Post()
	  {
		  if(lsEntity.size()==0)
		  {
			  ToaskManager.Alert(ActivityCommand.this, "没有数据禁止提交");
		  }
		  else
		  {
		  JSONObject json = toJson();
	        HttpUtils httpUtils = new HttpUtils();
	        RequestParams params = new RequestParams();
	        StringEntity se = null;
			try {
				// If the UTF-8 entity cannot be built, the exception is only printed and the
				// request goes out without a body entity.
				se = new StringEntity(json.toString(), "UTF-8");
				 se.setContentType("application/json");
			     params.setContentType("application/json");
		        params.setBodyEntity(se);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
	       
	       
	        httpUtils.send(HttpRequest.HttpMethod.POST, 
	        		"http://203.0.113.10:9000/CarRun.svc/T_SupCard", params,
	                new RequestCallBack<String>() {

	                    @Override
	                    public void onFailure(HttpException exception,
	                            String message) {
	                        
	                        	ToaskManager.Alert(ActivityCommand.this, exception.getMessage());
	                    }

	                    @Override
	                    public void onSuccess(ResponseInfo<String> responseInfo) {
	                        // JSONUtils reduces the reply to a single value. The string 400 is
	                        // handled as a rejection: a toast is shown and the local markers are
	                        // kept.
	                        String value=JSONUtils.getValue(responseInfo.result);
	                        if(value.equals("400"))
	                        {
	                        	ToaskManager.Alert(ActivityCommand.this, "禁止重复增加");
	                        	
	                        }
	                        else
	                        {
	                       
	                        	ToaskManager.Alert(ActivityCommand.this, "提交成功尽快处理");
	                        	i=0;
	                        	lsEntity.clear();
	                   		    ls.clear();
	                   		    // Clearing every overlay also removes the location overlay that
	                   		    // onCreate added.
	                   		    mMapView.getOverlays().clear();
	                   			mMapView.refresh();
	                   			txt_show.setText("");
	                   			buffer.setLength(0);
	                        }
	                    }
	            });
		  }
	  }
	  
	  
	  /**
	   * Builds the request body: a TSupCarDetail array with one object per lsEntity record
	   * (Address, GPS, Sequence), plus a TSupCar object with a fixed car number, an empty remark
	   * and the stored user id. For example, two markers give an array of two objects with
	   * Sequence 1 and 2.
	   */
	  private JSONObject  toJson(){
		  
		  	JSONObject json=new JSONObject();
	    	JSONObject json1=new JSONObject();
			JSONObject jsonA=new JSONObject();
			JSONArray array=new JSONArray();
			try{
				// Records are written in placement order, so each Sequence matches the number
				// shown for that marker in txt_show.
				for(MapAddressGps item:lsEntity)
			{
				JSONObject jsonDetail=new JSONObject();
                jsonDetail.put("Address",item.getAddress());
                jsonDetail.put("GPS", item.getGps());
                jsonDetail.put("Sequence", item.getId());
        		array.put(jsonDetail);
        	 
			}
			jsonA.put("TSupCarDetail", array);
			JSONObject jsonObject=new JSONObject();
        	jsonObject.put("CarNumber","110");
        	jsonObject.put("Rem","");
        	jsonObject.put("UserID", GetUserID());
        	jsonA.put("TSupCar", jsonObject);
			}
		    catch(JSONException e)
		    {
				e.printStackTrace();
				
			}
			return jsonA;
	}
	
	
	
}
