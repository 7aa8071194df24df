/*
 * Shows the accident's case number, time, place, handling result and vehicle list taken from
 * GlobalParam, and reports the matching status to the server. GlobalParam.TrafficStatus picks the
 * mode: "New" sends status 4 on entry and status 5 on submit, while "Query" sends 6 and turns the
 * button into a way to the photo preview. A long press on a vehicle row sends 7 and, when the
 * server agrees, opens the second handling screen to edit the record. After a status 5 reply the
 * shared case data in GlobalParam is cleared and the app returns to its main page.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

import org.syvotra.cls.AccVehicleInfo;
import org.syvotra.enity.GlobalParam;
import org.syvotra.ui.AppsViewPagerActivity;

public class AccidentResultSubmitActivity extends Activity {
	private static final String TAG = AccidentResultSubmitActivity.class.getCanonicalName();
	private TextView Title;
	private ImageButton HomeBackBtn;
	private Button SubmitBtn = null;
	private TextView AccHandleNum = null;
	private TextView AccTime = null;
	private TextView AccAddress = null;
	private TextView AccHandleResult = null;
	private ResultAdapter mResultAdapter = null;
	private ListView ResultListView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accident_handle_result);
		init();
	}

	private void init()
	{
		Title = (TextView) findViewById(R.id.title);
		// A TrafficStatus other than "New" or "Query" leaves the title unchanged and sends no
		// status.
		if (GlobalParam.TrafficStatus.equals("New"))
		{
			Title.setText("事故处理提交确认");
			/*更新事故处理状态，即提交事故处理结果（正在提交）*/
			httpGetToSubmitAccHandleResult("4");
		}else if (GlobalParam.TrafficStatus.equals("Query"))
		{
			Title.setText("事故处理查询结果");
			/*更新事故处理状态，即提交事故处理结果（查看已提交事故）*/
			httpGetToSubmitAccHandleResult("6");
		}
		
		HomeBackBtn = (ImageButton) findViewById(R.id.left_button);
		// The back button is hidden and never gets the click listener, so this screen is left
		// through the submit button or a row long press.
		HomeBackBtn.setVisibility(View.INVISIBLE);
		
		SubmitBtn = (Button) findViewById(R.id.submit_confirm_btn);
		if (GlobalParam.TrafficStatus.equals("Query"))
		{
			SubmitBtn.setText("事故图片预览");
		}
		SubmitBtn.setOnClickListener(BtnClickListener);
		
		AccHandleNum = (TextView) findViewById(R.id.accident_handle_num);
		AccHandleNum.setText(GlobalParam.TraffId);
		
		AccTime = (TextView) findViewById(R.id.accident_time);
		AccTime.setText(GlobalParam.AccTime);
		
		AccAddress = (TextView) findViewById(R.id.accident_addr);
		AccAddress.setText(GlobalParam.AccAddress);
		
		AccHandleResult = (TextView) findViewById(R.id.accident_handle_result);
		// A missing result is treated as "0" before it is parsed and used as an index into
		// HandlingResult, and that "0" is stored back into GlobalParam.
		if (GlobalParam.AccHandleResult == null)
			GlobalParam.AccHandleResult = "0";
		AccHandleResult.setText(AccidentQueryTrafficIdActivity.
				HandlingResult[Integer.valueOf(GlobalParam.AccHandleResult)]);
		
		ResultListView = (ListView) findViewById(R.id.acc_vehicle_listview);			
		// The adapter keeps GlobalParam.AccVehicleList itself rather than a copy, so
		// resetAccHandle's clear empties the very list the rows are built from.
		mResultAdapter = new ResultAdapter(this, GlobalParam.AccVehicleList);			
		ResultListView.setAdapter(mResultAdapter);
		
		ResultListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				/*更新事故处理状态，即编辑记录*/
				httpGetToSubmitAccHandleResult("7");
				// Returning false leaves the long press unconsumed; the edit screen opens only
				// later, from the status 7 reply.
				return false;
			}
		});
	}
	/**
	 * 
	 * 函数名称 : httpGetToSubmitAccHandleResult
	 * 功能描述 : 更新事故处理状态
	 * 参数及说明：status : 3:事故处理1 4：事故处理2  5: 已提交确认 6: 查询已提交事故 7：编辑记录
	 */
	private void httpGetToSubmitAccHandleResult(final String status)
	{
		// Each status has its own reply handling: 4 and 6 only warn on a body other than "true", 5
		// leaves the screen on any reply, and 7 opens the editor only on "true"; a network failure
		// only shows a toast for all of them.
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(500);
		
		http.send(HttpRequest.HttpMethod.GET,
				"http://203.0.113.10:9000/CarRun.svc/UpdateTrafficState"
				+ "/" + GlobalParam.TraffId + "/" + status,
				new RequestCallBack<String>() {
	
				@Override
				public void onFailure(HttpException error, String msg) {
					Toast.makeText(AccidentResultSubmitActivity.this,
							"网络异常", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String res = responseInfo.result;
					if (status.equals("4"))
					{
						if(!res.equals("true"))
						{	
							Toast.makeText(AccidentResultSubmitActivity.this,
									"事故处理状态提交失败！", Toast.LENGTH_SHORT).show();
						}
					} else if (status.equals("5")) {
						if(res.equals("true"))
						{	
							Toast.makeText(AccidentResultSubmitActivity.this,
									"提交成功", Toast.LENGTH_LONG).show();
						}else{
							Toast.makeText(AccidentResultSubmitActivity.this,
									"事故处理状态提交失败！", Toast.LENGTH_SHORT).show();
						}
						// The shared case data is cleared whether or not the server answered
						// "true", so a rejected submit still clears it and leaves for the main
						// page.
						resetAccHandle();
						Intent intent = new Intent(AccidentResultSubmitActivity.this,
								AppsViewPagerActivity.class);
						startActivity(intent);
						finish();
					} else if (status.equals("6"))
					{
						if(!res.equals("true"))
						{	
							Toast.makeText(AccidentResultSubmitActivity.this,
									"状态更新失败", Toast.LENGTH_LONG).show();
						}
					} else if (status.equals("7"))
					{
						if(res.equals("true"))
						{	
							Intent intent = new Intent(AccidentResultSubmitActivity.this,
									AccidentHandleSecondActivity.class);
							intent.putExtra("modify", 1);/*modify为１表示修改历史数据*/
							startActivity(intent);
							finish();
						}else{
							Toast.makeText(AccidentResultSubmitActivity.this,
									"事故处理状态更新失败！", Toast.LENGTH_SHORT).show();
						}
					} 
				}
		});
	}

	/**
	 * Clears the case fields and empties both shared lists in place, so anything holding those
	 * lists sees them empty; TrafficStatus and AccHandleResult are left as they are.
	 */
	private void resetAccHandle( )
	{
		/*事故查询交通号*/
		GlobalParam.TraffId = null;
		
		/*发生时间*/
		GlobalParam.AccTime = null;
		/*发生地点*/
		GlobalParam.AccAddress = null;	
		/*事故车辆信息清空*/
		GlobalParam.AccVehicleList.clear();

		/*事故照片*/
		GlobalParam.AccPhotosList.clear();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key, back included, is reported as not handled, and super is not called.
		return false;
	}

	private View.OnClickListener BtnClickListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			Intent intent = null;		
			switch (v.getId()) {
			case R.id.left_button:
				intent = new Intent(AccidentResultSubmitActivity.this, AccidentOtherPhotosActivity.class);
				startActivity(intent);
				finish();
				break;
				
			case R.id.submit_confirm_btn:
				// In "New" mode this screen stays open until the status 5 reply arrives; in
				// "Query" mode it moves straight to the photo preview.
				if (GlobalParam.TrafficStatus.equals("New"))
				{
					/*已提交*/
					httpGetToSubmitAccHandleResult("5");
				}else if (GlobalParam.TrafficStatus.equals("Query"))
				{
					intent = new Intent(AccidentResultSubmitActivity.this, AccidentPhotoPreviewActivity.class);
					startActivity(intent);
					finish();
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Lists the parties of the accident with one of three row layouts chosen by getTransp: 0 for a
	 * motor vehicle, 1 for a non-motor vehicle, 2 for a pedestrian.
	 */
	private class ResultAdapter extends BaseAdapter {
		private Context mContext;// 运行上下文
		private LayoutInflater mInflater; // 视图容器
		private ArrayList<AccVehicleInfo> mArrayList;

		public ResultAdapter(Context context, ArrayList<AccVehicleInfo> arraylist) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			mArrayList = arraylist;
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
        public boolean areAllItemsEnabled() {
        	// When GlobalParam.AccFromType is "1" or "2" every row is disabled, so the list
        	// delivers no clicks or long presses and the status 7 edit cannot start; null or any
        	// other value enables all rows.
        	if (GlobalParam.AccFromType == null)
        		return true;
        	else if (GlobalParam.AccFromType.equals("1") || GlobalParam.AccFromType.equals("2"))
        		return false;
        	else
        		return true;
        }
        
        @Override
        public boolean isEnabled(int position) {
        	// Must agree with areAllItemsEnabled, so each row repeats the same check.
        	if (GlobalParam.AccFromType == null)
        		return true;
        	else if (GlobalParam.AccFromType.equals("1") || GlobalParam.AccFromType.equals("2"))
        		return false;
        	else
        		return true;
        }

		@Override
		public int getViewTypeCount() {
			// The three view types match the three getTransp values; getTransp must be 0, 1 or 2,
			// since the list needs every type below this count.
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			// Because the type is the transport kind, a recycled convertView already has the
			// layout for that kind, which lets getView inflate only when convertView is null.
			return mArrayList.get(position).getTransp();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (mArrayList.get(position).getTransp() == 0) {
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.accident_result_motor_item, null);
				}
				TextView plate_type = (TextView) convertView.findViewById(R.id.plate_type);
				// The plate type is an index into AccidentHandleSecondActivity.PlateType for motor
				// rows and into NonMontorType for non-motor rows.
				plate_type.setText(AccidentHandleSecondActivity.PlateType[mArrayList.get(position).getPlateType()]);
				
				TextView plate_num = (TextView) convertView.findViewById(R.id.plate_num);
				plate_num.setText(mArrayList.get(position).getPlateNum());
				
				TextView insurer_result = (TextView) convertView.findViewById(R.id.insurer_result);
				// getInsurerId() is used as an index into InsurersList; one outside it shows no insurer.
				int insurer_id = mArrayList.get(position).getInsurerId();
				insurer_result.setText(insurer_id >= 0 && insurer_id < GlobalParam.InsurersList.size()
						? GlobalParam.InsurersList.get(insurer_id) : "");
				
			} else if (mArrayList.get(position).getTransp() == 1) {
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.accident_result_nonmotor_item, null);
				}
				TextView plate_type = (TextView) convertView.findViewById(R.id.plate_type);
				plate_type.setText(AccidentHandleSecondActivity.NonMontorType[mArrayList.get(position).getPlateType()]);
				
			} else if (mArrayList.get(position).getTransp() == 2){
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.accident_result_pedestrian_item, null);
				}
			}
			
			// Driver name, ID, phone and responsibility are filled for all three kinds, so each of
			// the three row layouts has to contain these view IDs.
			TextView driver = (TextView) convertView.findViewById(R.id.driver_name_result);
			driver.setText(mArrayList.get(position).getDriver());
			
			TextView driver_id = (TextView) convertView.findViewById(R.id.driver_id_result);
			driver_id.setText(mArrayList.get(position).getDriverId());
			
			TextView driver_phone = (TextView) convertView.findViewById(R.id.driver_phone_result);
			driver_phone.setText(mArrayList.get(position).getDriverPhone());
			
			TextView resp_identify = (TextView) convertView.findViewById(R.id.resp_identify);
			resp_identify.setText(mArrayList.get(position).getResp());
			
			return convertView;
		}
	}
}
