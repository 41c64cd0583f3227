/*
 * Collects a four-character password and forwards it to the screen chosen by the intent extras.
 * The "id" extra picks the branch: 1 opens AddCardActivity, while 2 reads "type" and opens
 * PermissionActivity for 1 or RemovePermissionActivity otherwise. Each forward passes the password
 * as the "password" extra and closes this screen, while wrong input only shows a message.
 */
package com.smart.elevator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class EnterPasswordActivity extends Activity {

	private Button okButton;
	private EditText editText;
	private TextView messageText;
	private int id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Android requires window features to be requested before setContentView, so this order
		// must be kept.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_enter_password);
		
		Intent intent = getIntent();
		if (intent != null) {
			// Defaults to 1, so an intent without "id" takes the add-card branch.
			id = intent.getIntExtra("id",1);
		}

		editText = (EditText) findViewById(R.id.addCardPassword);
		messageText = (TextView) findViewById(R.id.messageText);
		okButton = (Button) findViewById(R.id.okButton);

		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String password = editText.getText().toString();
				// An empty field shows the enter-password prompt instead of a length error.
				if (password != null && !password.equals("")) {
					// Any id other than 1 or 2 leaves a valid password unused and the screen open.
					if (id == 1) {
						// Only an exact length of 4 passes; "123" or "12345" shows the password
						// error.
						if (password.length() == 4) {
							Intent intent = new Intent(
									EnterPasswordActivity.this,
									AddCardActivity.class);
							intent.putExtra("password", password);
							startActivity(intent);
							finish();
						} else {
							messageText.setVisibility(View.VISIBLE);
							messageText.setText(EnterPasswordActivity.this
									.getResources().getString(
											R.string.password_error));
						}
					} else if (id == 2) {
						if (password.length() == 4) {
							
							// A missing "type" defaults to 1 and so opens PermissionActivity.
							int type = EnterPasswordActivity.this.getIntent().getIntExtra("type", 1);
							if(type == 1){
								Intent intent = new Intent(
										EnterPasswordActivity.this,
										PermissionActivity.class);
								intent.putExtra("password", password);
								startActivity(intent);
							}else{
								Intent intent = new Intent(
										EnterPasswordActivity.this,
										RemovePermissionActivity.class);
								intent.putExtra("password", password);
								startActivity(intent);
								
							}
							
							finish();
						} else {
							messageText.setVisibility(View.VISIBLE);
							messageText.setText(EnterPasswordActivity.this
									.getResources().getString(
											R.string.password_error));
						}
					}
				} else {
					messageText.setVisibility(View.VISIBLE);
					messageText.setText(EnterPasswordActivity.this
							.getResources().getString(
									R.string.enterPassword_title));
				}

			}
		});
	}

}
