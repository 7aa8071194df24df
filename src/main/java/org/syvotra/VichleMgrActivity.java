/*
 * Shows the main_tab1 layout with its title set; the back button gets a listener whose onClick
 * body is empty, so tapping it does nothing.
 */
package org.syvotra;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class VichleMgrActivity extends Activity {
	private ImageButton HomeBackBtn;
	private TextView Title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab1);

		Title = (TextView) findViewById(R.id.title);
		Title.setText("掌上车管所");
		HomeBackBtn = (ImageButton) findViewById(R.id.left_button);
		HomeBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

}
