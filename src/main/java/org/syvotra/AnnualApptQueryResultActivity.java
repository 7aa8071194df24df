/*
 * Lists a user's existing inspection appointments from a JSON array string. It keeps that string
 * in the shared GlobalParam.ViolResults so the list can be rebuilt when the detail screen sends
 * the user back. init settles which string to use, parses it into ApptList and binds the list to
 * ApptAdapter. Tapping an entry passes its fields to AnnualApptResContentActivity and finishes
 * this screen. Leaving through the title-bar button or the back key clears the shared string
 * before returning to AnnualApptActivity, so a later launch without a query extra starts from null
 * rather than the old results.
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
import org.syvotra.cls.QueryApptClass;
import org.syvotra.enity.GlobalParam;

public class AnnualApptQueryResultActivity extends Activity{
	private static final String TAG = AnnualApptQueryResultActivity.class.getCanonicalName();
	private ArrayList<QueryApptClass> ApptList = new ArrayList<QueryApptClass>();
	private TextView Title = null;
	private ImageButton HomeBackBtn = null;
	private ApptAdapter mApptAdapter = null;
	private ListView ResultListView = null;
	/**
	 * Plate-type names indexed from zero. Parsing shifts the one-based Hpzl code down by one to
	 * match, so code 1 maps to the first name and code 8 to the last.
	 */
	private String[] PlateTypesList = {"大型汽车", "小型汽车", "普通摩托车", "轻便摩托车", "低速车", "拖拉机", "挂车", "教练汽车"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_police_news);
		init();
	}
	
	private void init(){
		this.Title = (TextView) findViewById(R.id.title);
		Title.setText("车检预约查询结果");
		
		// A new query's extra replaces the stored results (the violation screens share them). The
		// detail screen reopens this one without extras, so the stored results rebuild the list.
		if(GlobalParam.ViolResults == null || getIntent().hasExtra("queryRes")){
			GlobalParam.ViolResults = getIntent().getStringExtra("queryRes");
		}
		
		this.HomeBackBtn = (ImageButton) findViewById(R.id.left_button);
		this.HomeBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AnnualApptQueryResultActivity.this, AnnualApptActivity.class);
				GlobalParam.ViolResults = null;
				startActivity(intent);
				AnnualApptQueryResultActivity.this.finish();
			}
		});
		// Reads the shared string rather than the extra, so fresh queries and returns from the
		// detail screen take the same path.
		parseJsonQueryApptList(GlobalParam.ViolResults);
		ResultListView = (ListView) findViewById(R.id.police_news_list);
		mApptAdapter = new ApptAdapter(this, ApptList);
		ResultListView.setAdapter(mApptAdapter);
		ResultListView.setOnItemClickListener(ItemClickListener);
	}
	
	private AdapterView.OnItemClickListener ItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id){
			Intent intent = new Intent(AnnualApptQueryResultActivity.this, AnnualApptResContentActivity.class);
			intent.putExtra("ApptName", ApptList.get(position).getApptName());
			intent.putExtra("ApptTel", ApptList.get(position).getApptTel());
			// Hpzl must lie in 1 to 8 for this lookup to stay inside the eight names, and any
			// other code throws here when the row is tapped.
			intent.putExtra("PlateType", PlateTypesList[ApptList.get(position).getPlateType()]);
			intent.putExtra("PlateNum", ApptList.get(position).getPlateNum());
			intent.putExtra("VehicleNum", ApptList.get(position).getVehicleNum());
			intent.putExtra("ApptTime", ApptList.get(position).getApptDate());
			startActivity(intent);
			AnnualApptQueryResultActivity.this.finish();
		}
	};
	
	private class ApptAdapter extends BaseAdapter{
		private Context mContext = null;
		private ArrayList<QueryApptClass> mArrayList = null;
		private LayoutInflater mInflater = null;
		
		public ApptAdapter(Context context, ArrayList<QueryApptClass> arrayList){
			this.mContext = context;
			this.mInflater = LayoutInflater.from(this.mContext);
			this.mArrayList = arrayList;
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
			if (convertView == null){
				convertView = mInflater.inflate(R.layout.query_study_listview_item, null);
			}
			
			TextView appt_textview = (TextView) convertView.findViewById(R.id.study_time);
			// Rows are numbered from 1, so position 0 reads "1. " followed by the date and time
			// text built during parsing.
			String des_content = (position+1) + ". " + mArrayList.get(position).getApptDate();
			appt_textview.setText(des_content);
			
			return convertView;
		}
		
	}
	
	private void parseJsonQueryApptList(String res){
		try {
			JSONArray jsonObjs = new JSONArray(res);
			for(int i=0; i<jsonObjs.length(); i++){
				JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
				// Hpzl becomes a zero-based index, the plate text joins Qgjc and Hphm with no
				// separator, and the time keeps only Yyrq's text before its first space plus
				// Sjdms, so "D T" and "S" give "D S". The last two arguments are empty strings.
				QueryApptClass appt = new QueryApptClass(
						jsonObj.getString("Yypc"),
						jsonObj.getString("Name"),
						jsonObj.getString("Sjhm"),
						Integer.valueOf(jsonObj.getString("Hpzl")) - 1,
						jsonObj.getString("Qgjc") + jsonObj.getString("Hphm"),
						jsonObj.getString("Clsbdh"),
						jsonObj.getString("Yyrq").split(" ")[0] + " " + jsonObj.getString("Sjdms"),
						"",
						""
						);
				this.ApptList.add(appt);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false for every key, back included, without calling the superclass handler.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent(this, AnnualApptActivity.class);
			GlobalParam.ViolResults = null;
			startActivity(intent);
			this.finish();
		}
		return false;
	}
}
