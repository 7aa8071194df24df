/*
 * Lists the minor-accident handling results that are stored as a JSON array string in
 * GlobalParam.AccidentResults. init sets up the title and the back button, then
 * parseJsonAccidentList turns each array element into an AccResultClass in AccList. When at least
 * one entry exists, it attaches the adapter and the item listener. Tapping a row opens
 * AccidentHandlingShowActivity with that entry's id as the "trafficId" extra, and back by button
 * or key returns to AccidentQueryTrafficIdActivity.
 */
package org.syvotra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.syvotra.cls.AccResultClass;
import org.syvotra.enity.GlobalParam;

/* 
 * 显示查询交警处理的轻微事故处理结果
 */
public class AccidentHandlingListActivity extends Activity {

	private static final String TAG = AccidentHandlingListActivity.class.getCanonicalName();
	
    /**
     * Filled only by parseJsonAccidentList; both the row views and the tap handler index it by
     * list position.
     */
    private ArrayList<AccResultClass> AccList = new ArrayList<AccResultClass>();
	
    private AccAdapter mAccAdapter = null; 
    private ListView AccListView = null;	
    
	private TextView Title;
	private ImageButton HomeBackBtn;
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_police_news);
		
		init();
	}
	
	/*
	 * 控件实例化以及监听
	 */
	private void init()
	{
        Title = (TextView)findViewById(R.id.title);
        Title.setText("轻微事故处理查询结果");
		
		HomeBackBtn = (ImageButton)findViewById(R.id.left_button);
		HomeBackBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		
				Intent intent = new Intent(AccidentHandlingListActivity.this, AccidentQueryTrafficIdActivity.class);
				startActivity(intent);
				AccidentHandlingListActivity.this.finish();
			}
		});
		
		AccListView = (ListView)findViewById(R.id.police_news_list);
		
    	parseJsonAccidentList();
	}
	

	/*
	 * 解析返回的轻微事故处理信息列表
	 */
	private boolean parseJsonAccidentList() {

		// With no stored result, no adapter is attached and the list stays empty.
		if (GlobalParam.AccidentResults == null)
			return false;

		try {

			// A parse failure, a missing key or an element that is not an object is caught below.
			// Entries added before the failure stay in AccList, but the adapter is not attached,
			// because that step follows the loop.
			JSONArray jsonObjs = new JSONArray(GlobalParam.AccidentResults);

			for (int i = 0; i < jsonObjs.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);

				AccResultClass acc = new AccResultClass(
									jsonObj.getString("TrafficID"),
									jsonObj.getString("CurDate"),
									jsonObj.getString("Address"),
									jsonObj.getString("IsExamine"));
				
				AccList.add(acc);
			}
			
			// An empty array shows a toast and returns without attaching an adapter, so the list
			// stays blank.
			if(AccList.size() == 0)
			{
				Toast.makeText(this, "暂无轻微事故处理记录", Toast.LENGTH_SHORT).show();
				return false;
			}

			mAccAdapter = new AccAdapter(this, AccList);
			AccListView.setAdapter(mAccAdapter);
			
			AccListView.setOnItemClickListener(ItemClickListener);

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return true;
	}

	
	/*
	 * 处理情况进行查询点击事件
	 */
    private AdapterView.OnItemClickListener ItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
        	
			Intent intent = new Intent(AccidentHandlingListActivity.this,AccidentHandlingShowActivity.class);
			// The row position indexes AccList directly because rows are built from AccList in the
			// same order.
			intent.putExtra("trafficId", AccList.get(pos).getUserId());
			
			startActivity(intent);
			AccidentHandlingListActivity.this.finish();
			
		}
    	
    };  
	
    /*
     * @函数名： onKeyDown
     * @参数：keyCode,event
     * @功能重写返回键监听
     */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			
		// Back starts AccidentQueryTrafficIdActivity and finishes this screen. Returning false for
		// every key leaves default handling in place.
		if(keyCode == KeyEvent.KEYCODE_BACK){

			Intent intent = new Intent(this,AccidentQueryTrafficIdActivity.class);
			startActivity(intent);
			this.finish();
		}
		
		return false;
	}
	
	
    /**
     * Each row shows the address, date and handling result of one AccResultClass. getItem and
     * getItemId return placeholders, and the tap handler reads AccList itself.
     */
    private class AccAdapter extends BaseAdapter{

    	private Context mContext;
    	private LayoutInflater mInflater;
    	private ArrayList<AccResultClass> mArrayList;
    	
		public AccAdapter(Context context,ArrayList<AccResultClass> list){
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			mArrayList = list;
		}
    	
		
		@Override
		public int getCount() {
			return mArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int pos, View view, ViewGroup parent) {

			// A recycled row is reused, and the item layout is inflated only when none is
			// supplied.
			if (view == null)
				view = mInflater.inflate(R.layout.police_handling_listview_item,
						null);
    
			TextView acc_addr = (TextView) view.findViewById(R.id.police_item_text);
			acc_addr.setText("事发地点: "+AccList.get(pos).getAccAddr());
			
			TextView acc_time = (TextView) view.findViewById(R.id.police_item_time_text);
			acc_time.setText("事发时间: "+AccList.get(pos).getAccDate());
			
			TextView acc_result = (TextView) view.findViewById(R.id.police_handle);
			// IsExamine is parsed as an integer and used as an index into HandlingResult, so "1"
			// shows HandlingResult[1]. A non-numeric value throws NumberFormatException, and an
			// out-of-range one throws an array index exception.
			acc_result.setText(AccidentQueryTrafficIdActivity.HandlingResult
					[Integer.valueOf(AccList.get(pos).getAccResult())]);
						
			return view;
		}
    }

	
}
