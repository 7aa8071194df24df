/*
 * Builds a home screen that shows nine menu entries in a draggable, paged grid, with the current
 * date and weekday above it. onCreateView first fills mMenuList from the two parallel arrays. It
 * then inflates the layout, writes the date strings into the weather area, and hands the list to a
 * MainMenuAdapter set on the DraggableGridViewPager. Page changes and rearranges are only logged,
 * and item clicks only show toasts. The add and settings buttons are looked up and given click
 * listeners.
 */
package org.syvotra.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import org.syvotra.R;
import org.syvotra.utils.DraggableGridViewPager;

public class AppsDragFragment extends Fragment{
	private static final String TAG = "AppsDragFragment";
	private Activity mActivity;
	private TextView CurDateText;
	private TextView CurWeekdatText;
	private LinearLayout WeatherLayout;
	private ViewPager mViewPager;
	private ArrayAdapter<String> mAdapter;
	// drag view
	private DraggableGridViewPager mDraggableGridViewPager;
	private MainMenuAdapter mMainMenuAdapter;
	private ArrayList<HashMap<String, Object>> mMenuList;
	private HashMap<String,Object> mMenuItemMap;
	private Button MenuAddBtn;
	private Button MenuSetBtn;
	private String CurDate = null;
	private String CurWeekday = null;
	private TextView PageNum;

	/**
	 * Parallel to MenuImgList: index i of each array gives one entry's label and icon.
	 * InitMenuList reads indexes 0 to 8, so both arrays must keep at least nine elements in the
	 * same order, or it throws ArrayIndexOutOfBoundsException.
	 */
	private String[] MenuNameList = new String[] { "一键报障", "掌上车管所", "违法查询",
			"车辆查询", "车检预约", "滨州路况", "信息投诉", "公告栏", "一键报堵" };
	private Integer[] MenuImgList = new Integer[] {R.drawable.jtaqxcs_bg_9,R.drawable.jjfc_bg_12,
			R.drawable.jfcx_bg_4,R.drawable.jdcywbl_bg_1,R.drawable.jszywbl_bg_2,R.drawable.njlkxx_bg_5,
			R.drawable.yjx_bg_8,R.drawable.sgkc_bg_10,R.drawable.wzcx_bg_3};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		System.out.println("AppsFragment :: onCreate");
	}
	
	/**
	 * Builds a new mMenuList on each call, with one map per entry. Key "name" holds a String and
	 * key "img" holds a drawable id as an Integer. The adapter's getView reads back these same
	 * keys and casts them, so any change to a key or a value type here must be matched there.
	 */
	private void  InitMenuList(){
		mMenuList = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < 9; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("name", MenuNameList[i]);
			map.put("img",  MenuImgList[i]);
			mMenuList.add(map);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		System.out.println("AppsFragment :: onCreateView...");
		// Must run before the adapter is built below, because MainMenuAdapter keeps this exact
		// list and getCount reads its size.
		InitMenuList();
		View view = inflater.inflate(R.layout.main_business_handling_drag, container, false);
		WeatherLayout = (LinearLayout)view.findViewById(R.id.weather_layout);
		// Both strings are worked out once, when the view is created, so the shown date stays the
		// same for as long as this view is on screen.
		CurDate = getCurrentDateOrWeekday("date");
		CurWeekday = getCurrentDateOrWeekday("weekday");
		// The date and weekday views are looked up inside WeatherLayout, not the whole inflated
		// view, so they must be children of weather_layout.
		CurDateText = (TextView)WeatherLayout.findViewById(R.id.current_date_text);
		CurDateText.setText(CurDate);
		CurWeekdatText = (TextView)WeatherLayout.findViewById(R.id.text_week);
		CurWeekdatText.setText(CurWeekday);
		PageNum = (TextView)view.findViewById(R.id.page_num);
		mDraggableGridViewPager = (DraggableGridViewPager)view.findViewById(R.id.main_business_handling_drag);
		mMainMenuAdapter = new MainMenuAdapter(getActivity(),mMenuList);
		mDraggableGridViewPager.setAdapter(mMainMenuAdapter);
		mDraggableGridViewPager.setOnPageChangeListener(new DraggableGridViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				Log.i(TAG, "onPageSelected position=" + position);
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				Log.v(TAG, "onPageScrolled position=" + position
						+ ", positionOffset=" + positionOffset + ", positionOffsetPixels=" + positionOffsetPixels);
			}
			@Override
			public void onPageScrollStateChanged(int state) {
				Log.d(TAG,"onPageScrollStateChanged state=" + state);
				
			}
		});
		
		mDraggableGridViewPager.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Toast.makeText(getActivity(), "Current position: " + position, Toast.LENGTH_LONG).show();
			}
		});
		
		// Returning true marks the long click as consumed, so no further handling of that press
		// follows.
		mDraggableGridViewPager.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Toast.makeText(getActivity(), "Current position: " + position + " long clicked!!!", Toast.LENGTH_LONG).show();
				return true;
			}
		});
		// Only logs the move; nothing here reorders mMenuList.
		mDraggableGridViewPager.setOnRearrangeListener(new DraggableGridViewPager.OnRearrangeListener() {
			@Override
			public void onRearrange(int oldIndex,int newIndex) {
				Log.i(TAG,"OnRearrangeListener.onRearrange from=" + oldIndex + ", to=" + newIndex);
			}
		});
		
		MenuAddBtn = (Button)view.findViewById(R.id.add_new_menu_btn);
		MenuAddBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {

			}
		});
		MenuSetBtn = (Button)view.findViewById(R.id.menu_set_btn);
		MenuSetBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {

			}
		});
		return view;
	}

	/**
	 * Reads the current time in a fixed GMT+8 zone. For "date" it returns month/day, padding the
	 * month to two digits but not the day: March 5 gives "03/5" and November 12 gives "11/12". For
	 * "weekday" it returns 周 followed by the weekday's numeral, so Wednesday gives 周三. Any other
	 * argument returns null, and a null argument throws NullPointerException at equals.
	 */
	private String getCurrentDateOrWeekday(String daytype){
		String current_date = null;
		Calendar calendar = Calendar.getInstance();  
		calendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));  
		if (daytype.equals("date")){
			// Calendar.MONTH counts from 0 for January, hence the +1.
			int month = calendar.get(Calendar.MONTH)+1;
			if(month < 10){
				current_date = "0" + String.valueOf(month) + "/" + String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
			}else{
				current_date = String.valueOf(month) + "/" + String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
			}
		} else if (daytype.equals("weekday")){
			current_date = "周";  
			switch(calendar.get(Calendar.DAY_OF_WEEK)){
			case Calendar.SUNDAY:
				current_date +="日";
				break;
			case Calendar.MONDAY:
				current_date += "一";
				break;
			case Calendar.TUESDAY:
				current_date += "二";
				break;
			case Calendar.WEDNESDAY:
				current_date += "三";
				break;
			case Calendar.THURSDAY:
				current_date += "四";
				break;
			case Calendar.FRIDAY:
				current_date += "五";
				break;
			case Calendar.SATURDAY:
				current_date += "六";
				break;
			}
		}
		return current_date;
	}

    /**
     * Grid adapter that holds the caller's list itself rather than a copy. Each getView call
     * therefore reads the entry's name and icon from mMenuList as it stands at that moment.
     */
    static class MainMenuAdapter extends BaseAdapter{
    	private ArrayList<HashMap<String,Object>> mList;
    	private final LayoutInflater mInflater;
    	private Context menuContext;
    	private MainMenuAdapter(Context context,ArrayList<HashMap<String,Object>> list){
    		mList = list;
    		menuContext = context;
    		this.mInflater = LayoutInflater.from(menuContext);
    	}
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public String getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
	    	  // A recycled convertView is reused as it is. Both its image and its text are
	    	  // overwritten below, so nothing from its previous position stays on screen.
	    	  if (convertView == null) {
	    	   convertView = mInflater.inflate(R.layout.business_handling_grid_item, null);
	    	  } 
			ImageView menuImage = (ImageView)convertView.findViewById(R.id.menu_image);
			TextView menuName = (TextView)convertView.findViewById(R.id.menu_name);
			
			// The casts depend on InitMenuList storing an Integer under "img" and a String under
			// "name"; any other type throws ClassCastException here.
			Integer menuImageId = (Integer)mList.get(position).get("img");
			String menuNameText = (String)mList.get(position).get("name");
			menuImage.setImageResource(menuImageId);
			menuName.setText(menuNameText);
			return convertView;
		}			
    }
}
