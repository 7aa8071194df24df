// Stand-in for com.custom.vg.list's OnItemClickListener (the wrapping list library): told which
// item of a CustomListView was clicked; parent is null, as the list is no AdapterView.
package com.custom.vg.list;

import android.view.View;
import android.widget.AdapterView;

public interface OnItemClickListener {
	void onItemClick(AdapterView<?> parent, View view, int position, long id);
}
