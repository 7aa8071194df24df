/*
 * Builds a tab screen by inflating a layout that holds seven menu rows and giving each row a click
 * listener. The second row's listener starts QueryViolationsActivity from the host activity. No
 * state is kept between calls, so each call to onCreateView makes fresh views and fresh listeners.
 */
package org.syvotra.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.syvotra.QueryViolationsActivity;
import org.syvotra.R;

public class MessageFragment extends Fragment 
{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("Fragment :: onCreate");
	}
	private void init()
	{
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		System.out.println("MessageFragment :: onCreateView");
		// attachToRoot is false because the fragment's host adds the returned view to container
		// itself; container is still passed so the root gets the right layout params.
		View view = inflater.inflate(
				R.layout.main_tab3 , container, false);
		// The cast assumes this id is a RelativeLayout in main_tab3. If the id is missing,
		// findViewById returns null and the next line throws.
		RelativeLayout MenuBtn1 = (RelativeLayout)view.findViewById(R.id.message_inquiry_menu_1);
		MenuBtn1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		RelativeLayout MenuBtn2 = (RelativeLayout)view.findViewById(R.id.message_inquiry_menu_2);
		MenuBtn2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 跳转至违章查询
				Intent intent = new Intent(getActivity(), QueryViolationsActivity.class);
				startActivity(intent);
			}
		});
		RelativeLayout MenuBtn3 = (RelativeLayout)view.findViewById(R.id.message_inquiry_menu_3);
		MenuBtn3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		RelativeLayout MenuBtn4 = (RelativeLayout)view.findViewById(R.id.message_inquiry_menu_4);
		MenuBtn4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		RelativeLayout MenuBtn5 = (RelativeLayout)view.findViewById(R.id.message_inquiry_menu_5);
		MenuBtn5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		RelativeLayout MenuBtn6 = (RelativeLayout)view.findViewById(R.id.message_inquiry_menu_6);
		MenuBtn6.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		RelativeLayout MenuBtn7 = (RelativeLayout)view.findViewById(R.id.message_inquiry_menu_7);
		MenuBtn7.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		return view;
	}
	
	
}
