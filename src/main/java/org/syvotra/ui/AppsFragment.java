/*
 * Builds a home screen that spreads nine menu entries over a ViewPager of GridView pages, with the
 * current date and weekday shown above them. onCreateView fills mMenuList and makes PageCount
 * GridViews, each with its own MainMenuAdapter that copies only its page's slice of the list, then
 * gives the pages to MyViewPagerAdapter. Both getView, when choosing an icon, and the click
 * listener, when choosing an action, rebuild an entry's index as page × APP_PAGE_SIZE + position.
 * The order of mMenuList, the icon cases and the click cases must therefore stay aligned.
 */
package org.syvotra.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.syvotra.AnnualApptActivity;
import org.syvotra.NoticeActivity;
import org.syvotra.QueryViolationsActivity;
import org.syvotra.R;
import org.syvotra.VichleMgrActivity;
import org.syvotra.enity.MyViewPagerAdapter;

public class AppsFragment extends Fragment {

	private Activity mActivity;
	private TextView CurDateText;
	private TextView CurWeekdatText;
	private LinearLayout WeatherLayout;
	private ViewPager mViewPager;
	private MainMenuAdapter mMainMenuAdapter;
	private MyViewPagerAdapter mAdapter;
	private ArrayList<String> mMenuList;
	private GridView myGridView;
	private ArrayList<GridView> mArrayList;
	private Button MenuAddBtn;
	private Button MenuSetBtn;
	private String CurDate = null;
	private String CurWeekday = null;
	private TextView PageNum;
	/**
	 * With APP_PAGE_SIZE at 8 and nine entries, two pages are enough: page 0 holds entries 0 to 7
	 * and page 1 holds entry 8.
	 */
	private static final int PageCount = 2;
	private static final float PAGE_SIZE = 8.0f;
	private static GridView mGridView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		System.out.println("AppsFragment :: onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		System.out.println("AppsFragment :: onCreateView...");
		View view = inflater.inflate(R.layout.main_business_handling_viewpager, container, false);
		WeatherLayout = (LinearLayout)view.findViewById(R.id.weather_layout);
		CurDate = getCurrentDateOrWeekday("date");
		CurWeekday = getCurrentDateOrWeekday("weekday");
		CurDateText = (TextView)WeatherLayout.findViewById(R.id.current_date_text);
		CurDateText.setText(CurDate);
		CurWeekdatText = (TextView)WeatherLayout.findViewById(R.id.text_week);
		CurWeekdatText.setText(CurWeekday);
		PageNum = (TextView)view.findViewById(R.id.page_num);
		// A new list is built on every onCreateView. Its order fixes each entry's index, which
		// both the click switch and the adapter's icon switch key on.
		mMenuList = new ArrayList<String>();
		mMenuList.add("一键报障");
		mMenuList.add("掌上车管所");
		mMenuList.add("违法查询");
		mMenuList.add("车辆查询");
		mMenuList.add("年审预约");
		mMenuList.add("滨州路况");	
		mMenuList.add("信息投诉");
		mMenuList.add("公告栏");
		mMenuList.add("一键报堵");
		
		mArrayList = new ArrayList<GridView>();
		for (int i = 0; i < PageCount; i++) {  
	        // Each page gets its own adapter holding only indexes page × 8 up to page × 8 + 7.
	        // Page 0 takes indexes 0 to 7 and page 1 takes index 8 alone.
	        GridView appPage = new GridView(getActivity());  
	        appPage.setAdapter(new MainMenuAdapter(getActivity(), mMenuList,i)); 
	        // Two columns, so page 0's eight entries fill four rows and page 1's single entry
	        // fills one cell.
	        appPage.setNumColumns(2);
	        appPage.setHorizontalSpacing(2);
	        appPage.setVerticalSpacing(2);
	        mArrayList.add(appPage); 
	        // Both pages share the same listeners. The click listener adds the tapped page's offset
	        // to the position, so it acts on the entry's index in mMenuList.
	        appPage.setOnItemClickListener(mOnItemListViewClickListener);
			appPage.setOnItemLongClickListener(mOnItemListViewLongClickListener);
	    }
		mViewPager = (ViewPager)view.findViewById(R.id.main_business_handling_viewpager);
		
		mAdapter = new MyViewPagerAdapter(getActivity(),mArrayList);
		mViewPager.setAdapter(mAdapter);
		// arg0 is the zero-based page index. The toast shows it counted from 1, and PageNum
		// becomes "1/2" or "2/2"; any other index leaves PageNum as it was.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				Toast.makeText( getActivity(), "第 " + (arg0 + 1) + " 页", Toast.LENGTH_LONG).show();
				if (arg0 == 0){
					PageNum.setText("1/2");
				} else if (arg0 == 1){
					PageNum.setText("2/2");
				}
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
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
	 * Maps the entry's index in mMenuList (page × APP_PAGE_SIZE + position within the page) to an
	 * action. Some entries start an activity, others only show a toast.
	 */
	private final AdapterView.OnItemClickListener mOnItemListViewClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	// For example, position 0 on page 1 gives 1 × 8 + 0 = 8, the last case. If parent were
        	// not in mArrayList, indexOf returns -1, and -8 plus a position below 8 is negative,
        	// so it lands in default.
        	switch(mArrayList.indexOf(parent) * MainMenuAdapter.APP_PAGE_SIZE + position){
        	case 0:
        		Intent mIntent = new Intent(getActivity(), ActivityPhotograph.class);
    			startActivity(mIntent);
    			break;
        	case 1:
        		Intent mIntent2 = new Intent(getActivity(), VichleMgrActivity.class);
    			startActivity(mIntent2);
        		break;
        	case 2:
        		Intent mIntent3 = new Intent(getActivity(), QueryViolationsActivity.class);
    			startActivity(mIntent3);
        		break;
        	case 3:
        		Toast.makeText( getActivity(), "车辆查询", Toast.LENGTH_LONG).show();
        		break;
        	case 4:
        		Intent mIntent5 = new Intent(getActivity(), AnnualApptActivity.class);
    			startActivity(mIntent5);
        		break;
        	case 5:
        		Toast.makeText( getActivity(), "滨州路况", Toast.LENGTH_LONG).show();
        		break;
        	case 6:
        		Toast.makeText( getActivity(), "信息投诉", Toast.LENGTH_LONG).show();
        		break;
        	case 7:
        		Intent mIntent8 = new Intent(getActivity(), NoticeActivity.class);
    			startActivity(mIntent8);
        		break;
        	case 8:
        		Toast.makeText( getActivity(), "车管新闻", Toast.LENGTH_LONG).show();
        		break;
        	default:
        		break;
        	}
        }
	};
	
	/**
	 * Returning true consumes the long press, so it does not also fire the click listener above.
	 */
	private final AdapterView.OnItemLongClickListener mOnItemListViewLongClickListener = new AdapterView.OnItemLongClickListener(){
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			return true;
		}
	};

    /**
     * Adapter for a single page. The constructor copies up to APP_PAGE_SIZE entries, starting at
     * page × APP_PAGE_SIZE, into its own list, so later changes to the source list are not seen.
     * mPage is kept so getView can rebuild each entry's index in the full list.
     */
    static class MainMenuAdapter extends BaseAdapter{
    	private ArrayList<String> mList;
    	private final LayoutInflater mInflater;
    	private Context menuContext;
    	public static final int APP_PAGE_SIZE = 8;
    	private int height = 160;
    	private final int mPage;
    	private MainMenuAdapter(Context context,ArrayList<String> list,int page){
        	this.mList = new ArrayList<String>();
    		// The loop stops at the end of the page or the end of the list, whichever comes first.
    		// For page 1 and nine entries, i starts at 8 and runs while i < 9 and i < 16, so one
    		// entry is copied. A page past the end copies nothing and has a count of zero.
    		for (int i = page * APP_PAGE_SIZE, len = page * APP_PAGE_SIZE + APP_PAGE_SIZE; i < list.size() && i < len; i++) {
    			this.mList.add(list.get(i));
    		}
    		mPage = page;
    		menuContext = context;
    		this.mInflater = LayoutInflater.from(menuContext);
    	}
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
	    	  if (convertView == null) {
	    	   convertView = mInflater.inflate(R.layout.business_handling_grid_item, null);
	    	   // Runs only for freshly inflated views, making their background fully opaque with
	    	   // alpha 255. Recycled views skip this step and keep the alpha they already have.
	    	   convertView.getBackground().setAlpha(255);
	    	  } 
			// Both child ids must exist in business_handling_grid_item, since their results are
			// used without a null check.
			ImageView menuImage = (ImageView)convertView.findViewById(R.id.menu_image);
			TextView menuName = (TextView)convertView.findViewById(R.id.menu_name);
			// The image is chosen by the entry's index in mMenuList, so it follows the entry
			// whichever page it is on.
			switch(mPage * APP_PAGE_SIZE + position){
				case 0:
					menuImage.setImageResource(R.drawable.jtaqxcs_bg_9);
					break;
				case 1:
					menuImage.setImageResource(R.drawable.jjfc_bg_12);
					break;
				case 2:
					menuImage.setImageResource(R.drawable.jfcx_bg_4);
					break;
				case 3:
					menuImage.setImageResource(R.drawable.jdcywbl_bg_1);
					break;
				case 4:
					menuImage.setImageResource(R.drawable.jszywbl_bg_2);
					break;
				case 5:
					menuImage.setImageResource(R.drawable.njlkxx_bg_5);
					break;
				case 6:
					menuImage.setImageResource(R.drawable.yjx_bg_8);
					break;
				case 7:
					menuImage.setImageResource(R.drawable.sgkc_bg_10);
					break;
				case 8:
					menuImage.setImageResource(R.drawable.wzcx_bg_3);
					break;
			}
			// mList holds only this page's slice, so the raw position indexes it directly, while
			// the icon switch above needs the page offset.
			menuName.setText(mList.get(position));
			return convertView;
		}
    }

	/**
	 * Uses the fixed GMT+8 zone. "date" gives the month padded to two digits and an unpadded day,
	 * such as "03/5". "weekday" gives 周 followed by the weekday's numeral, such as 周日 for Sunday.
	 * Any other daytype returns null.
	 */
	private String getCurrentDateOrWeekday(String daytype){
		String current_date = null;
		Calendar calendar = Calendar.getInstance();  
		calendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));  
		if (daytype.equals("date")){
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

}
