package com.smart.elevator.stubs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's Bluetooth radio: the part of discovery that Robolectric's adapter lacks.
 * While Bluetooth is on, starting discovery announces each device in range with an ACTION_FOUND
 * broadcast, as a real radio would. Named in robolectric.properties.
 */
@Implements(BluetoothAdapter.class)
public class BluetoothRadio extends ShadowBluetoothAdapter {

	private final List<BluetoothDevice> devicesInRange = new ArrayList<BluetoothDevice>();

	public void bringInRange(BluetoothDevice device) {
		devicesInRange.add(device);
	}

	@Implementation
	protected boolean startDiscovery() {
		if (!isEnabled()) {
			return false;
		}
		super.startDiscovery();
		// All devices are announced at once, unlike a real radio's gradual discovery.
		for (BluetoothDevice device : devicesInRange) {
			Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
			found.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
			RuntimeEnvironment.getApplication().sendBroadcast(found);
		}
		return true;
	}
}
