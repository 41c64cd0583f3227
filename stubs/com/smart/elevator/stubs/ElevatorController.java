package com.smart.elevator.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.ParcelUuid;

import org.robolectric.shadow.api.Shadow;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the elevator's Bluetooth controller, a device that isn't here. It is a Bluetooth
 * device in range with one RFCOMM (serial port) service; it reads each 10-byte frame the app
 * writes to the socket and answers one status byte computed from its own state: the card password
 * (type 1), the permission password (type 2), the apartments whose card is recorded and those with
 * permission.
 */
public class ElevatorController extends Thread {

	public static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public final BluetoothSocket socket;
	/** Every frame read so far, in order. */
	public final ByteArrayOutputStream received = new ByteArrayOutputStream();
	/** Indexed by the password type of command 0x13: 1 card, 2 permission. */
	private final String[] passwords;
	private final Set<Integer> cards = new HashSet<Integer>();
	private final Set<Integer> permissions = new HashSet<Integer>();

	public ElevatorController(String name, String address, String cardPassword,
			String permissionPassword) throws IOException {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(device).setUuids(new ParcelUuid[] { new ParcelUuid(SERIAL_PORT) });
		passwords = new String[] { null, cardPassword, permissionPassword };
		socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
		((BluetoothRadio) Shadow.extract(adapter)).bringInRange(device);
		setDaemon(true);
		start();
	}

	@Override
	public void run() {
		InputStream frames = shadowOf(socket).getOutputStreamSink();
		OutputStream replies = shadowOf(socket).getInputStreamFeeder();
		byte[] frame = new byte[10];
		try {
			while (true) {
				for (int read = 0; read < frame.length; read++) {
					int b = frames.read();
					if (b < 0) {
						return;
					}
					frame[read] = (byte) b;
				}
				received.write(frame, 0, frame.length);
				replies.write(answer(frame));
				replies.flush();
			}
		} catch (IOException e) {
			// the app's end of the socket is gone
		}
	}

	private int answer(byte[] frame) {
		String password = new String(frame, 0, 4);
		int number = (frame[5] & 0xff) * 256 + (frame[6] & 0xff);
		switch (frame[4]) {
		case 0x10:
			if (!password.equals(passwords[1])) {
				return 7;
			}
			return cards.add(number) ? 1 : 2;
		case 0x11:
		case 0x12:
			if (!password.equals(passwords[2])) {
				return 7;
			}
			if (frame[4] == 0x11) {
				permissions.add(number);
			} else {
				permissions.remove(number);
			}
			return 4;
		case 0x13:
			int type = frame[5];
			if (type < 1 || type > 2 || !password.equals(passwords[type])) {
				return 6;
			}
			passwords[type] = new String(frame, 6, 4);
			return 5;
		default:
			return 0;
		}
	}

	/** Ends the connection from both sides, so that no reader is left waiting. */
	public void close() throws IOException {
		socket.getOutputStream().close();
		shadowOf(socket).getInputStreamFeeder().close();
	}
}
