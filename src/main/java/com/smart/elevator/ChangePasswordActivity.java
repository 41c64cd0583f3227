/*
 * Lets the user replace a four-character password on the connected device. The save button checks
 * the link, and checks that the new password matches its confirmation and has four characters. An
 * UpdatePassword task then writes the request and reads one reply byte on a background thread. The
 * UI-thread handler shows a success or failure dialog for reply codes 0x05 and 0x06, or returns to
 * device selection when the task reports a lost link with what 1.
 */
package com.smart.elevator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;

public class ChangePasswordActivity extends Activity {

	private Button saveButton;
	private EditText oldpassEditText;
	private EditText newPassEditText;
	private EditText confirmPassEditText;
	/**
	 * Selector from the launching intent, defaulting to 1; AddCardActivity sends 0x01 and
	 * PermissionActivity 0x02, and it is written right after the command byte.
	 */
	private byte type;
	private TextView errorText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);

		saveButton = (Button) findViewById(R.id.saveButton);
		oldpassEditText = (EditText) findViewById(R.id.oldpassEditText);
		newPassEditText = (EditText) findViewById(R.id.newPassEditText);
		confirmPassEditText = (EditText) findViewById(R.id.confirmPassEditText);

		Intent intent = getIntent();
		// getIntExtra returns an int, so the cast keeps only its low eight bits.
		type = (byte) intent.getIntExtra("type", 1);
		errorText = (TextView) findViewById(R.id.errorText);
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					// Checked again on every click, since the static link may have been cleared
					// while this screen is open.
					if (ElevatorApp.socket == null
							|| ElevatorApp.outputStream == null) {
						Intent intent = new Intent(ChangePasswordActivity.this,
								SelectDeviceActivity.class);
						startActivity(intent);
						finish();
						return;
					}
					String oldPass = oldpassEditText.getText().toString();
					String newPass = newPassEditText.getText().toString();
					String confirmPass = confirmPassEditText.getText().toString();

					// Only the new password is checked here; the old one is judged by the device.
					// For example "1234" confirmed as "1234" goes on, while "123" or a mismatch
					// only shows the error text.
					if(newPass.equals(confirmPass) && newPass.length() == 4){
						errorText.setVisibility(View.GONE);
						new UpdatePassword(oldPass, newPass).execute();
					}else{
						errorText.setVisibility(View.VISIBLE);
					}
					

				} catch (Exception e) {
					// Any exception while preparing the request sends the user back to device
					// selection.
					Intent intent = new Intent(ChangePasswordActivity.this,
							SelectDeviceActivity.class);
					startActivity(intent);
					finish();
					Log.e("error ", e.getMessage());
				}

			}
		});
	}

	/**
	 * Writes the old password bytes, the byte 0x13, the type byte and the new password bytes in
	 * that order, then waits for a single reply byte.
	 */
	class UpdatePassword extends AsyncTask<Void, Void, Void> {

		private String oldPass;
		private String newPass;

		public UpdatePassword(String oldPass, String newPass) {

			this.oldPass = oldPass;
			this.newPass = newPass;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {

				ElevatorApp.outputStream.write(oldPass.getBytes());
				ElevatorApp.outputStream.write(0x13);
				ElevatorApp.outputStream.write(type);
				ElevatorApp.outputStream.write(newPass.getBytes());

				byte[] buffer = new byte[256];

				if (ElevatorApp.socket != null
						&& ElevatorApp.inputStream != null) {
					try {
						// Blocks until the device answers; only the first byte is forwarded.
						ElevatorApp.inputStream.read(buffer);
						Message message = new Message();
						message.what = 0;

						// Sign-extended from a byte, so 0x05 and 0x06 arrive unchanged.
						message.arg1 = buffer[0];
						handler.sendMessage(message);

					} catch (IOException e) {
						handler.sendEmptyMessage(1);
					}
				} else {
					handler.sendEmptyMessage(1);
				}
			} catch (IOException e) {
				e.printStackTrace();
				// A failed write is a lost link too, so it also returns to device selection.
				handler.sendEmptyMessage(1);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

		}
	}

	/**
	 * Built on the main thread, so this Handler delivers the task's messages on the UI thread,
	 * where dialogs can be shown.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String outMessage;
			switch (msg.what) {
			case 1:
				Intent intent = new Intent(ChangePasswordActivity.this,
						SelectDeviceActivity.class);
				startActivity(intent);
				finish();
				break;
			case 0:

				int message = msg.arg1;
				// A reply other than 0x05 or 0x06 shows no dialog and leaves the screen as it is.
				if (message == 0x05) {
					outMessage = getResources().getString(
							R.string.password_changed);

					AlertDialog alertDialog = new AlertDialog.Builder(
							ChangePasswordActivity.this).create();
					alertDialog.setTitle(getResources().getString(
							R.string.app_name));
					alertDialog.setMessage(outMessage);
					alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL,
							getResources().getString(R.string.okTitle),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					alertDialog.show();
				} else if (message == 0x06) {
					outMessage = getResources().getString(
							R.string.password_change_error);

					AlertDialog alertDialog = new AlertDialog.Builder(
							ChangePasswordActivity.this).create();
					alertDialog.setTitle(getResources().getString(
							R.string.app_name));
					alertDialog.setMessage(outMessage);
					alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL,
							getResources().getString(R.string.okTitle),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					alertDialog.show();
				}
				break;
			}
		}
	};

}
