/*
 * Shows the bookable inspection time slots for one station as a list, built from a JSON array
 * string passed in the "annualApptRes" extra. init parses that string into ApptList before handing
 * the same list to ApptAdapter, so the adapter and the click listener index the same entries by
 * position. Tapping a slot with room left opens AnnualApptSubmitActivity with that slot's details,
 * while a full slot only shows an alert. Both the title-bar button and the back key return to
 * AnnualApptLocalActivity and finish this screen.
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.syvotra.cls.AnnualApptClass;
import org.syvotra.utils.SyvotraHelp;

public class AnnualApptLocalResultActivity extends Activity{
	private static final String TAG = AnnualApptLocalResultActivity.class.getCanonicalName();
	/**
	 * Filled by parseJsonApptTimeList and shared by reference with ApptAdapter, so row n of the
	 * list view is entry n here.
	 */
	private ArrayList<AnnualApptClass> ApptList = new ArrayList<AnnualApptClass>();
	private TextView Title = null;
	private ImageButton HomeBackBtn = null;
	private ApptAdapter mApptAdapter = null;
	private ListView ResultListView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_police_news);
		init();
	}
	
	private void init(){
		this.Title = (TextView) findViewById(R.id.title);
		Title.setText("车检预约时间表");
		
		String res = getIntent().getStringExtra("annualApptRes");
		this.HomeBackBtn = (ImageButton) findViewById(R.id.left_button);
		this.HomeBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AnnualApptLocalResultActivity.this, AnnualApptLocalActivity.class);
				startActivity(intent);
				AnnualApptLocalResultActivity.this.finish();
			}
		});
		// Parsing runs before the adapter is attached, so the list is already full when the
		// ListView first asks for its count.
		parseJsonApptTimeList(res);
		ResultListView = (ListView) findViewById(R.id.police_news_list);
		mApptAdapter = new ApptAdapter(this, ApptList);
		ResultListView.setAdapter(mApptAdapter);
		ResultListView.setOnItemClickListener(ItemClickListener);
	}
	
	private AdapterView.OnItemClickListener ItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id){
			// A slot is open only while its current count is below its limit, the same test
			// getView uses to color full rows red.
			if (ApptList.get(position).getCurrAppt() < ApptList.get(position).getMaxAppt()){
				Intent intent = new Intent(AnnualApptLocalResultActivity.this, AnnualApptSubmitActivity.class);				
				intent.putExtra("apptBatch", ApptList.get(position).getApptBatch());
				intent.putExtra("apptDate", ApptList.get(position).getApptDate());
				intent.putExtra("timeId", ApptList.get(position).getTimeId() + "");
				intent.putExtra("timeDesc", ApptList.get(position).getTimeDesc());
				startActivity(intent);
				AnnualApptLocalResultActivity.this.finish();
			}
			else{
				SyvotraHelp.alert(AnnualApptLocalResultActivity.this, "当前时间段已经预约满");
			}
		}
	};
	
	private class ApptAdapter extends BaseAdapter{
		private Context mContext = null;
		private ArrayList<AnnualApptClass> mArrayList = null;
		private LayoutInflater mInflater = null;
		
		public ApptAdapter(Context context, ArrayList<AnnualApptClass> arraylist){
			this.mContext = context;
			this.mInflater = LayoutInflater.from(this.mContext);
			this.mArrayList = arraylist;
		}
		
		@Override
		public int getCount() {
			return this.mArrayList.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row gets both texts and both colors set again below, so values from its
			// previous position do not remain.
			if (convertView == null){
				convertView = mInflater.inflate(R.layout.annual_appt_res_item, null);
			}
			
			TextView appt_textview = (TextView) convertView.findViewById(R.id.study_time_text);
			// Only the date text before its first space is kept, so a time id of 3, a date of "D
			// T" and a description of "S" give "3. D S".
			String des_content = mArrayList.get(position).getTimeId() + ". " + 
								 mArrayList.get(position).getApptDate().split(" ")[0] + " " + 
								 mArrayList.get(position).getTimeDesc();
			TextView appt_number = (TextView) convertView.findViewById(R.id.study_number_text);
			if (mArrayList.get(position).getCurrAppt() < mArrayList.get(position).getMaxAppt()){
				appt_textview.setTextColor(getResources().getColor(R.color.black));
				appt_number.setTextColor(getResources().getColor(R.color.black));
			}
			else{
				appt_textview.setTextColor(getResources().getColor(R.color.red));
				appt_number.setTextColor(getResources().getColor(R.color.red));
			}
			appt_textview.setText(des_content);
			// Remaining places are the limit minus the current count, e.g. a limit of 20 with 5
			// booked shows 15.
			int num = mArrayList.get(position).getMaxAppt() - mArrayList.get(position).getCurrAppt();
			appt_number.setText("\t\t当前时间段可预约人数为: " + num + "人");
			
			return convertView;
		}
		
	}
	
	public boolean isValidPeriod(){
		return false;
	}
	
	private void parseJsonApptTimeList(String res){
		try {
			JSONArray jsonObjs = new JSONArray(res);
			for(int i=0; i<jsonObjs.length(); i++){
				JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
				// The station name is fixed rather than read from the response. RSXZ and YYRS
				// arrive as strings and go through Integer.valueOf, so a non-numeric value throws.
				AnnualApptClass appt = new AnnualApptClass(
						jsonObj.getString("YYPC"),
						"示范检验站",
						jsonObj.getString("YYRQ"),
						jsonObj.getString("SJDID"),
						jsonObj.getString("SJDMS"),
						Integer.valueOf(jsonObj.getString("RSXZ")),
						Integer.valueOf(jsonObj.getString("YYRS"))
						);
				this.ApptList.add(appt);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key, back included, without calling the superclass handler.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent(this, AnnualApptLocalActivity.class);
			startActivity(intent);
			this.finish();
		}
		return false;
	}
}
