/*
 * Menu screen whose three entries all open EnterPasswordActivity, differing only in the extras
 * they pass.
 */
package com.smart.elevator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class MainActivity extends Activity implements View.OnClickListener {

	private TextView addCardTextView;
	private TextView addPermissionTextView;
	private TextView removePermissionTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		addCardTextView = (TextView) findViewById(R.id.addcardButton);
		addPermissionTextView = (TextView) findViewById(R.id.addusability);
		removePermissionTextView = (TextView) findViewById(R.id.removeusability);

		// One listener serves all three views and tells them apart by view id in onClick.
		removePermissionTextView.setOnClickListener(this);
		addPermissionTextView.setOnClickListener(this);
		addCardTextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addcardButton:
			Intent intent = new Intent(MainActivity.this,
					EnterPasswordActivity.class);
			// id 1 makes the password screen forward to AddCardActivity.
			intent.putExtra("id", 1);
			startActivity(intent);

			break;
		case R.id.addusability:
			Intent intent2 = new Intent(MainActivity.this,
					EnterPasswordActivity.class);
			// id 2 with type 1 leads to PermissionActivity; the remove entry below uses type 2 to
			// reach RemovePermissionActivity.
			intent2.putExtra("type", 1);
			intent2.putExtra("id", 2);
			startActivity(intent2);
			break;
		case R.id.removeusability:

			Intent intent3 = new Intent(MainActivity.this,
					EnterPasswordActivity.class);
			intent3.putExtra("type", 2);
			intent3.putExtra("id", 2);
			startActivity(intent3);
			break;
		default:
			break;

		}

	}
}
