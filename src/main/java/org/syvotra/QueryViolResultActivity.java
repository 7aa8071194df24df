/*
 * Lists the violations stored as a JSON array string in GlobalParam.ViolResults and totals their
 * fines and points. onCreate reads the "auth" preference, parses the array into ViolClass rows and
 * sums, then binds the rows to a ListView through ViolRecordAdapter. Tapping a row opens
 * QueryViolResContentActivity with the row position as "violIndex", which indexes the same shared
 * array. Leaving by the back button or the back key clears GlobalParam.ViolResults and opens the
 * police or the non-police query screen, depending on whether auth equals "3".
 */
package org.syvotra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.syvotra.enity.GlobalParam;

public class QueryViolResultActivity extends Activity{
	
	private static final String TAG = QueryViolationsActivity.class.getCanonicalName();
	private String JsonViolResult = null;
	private ArrayAdapter<String> ViolResAdapter = null;
	private ListView RecordsListView = null;
	/**
	 * The adapter receives this same list instance, so the rows added during parsing are the rows
	 * the list shows.
	 */
	private ArrayList<ViolClass> mArrayList = new ArrayList<ViolClass>();
	private ViolRecordAdapter mViolRecordAdapter = null;
	private TextView TitleTextView = null;
	private ImageButton BackBtn = null;
	private SharedPreferences UserInfoPrefs = null;
	private String Auth = null;
	TextView ViolSumTv;
	
	/**
	 * Running totals that parsing adds to, one element at a time.
	 */
	int ViolPointSum = 0;
	int ViolFineSum = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query_viol_result);
		
		// Defaults to "0" when unset, which leads back to QueryViolationsActivity.
		UserInfoPrefs = this.getSharedPreferences("user_info", MODE_PRIVATE);
		Auth = UserInfoPrefs.getString("auth", "0");
		
		TitleTextView = (TextView) findViewById(R.id.title);
		TitleTextView.setText("交通违法查询结果");
		BackBtn = (ImageButton) findViewById(R.id.left_button);
		BackBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				GlobalParam.ViolResults = null;
				Intent intent;
				if(Auth.equals("3")){
					intent = new Intent(QueryViolResultActivity.this, QueryViolationsPoliceActivity.class);
				}else{
					intent = new Intent(QueryViolResultActivity.this, QueryViolationsActivity.class);
				}
				startActivity(intent);
				finish();
			}
		});
		// Must be looked up before parseJsonViolations runs, because parsing writes the totals
		// into it.
		ViolSumTv =(TextView) findViewById(R.id.viol_sum);
		if(GlobalParam.ViolResults != null){
			JsonViolResult = GlobalParam.ViolResults;
			parseJsonViolations(JsonViolResult);
		}
		
		RecordsListView = (ListView) findViewById(R.id.violations_listview);
		mViolRecordAdapter = new ViolRecordAdapter(this, mArrayList);
		RecordsListView.setAdapter(mViolRecordAdapter);
		RecordsListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				Intent intent = new Intent(QueryViolResultActivity.this, QueryViolResContentActivity.class);
				// Rows are appended one per element in array order, so position i refers to
				// element i of GlobalParam.ViolResults.
				intent.putExtra("violIndex", position);
				startActivity(intent);
			}
		});
	}

	/**
	 * Holds display strings that already carry their labels, ready for the row views.
	 */
	public class ViolClass{
		public String violAddr;
		public String violTime;
	}
	
	private void parseJsonViolations(String strResult){
		try{
			JSONArray jsonObjs = new JSONArray(strResult);
			for(int i=0; i<jsonObjs.length(); i++){
				ViolClass viol = new ViolClass();
				JSONObject jsonObj = (JSONObject)jsonObjs.opt(i);
				// getString throws on a missing key, and the outer catch then stops the loop, so
				// later elements get no row and the totals text is never set.
				viol.violAddr = "违法地点: " + jsonObj.getString("WFDZ");
				viol.violTime = "违法时间: " + jsonObj.getString("WFSJ");
				// A non-numeric KFFS or FKJE is left out of the totals, but the row is still
				// added. If KFFS fails to parse, FKJE is skipped for that element too. For
				// example, "3" and "200" add 3 points and 200 to the fine, while a "null" KFFS
				// adds no points.
				try{
					if(!jsonObj.getString("KFFS").equals("null")){
						ViolPointSum += Integer.parseInt(jsonObj.getString("KFFS"));
					}if(!jsonObj.getString("FKJE").equals("null")){
						ViolFineSum += Integer.parseInt(jsonObj.getString("FKJE"));
					}
				}catch(Exception e){
				}
				mArrayList.add(viol);
			}
			// The format receives the fine total first and the points total second.
			ViolSumTv.setText(String.format(getResources().getString(R.string.string_viol_sum), ViolFineSum, ViolPointSum));
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	//my adapter for listview
	private class ViolRecordAdapter extends BaseAdapter{
		private Context mContext;
		private LayoutInflater mInflater;
		private ArrayList<ViolClass> mArrayList;
		/**
		 * Stores the caller's list reference rather than a copy.
		 */
		public ViolRecordAdapter(Context context,ArrayList<ViolClass> arraylist){
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			mArrayList = arraylist;
		}
		public int getCount(){return mArrayList.size();}
		/**
		 * The click handler uses only the position, so these placeholder values don't affect
		 * navigation.
		 */
		public Object getItem(int position){return null;}
		public long getItemId(int position){return 0;}
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			// Reuses a recycled row when one is given, and both texts are overwritten on every
			// call, so no earlier row's content remains.
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.police_viol_res_item, null);
			}
			TextView addr = (TextView) convertView.findViewById(R.id.police_item_text);
			addr.setText(mArrayList.get(position).violAddr);
			TextView time = (TextView) convertView.findViewById(R.id.viol_time_text);
			time.setText(mArrayList.get(position).violTime);
			return convertView;
		}
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        if(keyCode == KeyEvent.KEYCODE_BACK){
        	// Cleared before leaving, so this screen and the detail screen skip parsing until the
        	// value is set again.
        	GlobalParam.ViolResults = null;
        	Intent intent;
        	if(Auth.equals("3")){
				intent = new Intent(QueryViolResultActivity.this, QueryViolationsPoliceActivity.class);
				
			}else{
				intent = new Intent(QueryViolResultActivity.this, QueryViolationsActivity.class);
			}
			startActivity(intent);
			finish();
        }
        return false;
    }

}
