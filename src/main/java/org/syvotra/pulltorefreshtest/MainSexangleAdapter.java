/*
 * Feeds a CustomListView by showing each string of the given list as the text of a button inflated
 * from R.layout.item. The caller's list is kept, not copied, so later changes to it alter what
 * getCount and getView report.
 */
package org.syvotra.pulltorefreshtest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.custom.vg.list.CustomAdapter;

import java.util.List;

import org.apache.commons.collections4.BidiMap;
import org.syvotra.R;

public class MainSexangleAdapter extends CustomAdapter {
	private Context con;
	private List<String> list;//资源
	private LayoutInflater inflater;
	BidiMap<String,String> bidiMap;
	public MainSexangleAdapter(Context con,List<String> list,BidiMap<String,String> bidiMaps) {
		this.con=con;
		this.list=list;
		this.bidiMap=bidiMaps;
		this.inflater=LayoutInflater.from(con);//把布局转换为View
	}

	@Override
	public int getCount() {
		// The count follows the list it was given, so an empty list yields no views.
		return list.size();
	}
	@Override
	public Object getItem(int position) {
		return position;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 要返回的对象
		Button button=new Button(con);
		if(convertView==null){
			//为了减少findViewById()的使用，只执行一次
			 convertView=inflater.inflate(R.layout.item, null);
			 button=(Button)convertView.findViewById(R.id.btnOK);
			 button.getLayoutParams();
			 convertView.setTag(button);
		}else{
			// 复用的View中保存的是按钮本身
			button=(Button)convertView.getTag();
		}
		// The position must lie inside the list, or List.get throws. For example, with two items,
		// position 1 shows the second string.
		String item=this.list.get(position);
		button.setText(item);
		return convertView;
		}
		
	
	public class ViewHolder{
		public Button tv;
	}
}
