// Stand-in for com.custom.vg.list's CustomAdapter (the wrapping list library): the items a
// CustomListView shows and the view of each.
package com.custom.vg.list;

import android.view.View;
import android.view.ViewGroup;

public abstract class CustomAdapter {
	public abstract int getCount();

	public abstract Object getItem(int position);

	public abstract long getItemId(int position);

	public abstract View getView(int position, View convertView, ViewGroup parent);
}
