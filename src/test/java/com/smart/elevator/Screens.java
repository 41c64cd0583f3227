package com.smart.elevator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.smart.elevator.stubs.StartApp;

import org.robolectric.shadows.ShadowAlertDialog;

/** Test helpers: follow the app from one screen to the next, and read its dialogs. */
class Screens {

	/** Builds the screen that {@code from} started, with the intent it was given. */
	static Activity next(Activity from) throws ClassNotFoundException {
		return StartApp.launch(shadowOf(from).getNextStartedActivity());
	}

	static void assertOpened(Class<?> screen, Activity from) {
		// getNextStartedActivity consumes the intent, so a later call sees the one started after
		// it.
		assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}

	/** The message of the latest dialog shown, if any, checking the app's title on it. */
	static String dialogMessage(Activity activity) {
		// Idling first shows dialogs posted from finished background tasks.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog == null) {
			return null;
		}
		assertEquals(activity.getString(R.string.app_name), shadowOf(dialog).getTitle());
		return shadowOf(dialog).getMessage().toString();
	}
}
