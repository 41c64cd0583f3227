/*
 * Sends a permission request for an apartment number over the shared Bluetooth link and reports
 * the device's reply. It takes the password from the launching intent and the demo flag from the
 * "elevator" preferences. A click on the start button hands the number to an AddTask background
 * task, which writes the frame, reads one reply byte and posts it to the handler. The handler
 * shows a dialog for codes 0x04 and 0x07 and returns to device selection when a message with what
 * 1 reports a lost link.
 */
package com.smart.elevator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;

public class PermissionActivity extends Activity implements View.OnClickListener {

	private Button startBtn;
	/**
	 * Its text is parsed as the apartment number on each click.
	 */
	private EditText floorEditText;
	private String password;
	/**
	 * When true, clicks fake a saved-permission reply and the settings item is ignored.
	 */
	private boolean demo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_permission);

		floorEditText = (EditText) findViewById(R.id.floorEditText);
		TextView titleTextView = (TextView) findViewById(R.id.titleText);
		titleTextView.setText(getResources()
				.getString(R.string.add_permession));
		startBtn = (Button) findViewById(R.id.startBtn);
		startBtn.setOnClickListener(this);

		Intent intent = getIntent();
		if (intent != null) {
			password = intent.getStringExtra("password");
		}

		SharedPreferences sharedPreferences = getSharedPreferences("elevator",
				MODE_PRIVATE);
		demo = sharedPreferences.getBoolean("demo", false);
	}

	@Override
	public void onClick(View v) {
		// Only startBtn uses this listener, so each click starts a request without checking the
		// view id.
		try {
			if (!demo) {
				// With no open link nothing can be sent, so the user is sent to choose a device
				// and this screen closes.
				if (ElevatorApp.socket == null
						|| ElevatorApp.outputStream == null) {
					Intent intent = new Intent(PermissionActivity.this,
							SelectDeviceActivity.class);
					startActivity(intent);
					finish();
					return;
				}
				String apartmentNumber = floorEditText.getText().toString();
				// Empty or non-numeric input throws here and is handled by the catch below like a
				// lost link.
				int apartmentNo = Integer.parseInt(apartmentNumber);

				// High and low bytes of the apartment number, e.g. 300 gives highByte = 1 and
				// lowByte = 44.
				int highByte = apartmentNo / 256;
				int lowByte = apartmentNo % 256;

				// The AsyncTask keeps the blocking socket calls off the UI thread.
				new AddTask(highByte, lowByte).execute();
			} else {
				Message message = new Message();
				message.what = 0;
				// Demo mode fakes reply 0x04, which the handler shows as a saved permission.
				message.arg1 = 0x04;
				handler.sendMessage(message);
			}

		} catch (Exception e) {
			// Any exception in the request path, including a bad number, ends on the device
			// selection screen.
			Intent intent = new Intent(PermissionActivity.this,
					SelectDeviceActivity.class);
			startActivity(intent);
			finish();
			Log.e("error ", e.getMessage());
		}

	}

	/**
	 * Writes the password bytes, the byte 0x11, the high and low bytes of the apartment number and
	 * three zero bytes, then waits for one reply byte.
	 */
	class AddTask extends AsyncTask<Void, Void, Void> {

		private int highByte, lowByte;

		public AddTask(int highByte, int lowByte) {

			this.highByte = highByte;
			this.lowByte = lowByte;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {

				ElevatorApp.outputStream.write(password.getBytes());
				ElevatorApp.outputStream.write(0x11);
				// write(int) keeps only the low eight bits, so 300 goes out as 0x01 followed by
				// 0x2C.
				ElevatorApp.outputStream.write(highByte);
				ElevatorApp.outputStream.write(lowByte);
				ElevatorApp.outputStream.write(0x00);
				ElevatorApp.outputStream.write(0x00);
				ElevatorApp.outputStream.write(0x00);

				byte[] buffer = new byte[256];

				if (ElevatorApp.socket != null
						&& ElevatorApp.inputStream != null) {
					try {
						// Blocks until the device answers; any bytes after the first are ignored.
						ElevatorApp.inputStream.read(buffer);
						Message message = new Message();
						message.what = 0;

						// Bytes are signed, so 0x04 and 0x07 pass unchanged while codes above 0x7F
						// become negative and match neither branch.
						message.arg1 = buffer[0];
						handler.sendMessage(message);

					} catch (IOException e) {
						handler.sendEmptyMessage(1);
					}
				} else {
					// A missing input stream at this point is handled as a lost link.
					handler.sendEmptyMessage(1);
				}
			} catch (IOException e) {
				e.printStackTrace();
				// A failed write is a lost link too, so it also returns to device selection.
				handler.sendEmptyMessage(1);
			}
			return null;
		}

		/**
		 * Results reach the UI through the handler, so nothing happens here after the task ends.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.change_password, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		// In demo mode the settings item falls through to the default handling, so the
		// change-password screen is not opened.
		if (!demo && id == R.id.action_settings) {
			Intent intent = new Intent(PermissionActivity.this,
					ChangePasswordActivity.class);
			// 0x02 is written as the type byte of the change-password frame, where AddCardActivity
			// uses 0x01.
			intent.putExtra("type", 0x02);
			startActivity(intent);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Built on the main thread, so handleMessage runs on the UI thread, where the dialogs and
	 * activity switches are allowed.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String outMessage;
			switch (msg.what) {

			case 1:
				Intent intent = new Intent(PermissionActivity.this,
						SelectDeviceActivity.class);
				startActivity(intent);
				finish();
				break;
			case 0:

				int message = msg.arg1;
				// Only 0x04 and 0x07 show a dialog; any other reply code is ignored.
				if (message == 0x04) {
					outMessage = getResources().getString(R.string.permision); // permission saved

					AlertDialog alertDialog = new AlertDialog.Builder(
							PermissionActivity.this).create();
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
					break;
				} else if (message == 0x07) {
					outMessage = getResources().getString(
							R.string.error_permission_password);

					AlertDialog alertDialog = new AlertDialog.Builder(
							PermissionActivity.this).create();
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
