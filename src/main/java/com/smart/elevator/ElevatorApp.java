/*
 * Holds one Bluetooth socket and its two streams in static fields that the activities share and
 * test for null before use.
 */
package com.smart.elevator;

import android.app.Application;
import android.bluetooth.BluetoothSocket;

import java.io.InputStream;
import java.io.OutputStream;

public class ElevatorApp extends Application {
	public static BluetoothSocket socket;
	public static InputStream inputStream;
	public static OutputStream outputStream;
	@Override
	public void onCreate() {
		super.onCreate();
		
	}
}
