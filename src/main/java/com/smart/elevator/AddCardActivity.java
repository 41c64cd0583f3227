/*
 * Sends an add-card request for an apartment number over the shared Bluetooth link and shows the
 * device's one-byte reply in a dialog. onCreate takes the password from the launching intent and
 * the demo flag from the "elevator" preferences. A click on the start button then builds the
 * request on a background AddCardTask, whose reply or failure reaches the UI thread only through
 * the handler. Reply messages carry what 0 with the code in arg1, while what 1 means the link is
 * gone and sends the user back to device selection.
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

import java.io.IOException;

public class AddCardActivity extends Activity implements View.OnClickListener {

	private Button startBtn;
	private EditText floorEditText;
	/**
	 * Password handed over by the previous screen; it is written as it stands at the start of
	 * every request frame.
	 */
	private String password;
	/**
	 * When true, no Bluetooth traffic happens and a success reply is faked locally.
	 */
	private boolean demo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_card);

		startBtn = (Button) findViewById(R.id.startBtn);
		floorEditText = (EditText) findViewById(R.id.floorEditText);

		startBtn.setOnClickListener(this);

		Intent intent = getIntent();
		if (intent != null) {
			password = intent.getStringExtra("password");
		}

		SharedPreferences sharedPreferences = getSharedPreferences("elevator",
				MODE_PRIVATE);
		// Read once per creation, so a change to the demo preference takes effect only when the
		// activity is created again.
		demo = sharedPreferences.getBoolean("demo", false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.startBtn:

			try {
				if (!demo) {
					// Without an open link there is nothing to send to, so the user is sent to
					// pick a device and this screen closes.
					if (ElevatorApp.socket == null
							|| ElevatorApp.outputStream == null) {
						Intent intent = new Intent(AddCardActivity.this,
								SelectDeviceActivity.class);
						startActivity(intent);
						finish();
						return;
					}

					String apartmentNumber = floorEditText.getText().toString();
					// An empty or non-numeric entry throws NumberFormatException here, which the
					// catch below handles like a missing link.
					int apartmentNo = Integer.parseInt(apartmentNumber);

					// Splits the number into a high and low byte, e.g. 1234 gives highByte = 4 and
					// lowByte = 210. Values of 65536 and above give a highByte that write() truncates
					// to its low eight bits.
					int highByte = apartmentNo / 256;
					int lowByte = apartmentNo % 256;

					// The socket write and the blocking read must stay off the UI thread, so the
					// request runs in an AsyncTask.
					new AddCardTask(highByte, lowByte).execute();
				} else {
					// Demo mode fakes reply code 1, which the handler shows as a card added.
					Message message = new Message();
					message.what = 0;
					message.arg1 = 1;
					handler.sendMessage(message);
				}

			} catch (Exception e) {
				// Any exception in this branch, including a bad number, ends on the device
				// selection screen.
				Intent intent = new Intent(AddCardActivity.this,
						SelectDeviceActivity.class);
				startActivity(intent);
				finish();
				Log.e("error ", e.getMessage());
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Nothing extra is saved; after recreation onCreate reloads the password from the intent and
	 * demo from preferences.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Writes one add-card frame and waits for the answer: the password bytes, the byte 0x10, the
	 * high and low bytes of the apartment number, then three zero bytes.
	 */
	class AddCardTask extends AsyncTask<Void, Void, Void> {

		private int highByte, lowByte;

		public AddCardTask(int highByte, int lowByte) {
			this.highByte = highByte;
			this.lowByte = lowByte;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {

				ElevatorApp.outputStream.write(password.getBytes());
				ElevatorApp.outputStream.write(0x10);
				// write(int) sends only the low eight bits, so a highByte of 4 goes out as 0x04.
				ElevatorApp.outputStream.write(highByte);
				ElevatorApp.outputStream.write(lowByte);
				ElevatorApp.outputStream.write(0x00);
				ElevatorApp.outputStream.write(0x00);
				ElevatorApp.outputStream.write(0x00);

				byte[] buffer = new byte[256];

				if (ElevatorApp.socket != null
						&& ElevatorApp.inputStream != null) {
					try {
						// Blocks this background thread until the device answers; only the first
						// byte of whatever arrives is used.
						ElevatorApp.inputStream.read(buffer);
						Message message = new Message();
						message.what = 0;

						// The byte is signed, so codes above 0x7F arrive as negatives (0xF0
						// becomes -16) and fall to the handler's default case, while codes 0x01 to
						// 0x07 pass unchanged.
						message.arg1 = buffer[0];
						handler.sendMessage(message);

					} catch (IOException e) {
						handler.sendEmptyMessage(1);
					}
				} else {
					// A stream that is missing at this point is treated as a lost link.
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
		 * Results travel through the handler rather than through this callback, so there is
		 * nothing left to do after the task ends.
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
			Intent intent = new Intent(AddCardActivity.this,
					ChangePasswordActivity.class);
			// 0x01 is written as the type byte of the change-password frame, where
			// PermissionActivity passes 0x02.
			intent.putExtra("type", 0x01);
			startActivity(intent);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Created while the activity is constructed on the main thread, so the no-argument Handler
	 * binds to the main looper and handleMessage runs where dialogs and activity changes are
	 * allowed.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				Intent intent = new Intent(AddCardActivity.this,
						SelectDeviceActivity.class);
				startActivity(intent);
				finish();
				break;
			case 0:
				// An unlisted code leaves this empty, so the dialog opens with no message text.
				String outMessage = "";
				int message = msg.arg1;

				switch (message) {

				case 0x01:
					outMessage = getResources().getString(R.string.cardAdded); // sucess

					break;
				case 0x02:
					outMessage = getResources().getString(
							R.string.card_recordedBefore); // already recorded
					break;
				case 0x03:
					outMessage = getResources().getString(
							R.string.timeOut); // time out
					break;
				case 0x07: // wrong password
					outMessage = getResources().getString(
							R.string.error_order_password);
					break;
				default:
					break;
				}

				AlertDialog alertDialog = new AlertDialog.Builder(
						AddCardActivity.this).create();
				alertDialog.setTitle(getResources().getString(R.string.app_name));
				alertDialog.setMessage(outMessage);
				alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL,
						getResources().getString(R.string.okTitle),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				alertDialog.show();
				break;
			default:
				break;
			}
		}
	};

}
