/*
 * Shows a page of report and consult entries and ties each one's click to an action. The three
 * report rows and the two report buttons each build an Intent for ActivityPhotograph and start it.
 * The two consult rows start no activity.
 */
package org.syvotra.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import org.syvotra.R;

public class ContactsFragment extends Fragment {
	/**
	 * Reassigned by each click handler just before it is used, so it only ever holds the most
	 * recently started Intent.
	 */
	private Intent mIntent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("ContactsFragment onCreate ::");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		System.out.println("ContactsFragment onCreateView :: ");
		View view = inflater.inflate(R.layout.main_tab2, container, false);

		// Each findViewById result is used at once, so main_tab2 must contain every one of these
		// ids; a missing one makes setOnClickListener throw NullPointerException.
		RelativeLayout facility_damage_report = (RelativeLayout)view.findViewById(R.id.facility_damage_report);
		facility_damage_report.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				mIntent = new Intent(getActivity(), ActivityPhotograph.class);
				startActivity(mIntent);
			}
		});

		RelativeLayout abnormal_signal_report = (RelativeLayout)view.findViewById(R.id.abnormal_signal_report);
		abnormal_signal_report.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				mIntent = new Intent(getActivity(), ActivityPhotograph.class);
				startActivity(mIntent);
			}
		});

		RelativeLayout other_info_complaint = (RelativeLayout)view.findViewById(R.id.other_info_complaint);
		other_info_complaint.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				mIntent = new Intent(getActivity(), ActivityPhotograph.class);
				startActivity(mIntent);
			}
		});		

		RelativeLayout police_consult = (RelativeLayout)view.findViewById(R.id.police_consult);
		police_consult.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {

			}
		});

		RelativeLayout policy_consult = (RelativeLayout)view.findViewById(R.id.policy_consult);
		policy_consult.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {

			}
		});

		// Like the three report rows, both buttons open the same ActivityPhotograph screen. The
		// Intent carries no extras saying which control was pressed.
		Button press_report_abnormal = (Button)view.findViewById(R.id.press_report_abnormal);
		press_report_abnormal.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mIntent = new Intent(getActivity(), ActivityPhotograph.class);
				startActivity(mIntent);
			}
		});

		Button press_report_traffic_jam = (Button)view.findViewById(R.id.press_report_traffic_jam);
		press_report_traffic_jam.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mIntent = new Intent(getActivity(), ActivityPhotograph.class);
				startActivity(mIntent);
			}
		});
		return view;
	}
}
