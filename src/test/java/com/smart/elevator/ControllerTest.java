/*
 * Drives the app's screens against ElevatorController, a Bluetooth device brought in range with
 * one serial-port service, and checks both the dialog each screen shows and the exact 10-byte
 * frames the controller read. setUp turns Bluetooth on, creates the controller with card password
 * 1234 and permission password 5678, and routes AsyncTasks to a paused executor, so background
 * work runs only at tasks.runAll(). Tests go through scan and connect to store the socket in
 * ElevatorApp, then open a command screen with a password extra and call send or changePassword.
 * tearDown closes the connection and clears ElevatorApp's static socket and streams.
 */
package com.smart.elevator;

import static com.smart.elevator.Screens.assertOpened;
import static com.smart.elevator.Screens.dialogMessage;
import static com.smart.elevator.Screens.next;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.smart.elevator.stubs.BluetoothRadio;
import com.smart.elevator.stubs.ElevatorController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Screens that talk to the elevator controller (its stand-in, passwords 1234 and 5678). */
@RunWith(RobolectricTestRunner.class)
public class ControllerTest {

	/**
	 * Address of the controller, used both to create it and to check the text of its list item.
	 */
	private static final String ADDRESS = "00:11:22:33:44:55";
	/**
	 * The three screens that read a number from floorEditText and send it with startBtn; the tests
	 * loop over them in this order.
	 */
	private static final Class<?>[] COMMAND_SCREENS = { AddCardActivity.class, PermissionActivity.class,
			RemovePermissionActivity.class };

	private ElevatorController controller;
	/**
	 * Holds each AsyncTask until runAll, so a test can check state before the background connect
	 * or send has run.
	 */
	private final PausedExecutorService tasks = new PausedExecutorService();

	@Before
	public void setUp() throws Exception {
		// BluetoothRadio.startDiscovery returns false and announces no device while Bluetooth is
		// off.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		controller = new ElevatorController("Elevator", ADDRESS, "1234", "5678");
		ShadowPausedAsyncTask.overrideExecutor(tasks);
	}

	@After
	public void tearDown() throws Exception {
		// Closing both socket ends ends the controller's read loop, so its thread does not stay
		// blocked after the test.
		controller.close();
		tasks.shutdown();
		// The connection lives in static fields, so they are reset here or a later test would
		// start already connected.
		ElevatorApp.socket = null;
		ElevatorApp.inputStream = null;
		ElevatorApp.outputStream = null;
	}

	private SelectDeviceActivity scan() {
		SelectDeviceActivity select = Robolectric.setupActivity(SelectDeviceActivity.class);
		select.findViewById(R.id.scanBtn).performClick();
		// Runs the main looper so the ACTION_FOUND broadcasts sent on discovery reach the screen's
		// list.
		shadowOf(Looper.getMainLooper()).idle();
		return select;
	}

	private void connect() throws Exception {
		SelectDeviceActivity select = scan();
		// Item 0 is the controller, the only device in range after setUp.
		shadowOf((ListView) select.findViewById(R.id.devicesList)).performItemClick(0);
		tasks.runAll();
		// Delivers what the finished connect task posted to the main thread before following the
		// screen it started.
		shadowOf(Looper.getMainLooper()).idle();
		next(select);
	}

	private static Activity open(Class<? extends Activity> screen, String password) {
		Intent intent = new Intent().putExtra("password", password);
		// The password extra is what the password screen passes on, as ScreensTest checks; setup()
		// runs the screen through create, start and resume.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Sends the number from a command screen and returns the reply's message. */
	private String send(Activity screen, String number) {
		((EditText) screen.findViewById(R.id.floorEditText)).setText(number);
		screen.findViewById(R.id.startBtn).performClick();
		// Runs the background send, where the controller reads the frame and answers one status
		// byte; dialogMessage then idles the main looper so the result dialog appears.
		tasks.runAll();
		return dialogMessage(screen);
	}

	private String changePassword(Activity screen, String oldPass, String newPass, String confirm) {
		((EditText) screen.findViewById(R.id.oldpassEditText)).setText(oldPass);
		((EditText) screen.findViewById(R.id.newPassEditText)).setText(newPass);
		((EditText) screen.findViewById(R.id.confirmPassEditText)).setText(confirm);
		screen.findViewById(R.id.saveButton).performClick();
		// As in send, the frame goes out and the reply comes back only once the queued task runs.
		tasks.runAll();
		return dialogMessage(screen);
	}

	@Test
	public void scanListsControllerAndTapConnects() throws Exception {
		SelectDeviceActivity select = scan();
		// Demo is stored as true before the tap so the check below proves connecting turns it off:
		// getBoolean with default true yields false only if false was stored.
		select.getSharedPreferences("elevator", Context.MODE_PRIVATE).edit().putBoolean("demo", true).commit();
		ListView list = (ListView) select.findViewById(R.id.devicesList);
		assertEquals(1, list.getAdapter().getCount());
		// The controller's name and address as set in its constructor.
		assertEquals("\nElevator\n" + ADDRESS, list.getAdapter().getItem(0));

		shadowOf(list).performItemClick(0);
		// The connect is queued on the paused executor, so before runAll the socket is not yet
		// connected.
		assertFalse("connects on the UI thread", controller.socket.isConnected());
		tasks.runAll();
		assertNull(dialogMessage(select));
		assertTrue(select.getApplication() instanceof ElevatorApp);
		// Connecting stores the controller's own socket and its streams in ElevatorApp's static
		// fields.
		assertSame(controller.socket, ElevatorApp.socket);
		assertTrue(ElevatorApp.socket.isConnected());
		assertSame(controller.socket.getOutputStream(), ElevatorApp.outputStream);
		assertSame(controller.socket.getInputStream(), ElevatorApp.inputStream);
		assertFalse(select.getSharedPreferences("elevator", Context.MODE_PRIVATE).getBoolean("demo", true));
		// Discovery is cancelled once a device is chosen.
		assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
		assertTrue(next(select) instanceof MainActivity);
	}

	@Test
	public void deviceWithoutServiceAsksToPair() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		((BluetoothRadio) Shadow.extract(adapter)).bringInRange(adapter.getRemoteDevice("66:77:88:99:AA:BB"));
		SelectDeviceActivity select = scan();
		shadowOf((ListView) select.findViewById(R.id.devicesList)).performItemClick(1);
		tasks.runAll();
		assertEquals(select.getString(R.string.paire_text), dialogMessage(select));

		// The neutral button of the pairing dialog opens the system Bluetooth settings screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent settings = shadowOf(select).getNextStartedActivity();
		assertEquals("com.android.settings.bluetooth.BluetoothSettings", settings.getComponent().getClassName());
	}

	@Test
	public void addCard() throws Exception {
		connect();
		Activity screen = open(AddCardActivity.class, "1234");
		assertEquals(screen.getString(R.string.cardAdded), send(screen, "300"));
		// The frame is the four password characters, command 0x10, the number big-endian in two
		// bytes (300 = 1 × 256 + 44) and three zero bytes.
		assertArrayEquals(new byte[] { '1', '2', '3', '4', 0x10, 1, 44, 0, 0, 0 }, controller.received.toByteArray());
		// The controller's card set already holds 300, so it answers 2 instead of 1.
		assertEquals(screen.getString(R.string.card_recordedBefore), send(screen, "300"));
		Activity wrong = open(AddCardActivity.class, "4321");
		// 4321 is not the card password, so the controller answers 7 without recording 301.
		assertEquals(screen.getString(R.string.error_order_password), send(wrong, "301"));
	}

	@Test
	public void addAndRemovePermission() throws Exception {
		connect();
		Activity add = open(PermissionActivity.class, "5678");
		assertEquals(add.getString(R.string.permision), send(add, "300"));
		// Byte 4 of the first frame is the command: 0x11 adds the permission.
		assertEquals(0x11, controller.received.toByteArray()[4]);
		Activity remove = open(RemovePermissionActivity.class, "5678");
		assertEquals(add.getString(R.string.permision), send(remove, "300"));
		// The second frame starts at byte 10, so its command byte is at 14; 0x12 removes the
		// permission, and the controller answers 4 for both, giving the same message.
		assertEquals(0x12, controller.received.toByteArray()[14]);
		Activity wrong = open(RemovePermissionActivity.class, "1234");
		// 1234 is the card password, not the permission one, so the command is refused.
		assertEquals(add.getString(R.string.error_permission_password), send(wrong, "300"));
	}

	@Test
	public void optionsMenuOpensChangePasswordWithItsTypeOutsideDemo() {
		// Password type for each screen in COMMAND_SCREENS: 1 for the card screen, 2 for both
		// permission screens, matching the controller's password indexes.
		int[] types = { 1, 2, 2 };
		for (int i = 0; i < COMMAND_SCREENS.length; i++) {
			Activity screen = open(COMMAND_SCREENS[i].asSubclass(Activity.class), "1234");
			assertTrue(shadowOf(screen).clickMenuItem(R.id.action_settings));
			Intent intent = shadowOf(screen).getNextStartedActivity();
			assertEquals(ChangePasswordActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(types[i], intent.getIntExtra("type", 0));
		}
		// With demo mode stored, the same menu item starts nothing.
		RuntimeEnvironment.getApplication().getSharedPreferences("elevator", Context.MODE_PRIVATE).edit()
				.putBoolean("demo", true).commit();
		Activity inDemo = open(AddCardActivity.class, "1234");
		shadowOf(inDemo).clickMenuItem(R.id.action_settings);
		assertNull(shadowOf(inDemo).getNextStartedActivity());
	}

	@Test
	public void changePassword() throws Exception {
		connect();
		Activity screen = Robolectric.buildActivity(ChangePasswordActivity.class,
				new Intent().putExtra("type", 1)).setup().get();
		View errorText = screen.findViewById(R.id.errorText);
		// A confirmation that differs from the new password shows errorText and no dialog.
		assertNull(changePassword(screen, "1234", "4321", "4312"));
		assertEquals(View.VISIBLE, errorText.getVisibility());
		// A five-character password is also refused before sending, as the empty received buffer
		// shows.
		assertNull(changePassword(screen, "1234", "43210", "43210"));
		assertEquals(0, controller.received.size());

		assertEquals(screen.getString(R.string.password_changed), changePassword(screen, "1234", "4321", "4321"));
		assertEquals(View.GONE, errorText.getVisibility());
		// Command 0x13 carries the type (1, card) in byte 5 and the new password in bytes 6 to 9.
		assertArrayEquals(new byte[] { '1', '2', '3', '4', 0x13, 1, '4', '3', '2', '1' }, controller.received.toByteArray());
		// The card password is now 4321, so the old one no longer matches and the controller
		// answers 6.
		assertEquals(screen.getString(R.string.password_change_error), changePassword(screen, "1234", "1111", "1111"));
		Activity addCard = open(AddCardActivity.class, "4321");
		// The new card password now works, and 7 has not been recorded, so the card is added.
		assertEquals(screen.getString(R.string.cardAdded), send(addCard, "7"));
	}

	@Test
	public void commandScreensWithoutConnectionOrNumberReturnToDeviceSelection() throws Exception {
		// Before connect, ElevatorApp.socket is unset, so each screen sends the user back to
		// device selection.
		for (Class<?> screen : COMMAND_SCREENS) {
			Activity activity = open(screen.asSubclass(Activity.class), "1234");
			activity.findViewById(R.id.startBtn).performClick();
			assertOpened(SelectDeviceActivity.class, activity);
		}
		// Built with no type extra and no connection.
		Activity change = Robolectric.setupActivity(ChangePasswordActivity.class);
		change.findViewById(R.id.saveButton).performClick();
		assertOpened(SelectDeviceActivity.class, change);

		connect();
		for (Class<?> screen : COMMAND_SCREENS) {
			Activity activity = open(screen.asSubclass(Activity.class), "1234");
			((EditText) activity.findViewById(R.id.floorEditText)).setText("3a");
			activity.findViewById(R.id.startBtn).performClick();
			assertOpened(SelectDeviceActivity.class, activity);
			assertTrue(activity.isFinishing());
		}
	}
}
