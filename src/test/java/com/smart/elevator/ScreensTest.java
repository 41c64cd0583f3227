/*
 * Covers the screens that work without a controller: the splash timer, the Bluetooth check on
 * device selection, demo mode, and the four-character password rule. No executor is overridden and
 * no device is brought in range, so in demo mode each command screen's reply is read after only
 * idling the main looper. Screens.next follows each started intent to build the next screen, so
 * the demo test walks the same path a user would, from device selection through the menu and
 * password screen to every command screen.
 */
package com.smart.elevator;

import static com.smart.elevator.Screens.assertOpened;
import static com.smart.elevator.Screens.dialogMessage;
import static com.smart.elevator.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** What needs no controller: start, Bluetooth check, demo mode, menu and password. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void splashOpensDeviceSelectionAfterTwoSeconds() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
		// Just under two seconds: the splash has started nothing yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
		assertNull(shadowOf(splash).getNextStartedActivity());
		// One more millisecond reaches the 2000 ms delay, so device selection opens and the splash
		// finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertOpened(SelectDeviceActivity.class, splash);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void bluetoothCheck() {
		// Bluetooth is never enabled in this test, so the screen asks for it with a request for
		// result.
		SelectDeviceActivity select = Robolectric.setupActivity(SelectDeviceActivity.class);
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE,
				shadowOf(select).getNextStartedActivityForResult().intent.getAction());

		// With no adapter support the screen shows a toast, and clicking scan afterwards must not
		// throw.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		select = Robolectric.setupActivity(SelectDeviceActivity.class);
		assertEquals("No support bluetooth", ShadowToast.getTextOfLatestToast());
		select.findViewById(R.id.scanBtn).performClick();
	}

	/**
	 * Demo mode, the main menu's entries through the password screen to their command screens, and
	 * each command screen's local success.
	 */
	@Test
	public void demoModeRunsEveryCommandLocally() throws Exception {
		SelectDeviceActivity select = Robolectric.setupActivity(SelectDeviceActivity.class);
		// The demo button stores demo as true and starts the main menu.
		select.findViewById(R.id.demoButton).performClick();
		assertTrue(select.getSharedPreferences("elevator", Context.MODE_PRIVATE).getBoolean("demo", false));
		Activity main = next(select);
		assertTrue(main instanceof MainActivity);

		// The three arrays are parallel: menu button, the screen it leads to, and the message its
		// command shows.
		int[] entries = { R.id.addcardButton, R.id.addusability, R.id.removeusability };
		Class<?>[] screens = { AddCardActivity.class, PermissionActivity.class, RemovePermissionActivity.class };
		String[] replies = { main.getString(R.string.cardAdded), main.getString(R.string.permision),
				main.getString(R.string.permision) };
		for (int i = 0; i < entries.length; i++) {
			main.findViewById(entries[i]).performClick();
			Activity password = next(main);
			((EditText) password.findViewById(R.id.addCardPassword)).setText("1234");
			password.findViewById(R.id.okButton).performClick();
			Activity screen = next(password);
			assertEquals(screens[i], screen.getClass());
			assertEquals("1234", screen.getIntent().getStringExtra("password"));
			((EditText) screen.findViewById(R.id.floorEditText)).setText("300");
			screen.findViewById(R.id.startBtn).performClick();
			// No tasks are run here, yet the reply dialog appears, so demo mode answers with no
			// controller connected.
			assertEquals(replies[i], dialogMessage(screen));
		}
	}

	@Test
	public void passwordMustBeFourCharacters() {
		EnterPasswordActivity screen = Robolectric.setupActivity(EnterPasswordActivity.class);
		TextView message = (TextView) screen.findViewById(R.id.messageText);
		// With an empty field the message becomes visible with the prompt text.
		screen.findViewById(R.id.okButton).performClick();
		assertEquals(View.VISIBLE, message.getVisibility());
		assertEquals(screen.getString(R.string.enterPassword_title), message.getText().toString());
		((EditText) screen.findViewById(R.id.addCardPassword)).setText("123");
		screen.findViewById(R.id.okButton).performClick();
		// Three characters give the password error and start no screen.
		assertEquals(screen.getString(R.string.password_error), message.getText().toString());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}
}
