/*
 * Shows the outcome of one accident-handling query. On creation it takes the accident id from the
 * launching intent or from GlobalParam and fetches the record with an xUtils GET. It parses the
 * record into GlobalParam fields and lists, then fills the header text views and a ListView of the
 * involved vehicles or pedestrians. The parser and the adapter share GlobalParam.AccVehicleList:
 * the list is cleared and refilled in place, and the adapter keeps that same list object.
 * GlobalParam.AccPhotosList is refilled for the photo preview screen. The back button and the Back
 * key both call resetAccHandle, open AccidentHandlingListActivity and finish this screen.
 */
package org.syvotra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.syvotra.cls.AccPhotoClass;
import org.syvotra.cls.AccVehicleInfo;
import org.syvotra.enity.GlobalParam;

public class AccidentHandlingShowActivity extends Activity {
	private static final String TAG = AccidentHandlingShowActivity.class
			.getCanonicalName();

	private TextView Title;
	private ImageButton HomeBackBtn;
	private Button SubmitBtn = null;

	private TextView AccListTitle = null;
	private TextView AccHandleNum = null;
	private TextView AccTime = null;
	private TextView AccAddress = null;
	private TextView AccHandleResult = null;
	private ResultAdapter mResultAdapter = null;
	private ListView ResultListView = null;

	private ArrayList<String> InsurerArrayList = null;
	private ArrayList<String> RespArrayList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accident_handle_result);
		init();
	}

	/**
	 * The views are looked up before the request is sent, because onSuccess writes straight into
	 * AccHandleNum, AccTime, AccAddress, AccHandleResult and ResultListView.
	 */
	private void init() {
		Title = (TextView) findViewById(R.id.title);
		Title.setText("事故处理查询结果");
		HomeBackBtn = (ImageButton) findViewById(R.id.left_button);
		HomeBackBtn.setOnClickListener(BtnClickListener);

		// The "trafficId" extra names the accident chosen in the list. Without it (back from the
		// photo preview) the id already in GlobalParam is kept.
		if (this.getIntent().getStringExtra("trafficId") != null) {
			GlobalParam.TraffId = this.getIntent().getStringExtra("trafficId");
		}

		// 照片预览按钮
		SubmitBtn = (Button) findViewById(R.id.submit_confirm_btn);
		SubmitBtn.setText("事故照片预览");
		SubmitBtn.setOnClickListener(BtnClickListener);

		// RespArrayList must be loaded before the request, because the parser maps each vehicle's
		// Status to a label through it.
		RespArrayList = AccidentQueryTrafficIdActivity.initRespArrayList();

		// 事故处理结果信息初始化
		AccListTitle = (TextView) findViewById(R.id.acc_veh_list);
		AccListTitle.setText("涉事车辆(行人)列表");
		AccHandleNum = (TextView) findViewById(R.id.accident_handle_num);
		AccTime = (TextView) findViewById(R.id.accident_time);
		AccAddress = (TextView) findViewById(R.id.accident_addr);
		AccHandleResult = (TextView) findViewById(R.id.accident_handle_result);
		ResultListView = (ListView) findViewById(R.id.acc_vehicle_listview);

		httpGetToQueryTrafficId();
	}

	private void httpGetToQueryTrafficId() {
		HttpUtils http = new HttpUtils();
		// The accident id is appended to the URL path as it stands, so the query uses whatever
		// GlobalParam.TraffId holds at this moment.
		http.send(HttpRequest.HttpMethod.GET,
				"http://203.0.113.10:9000/CarRun.svc/GetT_TraffByID/"
						+ GlobalParam.TraffId, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// On a network failure only a toast is shown, and the views keep their
						// layout defaults.
						Toast.makeText(AccidentHandlingShowActivity.this,
								"网络异常", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// When this returns false, no view is updated.
						if (parseTrafficAccJson(arg0.result)) {
							// These values come from GlobalParam as the parser just wrote them, so
							// the id shown is the one the server returned.
							AccHandleNum.setText(GlobalParam.TraffId);
							AccTime.setText(GlobalParam.AccTime);
							AccAddress.setText(GlobalParam.AccAddress);
							AccHandleResult.setText(GlobalParam.AccHandleResult);

							mResultAdapter = new ResultAdapter(
									AccidentHandlingShowActivity.this,
									GlobalParam.AccVehicleList);
							ResultListView.setAdapter(mResultAdapter);
						} else {
							Toast.makeText(AccidentHandlingShowActivity.this,
									"无当前事故处理编号信息", Toast.LENGTH_SHORT).show();
						}
					}
				});

	}

	/**
	 * Parses the three-part response: T_First holds the header, T_Second the vehicles or
	 * pedestrians, T_Three the photos. It returns false when TrafficID is "0" or the response
	 * cannot be read. The shared GlobalParam lists are refilled in place.
	 */
	private boolean parseTrafficAccJson(String res) {
		try {
			JSONObject trafficAccStep = (JSONObject) new JSONTokener(res).nextValue();

			// 第一步
			JSONObject fstStepObj = trafficAccStep.getJSONObject("T_First");
			if(fstStepObj.getString("TrafficID").equals("0")){
				return false;
			}

			GlobalParam.TraffId = fstStepObj.getString("TrafficID");
			GlobalParam.AccAddress = fstStepObj.getString("Addr");
			GlobalParam.AccTime = fstStepObj.getString("CurrDate");
			// IsExamine is read as a number and used directly as an index, so "1" selects
			// HandlingResult[1].
			GlobalParam.AccHandleResult = AccidentQueryTrafficIdActivity.HandlingResult[Integer
					.valueOf(fstStepObj.getString("IsExamine"))];

			// 第二步事故车辆(行人)
			JSONArray secStepArray = trafficAccStep.getJSONArray("T_Second");

			// The list is cleared rather than replaced, so an adapter that already holds this list
			// sees the new rows and not the rows appended to the old ones.
			if (GlobalParam.AccVehicleList != null
					&& GlobalParam.AccVehicleList.size() > 0) {
				GlobalParam.AccVehicleList.clear();
			}

			for (int i = 0; i < secStepArray.length(); i++) {
				JSONObject jsonObj = (JSONObject) secStepArray.get(i);

				// Transportation and CarType arrive 1-based and are shifted to 0-based indexes.
				// For example, Transportation "1" gives 0, which is the motor-vehicle row in
				// ResultAdapter. CarType is parsed last: a pedestrian's is blank, which leaves
				// plate_type at 0 after Status has been read.
				int transp = 0, plate_type = 0, resp = 0;
				try {
					transp = Integer.parseInt(jsonObj
							.getString("Transportation")) - 1;
					resp = Integer.parseInt(jsonObj.getString("Status"));
					plate_type = Integer
							.parseInt(jsonObj.getString("CarType")) - 1;
					Log.d(TAG, "trasp: " + transp + ", plate_type: "
							+ plate_type + ", resp: " + resp);
				} catch (NumberFormatException e) {
					e.toString();
				}

				// indexOf gives -1 when the insurer name is not in InsurersList, and the adapter
				// then shows an empty insurer field.
				int insurer_id = GlobalParam.InsurersList.indexOf(jsonObj
						.getString("Bx"));
				// A Status of 0, or one that could not be read, keeps the default label. A
				// positive Status is used as an index, so "2" gives RespArrayList.get(2).
				String respString = "无";
				if (resp > 0)
					respString = RespArrayList.get(resp);

				AccVehicleInfo info = new AccVehicleInfo(transp, plate_type,
						jsonObj.getString("CarNo"), jsonObj.getString("Driver"),
						jsonObj.getString("IdNumber"),
						jsonObj.getString("Phone"), insurer_id, respString,
						jsonObj.getString("Isresponsible"));
				GlobalParam.AccVehicleList.add(info);
			}

			// 第三步事故现场图片(图片本地服务器地址)
			JSONArray thirdStepArray = trafficAccStep.getJSONArray("T_Three");
			if (GlobalParam.AccPhotosList != null
					&& GlobalParam.AccPhotosList.size() > 0) {
				GlobalParam.AccPhotosList.clear();
			}
			for (int j = 0; j < thirdStepArray.length(); j++) {
				JSONObject jsonObj = (JSONObject) thirdStepArray.get(j);

				// The photo number is the last underscore part of the URL before its first dot.
				// For example, "A1_3_2_1.jpg" becomes "A1_3_2_1", which splits into A1, 3, 2 and
				// 1, so photo_num is "1".
				String[] str = jsonObj.getString("AttachmentUrl")
						.split("\\.")[0].split("_");
				String photo_num = str[str.length - 1];
				AccPhotoClass photo = new AccPhotoClass(
						jsonObj.getString("PhotoType"),
						jsonObj.getString("AttachmentType"),
						jsonObj.getString("AttachmentUrl"), photo_num);

				GlobalParam.AccPhotosList.add(photo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * One listener serves both buttons and branches on the id of the clicked view.
	 */
	private View.OnClickListener BtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left_button:
				// 返回事故处理查询方式界面
				Intent intent = new Intent(
						AccidentHandlingShowActivity.this,
						AccidentHandlingListActivity.class);
				// These are the same steps as the Back key in onKeyDown: reset, open the list
				// screen, then finish this one.
				AccidentQueryTrafficIdActivity.resetAccHandle();
				startActivity(intent);
				finish();
				break;
			case R.id.submit_confirm_btn:
				// 事故照片预览
				Intent it = new Intent(AccidentHandlingShowActivity.this,
						AccidentHandlePhotoPreviewActivity.class);
				startActivity(it);
				// This screen finishes, so returning from the preview creates a new instance,
				// which fetches the record again.
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, AccidentHandlingListActivity.class);
			AccidentQueryTrafficIdActivity.resetAccHandle();
			startActivity(intent);
			finish();
		}
		// False is returned even after Back has been handled, so the event is reported as not
		// consumed. No other key does anything here.
		return false;
	}

	/**
	 * Every row is disabled, and rows use one of three layouts chosen by the transp value: 0 for
	 * motor vehicles, 1 for non-motor vehicles and 2 for pedestrians.
	 */
	private class ResultAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;
		private ArrayList<AccVehicleInfo> mArrayList;

		public ResultAdapter(Context context,
				ArrayList<AccVehicleInfo> arraylist) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			mArrayList = arraylist;
		}

		@Override
		public int getCount() {
			return mArrayList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			// The view type equals transp, so a row is only handed a recycled view of its own
			// layout. It must stay within 0 to 2 to match getViewTypeCount.
			return mArrayList.get(position).getTransp();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each branch inflates its layout only when no view is recycled. Because of
			// getItemViewType, a recycled view already has the matching layout.
			if (mArrayList.get(position).getTransp() == 0) {
				if (convertView == null) {
					convertView = mInflater.inflate(
							R.layout.accident_result_motor_item, null);
				}
				TextView plate_type = (TextView) convertView
						.findViewById(R.id.plate_type);
				plate_type
						.setText(AccidentHandleSecondActivity.PlateType[mArrayList
								.get(position).getPlateType()]);
				TextView plate_num = (TextView) convertView
						.findViewById(R.id.plate_num);
				plate_num.setText(mArrayList.get(position).getPlateNum());

				TextView insurer_result = (TextView) convertView
						.findViewById(R.id.insurer_result);
				int insurer_id = mArrayList.get(position).getInsurerId();
				// A negative id, meaning the insurer was not found, is shown as empty text.
				insurer_result.setText(insurer_id >= 0 ? GlobalParam.InsurersList.get(insurer_id) : "");
			} else if (mArrayList.get(position).getTransp() == 1) {
				if (convertView == null) {
					convertView = mInflater.inflate(
							R.layout.accident_result_nonmotor_item, null);
				}
				TextView plate_type = (TextView) convertView
						.findViewById(R.id.plate_type);
				plate_type
						.setText(AccidentHandleSecondActivity.NonMontorType[mArrayList
								.get(position).getPlateType()]);
			} else if (mArrayList.get(position).getTransp() == 2) {
				if (convertView == null) {
					convertView = mInflater.inflate(
							R.layout.accident_result_pedestrian_item, null);
				}
			}

			// These lookups run for all three row types, so every row layout must contain the
			// driver, id, phone and responsibility views.
			TextView driver = (TextView) convertView
					.findViewById(R.id.driver_name_result);
			driver.setText(mArrayList.get(position).getDriver());

			TextView driver_id = (TextView) convertView
					.findViewById(R.id.driver_id_result);
			driver_id.setText(mArrayList.get(position).getDriverId());

			TextView driver_phone = (TextView) convertView
					.findViewById(R.id.driver_phone_result);
			driver_phone.setText(mArrayList.get(position).getDriverPhone());

			TextView resp_identify = (TextView) convertView
					.findViewById(R.id.resp_identify);
			resp_identify.setText(mArrayList.get(position).getResp());

			return convertView;
		}
	}
}
