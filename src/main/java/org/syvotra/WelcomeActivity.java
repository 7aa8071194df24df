/*
 * Entry screen with two choices: one button opens login, the other opens registration.
 */
package org.syvotra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class WelcomeActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		((Button) findViewById(R.id.login_pre_login_btn)).setOnClickListener(this);
		((Button) findViewById(R.id.login_pre_register_btn)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Either choice finishes this screen, so back from login or registration does not return
		// here; clicks from other ids are ignored.
		switch (v.getId()) {
		case R.id.login_pre_login_btn:
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			break;
		case R.id.login_pre_register_btn:
			startActivity(new Intent(this, RegisterActivity.class));
			finish();
			break;
		}
	}
}
