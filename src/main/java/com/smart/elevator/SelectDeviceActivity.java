package com.smart.elevator;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Lists discovered Bluetooth devices, connects to one, and stores the socket and streams in
 * ElevatorApp for the other screens.
 */
public class SelectDeviceActivity extends Activity {
	// Debugging
	protected static final String tag = "TAG";
	// Variables
	private BluetoothAdapter mBluetoothAdapter;
	private ArrayAdapter<String> newDevicelistArrayAdapter;

	// REQUEST_ENABLE_BT Integer
	private static final int REQUEST_ENABLE_BT = 1;
	/**
	 * Kept in step with the adapter, so a list position indexes the same device here.
	 */
	private ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
	// Layout Views
	private Button btn_scan;
	private Button demoButton;
	private ListView new_devices_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestFeature must be called before setContentView, or Android throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Set the view of the Activity
		setContentView(R.layout.activity_select_device);

		// Locate the View's in activity_select_device.xml
		btn_scan = (Button) findViewById(R.id.scanBtn);
		demoButton = (Button)findViewById(R.id.demoButton);
		// Adapter to add the Devices into
		newDevicelistArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_item, R.id.deviceTextView);
		new_devices_list = (ListView) findViewById(R.id.devicesList);
		new_devices_list.setAdapter(newDevicelistArrayAdapter);
		// Get the bluetooth adapter
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// If the device has no bluetooth: tell the user

		if (mBluetoothAdapter == null) {
			Toast.makeText(this, "No support bluetooth", Toast.LENGTH_SHORT).show();
			// Checks if bluetooth is enabled: Skicker ett meddelande till
			// Enheten om att aktivera bluetooth
		} else if (!mBluetoothAdapter.isEnabled()) {
			// Starta en aktivitet för bluetooth enabler
			Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBTIntent, REQUEST_ENABLE_BT);
		}

		// If the scan button is clicked
		btn_scan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Filter for devices found during discovery
				IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
				// Listen for found devices
				registerReceiver(mReceiver, filter);

				// Start the discovery process
				if (mBluetoothAdapter != null)
					mBluetoothAdapter.startDiscovery();
				// Clear the previous device list
				newDevicelistArrayAdapter.clear();
				// Both lists are cleared together so their indexes stay matched.
				devices.clear();

			}
		});
		
		demoButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SelectDeviceActivity.this, MainActivity.class);
				SharedPreferences preferences =  getSharedPreferences("elevator", MODE_PRIVATE);
				Editor editor = preferences.edit();
				// Marks demo mode for later screens. This value stays stored until a real
				// connection sets it back to false.
				editor.putBoolean("demo", true);
				editor.commit();
				startActivity(intent);
				finish();
			}
		});

		new_devices_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Cancel the discovering process: for speed to connect
				mBluetoothAdapter.cancelDiscovery();

				// Fetching the device
				final BluetoothDevice connect_device = devices.get(position);

				// Make a connection between the paired devices
				// connect() blocks until the device answers or the attempt fails, so it runs off
				// the UI thread and the result is handled back on it.
				new AsyncTask<Void, Void, Exception>() {

					@Override
					protected Exception doInBackground(Void... params) {
						try {
							// Uses the first service UUID the device reports. If it reports none, the
							// resulting exception leads to the pairing dialog below.
							ElevatorApp.socket = connect_device.createRfcommSocketToServiceRecord(connect_device.getUuids()[0].getUuid());
							ElevatorApp.socket.connect();
							ElevatorApp.outputStream = ElevatorApp.socket.getOutputStream();
							ElevatorApp.inputStream = ElevatorApp.socket.getInputStream();
							return null;
						} catch (Exception e) {
							// A socket that did not connect is closed and not kept.
							if (ElevatorApp.socket != null) {
								try {
									ElevatorApp.socket.close();
								} catch (IOException closeError) {
								}
							}
							ElevatorApp.socket = null;
							return e;
						}
					}

					@Override
					protected void onPostExecute(Exception e) {
						if (e == null) {
							SharedPreferences preferences =  getSharedPreferences("elevator", MODE_PRIVATE);
							Editor editor = preferences.edit();
							// A successful connection leaves demo mode.
							editor.putBoolean("demo", false);
							editor.commit();
							Intent intent = new Intent(SelectDeviceActivity.this, MainActivity.class);
							startActivity(intent);
							finish();
						} else {
							AlertDialog alertDialog = new AlertDialog.Builder(SelectDeviceActivity.this).create();
							alertDialog.setTitle(getResources().getString(R.string.app_name));
							alertDialog.setMessage(getResources().getString(R.string.paire_text));
							alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.okTitle),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											Intent intent = new Intent(Intent.ACTION_MAIN, null);
											  intent.addCategory(Intent.CATEGORY_LAUNCHER);
											  // Opens the system Bluetooth settings so the user can pair
											  // the device first.
											  ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.bluetooth.BluetoothSettings");
											  intent.setComponent(cn);
											  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											  startActivity(intent);
											dialog.dismiss();
										}
									});
							alertDialog.show();
						}
					}
				}.execute();

			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBluetoothAdapter != null)
			mBluetoothAdapter.cancelDiscovery();
		try{
		unregisterReceiver(mReceiver);
		}
		catch (Exception e) {
		}
	}

	// Create a BroadcastReceiver for ACTION_FOUND
	public final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// When discovery finds a device
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				// Get the BluetoothDevice object from the Intent
				BluetoothDevice bdevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				// Add the name and address to an array adapter to show in a
				// ListView
				devices.add(bdevice);
				// Entry text is the name and address on separate lines. The name can print as
				// "null" for unnamed devices.
				newDevicelistArrayAdapter.add("\n" + bdevice.getName() + "\n" + bdevice.getAddress());
				newDevicelistArrayAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Clears results when returning to this screen, so stale devices are not selectable.
		newDevicelistArrayAdapter.clear();
		devices.clear();
	}
}
