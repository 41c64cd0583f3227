/*
 * Sends a remove-permission request for a typed number over the Bluetooth streams held in static
 * ElevatorApp fields and shows the reply. A click splits the number into two bytes and starts
 * RemoveTask, which writes the request and reads the reply off the UI thread. The task reports to
 * the handler: what 0 carries the reply's first byte for a dialog, and what 1 returns the user to
 * device selection. In demo mode no bytes are sent.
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

public class RemovePermissionActivity extends Activity implements View.OnClickListener{
	
	private Button startBtn;
	private EditText floorEditText;
	/**
	 * Taken from the starting intent's "password" extra; its bytes open every request.
	 */
	private String password;
	/**
	 * Read once in onCreate from the "elevator" preferences that the device selection screen
	 * writes; true skips all Bluetooth I/O.
	 */
	private boolean demo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_permission);
		floorEditText = (EditText)findViewById(R.id.floorEditText);
		TextView titleTextView = (TextView)findViewById(R.id.titleText);
		titleTextView.setText(getResources().getString(R.string.remove_permession));
		startBtn = (Button)findViewById(R.id.startBtn);
		startBtn.setOnClickListener(this);
		Intent intent = getIntent();
		if(intent != null){
			password = intent.getStringExtra("password");
		}
		SharedPreferences preferences = getSharedPreferences("elevator", MODE_PRIVATE);
		demo = preferences.getBoolean("demo", false);
	}
	
	/**
	 * Created with the activity on the UI thread, so messages posted from RemoveTask's background
	 * thread are handled where dialogs and activity starts are allowed.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Only 4 and 7 show a dialog; any other value is ignored, including 0 when read
				// hits end of stream and leaves the buffer untouched.
				int message = msg.arg1;
				if(message == 4){
					String outMessage = getResources().getString(R.string.permision);
					AlertDialog alertDialog = new AlertDialog.Builder(RemovePermissionActivity.this).create();
					alertDialog.setTitle(getResources().getString(R.string.app_name));
					alertDialog.setMessage(outMessage);
					alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.okTitle),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					alertDialog.show();
				}
				else if(message == 7){
					String outMessage = getResources().getString(R.string.error_permission_password);
					AlertDialog alertDialog = new AlertDialog.Builder(RemovePermissionActivity.this).create();
					alertDialog.setTitle(getResources().getString(R.string.app_name));
					alertDialog.setMessage(outMessage);
					alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.okTitle),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					alertDialog.show();
				}
				break;
			// The link is missing or failed, so the user must reconnect before another request.
			case 1:
				Intent intent2 = new Intent(RemovePermissionActivity.this, SelectDeviceActivity.class);
				startActivity(intent2);
				finish();
				
				break;

			default:
				break;
			}
		}
		
	};
	
	/**
	 * One request and reply exchange; highByte and lowByte are the two halves of the typed number.
	 */
	class RemoveTask extends AsyncTask<Void, Void, Void>{
		
		private int highByte;
		private int lowByte;
		
		public RemoveTask(int highByte, int lowByte) {
			this.highByte = highByte;
			this.lowByte = lowByte;
		}
				
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Request layout: password bytes in the platform default charset, the fixed byte
				// 0x12, high byte, low byte, then three zero bytes.
				ElevatorApp.outputStream.write(password.getBytes());
				ElevatorApp.outputStream.write(0x12);
				ElevatorApp.outputStream.write(highByte);
				ElevatorApp.outputStream.write(lowByte);
				ElevatorApp.outputStream.write(0x0);
				ElevatorApp.outputStream.write(0x0);
				ElevatorApp.outputStream.write(0x0);
				byte[] buffer = new byte[256];
				if(ElevatorApp.socket != null && ElevatorApp.inputStream != null){
					try {
					// Blocks until the elevator answers; only buffer[0] is used, whatever count
					// read returns.
					ElevatorApp.inputStream.read(buffer);
					Message message = new Message();
					message.what = 0;
					// Java bytes are signed, so a reply above 127 arrives as a negative arg1 and
					// matches neither dialog case.
					message.arg1 = buffer[0];
					handler.sendMessage(message);
					} catch (IOException e) {
						handler.sendEmptyMessage(1);
					}
				}
				else{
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

	@Override
	public void onClick(View v) {
		try {
			if(!demo){
				if(ElevatorApp.socket != null && ElevatorApp.outputStream != null){
					String apartmentNumber = floorEditText.getText().toString();
					// An empty or non-numeric entry throws NumberFormatException, which the catch
					// below turns into a return to device selection.
					int apartmentNo = Integer.parseInt(apartmentNumber);
					// Splits the number into two bytes. For example, 300 gives highByte = 1 and
					// lowByte = 44.
					// OutputStream.write(int) keeps only the low 8 bits, so numbers above 65535
					// lose their upper part.
					int highByte = apartmentNo/256;
					int lowByte = apartmentNo%256;
					new RemoveTask(highByte, lowByte).execute();
				}
				else{
					Intent intent2 = new Intent(this, SelectDeviceActivity.class);
					startActivity(intent2);
					finish();
				}
			}
			else{
				// Demo mode fakes a reply of 4, so the same dialog appears without any Bluetooth
				// traffic.
				Message message = new Message();
				message.what = 0;
				message.arg1 = 4;
				handler.sendMessage(message);
			}
		} catch (Exception e) {
			Intent intent2 = new Intent(this, SelectDeviceActivity.class);
			startActivity(intent2);
			finish();
			Log.e("error ", e.getMessage());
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
		// Handle item selection
		if(!demo){
			switch (item.getItemId()) {
			case R.id.action_settings:
				Intent intent = new Intent(this, ChangePasswordActivity.class);
				intent.putExtra("type", 2);
				startActivity(intent);
				return true;
			default:
				return super.onOptionsItemSelected(item);
			}
		}
		else{
			return super.onOptionsItemSelected(item);
		}
	}

}
